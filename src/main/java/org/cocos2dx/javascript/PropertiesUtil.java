/*
 * Loads upstream.properties from assets and downloads privacy and agreement text files into the
 * app's external files directory. init must run before any getPropertiesValue call, since it fills
 * upstreamProps and the channels and media values. downTxt stores the activity, callback and name
 * in static fields, then loadAndPrintFile starts an AsyncTask that fetches the file with HTTP GET.
 * onPostExecute checks the saved file and reports through the callback, and getExtString can later
 * read a saved file back.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.cocos2dx.javascript.utils.ComUtils;

public class PropertiesUtil {
    private static Properties upstreamProps;
    private static final String TAG = "FileDownloader";
    private static final String TxtProvacy = "TxtProvacy.txt";
    private static final String TxtUserAgreement = "TxtUserAgreement.txt";
    private static final String TxtUserAndPrivacy = "TxtUserAndPrivacy.txt";
    private static final String FILE_URL = "https://res.example/common_res/";

    private static String channels = "";

    private static String downName = "";

    /**
     * Set by downTxt; getFile and getExtString read from its external files directory, so they
     * need downTxt to have run first.
     */
    private static PrivacyActivity activity;
    /**
     * Read in init and inserted as the directory segment of every download URL.
     */
    private static String media = "";

    /**
     * Shared by all downloads, so each downTxt replaces the callback and downName used by any task
     * still running.
     */
    private static PrivacyDownloadCallback callback;

    public static void init(Context app) {
        Properties _upstreamProps = new Properties();
        // 从assets目录加载properties文件
        try (InputStream inputStream = app.getAssets().open("upstream.properties")) {
            // 加载properties文件
            _upstreamProps.load(inputStream);
        } catch (Exception e) {
            // 处理异常
            e.printStackTrace();
        }
        // Assigned even after a failed load; an empty set makes every lookup return null, and the
        // certUrl and resUrl lookups then fall back to their constants.
        upstreamProps = _upstreamProps;
        channels = getPropertiesValue("channels");
        media = getPropertiesValue("media");
    }

    public static String getPropertiesValue(String name) {
        return upstreamProps.getProperty(name);
    }

    private static class DownloadFileTask extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... params) {
            String fileUrl = params[0];
            // params hold the URL, modelStr and file name in that order, as passed by
            // loadAndPrintFile.
            File file = getFile(params[1], params[2]);

            try {
                URL url = new URL(fileUrl);
                ComUtils.log("????url:" + url);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // The local file is opened only after connect succeeds, and any existing file of
                // that name is overwritten; the body is copied in 1024-byte chunks.
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }

                fileOutputStream.close();
                inputStream.close();
                connection.disconnect();


                ComUtils.log("????save:" + file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                // This runs on the background thread, while the success report comes from
                // onPostExecute on the main thread.
                callback.onDownloadFailed(e.toString(), downName);
                // A failed download is reported once; a partial or older file is not passed on.
                return null;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            // A null file means the failure was already reported in doInBackground.
            if (file != null) {
                printFileContent(file);
            }
        }
    }

    public static void downTxt(String downName, PrivacyActivity _activity, PrivacyDownloadCallback dloadCallback) {
        callback = dloadCallback;
        activity = _activity;
        PropertiesUtil.downName = downName;
        loadAndPrintFile(_activity, channels, downName);
    }

    private static File getFile(String modelStr, String _txtName) {
        // getTxtName returns the name unchanged, so each download name maps to one file,
        // overwritten by the next download of that name.
        return new File(activity.getExternalFilesDir(null), getTxtName(modelStr, _txtName));
    }

    /**
     * The file name is both the remote path segment and the local name. With media "m1" and
     * "TxtProvacy.txt" the URL is FILE_URL + "m1/privacy/TxtProvacy.txt"; the resUrl setting, when
     * set, takes FILE_URL's place.
     */
    public static void loadAndPrintFile(final Context context,  String modelStr, String _txtName) {
        File file = getFile(modelStr, _txtName);
        ComUtils.log("开始下载" + _txtName);
        DownloadFileTask downloadFileTask = new DownloadFileTask();
        String resUrl = getPropertiesValue("resUrl");
        downloadFileTask.execute(
                (resUrl != null ? resUrl : FILE_URL) + media + "/privacy/" + _txtName, modelStr, _txtName);
    }


    private static void printFileContent(File file) {

        // Checks run in order: missing file, then zero length, then whether the file opens for
        // reading; only a file passing all three is reported complete.
        if (!file.exists()) {
            callback.onDownloadFailed("File does not exist", downName);
            return;
        }

        if (file.length() == 0) {
            callback.onDownloadFailed("Downloaded file is empty", downName);
            return;
        }

        // The reader is opened but never read; opening it confirms the file is readable before
        // onDownloadComplete.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            callback.onDownloadComplete(file, downName);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onDownloadFailed(e.toString(), downName);
        }
    }

    /**
     * Reads a file from the same directory the downloads use and adds '\n' after every line; a
     * missing file yields "", and a read error returns the lines read so far.
     */
    public static String getExtString(String fileName) {
        StringBuffer stringBuffer = new StringBuffer("");
        File file = new File(activity.getExternalFilesDir(null), fileName);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
                stringBuffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    private static String getTxtName(String modelStr, String _txtName) {
        return _txtName;
    }

    public static String getTxtProvacy() {
        return TxtProvacy;
    }

    public static String getTxtUserAgreement() {
        return TxtUserAgreement;
    }

    public static String getTxtUserAndPrivacy() {
        return TxtUserAndPrivacy;
    }
}
