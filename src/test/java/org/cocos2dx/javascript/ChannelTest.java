/*
 * These tests drive the channel bridge by method name through App.call. They then check the script
 * sent back to the game with App.lastScript, its JSON argument with App.lastArg, or, for role and
 * push calls, the state kept on ChannelServices. Each test starts the app again and takes the
 * services object from the ChannelSdk singleton. Order of calls matters: sign-in expects sdkInit
 * first, and an order shows up in the query only after a paid sdkPay.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.channel.ChannelServices;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * This is the same instance the bridge methods use, so setPaysForTest changes how the next
     * sdkPay behaves.
     */
    private ChannelServices services;

    @Before
    public void start() throws Exception {
        App.start();
        services = ChannelSdk.getInstance().services;
    }

    @Test
    public void sdkInitSendsTheChannel() throws Exception {
        App.call("sdkInit");
        assertTrue(App.lastScript().startsWith("cc.sySDK.initcb("));
        assertEquals("upstream", App.lastArg().getString("channels"));
    }

    @Test
    public void signInKeepsOneAccountWithANewTokenEachTime() throws Exception {
        App.call("sdkInit");
        App.call("login", "qq");
        assertTrue(App.lastScript().startsWith("cc.sySDK.logincb("));
        JSONObject first = App.lastArg();
        assertEquals("qq", first.getString("type"));
        // Signing in again through tapLogin after a qq login must keep the same uid and issue a
        // different token.
        App.call("tapLogin");
        JSONObject second = App.lastArg();
        assertEquals(ChannelMgr.TapTap, second.getString("type"));
        assertEquals(first.getString("uid"), second.getString("uid"));
        assertNotEquals(first.getString("token"), second.getString("token"));
    }

    @Test
    public void signInBeforeInitFails() throws Exception {
        // No sdkInit was called, so the answer is loginFailCb with code 1001 instead of logincb.
        App.call("hykbLogin");
        assertEquals("cc.sySDK.loginFailCb('1001','channel services not initialized')", App.lastScript());
    }

    @Test
    public void signOutSendsTheAccount() throws Exception {
        App.call("sdkInit");
        App.call("login", "taptap");
        String uid = App.lastArg().getString("uid");
        App.call("loginOut");
        assertTrue(App.lastScript().startsWith("cc.sySDK.logoutcb("));
        assertEquals(uid, App.lastArg().getString("uid"));
    }

    @Test
    public void unpaidOrderLeavesNothingToConsume() throws Exception {
        // Paying is off by default, so finishBuy carries ERROR_UNPAID, no order is kept, and the
        // query returns an empty orders array.
        App.call("sdkPay", "{\"orderId\":\"o1\",\"price\":6}");
        assertEquals("cc.sySDK.finishBuy(" + ChannelServices.ERROR_UNPAID + ")", App.lastScript());
        App.call("queryUnconsumedPurchases");
        assertEquals(0, App.lastArg().getJSONArray("orders").length());
    }

    @Test
    public void paidOrderWaitsToBeConsumed() throws Exception {
        // With paying on, finishBuy reports 0 and order o1 stays listed, because nothing consumes
        // it before the query.
        services.setPaysForTest(true);
        App.call("sdkPay", "{\"orderId\":\"o1\",\"price\":6}");
        assertEquals("cc.sySDK.finishBuy(0)", App.lastScript());
        App.call("queryUnconsumedPurchases");
        assertEquals("o1", App.lastArg().getJSONArray("orders").getJSONObject(0).getString("orderId"));
    }

    @Test
    public void brokenOrderIsRefusedWithItsOwnCode() throws Exception {
        services.setPaysForTest(true);
        // Paying is on, so the refusal comes from the text not parsing as order JSON, and the code
        // is ChannelSdk.PAY_BAD_ORDER rather than the unpaid one.
        App.call("sdkPay", "not an order");
        assertEquals("cc.sySDK.finishBuy(" + ChannelSdk.PAY_BAD_ORDER + ")", App.lastScript());
    }

    @Test
    public void adsAnswerThatNoneFills() throws Exception {
        // A plain position string and OfficialAd JSON with posId both get code 3001, and each
        // echoes its own position.
        App.call("loadAd", "pos1");
        assertEquals("cc.sySDK.OfficialAdCallFunc('3001','pos1')", App.lastScript());
        App.call("OfficialAd", "{\"posId\":\"pos2\"}");
        assertEquals("cc.sySDK.OfficialAdCallFunc('3001','pos2')", App.lastScript());
    }

    @Test
    public void roleReportsReachTheChannel() throws Exception {
        // getLastRoleEvent holds the name of the last role call and getLastRole its parsed JSON,
        // so each call replaces the previous one.
        App.call("enterGame", "{\"roleId\":\"r1\"}");
        assertEquals("enterGame", services.getLastRoleEvent());
        assertEquals("r1", services.getLastRole().getString("roleId"));
        App.call("roleUpgrade", "{\"level\":2}");
        assertEquals(2, services.getLastRole().getInt("level"));
        App.call("ydSetRole", "{\"roleId\":\"r2\"}");
        assertEquals("ydSetRole", services.getLastRoleEvent());
    }

    @Test
    public void exitIsConfirmedFirst() throws Exception {
        App.call("exit");
        // The negative button must report 'false' and leave the activity running. App.settle runs
        // before the check so the work posted by the click has happened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertEquals("cc.sySDK.exitGameCb('false')", App.lastScript());
        assertFalse(AppActivity.app.isFinishing());
        App.call("exit");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertEquals("cc.sySDK.exitGameCb('true')", App.lastScript());
        assertTrue(AppActivity.app.isFinishing());
    }

    @Test
    public void pushSwitchesOnAndOff() throws Exception {
        // Both "1" and "true" turn push on, and "0" turns it off.
        App.call("switchGetui", "1");
        assertTrue(services.isPushEnabled());
        App.call("switchGetui", "0");
        assertFalse(services.isPushEnabled());
        App.call("switchGetui", "true");
        assertTrue(services.isPushEnabled());
    }
}
