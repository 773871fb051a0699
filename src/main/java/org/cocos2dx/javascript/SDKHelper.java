/*
 * Static entry points for the script layer, most of which forward straight to the ChannelSdk
 * singleton and pass AppActivity.app where the channel needs an activity. The methods that do
 * their own work post it to the UI thread (clipboard, saving an image, installing an APK, photo
 * picking) or to the GL thread (the URL scheme check). Where they produce a result, they report it
 * back through SySDKToJS callbacks. Crash reporting calls go to BugMgr. Methods that parse a JSON
 * string do so inside the posted Runnable, so a parse error is caught there and never reaches the
 * caller.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.javascript.utils.ComUtils;
import org.cocos2dx.javascript.utils.MD5Util;
import org.cocos2dx.javascript.utils.UpLoadPic;
import org.json.JSONArray;
import org.json.JSONObject;

public class SDKHelper {

    public static void sdkInit(){
        // AppActivity.app is read when this runs, so the activity must already be set; the same
        // holds for every method here that uses it.
        ChannelSdk.getInstance().init(AppActivity.app);
    }

    public static void login(final String type){
        ChannelSdk.getInstance().login(AppActivity.app,type);
    }
    public static void loginOut(){
        ChannelSdk.getInstance().logOut(AppActivity.app);
    }

    public static void sdkPay(final String jsonStr){

        // The order JSON is passed on unparsed; its fields are checked only by the channel
        // implementation.
        ChannelSdk.getInstance().pay(AppActivity.app,jsonStr);
    }
    //分享接口
    public static void mobShare(final String params) {
        ChannelSdk.getInstance().share(params);
    }
    public static String getOaid(){
        return ChannelSdk.getInstance().getOaid();
    }

    public static void ydSetRole(final String json){
        ChannelSdk.getInstance().ydSetRole(json);
    }

    /**
     * The hash comes from MD5Util.getFileMD5.
     */
    public static String getFileMD5(String path){
        // The path is wrapped in a File without any existence check here, so a missing file is
        // left for MD5Util to handle.
        return MD5Util.getFileMD5(new File(path));
    }
    public static void uploadErrorMsg(String params){
        // The work is posted to the UI thread and only logs. It expects "urlJson" to be an array
        // and "log" a string. A missing key or wrong type throws JSONException, which is printed
        // and nothing is logged.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    JSONArray urlJson = jsonObject.getJSONArray("urlJson");
                    String log = jsonObject.getString("log");
                    ComUtils.log("upload error msg ："+urlJson.toString()+","+log);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    public static String doEncode(String content) {
        return ChannelSdk.getInstance().doEncode(content);
    }

    public static String doDecode(String content) {
        return ChannelSdk.getInstance().doDecode(content);
    }

    public static void userCenter() {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    // 保存图片到相册
    public static void saveImgToAlbum(final String params) {
        // The outer try covers JSON parsing: if params is not JSON or lacks "imgPath", the error
        // is only logged and saveImgToAlbumCb is not called.
        AppActivity.app.runOnUiThread(() -> {
            try {
                Log.d("xzysd", "saveImgToAlbum::" + params);
                JSONObject jsonObject = new JSONObject(params);
                String imgPath = jsonObject.getString("imgPath");
                // Returns null if the file is missing or cannot be decoded. The file is then left
                // as it is, status becomes false and the gallery step is skipped.
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                // The output file is the same path as the source, so a decoded image is re-encoded
                // as PNG over itself. The quality value 100 is ignored for PNG, which is lossless.
                File appDir = new File(imgPath);
                boolean status = true;
                try {
                    if (bitmap == null) {
                        throw new IOException("cannot decode " + imgPath);
                    }
                    FileOutputStream fos = new FileOutputStream(appDir);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    Log.d("xzysd", "保存成功:" + imgPath);
                } catch (Exception e) {
                    Log.e("xzysd", "保存失败:" + e.toString());
                    status = false;
                }
                //通知系统相册刷新
                if (status) {
                    try {
                        // insertImage adds a copy to the media store with the title "textureName",
                        // and the broadcast asks the media scanner to index the file at its own
                        // path as well.
                        MediaStore.Images.Media.insertImage(AppActivity.getContext().getApplicationContext().getContentResolver(),
                                appDir.getAbsolutePath(), "textureName", null);
                        AppActivity.getContext().getApplicationContext().sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(appDir)));
                    } catch (Exception e) {
                        Log.e("xzysd", "放入相册失败:" + e.toString());
                        status = false;
                    }
                }
                //通知js回调
                SySDKToJS.saveImgToAlbumCb(status);
            } catch (Exception e) {
                Log.e("xzysd", "saveImgToAlbum error", e);
            }
        });
    }

    public static void sdkCopy(final String content) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Get the clipboard system-level service.
                ClipboardManager clipboard = null;

                // All three steps share the API 11 (HONEYCOMB) guard, so on a device with a higher
                // SDK level the manager, the clip and the copy all happen together.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    clipboard = (ClipboardManager)AppActivity.context.getSystemService(Context.CLIPBOARD_SERVICE);
                }

                // Create a new ClipData.
                ClipData clip = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // "Label" is only the clip's description; the text the user pastes is content.
                    clip = ClipData.newPlainText("Label", content);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }

    public static void joinQQGroup(final String jsonStr) {
        ChannelSdk.getInstance().joinQQGroup(jsonStr);
    }

    public static void uploadHead() {
        // The picker is started on the UI thread because it opens a system activity.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpLoadPic.pickImage();
            }

        });
    }
  

    public static void uploadFeedback(final String jsonStr)  {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try{
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // An empty content string is passed as the first argument of selectPhoto.
                    String content = "";
                    // Builds the picker options from the input, with every value turned into a
                    // string. For example, {"needClip":1,"width":200,"height":300} becomes
                    // {"needClip":"1", "clipX":"200","clipY":"300" }. A missing or non-integer key
                    // makes getInt throw, and the picker is not opened.
                    UpLoadPic.selectPhoto(content, "{\"needClip\":\"" + jsonObject.getInt("needClip") + "\", \"clipX\":\"" + jsonObject.getInt("width") + "\",\"clipY\":\"" + jsonObject.getInt("height") + "\" }");

                }catch (Exception e){

                }

            }
        });
    }


    public static void openWebView(final String jsonStr) {
        ChannelSdk.getInstance().openWebView(jsonStr);
    }


    public static void openAutoLogin(final String jsonStr) {
        // The method currently only logs the JSON it receives.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ComUtils.log("openAutoLogin::"+jsonStr);
                } catch (Exception e) {
                    Log.e("xzysd", "openWebView error", e);
                }
            }
        });
    }


    public static boolean isWifiConnected(){
        // Only a state code of 1 counts as Wi-Fi; any other code returned by
        // ComUtils.getNetworkState gives false.
        int net = ComUtils.getNetworkState();
        ComUtils.log("ComUtils.getNetworkState::"+net);
        return net == 1;
    }

    public static boolean isAudioOpen(){
        return false;
    }

    public static void openPrivacy() {
        ChannelSdk.getInstance().openPrivacy();
    }

    public static void openLicense() {
        ChannelSdk.getInstance().openLicense();
    }


    public static void startRecord(String path) {
        ChannelSdk.getInstance().startRecord(path);
    }

    public static void stopRecord(String path) {
        ChannelSdk.getInstance().stopRecord(path);
    }

    public static void playRecord(String path) {
        ChannelSdk.getInstance().playRecord(path);
    }

    public static void wordFilter(String words) {
        ChannelSdk.getInstance().wordFilter(words);
    }

    public static String getAliUid() {
        return "";
    }

    public static void switchGetui(String choice) {
        ChannelSdk.getInstance().switchGetui(choice);
    }

    public static void sdkTrackEvent(final String eventObj) {
    }

    //加载广告
    public static void loadAd(final String posId) {
        ChannelSdk.getInstance().loadAd(posId);
    }

    //展示广告
    public static void OfficialAd(final String jsonStr) {
        ChannelSdk.getInstance().OfficialAd(jsonStr);
    }

    //退出接口
    public static void exit() {
        ChannelSdk.getInstance().exit(AppActivity.app);

    }

    public static void tapCollections(String jsonStr) {
        ChannelSdk.getInstance().tapCollections(jsonStr);
    }
    /**
     * This has the same effect as openLicense, and showPrivacyPolicy below has the same effect as
     * openPrivacy.
     */
    public static void showUserAgreement(){
        ChannelSdk.getInstance().openLicense();
    }
    public static void showPrivacyPolicy(){
        ChannelSdk.getInstance().openPrivacy();
    }

    /**
     * The four methods below forward crash reporting setup and logs to BugMgr unchanged.
     */
    public static void setBuglyUserId(String userId) {
        BugMgr.setBuglyUserId(userId);
    }

    public static void initSDKContext(Context ctx){
        BugMgr.initSDKContext(ctx);
    }

    public static void initCrashSdkByJs(String _type,String appId ){
        BugMgr.initCrashSdkByJs(_type, appId);
    }
    public static void postBuglyErrorLog(String errorType,String errorLog){
        BugMgr.postBuglyErrorLog(errorType, errorLog);
    }

    //UrlScheme处理逻辑
    public static void urlScheme(final String openUrl, final String appName){
        // The work is posted to the GL thread rather than the UI thread. The JS side gets 1 once
        // the view intent has been started, and 0 if the package named by appName is not installed
        // (NameNotFoundException). Any other exception also gives 0, for example when no activity
        // can handle openUrl.
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try{
                    PackageManager pm = AppActivity.context.getPackageManager();
                    try {
                        if (pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES) != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(openUrl));
                            AppActivity.app.startActivity(intent);
                            SySDKToJS.urlSchemeCallback(1);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        SySDKToJS.urlSchemeCallback(0);
                    }
                }catch (Exception e){
                    SySDKToJS.urlSchemeCallback(0);
                    e.printStackTrace();
                }
            }
        });
    }

    public static void installApk(String file){
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("xzysd", "installApk::"+file);
                    File apkFile = new File(file);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the installer run as its own task when it is started from a
                    // context.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(AppActivity.context, AppActivity.context.getPackageName() + ".fileProvider", apkFile);
                        install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    AppActivity.context.startActivity(install);
                } catch (Exception e) {
                    Log.e("xzysd", "installApk error", e);
                }
            }
        });
    }

    public static void sdkStart(final String jsonStr) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void microCommunity(final String jsonStr) {
        // Like openAutoLogin and serverHelper, this only logs on the UI thread.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ComUtils.log("MicroCommunity::"+jsonStr);
                } catch (Exception e) {
                    Log.e("xzysd", "openWebView error", e);
                }
            }
        });
    }

    public static void serverHelper() {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ComUtils.log("ServerHelper!!!");
                } catch (Exception e) {
                    Log.e("xzysd", "ServerHelper error", e);
                }
            }
        });
    }

    public static void tapLogin() {
        // The remaining methods forward their arguments to the channel unchanged; any parsing or
        // validation happens inside ChannelSdk.
        ChannelSdk.getInstance().tapLogin();
    }
    public static void tapAutoLogin(){
        ChannelSdk.getInstance().tapAutoLogin();
    }

    public static void tapUpdateGame() {
        ChannelSdk.getInstance().tapUpdateGame();
    }

    public static void hykbLogin() {
        ChannelSdk.getInstance().hykbLogin();
    }

    public static void enterGame(String jsonStr) {
        ChannelSdk.getInstance().enterGame(jsonStr);
    }

    public static void roleUpgrade(String jsonStr) {
        ChannelSdk.getInstance().roleUpgrade(jsonStr);
    }

    public static void queryUnconsumedPurchases() {
        ChannelSdk.getInstance().queryUnconsumedPurchases();
    }

    // -------------------appsFlyer--------------------
    public static void startAppsFlyer() {
        ChannelSdk.getInstance().startAppsFlyer();
    }

    public static void setAppsFlyerParam(String key, final String value) {
        ChannelSdk.getInstance().setAppsFlyerParam(key, value);
    }

    public static void appsFlyerLogEvent(String key, final String value) {
        ChannelSdk.getInstance().appsFlyerLogEvent(key, value);
    }

    public static void onEventRegister(String channel, boolean isSuccess) {
        ChannelSdk.getInstance().onEventRegister(channel, isSuccess);
    }

    public static void onEventPurchase(final String orderInfoJsonStr) {
        ChannelSdk.getInstance().onEventPurchase(orderInfoJsonStr);
    }

    public static void wxOpenCustomerServiceChat(String corpId, String url) {
        ChannelSdk.getInstance().wxOpenCustomerServiceChat(corpId, url);
    }
 

}
