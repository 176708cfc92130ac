package com.code.library.utils;

/**
 * 记录最近发给服务器的请求, for routing their replies: isAuto is true while the current match
 * request is an automatic match; getCoverId is the uid whose covers were last requested.
 */
public class ServerMessageUtils {

    private static boolean isAuto = false;
    private static int getCoverId = 0;

    public static boolean isIsAuto() {
        return isAuto;
    }

    public static void setIsAuto(boolean isAuto) {
        ServerMessageUtils.isAuto = isAuto;
    }

    public static int getGetCoverId() {
        return getCoverId;
    }

    public static void setGetCoverId(int getCoverId) {
        ServerMessageUtils.getCoverId = getCoverId;
    }
}
