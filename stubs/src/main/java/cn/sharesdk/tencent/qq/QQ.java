// Stand-in for the share SDK (not served): the name of one platform.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
