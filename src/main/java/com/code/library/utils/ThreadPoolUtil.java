package com.code.library.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for blocking work (connects, compression, OSS transfers). Tasks may block for long,
 * so the pool grows a thread per waiting task instead of queueing behind one.
 */
public class ThreadPoolUtil {

    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
