package com.code.library.app;

import android.app.Application;

import com.code.library.MyConfig;

import java.io.File;

/**
 * Hands the library the application it runs in.
 */
public class LibApp {

    private static volatile LibApp instance;

    private LibApp() {
    }

    public static LibApp getInstance() {
        if (instance == null) {
            synchronized (LibApp.class) {
                if (instance == null) {
                    instance = new LibApp();
                }
            }
        }
        return instance;
    }

    /**
     * Called once from Application.onCreate, after the preference stores are open. Sets the local
     * folders of MyConfig inside the application's own storage.
     */
    public void install(Application application) {
        MyConfig.BAT_CACHE_DIR = new File(application.getCacheDir(), "bat").getPath() + File.separator;
        MyConfig.BAT_DOWNLOAD_DIR = new File(application.getFilesDir(), "bat_download").getPath() + File.separator;
    }
}
