/*
 * Shares text, an image or a web page through the ShareSDK platform named in a JSON request. share
 * parses the JSON, maps the platform name through getSharePlatform, and fills ShareParams
 * according to the numeric type. It then asks the platform whether its client app is usable, and
 * only then attaches a logging listener and shares. An unknown platform or type, or a missing key,
 * ends the call with just a log entry.
 */
package org.cocos2dx.javascript.utils;

import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MobShare {
    // mobShare platform desc type title imgPath url
    public static void share(String info2Js) {
        try {
            // Each getString or getInt throws JSONException when its key is missing, so, for
            // example, a type 3 request without "url" shares nothing; the catch at the end only
            // prints the trace.
            JSONObject obj = new JSONObject(info2Js);
            String platform = obj.getString("platform");
            Platform pl = getSharePlatform(platform);
            if (pl == null) {
                Log.e("MobShare", "mobShare error: not supported share platform");
                return;
            }

            final Platform.ShareParams sp = new Platform.ShareParams();
            // Type 1 needs "title"; type 2 needs "imgPath", plus "title" for douyin and weibo;
            // type 3 needs "title", "desc" and "url".
            int type = obj.getInt("type");
            switch (type) {
                case 1:
                    sp.setText(obj.getString("title"));
                    sp.setShareType(Platform.SHARE_TEXT);
                    break;
                case 2:
                    sp.setShareType(Platform.SHARE_IMAGE);
                    // Douyin gets the activity, the title as its single hashtag, and the image as
                    // a one-element array; weibo gets the title wrapped in # as text plus the
                    // image path; every other platform gets only the local image path.
                    if (platform.equals("douyin")) {
                        sp.setActivity(AppActivity.app);
                        sp.setHashtags(new String[]{obj.getString("title")});
                        sp.setImageArray(new String[]{obj.getString("imgPath")});
                    } else if (platform.equals("weibo")) {
                        sp.setText("#" + obj.getString("title") + "#");
                        sp.setImagePath(obj.getString("imgPath"));
                    } else {
                        sp.setImagePath(obj.getString("imgPath"));
                    }
                    break;
                case 3:
                    sp.setTitle(obj.getString("title"));
                    sp.setText(obj.getString("desc"));
                    sp.setUrl(obj.getString("url"));
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    break;
                default:
                    Log.e("MobShare", "mobShare error: not supported share type");
                    return;
            }

            // The validity check answers through this callback, so the listener is attached and
            // share runs only after a usable client is reported; otherwise a short toast tells the
            // user the app is not installed.
            pl.isClientValid((isValid)->{
                Log.i("MobShare", "isClientValid:"+isValid);
                if(isValid) {
                    pl.setPlatformActionListener(createCommShareCb());
                    pl.share(sp);
                } else {
                    Toast.makeText(AppActivity.context, "应用未安装", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowercases with the root locale before matching, so "WeChat" and "wechat" both select
     * Wechat; any name not listed returns null, which share treats as unsupported.
     */
    private static Platform getSharePlatform(String p) {
        String pl = p.toLowerCase(Locale.ROOT);
        if (pl.equals("wechat")) {
            return ShareSDK.getPlatform(Wechat.NAME);
        } else if (pl.equals("wechatmoments")) {
            return ShareSDK.getPlatform(WechatMoments.NAME);
        } else if (pl.equals("qq")) {
            return ShareSDK.getPlatform(QQ.NAME);
        } else if (pl.equals("qqzone")) {
            return ShareSDK.getPlatform(QZone.NAME);
        } else if (pl.equals("douyin")) {
            return ShareSDK.getPlatform(Douyin.NAME);
        } else if (pl.equals("weibo")) {
            return ShareSDK.getPlatform(SinaWeibo.NAME);
        } else if (pl.equals("littleredbook")) {
            return ShareSDK.getPlatform(Littleredbook.NAME);
        }

        return null;
    }

    /**
     * A new listener is built for every share, and its three callbacks only write log lines, so
     * the outcome is never passed back to the caller.
     */
    private static PlatformActionListener createCommShareCb() {
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.e("MobShare", "Share Succ...");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e("MobShare", "Share Err..." + throwable);

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("MobShare", "Share Cancel...");
            }
        };

    }
}
