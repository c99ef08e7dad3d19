/*
 * Keeps one eagerly created instance whose two fixed-size executors are created on first request
 * and then reused by every later call.
 */
package welnonor.com.gktapp.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker pools: a larger one for long jobs (network, disk clean-up) and a small one for
 * short jobs.
 */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    private ExecutorService longPool;
    private ExecutorService shortPool;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads asking at once still get the same five-thread pool; nothing
     * here shuts it down.
     */
    public synchronized ExecutorService createLongPool() {
        if (longPool == null) {
            longPool = Executors.newFixedThreadPool(5);
        }
        return longPool;
    }

    public synchronized ExecutorService createShortPool() {
        if (shortPool == null) {
            shortPool = Executors.newFixedThreadPool(3);
        }
        return shortPool;
    }
}
