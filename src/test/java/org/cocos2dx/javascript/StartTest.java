/*
 * These tests cover app start-up: settings read into ChannelMgr, the timing of the two splash
 * images, version bookkeeping in DBHelper, and the resume and pause scripts. Each test calls
 * App.start itself. The version test calls it twice, so the second start sees what the first one
 * stored.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startReadsSettingsAndFadesBothSplashImages() throws Exception {
        App.start();
        assertEquals("upstream", ChannelMgr.getInstance().getPropertiesValue("channels"));
        assertEquals(View.VISIBLE, SplashView.healthyView.getVisibility());
        assertEquals(View.VISIBLE, SplashView.mediaView.getVisibility());
        // After 3.1 s the health image is gone while the media image still shows. Another 2 s, 5.1
        // s in all, hides the media image too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, SplashView.healthyView.getVisibility());
        assertEquals(View.VISIBLE, SplashView.mediaView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, SplashView.mediaView.getVisibility());
    }

    @Test
    public void newVersionStoresItAndCleansFilesTheSameVersionKeepsThem() throws Exception {
        // The first start sees a new version, so it deletes files already in the files directory
        // and stores versionCode 21015. The second start sees the same version and leaves kept.js
        // alone.
        File stale = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stale.js");
        assertTrue(stale.createNewFile());
        App.start();
        assertFalse(stale.exists());
        assertEquals("21015", new DBHelper(RuntimeEnvironment.getApplication()).get("versionCode"));
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kept.js");
        assertTrue(kept.createNewFile());
        App.start();
        assertTrue(kept.exists());
    }

    @Test
    public void resumeAndPauseReachTheScripts() throws Exception {
        ActivityController<AppActivity> app = App.start();
        assertEquals("cc.sySDK.resume()", App.lastScript());
        app.pause();
        App.settle();
        assertEquals("cc.sySDK.pause()", App.lastScript());
    }
}
