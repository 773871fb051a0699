/*
 * Starts the game activity and forwards its lifecycle and system callbacks to the channel layer.
 * onCreate publishes the activity and application context in static fields, then runs the
 * settings, cache, picture-upload and splash setup, and hands creation to ChannelSdk last. Every
 * other override calls the framework's version first, then passes the same arguments to the
 * ChannelSdk singleton. ChannelSdk is the one place that reacts to these events.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.utils.UpLoadPic;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It reads the settings, checks the cache version and shows the splash
 * images, and hands every lifecycle, result, permission-result and new-intent event to ChannelSdk.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate. ChannelSdk reads it to start activities and to ask for permissions. It
     * stays null until the first onCreate.
     */
    public static AppActivity app;
    /** The application context. */
    public static Context context;

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both statics are set before any helper runs, because ChannelSdk code reads
        // AppActivity.app and AppActivity.context.
        app = this;
        context = getApplicationContext();
        PropertiesUtil.init(this);
        FileCacheCleanHelper.checkVersion(this);
        UpLoadPic.init(this);
        SplashView.show();
        // Runs after the splash and settings setup, so the channel layer starts with those already
        // in place.
        ChannelSdk.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to ChannelSdk, which can resume a voice recording that was waiting on
        // the microphone permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
