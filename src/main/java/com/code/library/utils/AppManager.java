package com.code.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of live activities, and starting and finishing screens.
 */
public class AppManager {

    private static final String TAG = "AppManager";

    /**
     * Set on every back key press.
     */
    public static boolean isPressBack = false;

    /**
     * Set when the app itself starts or finishes a screen (the simple* calls without NotSetFlag),
     * so that a screen leaving the foreground can tell its own navigation from the user leaving.
     */
    public static boolean isStartActivity = false;

    private static volatile AppManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called from each screen's onCreate.
     */
    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * A stacked instance of cls, or null.
     */
    public synchronized Activity getActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes the current (last added) screen.
     */
    public synchronized void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * Takes the screen off the stack and finishes it unless it is already finishing. Also called
     * from onDestroy.
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every stacked instance of cls.
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Finishes every screen and ends the process.
     */
    public void AppExit(Context context) {
        LogUtil.d(TAG, "AppExit");
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Starts a screen from any context (a service, the application, a fragment's context, which
     * may be null when it is detached: then nothing starts).
     */
    public void simpleStartActivity(Context context, Intent intent) {
        isStartActivity = true;
        startActivity(context, intent);
    }

    public void simpleStartActivityNotSetFlag(Context context, Intent intent) {
        startActivity(context, intent);
    }

    public void simpleStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        isStartActivity = true;
        activity.startActivityForResult(intent, requestCode);
    }

    public void simpleFinishActivity(Activity activity) {
        isStartActivity = true;
        finishActivity(activity);
    }

    public void simpleFinishActivityNotSetFlag(Activity activity) {
        finishActivity(activity);
    }

    private void startActivity(Context context, Intent intent) {
        if (context == null) {
            LogUtil.e(TAG, "startActivity::no context for " + intent);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
