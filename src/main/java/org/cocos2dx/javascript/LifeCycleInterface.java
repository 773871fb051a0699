/*
 * Lets a component receive the host activity's creation, lifecycle, new-intent, activity-result
 * and permission-result events, each with a Context so the implementer can act without holding the
 * activity.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface LifeCycleInterface {
    public void onStart(Context context);

    public void onRestart(Context context);

    public void onResume(Context context);

    public void onPause(Context context);

    public void onStop(Context context);

    public void onNewIntent(Context context, Intent intent);

    public void onDestroy(Context context);

    public void onActivityResult(Context context,
                                 int requestCode,
                                 int resultCode,
                                 Intent data);

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);

    /**
     * savedInstanceState is null when the activity is created fresh.
     */
    public void onCreate(Context context, Bundle savedInstanceState);
}
