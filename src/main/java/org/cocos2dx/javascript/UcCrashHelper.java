/*
 * Wraps a single crash reporting CrashApi instance. initSDK creates it from the application
 * context with debug off, and postBuglyErrorLog turns an error type and text into a custom log.
 * Logs posted before a successful initSDK are dropped. Calling initSDK again replaces the
 * instance.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Bundle;

import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.CustomLogInfo;

import org.cocos2dx.javascript.utils.ComUtils;

public class UcCrashHelper {
    private static CrashApi crashApiInstance;
    private static long reportTime;

    public static void initSDK(Context ctx, String appId){
        Bundle bundle = new Bundle();
        bundle.putBoolean("mDebug", false);
        // The application context is passed, so the static field never holds on to an Activity. A
        // null result is only logged, which leaves posting disabled.
        crashApiInstance = CrashApi.createInstanceEx(ctx.getApplicationContext(), appId, false, bundle);
        if (crashApiInstance != null) {
            ComUtils.log("UcCrashHelper sucees");
        } else {
            ComUtils.log("UcCrashHelper fail");
        }
    }

    public static void setBuglyUserId(String userId){}

    public static void postBuglyErrorLog(String type,String errorContext){
        if(crashApiInstance != null){
            // errorContext is stored as the log's stack text, under the given type.
            CustomLogInfo customLog = new CustomLogInfoBuilder(type).stack(errorContext).build();
            crashApiInstance.generateCustomLog(customLog);
        }
    }
}
