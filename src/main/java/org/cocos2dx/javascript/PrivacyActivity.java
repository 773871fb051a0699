package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

/**
 * Shows a privacy text downloaded by PropertiesUtil; the intent extra NAME names the file.
 */
public class PrivacyActivity extends Activity implements PrivacyDownloadCallback {
    public static final String NAME = "name";
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        PropertiesUtil.downTxt(getIntent().getStringExtra(NAME), this, this);
    }

    // Both callbacks may come from the download's background thread.
    @Override
    public void onDownloadComplete(File file, final String downName) {
        runOnUiThread(() -> textView.setText(PropertiesUtil.getExtString(downName)));
    }

    @Override
    public void onDownloadFailed(final String errorMessage, String downName) {
        runOnUiThread(() -> textView.setText(errorMessage));
    }
}
