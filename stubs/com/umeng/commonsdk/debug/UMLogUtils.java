// Stand-in for Umeng analytics (UMLogUtils): makeUrl gives back the path it is given, for StringUtils.appendUrl.
package com.umeng.commonsdk.debug;

public class UMLogUtils {
    public static String makeUrl(String path) {
        return path;
    }
}
