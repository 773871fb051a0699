/*
 * These tests cover the OAID lookup that sdkInit starts. App.settleUntil waits for it, and getOaid
 * is then compared with the oaid stored in the mdid_device_ids preferences. The second test points
 * certUrl at a text that is not a certificate and expects the failure logs and an empty OAID.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    @Before
    public void start() throws Exception {
        App.start();
    }

    @Test
    public void sdkInitFindsTheDeviceOaidAfterTheCertificate() throws Exception {
        App.call("sdkInit");
        assertTrue(App.settleUntil(() -> !SDKHelper.getOaid().isEmpty()));
        String deviceOaid = RuntimeEnvironment.getApplication().getSharedPreferences("mdid_device_ids", 0).getString("oaid", null);
        assertEquals(deviceOaid, App.call("getOaid"));
    }

    @Test
    public void aTextThatIsNoCertificateGivesNoOaid() throws Exception {
        // Edits the private static upstreamProps through reflection, so certUrl names a privacy
        // text under resUrl before sdkInit reads it.
        Field settings = PropertiesUtil.class.getDeclaredField("upstreamProps");
        settings.setAccessible(true);
        ((Properties) settings.get(null)).setProperty("certUrl", PropertiesUtil.getPropertiesValue("resUrl") + "m1/privacy/TxtProvacy.txt");
        App.call("sdkInit");
        assertTrue(App.settleUntil(() -> App.logged(OaidHelper.TAG, "cert not init or check not pass")));
        assertTrue(App.logged(OaidHelper.TAG, "getDeviceIds: cert init failed"));
        assertEquals("", App.call("getOaid"));
    }
}
