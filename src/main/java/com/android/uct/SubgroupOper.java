/*
 * Process-wide singleton that holds a set of group ids waiting to be queried and one worker thread
 * that sends them in insertion order. An id stays in the set from addSubcribeItem until its task
 * starts, so repeat requests made in that window are dropped.
 */
package com.android.uct;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues the group subscriptions (UctApi.do_QueryGListFormIdx) when sub-groups are shown, and
 * sends them to the service one after another, each group once while it waits.
 */
public class SubgroupOper {
    private static SubgroupOper instance;
    private final LinkedHashSet<String> pending = new LinkedHashSet<String>();
    private ExecutorService worker = Executors.newSingleThreadExecutor();

    private SubgroupOper() {
    }

    public static synchronized SubgroupOper getInstance(Context context) {
        if (instance == null) {
            instance = new SubgroupOper();
        }
        return instance;
    }

    public void addSubcribeItem(final String dn) {
        synchronized (pending) {
            if (!pending.add(dn)) {
                return;
            }
        }
        worker.submit(new Runnable() {
            @Override
            public void run() {
                // Removing the id before querying lets a request that arrives during or after the
                // query queue it again.
                synchronized (pending) {
                    pending.remove(dn);
                }
                UctApi.queryGListFormIdx(dn);
            }
        });
    }

    /**
     * After this call the singleton is discarded, and getInstance builds a new one with a fresh
     * worker.
     */
    public void dispose() {
        worker.shutdownNow();
        synchronized (SubgroupOper.class) {
            instance = null;
        }
    }
}
