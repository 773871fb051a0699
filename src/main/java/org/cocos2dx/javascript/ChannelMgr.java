/*
 * Lazily created shared instance holding channel code constants and forwarding property lookups to
 * PropertiesUtil.
 */
package org.cocos2dx.javascript;

public class ChannelMgr {

    private static ChannelMgr _instance = null;
    public static ChannelMgr getInstance() {
        if (_instance == null) {
            _instance = new ChannelMgr();
        }
        return _instance;
    }

    /**
     * taptap渠道码
     */
    public static final String TapTap = "taptap";

    /**
     * 雷电渠道码
     */
    public static final String LeiDian = "";
    /**
     * upstream渠道码
     */
    public static final String UpStream = "upstream";
    /**
     * 4399渠道码
     */
    public static final String C4399 = "";
    /**
     * Hykb渠道码
     */
    public static final String Hykb = "";

    /**
     * Delegates to PropertiesUtil's static lookup, so the result matches calling it directly; the
     * instance holds no state of its own.
     */
    public String getPropertiesValue(String key) {
        return PropertiesUtil.getPropertiesValue(key);
    }
}
