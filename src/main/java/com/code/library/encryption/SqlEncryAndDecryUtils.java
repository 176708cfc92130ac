/*
 * Keeps one shared instance that holds the application context. getInstence creates it lazily with
 * double-checked locking, and initContext must run before anything reads mContext.
 */
package com.code.library.encryption;

import android.content.Context;

/**
 * 数据库加解密工具: initialised once with the application context at start.
 */
public class SqlEncryAndDecryUtils {

    private static SqlEncryAndDecryUtils mInstence;
    private Context mContext;

    public static SqlEncryAndDecryUtils getInstence() {
        if (mInstence == null) {
            synchronized (SqlEncryAndDecryUtils.class) {
                if (mInstence == null) {
                    mInstence = new SqlEncryAndDecryUtils();
                }
            }
        }
        return mInstence;
    }

    /**
     * Stores the application context rather than the given one, so a passed activity is not kept
     * alive.
     */
    public void initContext(Context context) {
        this.mContext = context.getApplicationContext();
    }
}
