package org.cocos2dx.javascript;

import com.uc.crashsdk.export.CustomLogInfo;

/**
 * Builds the custom log that UcCrashHelper hands to the crash SDK: a log type and its text.
 */
public class CustomLogInfoBuilder {
    private final String type;
    private final StringBuffer text = new StringBuffer();

    public CustomLogInfoBuilder(String type) {
        this.type = type;
    }

    public CustomLogInfoBuilder stack(String stack) {
        text.append(stack);
        return this;
    }

    public CustomLogInfo build() {
        return new CustomLogInfo(text, type);
    }
}
