/*
 * These tests cover sharing, joinQQGroup, web pages, voice recording, the word filter and Base64,
 * checked mostly through App.nextStarted and App.lastArg. Shares go through the share SDK
 * Platform, which sends an intent to the installed client app; for a missing client a toast
 * appears and nothing starts.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShareAndPagesTest {
    @Before
    public void start() throws Exception {
        App.start();
    }

    @Test
    public void shareGoesToTheInstalledClient() throws Exception {
        // Installing the client package lets the client check pass. With type 1 the title must
        // arrive as EXTRA_TEXT of a send intent aimed at that package.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        App.call("mobShare", "{\"platform\":\"WeChat\",\"type\":1,\"title\":\"my manor\"}");
        Intent sent = App.nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("my manor", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareToAMissingClientSaysItIsNotInstalled() throws Exception {
        // No client is installed, so no intent starts and the toast says the app is not installed.
        App.call("mobShare", "{\"platform\":\"qq\",\"type\":3,\"title\":\"t\",\"desc\":\"d\",\"url\":\"https://example.com\"}");
        assertNull(App.nextStarted());
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqGroupOpensTheJoinLink() throws Exception {
        // The key must close the link percent-encoded inside its url parameter, where %26k%3D
        // stands for "&k=", and the callback reports result true.
        App.call("joinQQGroup", "{\"key\":\"abc123\"}");
        String link = App.nextStarted().getDataString();
        assertTrue(link.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && link.endsWith("%26k%3Dabc123"));
        assertTrue(App.lastArg().getBoolean("result"));
    }

    @Test
    public void pagesOpenInViewIntents() throws Exception {
        App.call("openWebView", "{\"url\":\"https://example.com/news\"}");
        assertEquals("https://example.com/news", App.nextStarted().getDataString());
        App.call("tapUpdateGame");
        // tapUpdateGame takes no argument and opens the market page for com.sy.manor.aligames.
        assertEquals("market://details?id=com.sy.manor.aligames", App.nextStarted().getDataString());
        App.call("tapCollections", "{\"url\":\"https://www.taptap.cn/app/1\"}");
        assertEquals("https://www.taptap.cn/app/1", App.nextStarted().getDataString());
    }

    @Test
    public void voiceIsRecordedAfterThePermissionThenStoppedAndPlayed() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.aac").getPath();
        // Before RECORD_AUDIO is granted no recorder exists. The grant and the result for code
        // 1002 then start recording to path.
        App.call("startRecord", path);
        assertNull(ChannelSdk.getInstance().recorder);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppActivity.app.onRequestPermissionsResult(1002, new String[]{Manifest.permission.RECORD_AUDIO}, new int[1]);
        ShadowMediaRecorder recorder = shadowOf(ChannelSdk.getInstance().recorder);
        assertEquals(path, recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        App.call("stopRecord", path);
        assertEquals(path, App.lastArg().getString("path"));
        // Gives the path a 500 ms length with no preparation delay. Idling the main looper for one
        // second runs playback past its end, and then the playRecord callback is checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        App.call("playRecord", path);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("playRecord", App.lastArg().getString("method"));
    }

    @Test
    public void wordFilterMasksEachListedWord() throws Exception {
        // Both listed two-character words become ** while the rest of the sentence, spaces and
        // punctuation included, stays as sent.
        App.call("wordFilter", "不要用外挂, 也不要赌博");
        assertEquals("不要用**, 也不要**", App.lastArg().getString("words"));
    }

    @Test
    public void encodeAndDecodeRoundTripAndRejectNonBase64() throws Exception {
        // Standard Base64 of the UTF-8 bytes: 6 characters of 3 bytes each make 18 bytes, which
        // give 24 Base64 characters and no padding. Input that is not Base64 decodes to "".
        assertEquals("5qyi6L+O5p2l5Yiw5bqE5Zut", App.call("doEncode", "欢迎来到庄园"));
        assertEquals("欢迎来到庄园", App.call("doDecode", "5qyi6L+O5p2l5Yiw5bqE5Zut"));
        assertEquals("", App.call("doDecode", "not base64!"));
    }
}
