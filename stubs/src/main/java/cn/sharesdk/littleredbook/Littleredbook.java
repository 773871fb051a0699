// Stand-in for the share SDK (not served): the name of one platform.
package cn.sharesdk.littleredbook;

public class Littleredbook {
    public static final String NAME = "Littleredbook";
}
