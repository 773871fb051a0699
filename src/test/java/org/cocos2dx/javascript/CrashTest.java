/*
 * These tests cover the crash-reporting bridge: initCrashSdkByJs picks a crash SDK by a type
 * string, and postBuglyErrorLog and setBuglyUserId must then reach the chosen one. The default
 * uncaught-exception handler is saved before each test and put back after it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.crashreport.CrashReport;
import com.uc.crashsdk.export.CrashApi;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    /**
     * JUnit builds a new test object for each test method, so this captures the handler as it was
     * before App.start.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    /** Bugly's crash handler ends the process on any uncaught error, also another test's. */
    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Before
    public void start() throws Exception {
        App.start();
    }

    @Test
    public void ucLogWithAWordTypeLandsInTheReport() throws Exception {
        // Type "2" sends the log to CrashApi.REPORT_FILE in the files directory, written as "type:
        // message" followed by a newline.
        App.call("initCrashSdkByJs", "2", "uc-app");
        App.call("postBuglyErrorLog", "jsError", "TypeError: x is undefined");
        File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), CrashApi.REPORT_FILE);
        assertEquals("jsError: TypeError: x is undefined\n", new String(Files.readAllBytes(report.toPath()), "UTF-8"));
    }

    @Test
    public void userIdReachesBugly() throws Exception {
        // Type "1" selects Bugly. Posting a log must not fail the test, and the user id set
        // afterwards must be readable from CrashReport.
        App.call("initCrashSdkByJs", "1", "bugly-app");
        App.call("postBuglyErrorLog", "jsError", "offline, dropped quietly");
        App.call("setBuglyUserId", "player42");
        assertEquals("player42", CrashReport.getUserId());
    }
}
