package com.code.popchat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.code.data.sql.sqlhelper.TempChatListHelper;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonUtils;
import com.code.popchat.R;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.netty.ServiceHandler;
import com.code.popchat.service.KeepLiveService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers: dialogs, number and text formats, the keyboard and clipboard, the launcher
 * badge, the keep-alive service and the check of the chat connection.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * showAlertDialog with only an OK button.
     */
    public static final int ALERT_ACTION_ONLY_OK = 0;

    private static Utils instance;

    private Utils() {
    }

    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * The oldest Android version the app runs on is 5.0 (API 21).
     */
    public boolean checkAndroidVersionIsOK() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * A dialog that cannot be cancelled; OK closes activity. With ALERT_ACTION_ONLY_OK there is
     * only that button, otherwise also a cancel button that just closes the dialog.
     */
    public void showAlertDialog(Context context, String title, String message, final Activity activity, int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    if (activity != null) {
                        activity.finish();
                    }
                });
        if (action != ALERT_ACTION_ONLY_OK) {
            builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    /**
     * value with exactly scale decimals, the rest cut off (never rounded up, so a shown amount is
     * never more than the real one), e.g. 12.5 with 2 -> "12.50", 25.678 with 1 -> "25.6". No
     * grouping, a dot for the decimals, so the text parses back as a number.
     */
    public String doubleToString(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.DOWN).toPlainString();
    }

    /**
     * For "photo.final.jpg": true gives the name before the last dot ("photo.final"), false the
     * extension after it ("jpg"). A part that is missing gives "".
     */
    public String getFormatName(boolean isName, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (isName) {
            return dot < 0 ? fileName : fileName.substring(0, dot);
        }
        return (dot < 0 || dot == fileName.length() - 1) ? "" : fileName.substring(dot + 1);
    }

    /**
     * A past time in milliseconds relative to now in the device's language, e.g. "5 minutes ago"
     * or "Yesterday".
     */
    public String formatTime(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * 关闭键盘
     */
    public void closeJp(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }

    public void copy(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) Iapplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Replaces each run of spaces, tabs and line breaks in str with replacement, or removes them
     * when replacement is null.
     */
    public String replaceBlank(String str, String replacement) {
        if (str == null) {
            return "";
        }
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll(replacement == null ? "" : replacement);
    }

    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * True when the activity is gone or going, so nothing may be loaded into its views.
     */
    public boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * The number on the launcher icon: count when isShow, otherwise none. Sent as the badge
     * broadcast that launchers with badges listen to; others ignore it.
     */
    public void setBadgeCount(int count, boolean isShow) {
        Context context = Iapplication.getInstance();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", isShow ? Math.max(count, 0) : 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Messages and calls are timed by the clock, so the device should take its time from the
     * network. When automatic time is off, the user is asked to turn it on.
     */
    public void checkAutoTime() {
        int autoTime = Settings.Global.getInt(Iapplication.getInstance().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        LogUtil.d(TAG, "checkAutoTime::auto time is: " + autoTime);
        if (autoTime != 1) {
            ToastUtils.showLong(R.string.auto_time_off);
        }
    }

    /**
     * Unread messages of all chats.
     */
    public int getAllUnReadMsgCount() {
        return TempChatListHelper.getSingleton().getAllUnreadCount();
    }

    /**
     * The app's language code for a language the server sends: "zh-tw" for Traditional Chinese
     * (zh-TW, zh_HK, zh-Hant, ...), "en" for any other, "" for none.
     */
    public String formartLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        String lang = language.trim().replace('_', '-').toLowerCase(Locale.ROOT);
        if (lang.equals("zh-tw") || lang.equals("zh-hk") || lang.equals("zh-mo") || lang.startsWith("zh-hant")) {
            return "zh-tw";
        }
        return "en";
    }

    /**
     * Starts the keep-alive service (in the foreground from Android 8, as the service expects).
     */
    public void startKeepLiveServer() {
        Context context = Iapplication.getInstance();
        Intent intent = new Intent(context, KeepLiveService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopKeepLiveServer() {
        Context context = Iapplication.getInstance();
        context.stopService(new Intent(context, KeepLiveService.class));
    }

    /**
     * Called some time after the chat connection dropped or missed its heartbeat: when the
     * connection is not up, it is started again at the stored server index. Nothing happens after
     * the user logged out or without a network.
     */
    public void checkAliveServer() {
        if (SPCommonUtils.getInstance().getWhetherToGoOut()) {
            LogUtil.d(TAG, "checkAliveServer::logged out, no restart");
            return;
        }
        if (!NetworkUtils.isConnected()) {
            LogUtil.d(TAG, "checkAliveServer::no network");
            return;
        }
        if (!ServiceHandler.getInstance().tcpServerIsOk("Utils_checkAliveServer")) {
            int ipIndex = SPCommonUtils.getInstance().getCurrentConnectIPIndex();
            LogUtil.d(TAG, "checkAliveServer::restart server at ip index: " + ipIndex);
            ServiceHandler.getInstance().startNewApiService("Utils_checkAliveServer", ipIndex);
        }
    }
}
