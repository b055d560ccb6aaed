/*
 * Process-wide wrapper around one greenrobot EventBus instance, created lazily on the first
 * getInstance call through a holder class.
 */
package jp.cyderen.android.util;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("SameParameterValue")
public class CyderenEventBus {

    public static CyderenEventBus getInstance() {
        return Holder.INSTANCE;
    }

    private final EventBus bus;

    private CyderenEventBus() {
        // Subscriber exceptions are not rethrown to the poster, and events with no subscriber are
        // neither logged nor turned into a NoSubscriberEvent.
        bus = EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .throwSubscriberException(false)
            .build()
        ;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void registerIfUnexists(Object subscriber) {
        // Checking first avoids the exception EventBus throws when the same subscriber is
        // registered twice.
        if (isRegistered(subscriber)) return;
        bus.register(subscriber);
    }

    public void unregisterIfExists(Object subscriber) {
        if (!isRegistered(subscriber)) return;
        bus.unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    private static final class Holder {
        static CyderenEventBus INSTANCE = new CyderenEventBus();
    }

}
