package com.code.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the preference file "sp_common": the app's and device's state (SPCommonUtils).
 */
public class SPCommonBase {

    private static final String SP_NAME = "sp_common";

    protected static SharedPreferences mSharedPreferences;

    /**
     * Called once with the application before the store is used.
     */
    public static void initContent(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
