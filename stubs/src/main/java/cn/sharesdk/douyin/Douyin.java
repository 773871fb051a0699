// Stand-in for the share SDK (not served): the name of one platform.
package cn.sharesdk.douyin;

public class Douyin {
    public static final String NAME = "Douyin";
}
