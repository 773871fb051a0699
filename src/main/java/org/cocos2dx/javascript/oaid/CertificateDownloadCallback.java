package org.cocos2dx.javascript.oaid;

/**
 * Receives either the text of the downloaded certificate or an error message.
 */
public interface CertificateDownloadCallback {
    void onCertificateDownloaded(String certificate);
    void onError(String error);
}
