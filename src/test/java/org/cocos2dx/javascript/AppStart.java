package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app and plays the engine's part for a file of calls, -Dcalls=FILE: one call a line, a
 * JSON array of the SDKHelper method's name and its arguments. Prints each script that reached
 * evalString, each activity started, toast and dialog. Not a test: run it with
 * mvn test -Dtest=AppStart -Dcalls=example.calls
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private int scriptsSeen;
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
            App.settleUntil(() -> false, 30);
            if (result != null) {
                System.out.println("  returned " + result);
            }
            printResults();
        }
    }

    private void printResults() {
        List<String> scripts = App.scripts();
        for (; scriptsSeen < scripts.size(); scriptsSeen++) {
            System.out.println("  script " + scripts.get(scriptsSeen));
        }
        for (Intent started = App.nextStarted(); started != null; started = App.nextStarted()) {
            System.out.println("  started " + started + " " + started.getExtras());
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
}
