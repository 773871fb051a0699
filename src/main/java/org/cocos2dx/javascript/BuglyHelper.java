/*
 * Wraps the static CrashReport API. initSDK starts reporting and sets reportTime. postException
 * uses reportTime as a throttle clock, so reports within three seconds of init or of the last sent
 * report are dropped. The log methods are not throttled.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class BuglyHelper {

    private static long reportTime = 0;
    public static void initSDK(Context context, String appId) {
        reportTime = System.currentTimeMillis();
        CrashReport.initCrashReport(context.getApplicationContext(), appId, false);
    }
    public static void postException(int category, String name, String reason, String stack, String trace) {
        int times = 3000;//间隔3秒;
        long curTime = System.currentTimeMillis();
        // Suppose init ran at 1000 ms. A call at 3500 gives 2500 < 3000 and is dropped. A call at
        // 4200 is sent and moves reportTime to 4200.
        if (curTime - reportTime < times) {
            return;
        }
        reportTime = curTime;
        Map<String, String> extraMessage = new HashMap<>();
        extraMessage.put("", trace);
        CrashReport.postException(
                category, // 崩溃类型
                name, // 错误类型
                reason, // 错误信息
                stack, // 错误的堆栈
                extraMessage // 附加的键值对信息
        );
    }

    public static void postLog(String logStr){
        Map<String, String> extraMessage = new HashMap<>();
        // Uses the same category, 8, as postBuglyErrorLog, with fixed name and reason strings.
        CrashReport.postException(8, "JSLog", "log", logStr, extraMessage);
    }

    public static void testJavaCrash(){
        CrashReport.testJavaCrash();
    }

    public static void setBuglyUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    public static void postBuglyErrorLog(String key, String msg) {
        Map<String, String> extraMessage = new HashMap<>();
        // The key doubles as both name and reason, and msg is passed where the stack goes.
        CrashReport.postException(8, key, key, msg, extraMessage);
    }
}
