package com.android.uct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.uct.service.UctSvcApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import bpower.server.BPowerStandInServer;
import welnonor.com.gktapp.lib.WelnonorUCTService;
import welnonor.com.gktapp.lib.WelnonorUctInit;

/**
 * Starts the push-to-talk client once, bound to the app's service and the stand-in engine, whose
 * accounts are the stand-in BPower server's.
 */
public final class UctSession {
    /** As in the stand-in BPower server's 普天语音用户 table (张三 and 李四). */
    public static final String ME = "8001", PWD = "uct8001", PEER = "8002";

    private static Application context;

    private UctSession() {
    }

    /** The context the session was started with. */
    public static Application context() {
        return context;
    }

    public static synchronized void start() throws Exception {
        if (UctApi.getUCTClient() != null) return;
        Application app = RuntimeEnvironment.getApplication();
        context = app;
        try (BPowerStandInServer server = new BPowerStandInServer(0, new File("stubs/server/bpower"))) {
            UctSvcApi.loadDirectory(server.getDB());
        }
        UctSvcApi.setOnline(PEER, true);
        WelnonorUCTService service = Robolectric.setupService(WelnonorUCTService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WelnonorUCTService.class), service.onBind(new Intent()));
        new WelnonorUctInit(app).init();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return UctApi.getUCTClient().UctSvc() != null;
            }
        });
    }

    /** Runs the main thread until the condition holds (the engine answers on its own thread). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.call()) throw new AssertionError("timed out");
    }
}
