// Stand-in for the share SDK (not served): the name of one platform.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
