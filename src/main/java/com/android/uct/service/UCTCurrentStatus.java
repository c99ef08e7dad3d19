/*
 * Keeps process-wide service state in one singleton: the configuration, login number and server
 * address, each behind synchronized accessors. Two static holders sit beside it. OpLogSession
 * exposes operation ids and the login flag in volatile fields, so other threads see updates. OpLog
 * numbers each operation, remembers its name and, when given a time-out, schedules a runnable
 * through UCTUtils.delay. Whichever of endLog, cancelLog or the time-out takes the id first wins,
 * so the time-out callback runs only when no answer arrived.
 */
package com.android.uct.service;

import android.util.Log;
import android.util.SparseArray;

import com.android.uct.UCTConfig;
import com.android.uct.util.UCTUtils;

/**
 * State of the service: the configuration, the login number and server, and the pending
 * operations (login, open lock, password change) with their time-outs.
 */
public final class UCTCurrentStatus {
    private static final UCTCurrentStatus instance = new UCTCurrentStatus();
    private static final OpLogSession session = new OpLogSession();
    private static final OpLog opLog = new OpLog();

    private UCTConfig config;
    private String loginTel = "";
    private String serverIp = "";

    public static UCTCurrentStatus getInstance() {
        return instance;
    }

    public static OpLogSession getOpLogSession() {
        return session;
    }

    public static OpLog getOpLog() {
        return opLog;
    }

    public synchronized void setConfig(UCTConfig cfg) {
        // Null is kept as null. Otherwise both the stored value and the value getCfgCpy returns go
        // through getClone.
        config = cfg == null ? null : cfg.getClone();
    }

    public synchronized UCTConfig getCfgCpy() {
        return config == null ? null : config.getClone();
    }

    public synchronized void setLoginTel(String tel) {
        loginTel = tel;
    }

    public synchronized String getLoginTel() {
        return loginTel;
    }

    public synchronized void setServerIp(String ip) {
        serverIp = ip;
    }

    public synchronized String getServerIp() {
        return serverIp;
    }

    /** Ids of the operations in progress and whether the user is logged in. */
    public static final class OpLogSession {
        public volatile boolean is_login;
        public volatile int opId_login;
        public volatile int opid_open_lock;
        public volatile int opid_modify_pwd;
    }

    /** Operations that wait for an answer of the engine; an unanswered one runs its time-out. */
    public static final class OpLog {
        private final SparseArray<Runnable> pending = new SparseArray<Runnable>();
        private final SparseArray<String> names = new SparseArray<String>();
        /**
         * Ids start at 1 and rise by one with each beginLog.
         */
        private int nextId = 1;

        public synchronized int beginLog(int timeoutMs, String name, final Runnable onTimeout) {
            final int id = nextId++;
            names.put(id, name);
            // Without a positive time-out or a callback the id is only named, and its name stays
            // recorded until endLog or cancelLog takes it.
            if (timeoutMs > 0 && onTimeout != null) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // take is synchronized and returns the name only while the id is still
                        // recorded. If endLog or cancelLog came first, it returns null and the
                        // callback is skipped.
                        if (take(id) != null) {
                            onTimeout.run();
                        }
                    }
                };
                pending.put(id, r);
                UCTUtils.delay(timeoutMs, r);
            }
            return id;
        }

        public void endLog(int id, int code) {
            endLog(id, String.valueOf(code));
        }

        /**
         * Logs only for an id still recorded. A late answer after the time-out, or a second endLog
         * for the same id, logs nothing.
         */
        public void endLog(int id, String result) {
            String name = take(id);
            if (name != null) {
                Log.i("UCTCurrentStatus", name + " : " + result);
            }
        }

        public void cancelLog(int id) {
            take(id);
        }

        /**
         * Removes the time-out runnable and cancels its delayed run, then removes the name. An
         * unknown id returns null.
         */
        private synchronized String take(int id) {
            Runnable r = pending.get(id);
            if (r != null) {
                pending.remove(id);
                UCTUtils.cancelDelayRun(r);
            }
            String name = names.get(id);
            names.remove(id);
            return name;
        }
    }
}
