/*
 * Shows short or long toasts by posting each one to the application's getDelyHander handler, so
 * the toast is made when that handler runs the task, not inside the call.
 */
package com.code.popchat.utils;

import android.content.Context;
import android.widget.Toast;

import com.code.popchat.applicatioin.Iapplication;

public class ToastUtil {
    /**
     * With no context argument, the application instance is used as the toast's context.
     */
    public static void showShort(String toast) {
        Iapplication.getInstance().getDelyHander().post(() ->
                Toast.makeText(Iapplication.getInstance(), toast, Toast.LENGTH_SHORT).show()
        );
    }

    public static void showLong(String toast) {
        Iapplication.getInstance().getDelyHander().post(() ->
                Toast.makeText(Iapplication.getInstance(), toast, Toast.LENGTH_LONG).show()
        );
    }

    /**
     * The posted task holds the given context until it runs.
     */
    public static void showLong(Context context, String toast) {
        Iapplication.getInstance().getDelyHander().post(() ->
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show()
        );

    }

    public static void showShort(Context context, String toast) {
        Iapplication.getInstance().getDelyHander().post(() ->
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
        );
    }
}
