package com.code.data.sql;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.code.data.greendao.DaoMaster;
import com.code.data.greendao.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Owns the app's database. init(Context) opens it (creating or upgrading its tables) on a worker
 * thread when the app starts; the listener hears daoComplete on the main thread once it is ready.
 * The sqlhelper classes take their DAOs from getDaoSession().
 */
public class GreenDaoHelper {

    private static final String DB_NAME = "temp_chat.db";

    private static volatile GreenDaoHelper singleTon;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;

    private DaoSession daoSession;

    private volatile boolean initState = false;

    private volatile UpGrageListener upGrageListener;

    private GreenDaoHelper() {
    }

    public static GreenDaoHelper getSingleTon() {
        if (singleTon == null) {
            synchronized (GreenDaoHelper.class) {
                if (singleTon == null) {
                    singleTon = new GreenDaoHelper();
                }
            }
        }
        return singleTon;
    }

    /**
     * Called once at app start with the application: opens the database off the main thread.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        new Thread(this::getDaoSession, "GreenDaoHelper").start();
    }

    /**
     * The session of the opened database. A caller that comes before the worker thread has
     * finished opens it here and waits for it.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            if (context == null) {
                throw new IllegalStateException("GreenDaoHelper.init was not called");
            }
            Database db = new UpGrageOpenHelper(context, DB_NAME).getWritableDb();
            // No identity scope: every query reads the rows as they are, whichever thread wrote them.
            daoSession = new DaoMaster(db).newSession(IdentityScopeType.None);
            initState = true;
            mainHandler.post(() -> {
                UpGrageListener listener = upGrageListener;
                if (listener != null) {
                    listener.daoComplete();
                }
            });
        }
        return daoSession;
    }

    /**
     * True once the database is open.
     */
    public boolean getInitState() {
        return initState;
    }

    public void setUpGrageListener(UpGrageListener listener) {
        this.upGrageListener = listener;
    }

    public void removeListener() {
        this.upGrageListener = null;
    }

    public interface UpGrageListener {
        /**
         * The database is open (created or upgraded).
         */
        void daoComplete();
    }

    /**
     * Creates the tables a newer schema adds and keeps the rows of the existing ones.
     */
    private static class UpGrageOpenHelper extends DaoMaster.OpenHelper {

        UpGrageOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            DaoMaster.createAllTables(db, true);
        }
    }
}
