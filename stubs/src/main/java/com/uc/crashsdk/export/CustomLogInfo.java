// Stand-in for the UC crash SDK's custom log record (the SDK is not served): a type and its text.
package com.uc.crashsdk.export;

public class CustomLogInfo {
    public final String logType;
    public final StringBuffer data;

    public CustomLogInfo(StringBuffer data, String logType) {
        this.data = data;
        this.logType = logType;
    }
}
