package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts AppActivity as Android does, then plays the engine's part: calls SDKHelper by name, lets
 * the looper and background work run, and reads the scripts that reached evalString.
 */
public final class App {
    private App() {
    }

    /** Forgets what an earlier run in this JVM left in static fields, as a new process would. */
    private static void newProcess() throws Exception {
        for (String[] f : new String[][]{{"FileCacheCleanHelper", "db"}, {"ChannelSdk", "instance"}, {"UcCrashHelper", "crashApiInstance"}}) {
            Field field = Class.forName("org.cocos2dx.javascript." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field crashType = BugMgr.class.getDeclaredField("g_crashType");
        crashType.setAccessible(true);
        crashType.set(null, 1);
        OaidHelper.oaid = null;
    }

    public static ActivityController<AppActivity> start() throws Exception {
        newProcess();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        settle();
        return controller;
    }

    /** Calls SDKHelper's static method of that name, each argument converted to its parameter's type. */
    public static Object call(String name, Object... args) throws Exception {
        for (Method method : SDKHelper.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                String text = String.valueOf(args[i]);
                values[i] = types[i] == boolean.class ? Boolean.parseBoolean(text)
                        : types[i] == int.class ? Integer.parseInt(text) : text;
            }
            Object result = method.invoke(null, values);
            settle();
            return result;
        }
        throw new NoSuchMethodException("SDKHelper." + name + " with " + args.length + " arguments");
    }

    public static void settle() {
        settleUntil(() -> false, 10);
    }

    /** Runs the main looper while background work goes on, until done or about five seconds pass. */
    public static boolean settleUntil(BooleanSupplier done) {
        return settleUntil(done, 100);
    }

    static boolean settleUntil(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    public static String lastScript() {
        List<String> scripts = scripts();
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    /** The JSON text that the last script was given in quotes. */
    public static JSONObject lastArg() throws Exception {
        String script = lastScript();
        return new JSONObject(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")).replaceAll("\\\\(.)", "$1"));
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
