// Stand-in for the share SDK, which is not served: each platform is its client app on this
// device, reached with a send intent.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, String> CLIENTS = new HashMap<>();

    static {
        CLIENTS.put("Wechat", "com.tencent.mm");
        CLIENTS.put("WechatMoments", "com.tencent.mm");
        CLIENTS.put("QQ", "com.tencent.mobileqq");
        CLIENTS.put("QZone", "com.tencent.mobileqq");
        CLIENTS.put("Douyin", "com.ss.android.ugc.aweme");
        CLIENTS.put("SinaWeibo", "com.sina.weibo");
        CLIENTS.put("Littleredbook", "com.xingin.xhs");
    }

    /** Returns null for a platform name the SDK does not know. */
    public static Platform getPlatform(String name) {
        String client = CLIENTS.get(name);
        return client == null ? null : new Platform(client);
    }
}
