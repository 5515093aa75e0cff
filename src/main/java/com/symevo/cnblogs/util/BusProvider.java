package com.symevo.cnblogs.util;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * The app's one bus, EventBus's default. Unlike EventBus itself, it takes an object with no
 * subscriber methods, which then gets no events.
 */
public class BusProvider {
    private static final BusProvider instance = new BusProvider();

    public static BusProvider getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        try {
            EventBus.getDefault().register(subscriber);
        } catch (EventBusException e) {
            Logger.debug("no subscriber methods: " + e.getMessage());
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
