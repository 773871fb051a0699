// Stand-in for the share SDK (not served): the name of one platform.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
