/*
 * Singleton pairing an unbounded cached thread pool with a Handler on the main looper. start
 * queues work on the pool, and runOnUIThread brings work back to the main thread.
 */
package com.renlara.sdk.common.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background pool for network and disk work, and the way back to the main thread.
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    /**
     * Idle threads are reused, and a new thread is made whenever all are busy, with no upper
     * limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void start(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runOnUIThread(Runnable runnable) {
        // When the caller is already on the main thread, the runnable runs before this method
        // returns and is not queued behind earlier posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
