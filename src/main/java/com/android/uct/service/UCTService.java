/*
 * Binds clients to the engine. The first bind creates the stub through
 * UctServiceStub.InitServiceStub, and every later bind to this service instance returns that same
 * stub.
 */
package com.android.uct.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push-to-talk service: hands its binder (UctServiceStub) to UCTClient. The app runs it as
 * WelnonorUCTService.
 */
public class UCTService extends Service {
    private UctServiceStub stub;

    @Override
    public IBinder onBind(Intent intent) {
        if (stub == null) {
            stub = UctServiceStub.InitServiceStub(this);
        }
        return stub;
    }
}
