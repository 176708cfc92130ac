/*
 * Stand-in for me.jessyan.autosize.AutoSize of AndroidAutoSize, which no registry serves. A plain
 * one: autoConvertDensityOfGlobal scales the activity's and the application's display metrics so
 * that the screen is as many dp wide as the manifest's <meta-data android:name="design_width_in_dp">
 * says (nothing changes without it); cancelAdapt puts the system's metrics back.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

public final class AutoSize {
    private static final String DESIGN_WIDTH = "design_width_in_dp";

    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        int designWidthDp = designWidthDp(activity);
        if (designWidthDp <= 0) return;
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        float density = (float) system.widthPixels / designWidthDp;
        float scaledDensity = density * (system.scaledDensity / system.density);
        apply(activity.getResources().getDisplayMetrics(), density, scaledDensity);
        apply(activity.getApplication().getResources().getDisplayMetrics(), density, scaledDensity);
    }

    public static void cancelAdapt(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        apply(activity.getResources().getDisplayMetrics(), system.density, system.scaledDensity);
        apply(activity.getApplication().getResources().getDisplayMetrics(), system.density, system.scaledDensity);
    }

    private static void apply(DisplayMetrics metrics, float density, float scaledDensity) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = Math.round(density * DisplayMetrics.DENSITY_DEFAULT);
    }

    private static int designWidthDp(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? 0 : meta.getInt(DESIGN_WIDTH, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
