/*
 * Receives the outcome of one text download, tagged with its name.
 */
package org.cocos2dx.javascript;

import java.io.File;

interface PrivacyDownloadCallback {
    void onDownloadComplete(File file, String downName);

    void onDownloadFailed(String errorMessage, String downName);
}
