/*
 * These tests cover the device-side bridge jobs: file hashing, log upload, saving and picking
 * images, the clipboard, network state, opening other apps and installing an APK. Picture flows
 * rely on three helpers. png copies the bundled loading.png into external files, grantStorage
 * grants the storage permissions, and answer feeds RESULT_OK to the activity started for result.
 * For uploadFeedback the order is fixed: grant storage, call the bridge, then answer the pick, and
 * a crop as well when needClip is 1. Only then does the callback script exist.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private Application context;

    @Before
    public void start() throws Exception {
        App.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The source path is relative, so the tests must run from the module directory. Files.copy
     * throws if the name was already used in the same test.
     */
    private File png(String name) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        Files.copy(Paths.get("src/main/res/drawable/loading.png"), file.toPath());
        return file;
    }

    @Test
    public void fileMd5IsTheHexOfTheContent() throws Exception {
        File file = new File(context.getFilesDir(), "abc.txt");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // "abc" has the standard MD5 900150983cd24fb0d6963f7d28e17f72, so getFileMD5 must return
        // 32 lower-case hex digits of the content digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", App.call("getFileMD5", file.getPath()));
        // Walks the open file descriptors of this process through Linux /proc and fails if any
        // still points at the file, which means getFileMD5 must close its stream.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("still open", file.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void errorLogNeedsBothKeys() throws Exception {
        // JSON without urlJson must log nothing under xzysd. With both keys, the line joins the
        // urlJson array text and the log with a comma.
        App.call("uploadErrorMsg", "{\"log\":\"lost\"}");
        assertFalse(App.logged("xzysd", "lost"));
        App.call("uploadErrorMsg", "{\"urlJson\":[\"u1\"],\"log\":\"boom\"}");
        assertTrue(App.logged("xzysd", "upload error msg ：[\"u1\"],boom"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedImageReachesTheAlbum() throws Exception {
        // Success is reported as saveImgToAlbumCb(true), and the first content-resolver insert
        // must go into the external images collection. A path with no file reports false.
        App.call("saveImgToAlbum", new JSONObject().put("imgPath", png("shot.png").getPath()).toString());
        assertEquals("cc.sySDK.saveImgToAlbumCb(true)", App.lastScript());
        assertTrue(shadowOf(context.getContentResolver()).getInsertStatements().get(0).getUri().toString()
                .startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        App.call("saveImgToAlbum", "{\"imgPath\":\"/no/such.png\"}");
        assertEquals("cc.sySDK.saveImgToAlbumCb(false)", App.lastScript());
    }

    @Test
    public void copiedTextIsOnTheClipboard() throws Exception {
        App.call("sdkCopy", "invite code 42");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Without this grant, a pick first asks for permission, as the last picture test shows for
     * uploadHead.
     */
    private void grantStorage() {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Takes the next activity started for result, delivers RESULT_OK with the given data, and
     * settles so the result handler's scripts are recorded. It returns the started intent so
     * callers can check what was requested.
     */
    private Intent answer(Intent data) {
        Intent asked = shadowOf(AppActivity.app).getNextStartedActivityForResult().intent;
        shadowOf(AppActivity.app).receiveResult(asked, Activity.RESULT_OK, data);
        App.settle();
        return asked;
    }

    @Test
    public void pickedPictureReachesTheScriptsWithItsBase64() throws Exception {
        grantStorage();
        File picture = png("head.png");
        App.call("uploadFeedback", "{\"needClip\":0,\"width\":200,\"height\":150}");
        // The PNG comes back re-encoded as JPEG: base64Bitmap starts with /9j/, the base64 form of
        // the JPEG start bytes FF D8 FF.
        assertEquals(Intent.ACTION_PICK, answer(new Intent().setData(Uri.fromFile(picture))).getAction());
        assertTrue(App.lastScript().startsWith("cc.sySDK.uploadFeedbackcb("));
        JSONObject sent = App.lastArg();
        assertEquals(picture.getPath(), sent.getString("filePath"));
        assertTrue(sent.getString("base64Bitmap").startsWith("/9j/"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFinelyCheckedPictureIsStillSent() throws Exception {
        grantStorage();
        // Builds a one-pixel checkerboard: with row = i / 1400, (row + i) % 2 gives black at i =
        // 0, white at i = 1, and white again at i = 1400, since (1 + 1400) % 2 = 1. Such a large,
        // hardly compressible picture with width and height 0 must still reach the callback.
        int[] pixels = new int[1400 * 1400];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (i / 1400 + i) % 2 == 0 ? Color.BLACK : Color.WHITE;
        }
        File photo = new File(context.getExternalFilesDir(null), "checked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, 1400, 1400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        App.call("uploadFeedback", "{\"needClip\":0,\"width\":0,\"height\":0}");
        answer(new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), App.lastArg().getString("filePath"));
    }

    @Test
    public void anUnresolvedPickStillGetsAReply() throws Exception {
        grantStorage();
        // Registers a documents provider under the downloads authority and its provider-interface
        // filter, so the second URI below is a document URI of a known provider.
        ProviderInfo downloads = new ProviderInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        downloads.authority = "com.android.providers.downloads.documents";
        shadowOf(context.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // One media-store URI and one downloads document URI: neither resolves to a file here, yet
        // each pick must still reply, with filePath as the string "null".
        for (String picked : new String[]{"content://media/external/images/media/9", "content://" + downloads.authority + "/document/msf%3A12"}) {
            App.call("uploadFeedback", "{\"needClip\":0,\"width\":0,\"height\":0}");
            answer(new Intent().setData(Uri.parse(picked)));
            assertEquals("null", App.lastArg().getString("filePath"));
        }
    }

    @Test
    public void croppedPictureReachesTheScripts() throws Exception {
        grantStorage();
        // needClip 1 makes the pick start a crop activity whose outputX equals the requested
        // width, 200.
        App.call("uploadFeedback", "{\"needClip\":1,\"width\":200,\"height\":150}");
        answer(new Intent().setData(Uri.fromFile(png("head.png"))));
        Intent crop = shadowOf(AppActivity.app).peekNextStartedActivityForResult().intent;
        assertEquals(200, crop.getExtras().get("outputX"));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Does the crop app's work by moving a real PNG to the EXTRA_OUTPUT path. An empty
        // RESULT_OK answer must then send that path.
        File cropped = png("cropped.png");
        assertTrue(cropped.renameTo(new File(output.getPath())));
        answer(new Intent());
        assertEquals(output.getPath(), App.lastArg().getString("filePath"));
    }

    @Test
    public void pickAsksForStorageFirstAndOpensTheAlbumOnceGranted() throws Exception {
        App.call("uploadHead");
        // Without storage granted, the permission request shows up as an activity started for
        // result with code 1001.
        assertEquals(1001, shadowOf(AppActivity.app).getNextStartedActivityForResult().requestCode);
        String[] asked = shadowOf(AppActivity.app).getLastRequestedPermission().requestedPermissions;
        grantStorage();
        // The result array is all zeros, which equals PERMISSION_GRANTED, so the album must then
        // open with ACTION_PICK.
        AppActivity.app.onRequestPermissionsResult(1001, asked, new int[asked.length]);
        assertEquals(Intent.ACTION_PICK, shadowOf(AppActivity.app).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void wifiOnlyCountsAsWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active network of TYPE_WIFI counts; a mobile network or no network info gives
        // false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(true, App.call("isWifiConnected"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(false, App.call("isWifiConnected"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(false, App.call("isWifiConnected"));
    }

    @Test
    public void urlSchemeOpensOnlyAnInstalledApp() throws Exception {
        PackageInfo target = new PackageInfo();
        target.packageName = "com.example.target";
        shadowOf(context.getPackageManager()).installPackage(target);
        // The installed package is opened with a view of the scheme URI and callback '1'. For a
        // missing package nothing starts and the callback is '0'.
        App.call("urlScheme", "target://open", "com.example.target");
        assertEquals("target://open", App.nextStarted().getDataString());
        assertEquals("cc.sySDK.urlSchemeCallback('1')", App.lastScript());
        App.call("urlScheme", "other://open", "com.example.missing");
        assertNull(App.nextStarted());
        assertEquals("cc.sySDK.urlSchemeCallback('0')", App.lastScript());
    }

    @Test
    public void apkIsInstalledThroughTheFileProvider() throws Exception {
        File apk = new File(context.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        App.call("installApk", apk.getPath());
        Intent install = App.nextStarted();
        // The file must be exposed through the fileProvider authority under the files path, with
        // the package-archive MIME type.
        assertEquals("content://com.sy.manor.aligames.fileProvider/files/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void requestsAreLogged() throws Exception {
        // Each request is checked only by its log line under xzysd. The first two use "::" before
        // the argument, and serverHelper logs "ServerHelper!!!".
        App.call("openAutoLogin", "{\"a\":1}");
        App.call("microCommunity", "{\"b\":2}");
        App.call("serverHelper");
        assertTrue(App.logged("xzysd", "openAutoLogin::{\"a\":1}"));
        assertTrue(App.logged("xzysd", "MicroCommunity::{\"b\":2}"));
        assertTrue(App.logged("xzysd", "ServerHelper!!!"));
    }
}
