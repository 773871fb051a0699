/*
 * Downloads a text resource on a new background thread and returns the body, decoded as UTF-8, or
 * the exception text to the callback. Both callbacks run on that background thread, so callers
 * must move any UI work to the UI thread themselves.
 */
package org.cocos2dx.javascript.oaid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the device-id certificate over HTTP off the UI thread and hands its text, or an error
 * message, to the callback on that background thread.
 */
public class CertificateDownloader {
    public void downloadCertificate(final String url, final CertificateDownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int read;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                        // This call sits inside the try, so an exception it throws is also
                        // reported through onError.
                        callback.onCertificateDownloaded(new String(out.toByteArray(), StandardCharsets.UTF_8));
                    } finally {
                        // Runs after the stream is closed, whether reading succeeded or not.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    callback.onError(e.toString());
                }
            }
        }).start();
    }
}
