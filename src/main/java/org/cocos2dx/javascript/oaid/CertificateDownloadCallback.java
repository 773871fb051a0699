package org.cocos2dx.javascript.oaid;

/**
 * Receives either the local path of a downloaded certificate or an error message.
 */
public interface CertificateDownloadCallback {
    void onCertificateDownloaded(String filePath);
    void onError(String error);
}
