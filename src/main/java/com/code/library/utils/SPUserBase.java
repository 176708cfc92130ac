package com.code.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the preference file "sp_user": the logged-in user's data (SPUserUtils), wiped at logout.
 */
public class SPUserBase {

    private static final String SP_NAME = "sp_user";

    protected static SharedPreferences mSharedPreferences;

    /**
     * Called once with the application before the store is used.
     */
    public static void initContent(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
