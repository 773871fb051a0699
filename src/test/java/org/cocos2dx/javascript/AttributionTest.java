/*
 * Checks the AppsFlyer and WeChat calls through SDKHelper on a started app. Each test starts the
 * app fresh, calls methods by name and then checks the SDK's debug log, its stored properties or
 * the latest toast.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    /**
     * The tag the SDK writes its debug log under. The assertions search these lines.
     */
    private static final String TAG = "AppsFlyer_6.13.0";

    @Before
    public void start() throws Exception {
        App.start();
    }

    @Test
    public void eventsReachAppsFlyerWithTheDevKey() throws Exception {
        // Without debug logging, no event lines would appear to assert on.
        AppsFlyerLib.getInstance().setDebugLog(true);
        App.call("startAppsFlyer");
        App.call("appsFlyerLogEvent", "level_up", "{\"level\":3}");
        // This value fails to parse as JSON, so ChannelSdk sends no event. The next assertion
        // checks that it is absent.
        App.call("appsFlyerLogEvent", "broken", "not json");
        App.call("onEventRegister", "taptap", true);
        App.call("onEventPurchase", "{\"af_revenue\":6}");
        assertTrue(App.logged(TAG, "sendTrackingWithEvent: level_up"));
        assertFalse(App.logged(TAG, "sendTrackingWithEvent: broken"));
        assertTrue(App.logged(TAG, "sendTrackingWithEvent: af_complete_registration"));
        assertTrue(App.logged(TAG, "sendTrackingWithEvent: af_purchase"));
        // The dev key from the properties appears masked in the SDK's log, and only this masked
        // form is checked.
        assertTrue(App.logged(TAG, "\"appsflyerKey\":\"m*********y\""));
    }

    @Test
    public void paramsAreHandedOnTogether() throws Exception {
        App.call("setAppsFlyerParam", "server", "s1");
        App.call("setAppsFlyerParam", "role", "r1");
        // Both keys arrive in one set of custom data, which shows the parameters accumulate across
        // calls.
        JSONObject data = new JSONObject(AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ADDITIONAL_CUSTOM_DATA));
        assertEquals("s1", data.getString("server"));
        assertEquals("r1", data.getString("role"));
    }

    @Test
    public void serviceChatWithoutWeChatSaysSo() throws Exception {
        // The test environment has no WeChat installed, so the call ends with the toast.
        App.call("wxOpenCustomerServiceChat", "corp1", "https://work.weixin.qq.com/kfid/kf1");
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }
}
