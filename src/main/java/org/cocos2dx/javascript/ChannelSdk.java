/*
 * Carries out the script-facing jobs and reports each result back through SySDKToJS. Sign-in,
 * logout, payment, ads, role reports and push go to one ChannelServices object. The other jobs use
 * Android or the bundled SDKs: links, store and privacy pages, microphone recording and playback,
 * word masking, Base64, AppsFlyer events and WeChat service chat. One lazily made instance holds
 * state shared across calls: the recorder, a recording path that waits on permission, the loaded
 * word list and the accumulated AppsFlyer data. AppActivity forwards lifecycle events, and resume
 * and pause are passed on to the scripts.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.utils.ComUtils;
import org.cocos2dx.javascript.utils.MobShare;
import org.cocos2dx.javascript.utils.UpLoadPic;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.channel.ChannelServices;

/**
 * The channel's side of SDKHelper: sign-in, payment, ads, role reports and push go to the channel
 * services, the other jobs to Android and the served SDKs. Answers reach the scripts through
 * SySDKToJS. AppActivity hands it every lifecycle event.
 */
public class ChannelSdk implements LifeCycleInterface {
    /** finishBuy's code for an order that is no JSON. */
    public static final int PAY_BAD_ORDER = -1;
    /**
     * Marks the microphone request, so onRequestPermissionsResult can tell its answer apart from
     * the picture-upload requests.
     */
    private static final int REQUEST_CODE_RECORD = 1002;

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static ChannelSdk instance;

    /**
     * The only route to the channel's sign-in, payment, ad, role and push services.
     */
    final ChannelServices services = new ChannelServices();
    /**
     * Grows with each setAppsFlyerParam call. A key set again replaces its earlier value.
     */
    private final Map<String, Object> appsFlyerParams = new HashMap<>();
    /**
     * Stays null until the first wordFilter call. After that the list is kept, even if it is
     * empty.
     */
    private List<String> filterWords;
    /**
     * Non-null only between a startRecord that succeeded and the next stopRecord.
     */
    MediaRecorder recorder;
    /**
     * Path kept while the microphone permission is asked, so the recording can start once it is
     * granted.
     */
    private String pendingRecordPath;

    public static ChannelSdk getInstance() {
        if (instance == null) {
            instance = new ChannelSdk();
        }
        return instance;
    }

    /**
     * Returns a mutable one-entry map, so callers such as onEventRegister can add more keys.
     */
    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    // ------------------- channel services -------------------
    public void init(Activity activity) {
        services.init(activity);
        // getOaid later reads the static OaidHelper.oaid and gives "" until it is set.
        new OaidHelper("").getDeviceIds(activity.getApplicationContext());
        try {
            // Sends {"channels": value}. If the property is null, org.json's put drops the key and
            // the scripts get "{}".
            SySDKToJS.initSuc(new JSONObject().put("channels", ChannelMgr.getInstance().getPropertiesValue("channels")).toString());
        } catch (JSONException e) {
            ComUtils.log("init error " + e);
        }
    }

    public void login(Activity activity, String type) {
        // Both outcomes go straight back to the scripts: the account JSON on success, or the code
        // and message on failure.
        services.login(type, new ChannelServices.LoginCallback() {
            @Override
            public void onSuccess(JSONObject account) {
                SySDKToJS.logincb(account.toString());
            }

            @Override
            public void onFailure(int code, String message) {
                SySDKToJS.loginFail(code, message);
            }
        });
    }

    /**
     * tapLogin and tapAutoLogin both run the same TapTap login.
     */
    public void tapLogin() {
        login(AppActivity.app, ChannelMgr.TapTap);
    }

    public void tapAutoLogin() {
        login(AppActivity.app, ChannelMgr.TapTap);
    }

    public void hykbLogin() {
        login(AppActivity.app, ChannelMgr.Hykb);
    }

    public void logOut(Activity activity) {
        JSONObject account = services.logout();
        // A null account from the services is reported as "{}".
        SySDKToJS.logoutSuc(account == null ? "{}" : account.toString());
    }

    public void pay(Activity activity, String jsonStr) {
        try {
            // The services' answer is sent as text. An order that fails to parse as JSON is
            // reported as "-1" instead.
            SySDKToJS.finishBuy(String.valueOf(services.pay(new JSONObject(jsonStr))));
        } catch (JSONException e) {
            ComUtils.log("pay: order is no JSON " + jsonStr);
            SySDKToJS.finishBuy(String.valueOf(PAY_BAD_ORDER));
        }
    }

    public void queryUnconsumedPurchases() {
        // The scripts receive {"orders": <whatever the services returned>}.
        SySDKToJS.callJS("queryUnconsumedPurchases", params("orders", services.queryUnconsumedPurchases()));
    }

    public void loadAd(String posId) {
        SySDKToJS.OfficialAdCallFunc(services.requestAd(posId), posId);
    }

    public void OfficialAd(String jsonStr) {
        try {
            // If the JSON or its posId is missing, only a log line is written: no ad is requested
            // and the scripts get no answer.
            loadAd(new JSONObject(jsonStr).getString("posId"));
        } catch (JSONException e) {
            ComUtils.log("OfficialAd error " + e);
        }
    }

    /**
     * The event name is used both as the report type and as the log prefix. A role that fails to
     * parse is logged and never reaches the services.
     */
    private void reportRole(String event, String jsonStr) {
        try {
            services.reportRole(event, new JSONObject(jsonStr));
        } catch (JSONException e) {
            ComUtils.log(event + ": role is no JSON " + jsonStr);
        }
    }

    public void enterGame(String jsonStr) {
        reportRole("enterGame", jsonStr);
    }

    public void roleUpgrade(String jsonStr) {
        reportRole("roleUpgrade", jsonStr);
    }

    public void ydSetRole(String jsonStr) {
        reportRole("ydSetRole", jsonStr);
    }

    public void switchGetui(String choice) {
        // Push is switched on only for exactly "1" or "true". Anything else, such as "TRUE", "0"
        // or null, switches it off.
        services.setPushEnabled("1".equals(choice) || "true".equals(choice));
    }

    public void exit(final Activity activity) {
        // The dialog has to be shown on the UI thread, so it is posted there. Confirming reports
        // true before finishing the activity, and cancelling reports false.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    SySDKToJS.exitGameCb(true);
                    activity.finish();
                })
                .setNegativeButton("取消", (dialog, which) -> SySDKToJS.exitGameCb(false))
                .show());
    }

    public String getOaid() {
        return OaidHelper.oaid == null ? "" : OaidHelper.oaid;
    }

    // ------------------- pages and other apps -------------------
    public void share(String params) {
        MobShare.share(params);
    }

    /**
     * Returns false instead of throwing when the intent fails, for example when no app can open
     * the URL.
     */
    private boolean view(String url) {
        try {
            AppActivity.app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            ComUtils.log("view " + url + " error " + e);
            return false;
        }
    }

    private void viewUrlOf(String jsonStr) {
        try {
            // A missing url is only logged, and the scripts get no answer.
            view(new JSONObject(jsonStr).getString("url"));
        } catch (JSONException e) {
            ComUtils.log("no url in " + jsonStr);
        }
    }

    public void joinQQGroup(String jsonStr) {
        // Stays false unless the key is read and the link opens. The scripts always get {"result":
        // joined}, even when the JSON is bad.
        boolean joined = false;
        try {
            String key = new JSONObject(jsonStr).getString("key");
            // The key is URI-encoded before it is appended to the link.
            joined = view("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + Uri.encode(key));
        } catch (JSONException e) {
            ComUtils.log("joinQQGroup error " + e);
        }
        SySDKToJS.callJS("joinQQGroup", params("result", joined));
    }

    public void openWebView(String jsonStr) {
        viewUrlOf(jsonStr);
    }

    public void tapCollections(String jsonStr) {
        viewUrlOf(jsonStr);
    }

    public void tapUpdateGame() {
        // Opens this app's own store page, using the package name of the running application.
        view("market://details?id=" + AppActivity.context.getPackageName());
    }

    public void openPrivacy() {
        openPrivacyText(PropertiesUtil.getTxtProvacy());
    }

    public void openLicense() {
        openPrivacyText(PropertiesUtil.getTxtUserAgreement());
    }

    private void openPrivacyText(String name) {
        // PrivacyActivity downloads and shows the file named by this extra.
        AppActivity.app.startActivity(new Intent(AppActivity.app, PrivacyActivity.class).putExtra(PrivacyActivity.NAME, name));
    }

    // ------------------- voice -------------------
    public void startRecord(String path) {
        // Without the permission, the path is kept and the permission is asked. Recording starts
        // from onRequestPermissionsResult only if it is granted, and nothing reaches the scripts
        // here.
        if (ActivityCompat.checkSelfPermission(AppActivity.app, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            pendingRecordPath = path;
            ActivityCompat.requestPermissions(AppActivity.app, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD);
            return;
        }
        try {
            // MediaRecorder needs this order: source, then format, then encoder, then output file,
            // then prepare, then start. It writes AAC audio in an ADTS stream.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            ComUtils.log("startRecord error " + e);
            // Clearing the recorder on failure makes stopRecord skip stop and release.
            recorder = null;
        }
    }

    public void stopRecord(String path) {
        if (recorder != null) {
            try {
                // stop throws if nothing valid was recorded, for example right after start. The
                // recorder is released in any case.
                recorder.stop();
            } catch (RuntimeException e) {
                ComUtils.log("stopRecord error " + e);
            }
            recorder.release();
            recorder = null;
        }
        // The scripts are always told of the path, even when no recording was running.
        SySDKToJS.callJS("stopRecord", params("path", path));
    }

    public void playRecord(final String path) {
        // The player is released on completion or on error. Only a completed playback reports the
        // path back.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> {
                mp.release();
                SySDKToJS.callJS("playRecord", params("path", path));
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            ComUtils.log("playRecord error " + e);
            player.release();
        }
    }

    // ------------------- text -------------------
    public void wordFilter(String words) {
        // The asset is read once: each line is trimmed and blank lines are skipped. If the read
        // fails, the list keeps whatever was read before the failure and is not read again.
        if (filterWords == null) {
            filterWords = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    AppActivity.context.getAssets().open("filter_words.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        filterWords.add(line.trim());
                    }
                }
            } catch (Exception e) {
                ComUtils.log("wordFilter: no word list " + e);
            }
        }
        String filtered = words;
        for (String word : filterWords) {
            StringBuilder mask = new StringBuilder();
            // The mask has one star per code point, so a two-character word becomes "**" even when
            // a character needs a surrogate pair.
            for (int i = word.codePointCount(0, word.length()); i > 0; i--) {
                mask.append('*');
            }
            // Every occurrence is replaced, case-sensitively, one word at a time in list order.
            filtered = filtered.replace(word, mask);
        }
        SySDKToJS.callJS("wordFilter", params("words", filtered));
    }

    public String doEncode(String content) {
        // NO_WRAP keeps the output on one line with no line breaks.
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String doDecode(String content) {
        try {
            // Input that is not valid Base64 gives "" instead of an exception.
            return new String(Base64.decode(content, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // ------------------- AppsFlyer and WeChat -------------------
    public void startAppsFlyer() {
        // The dev key comes from the channel properties. No conversion listener is passed.
        AppsFlyerLib.getInstance().init(ChannelMgr.getInstance().getPropertiesValue("afDevKey"), null, AppActivity.context);
        AppsFlyerLib.getInstance().start(AppActivity.context);
    }

    public void setAppsFlyerParam(String key, String value) {
        appsFlyerParams.put(key, value);
        // A copy of the whole map is passed on each call, so every key set so far is handed over
        // together.
        AppsFlyerLib.getInstance().setAdditionalData(new HashMap<>(appsFlyerParams));
    }

    /**
     * Shallow copy: nested objects and arrays stay org.json values.
     */
    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.get(key));
        }
        return values;
    }

    public void appsFlyerLogEvent(String key, String value) {
        try {
            // Values that fail to parse as JSON are only logged and no event is sent, as
            // AttributionTest checks.
            AppsFlyerLib.getInstance().logEvent(AppActivity.context, key, toMap(new JSONObject(value)));
        } catch (JSONException e) {
            ComUtils.log("appsFlyerLogEvent: value is no JSON " + value);
        }
    }

    public void onEventRegister(String channel, boolean isSuccess) {
        // Sends a completed-registration event that carries the method and whether it succeeded.
        Map<String, Object> values = params(AFInAppEventParameterName.REGISTRATION_METHOD, channel);
        values.put(AFInAppEventParameterName.SUCCESS, isSuccess);
        AppsFlyerLib.getInstance().logEvent(AppActivity.context, AFInAppEventType.COMPLETE_REGISTRATION, values);
    }

    public void onEventPurchase(String orderInfoJsonStr) {
        try {
            AppsFlyerLib.getInstance().logEvent(AppActivity.context, AFInAppEventType.PURCHASE, toMap(new JSONObject(orderInfoJsonStr)));
        } catch (JSONException e) {
            ComUtils.log("onEventPurchase: order is no JSON " + orderInfoJsonStr);
        }
    }

    public void wxOpenCustomerServiceChat(String corpId, String url) {
        // The app id comes from the properties. Without WeChat installed, the user sees a toast
        // and no request is sent.
        String appId = ChannelMgr.getInstance().getPropertiesValue("wxAppId");
        IWXAPI api = WXAPIFactory.createWXAPI(AppActivity.context, appId, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(AppActivity.context, "微信未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        // The app is registered before sendReq.
        api.registerApp(appId);
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = corpId;
        req.url = url;
        api.sendReq(req);
    }

    // ------------------- LifeCycleInterface -------------------
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onRestart(Context context) {
    }

    @Override
    public void onResume(Context context) {
        // Resume and pause are the only lifecycle events passed on to the scripts. The other hooks
        // do nothing.
        SySDKToJS.resume();
    }

    @Override
    public void onPause(Context context) {
        SySDKToJS.pause();
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        // Intents and activity results go to UpLoadPic, for its picture picking.
        UpLoadPic.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        UpLoadPic.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        UpLoadPic.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A recording starts only for the microphone request, when the first result is granted and
        // a path is waiting. Other request codes are left to UpLoadPic.
        if (requestCode == REQUEST_CODE_RECORD && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingRecordPath != null) {
            startRecord(pendingRecordPath);
        }
    }
}
