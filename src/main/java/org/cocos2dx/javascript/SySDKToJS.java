/*
 * Sends results from Java to the script engine by building JS source text and evaluating it with
 * Cocos2dxJavascriptJavaBridge.evalString. The evaluation is posted to the GL thread with
 * runOnGLThread. Most methods call a fixed function on cc.sySDK. String payloads pass through
 * escapeJs and are wrapped in single quotes, so JS receives a string it has to parse itself.
 * callJSFunction builds a call to any function from typed arguments, and callJS packs a method
 * name and a map into one JSON string for cc.sySDK.comcb.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.ComUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class SySDKToJS {
    /**
     * Each argument is encoded by type: Strings are escaped and single-quoted, Numbers and
     * Booleans are written raw, a Map or List becomes JSON text in quotes, and anything else
     * becomes a quoted JSON string inside quotes. For example, ("cc.f", "a'b", 3, true) gives
     * cc.f('a\'b',3,true);. A null argument matches no branch, so its toString throws; the error
     * is logged and nothing is evaluated.
     */
    public static void callJSFunction(final String functionName, final Object... params) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder js = new StringBuilder();
                    js.append(functionName).append("(");
                    for (int i = 0; i < params.length; i++) {
                        if (params[i] instanceof String) {
                            js.append("'").append(escapeJs((String) params[i])).append("'");
                        } else if (params[i] instanceof Number || params[i] instanceof Boolean) {
                            js.append(params[i]);
                        } else if (params[i] instanceof Map) {
                            js.append("'").append(escapeJs(new JSONObject((Map) params[i]).toString())).append("'");
                        } else if (params[i] instanceof List) {
                            js.append("'").append(escapeJs(new JSONArray((List) params[i]).toString())).append("'");
                        } else {
                            js.append("'").append(escapeJs(JSONObject.quote(params[i].toString()))).append("'");
                        }
                        if (i < params.length - 1) {
                            js.append(",");
                        }
                    }
                    js.append(");");
                    ComUtils.log("调用JS: " + js.toString());
                    Cocos2dxJavascriptJavaBridge.evalString(js.toString());
                } catch (Exception e) {
                    Log.e("xzysd", "callJSFunction " + functionName + "失败！", e);
                }
            }
        });
    }

    private static String escapeJs(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void resume() {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.resume()");
            }
        });
    }

    public static void pause() {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.pause()");
            }
        });
    }

    //sdk初始化完成回调
    public static void initSuc(String jsonStr){
        // The first log runs on the caller's thread, and the second runs later on the GL thread.
        ComUtils.log("initSuc..."+jsonStr);
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ComUtils.log("initSuc..."+jsonStr);
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.initcb('" +escapeJs(jsonStr)+ "')");
            }
        });
    }

    public static void ShieldSdkInitCb(boolean isSdk){
        ComUtils.log("ShieldSdkInitCb...sdk::"+isSdk);
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The boolean is sent quoted, so JS receives the string 'true' or 'false'.
                    Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.shiedldSdkCb('" + isSdk + "')");
                } catch (Exception e) {
                    Log.e("xzysd", "ShieldSdkInitCb error::", e);
                }
            }
        });
    }
    //sdk登录成功返回
    public static void logincb(final String jsonStr){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.logincb('" + escapeJs(jsonStr) + "')");
            }
        });
    }


    //sdk退出登录成功返回
    public static void logoutSuc(final String jsonStr){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.logoutcb('" + escapeJs(jsonStr) + "')");
            }
        });
    }

    //支付完成回调
    public static void finishBuy(final String errCode){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // errCode is inserted without quotes, so it must already be valid JS. For example,
                // "0" gives cc.sySDK.finishBuy(0).
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.finishBuy("+errCode+")");
            }
        });
    }

    public static void uploadHeadSuc(final String imgPath){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.uploadHeadcb('"+escapeJs(imgPath)+"')");

            }
        });

    }

    public static void urlSchemeCallback(final Integer errCode){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The code is sent quoted: SDKHelper.urlScheme passes 1 or 0, and these arrive as
                // '1' or '0'.
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.urlSchemeCallback('" + errCode + "')");
            }
        });
    }

    public static void OfficialAdCallFunc(final Integer msg,String adid){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // An empty adid sends only the message code. Any other adid, including null (which
                // escapeJs turns into 'null'), is sent as a second argument.
                String back = "cc.sySDK.OfficialAdCallFunc('" + msg + "')";
                if(!"".equals(adid)) {
                     back = "cc.sySDK.OfficialAdCallFunc('" + msg + "','" + escapeJs(adid) + "')";
                }
                Cocos2dxJavascriptJavaBridge.evalString(back);
            }
        });
    }

    public static void saveImgToAlbumCb(final Boolean cb){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other status callbacks, this one passes a real JS boolean rather than
                // a quoted string.
                if(cb){
                    Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.saveImgToAlbumCb(true)");
                }
                else{
                    Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.saveImgToAlbumCb(false)");
                }
            }
        });
    }

    public static void microCommunityCallback(final String jsonStr){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.microCommunityCallback('"+escapeJs(jsonStr)+"')");
            }
        });
    }

    //统一回调给js的接口方法
    public static void callJS(String method, Map<String,Object> params){
        try{
            // "method" is put first, so a map entry with the key "method" replaces it. A null map,
            // or a value JSONObject rejects, throws inside the try, and nothing is sent.
            final JSONObject cj = new JSONObject();
            cj.put("method",method);
            for (String key : params.keySet()){
                cj.put(key,params.get(key));
            }
            final String jsonStr = cj.toString();
            ComUtils.log("SDKHelper callJs::"+jsonStr);
            AppActivity.app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.comcb('" + escapeJs(jsonStr) + "')");
                }
            });

        }catch (Exception e){

        }

    }

    //通知js退出
    public static void exitGameCb(final boolean isExitGame){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // isExitGame is sent as the quoted string 'true' or 'false'.
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.exitGameCb('" + isExitGame + "')");
            }
        });
    }

    public static void uploadFeedbackcb (final String jsonStr){
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ComUtils.log("uploadFeedbackSuc::"+jsonStr);
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.uploadFeedbackcb('" + escapeJs(jsonStr) + "')");
                ComUtils.log("uploadFeedbackSuc:: end");
            }
        });
    }

    //登录失败回调
    public static void loginFail(final int errCode, final String msg) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Both arguments are sent as strings; the code is quoted and the message is
                // escaped.
                Cocos2dxJavascriptJavaBridge.evalString("cc.sySDK.loginFailCb('" + errCode + "','" + escapeJs(msg) + "')");
            }
        });
    }


    

}
