package com.code.library;

/**
 * Settings of the app: the servers it connects to and its local folders.
 */
public class MyConfig {

    /**
     * Message servers (socket port 91), tried by index (SPCommonUtils current connect index). They
     * point at this machine.
     */
    public static String[] msgIpList = {"127.0.0.1"};

    /**
     * File servers (port 80), parallel to msgIpList: the same index picks the pair.
     */
    public static String[] fileIpList = {"127.0.0.1"};

    /**
     * Object store (OSS) endpoint for covers and stories; it points at this machine.
     */
    public static String OSS_ENDPOINT = "http://127.0.0.1:8080";

    /**
     * Working folder for captures, recordings and compressed videos; ends with "/". Set by
     * LibApp.install from the application's cache folder.
     */
    public static String BAT_CACHE_DIR = "";

    /**
     * Folder for the copies the user keeps (photos taken in the app); ends with "/". Set by
     * LibApp.install from the application's files folder.
     */
    public static String BAT_DOWNLOAD_DIR = "";
}
