package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.cocos2dx.javascript.utils.ComUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app and plays the engine's part for a file of calls, -Dcalls=FILE: one call a line, a
 * JSON array of the SDKHelper method's name and its arguments. Prints each script that reached
 * evalString, each activity started (an activity of the app is shown, with its text), toast, dialog,
 * log line of ComUtils.TAG and clipboard text. Not a test: run it with
 * mvn test -Dtest=AppStart -Dcalls=example.calls
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** The JVM's own handler: Bugly's, once installed, would end the run on a background error. */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private int scriptsSeen;
    private int logsSeen;
    private CharSequence lastClip;
    private String lastToast;
    private AlertDialog lastDialog;

    @Test
    public void run() throws Exception {
        App.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("app started");
        printResults();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            JSONArray call = new JSONArray(line);
            Object[] args = new Object[call.length() - 1];
            for (int i = 1; i < call.length(); i++) {
                args[i - 1] = call.get(i);
            }
            Object result = App.call(call.getString(0), args);
            Thread.setDefaultUncaughtExceptionHandler(handler);
            App.settleUntil(() -> false, 30);
            if (result != null) {
                System.out.println("  returned " + result);
            }
            printResults();
        }
    }

    private void printResults() throws Exception {
        List<String> scripts = App.scripts();
        for (; scriptsSeen < scripts.size(); scriptsSeen++) {
            System.out.println("  script " + scripts.get(scriptsSeen));
        }
        for (Intent started = App.nextStarted(); started != null; started = App.nextStarted()) {
            System.out.println("  started " + started + " " + started.getExtras());
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                show(started);
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ComUtils.TAG);
        for (; logsSeen < logs.size(); logsSeen++) {
            System.out.println("  log " + logs.get(logsSeen).msg);
        }
        ClipData clip = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip != null && !clip.getItemAt(0).getText().equals(lastClip)) {
            System.out.println("  clipboard " + (lastClip = clip.getItemAt(0).getText()));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast " + (lastToast = toast));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("  dialog " + shadowOf(dialog).getMessage());
        }
    }

    /** Creates, starts and resumes the app's activity, lets its work run and prints the text it shows. */
    private void show(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .create().start().resume().get();
        App.settleUntil(() -> !text(activity.getWindow().getDecorView()).isEmpty());
        App.settle();
        System.out.println("  shows " + text(activity.getWindow().getDecorView()));
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
