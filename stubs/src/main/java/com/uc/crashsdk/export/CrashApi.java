// Stand-in for the UC crash SDK, which is not served: it keeps each custom log in a report file
// in the app's files dir, where a crash SDK holds a report before sending it. Nothing is sent.
package com.uc.crashsdk.export;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CrashApi {
    public static final String REPORT_FILE = "crashsdk_custom.log";
    private final File report;

    private CrashApi(File report) {
        this.report = report;
    }

    public static CrashApi createInstanceEx(Context context, String appId, boolean debug, Bundle args) {
        return new CrashApi(new File(context.getFilesDir(), REPORT_FILE));
    }

    public boolean generateCustomLog(CustomLogInfo info) {
        try (FileWriter out = new FileWriter(report, true)) {
            out.write(info.logType + ": " + info.data + "\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
