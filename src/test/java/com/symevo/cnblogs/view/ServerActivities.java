package com.symevo.cnblogs.view;

import android.app.Activity;
import android.content.Intent;

import com.symevo.cnblogs.stub.CnblogsStubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A fresh stand-in server per test; the screens a test starts are stopped at its end, so none
 * stays subscribed on EventBus into the next test.
 */
public abstract class ServerActivities {
    CnblogsStubServer server;
    final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = CnblogsStubServer.start().useAsProxy();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : started) controller.pause().stop();
        server.stop();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }
}
