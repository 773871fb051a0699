/*
 * Clears the app's internal files directory once per installed version code. checkVersion compares
 * the code saved in DBHelper with the installed one, and on a mismatch saves the new code and then
 * deletes everything under getFilesDir. The DBHelper is created lazily and kept in a static field
 * for later calls.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;

public class FileCacheCleanHelper {
    private static DBHelper db;

    public static void checkVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (db == null) {
                db = new DBHelper(context);
            }
            String dbVersionStr = db.get("versionCode");
            String curVersionStr;
            // Below API 28 the int versionCode field is read, and from API 28 getLongVersionCode;
            // both become decimal strings for the comparison.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                curVersionStr = String.valueOf(packageInfo.versionCode);
            } else {
                curVersionStr = String.valueOf(packageInfo.getLongVersionCode());
            }
            if (dbVersionStr != null) {
                // On first run get returns "", so "".endsWith("7") is false and the cache is
                // cleared once.
                if (!dbVersionStr.endsWith(curVersionStr)) {
                    db.add("versionCode", curVersionStr);
                    cleanCache(context);
                }
            } else {
                db.add("versionCode", curVersionStr);
                cleanCache(context);
            }
        } catch (Exception e) {
            Log.e("FileCacheCleanHelper", "exception", e);
        }
    }

    /**
     * Recurses depth first, so each directory is emptied before its own delete, which would fail
     * on a non-empty directory; the files directory itself is deleted last.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            Log.e("FileCacheCleanHelper", "deleteFile::" + file.getName());
            if (file.isFile()) {
                file.delete();
            } else {
                for (String fileName : file.list()) {
                    File child = new File(file.getAbsolutePath() + "/" + fileName);
                    deleteFile(child);

                }
                file.delete();
            }
        }
    }

    public static void cleanCache(Context context) {
        deleteFile(context.getFilesDir());
    }
}
