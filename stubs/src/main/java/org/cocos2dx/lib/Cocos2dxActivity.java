// Stand-in for the Cocos engine's activity: the engine and its GL view are not rebuilt here.
// The GL thread is the UI thread of this stand-in.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
