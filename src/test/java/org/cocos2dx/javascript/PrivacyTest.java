/*
 * These tests cover the agreement and privacy pages: the bridge must start PrivacyActivity with
 * the text file name, and the activity must show that file's text, or the exception for a file the
 * server lacks.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Before
    public void start() throws Exception {
        App.start();
    }

    /**
     * Builds the activity, waits until textView contains the text, then settles once more and
     * checks again. A text that is replaced after first showing therefore fails.
     */
    private static boolean shows(Intent intent, String text) {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).create().get();
        App.settleUntil(() -> privacy.textView.getText().toString().contains(text));
        App.settle();
        return privacy.textView.getText().toString().contains(text);
    }

    @Test
    public void privacyPolicyShowsTheDownloadedText() throws Exception {
        App.call("showUserAgreement");
        assertEquals("TxtUserAgreement.txt", App.nextStarted().getStringExtra(PrivacyActivity.NAME));
        App.call("openPrivacy");
        assertTrue(shows(App.nextStarted(), "Privacy policy (stand-in text"));
    }

    @Test
    public void aTextTheServerLacksShowsTheErrorOnce() {
        Intent missing = new Intent().putExtra(PrivacyActivity.NAME, "TxtMissing.txt");
        assertTrue(shows(missing, "FileNotFoundException"));
    }
}
