package com.code.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the preference file "sp_user_other": a fourth store beside the user's data.
 */
public class SPUserBaseOther {

    private static final String SP_NAME = "sp_user_other";

    protected static SharedPreferences mSharedPreferences;

    /**
     * Called once with the application before the store is used.
     */
    public static void initContent(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
