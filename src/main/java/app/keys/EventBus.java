/*
 * Delivers payloads to receivers registered under a class key, always on the main thread. post
 * queues a message on a main-looper Handler only if that class has receivers at that moment; the
 * handler then calls deliver, which invokes every receiver registered when the message is handled.
 * The receiver map is static and guarded by its own monitor, which is also held while callbacks
 * run.
 */
package app.keys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventBus {
    private static EventBus instance;
    private static final Object instanceLock = new Object();
    private static final AsmClient log = LoggerFactory.getLogger(EventBus.class);
    /**
     * Class key to its receivers; a key is removed once its set empties, so a present key always
     * has at least one receiver.
     */
    private static final Map<Class<?>, Set<EventReceiver>> receiverMap = new HashMap();
    private final Handler handler;

    private static class Event {
        public Class<?> eventClass;
        public Object payload;
        private Event() {
        }
    }

    private class CallbackHandler extends Handler {

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // When no receiver took the event, for example because all unregistered after posting,
            // the default Handler handling runs instead, which does nothing.
            if (!EventBus.dispatch(EventBus.this, (Event) msg.obj)) {
                super.handleMessage(msg);
            }
        }
    }

    public interface EventReceiver {
        void doCallback(Object obj);
    }

    public static boolean dispatch(EventBus eventBus, Event event) {
        return eventBus.deliver(event);
    }

    public static EventBus getInstance(Context context) {
        EventBus eventBus;
        synchronized (instanceLock) {
            if (instance == null) {
                // The application context is kept so the singleton holds no Activity, and its main
                // looper drives delivery.
                instance = new EventBus(context.getApplicationContext());
            }
            eventBus = instance;
        }
        return eventBus;
    }

    private EventBus(Context context) {
        this.handler = new CallbackHandler(context.getMainLooper());
    }

    public void register(EventReceiver receiver, Class<?> clazz) {
        synchronized (receiverMap) {
            log.trace("Registered receiver " + receiver);
            Set<EventReceiver> receivers = (Set) receiverMap.get(clazz);
            if (receivers == null) {
                receivers = new HashSet();
                receiverMap.put(clazz, receivers);
            }
            // A HashSet ignores a second registration of the same receiver for the same class.
            receivers.add(receiver);
        }
    }

    public void unregister(EventReceiver receiver, Class<?> clazz) {
        synchronized (receiverMap) {
            log.trace("Unregistered receiver " + receiver);
            Set<EventReceiver> receivers = (Set) receiverMap.get(clazz);
            if (receivers != null) {
                receivers.remove(receiver);
                if (receivers.isEmpty()) {
                    receiverMap.remove(clazz);
                }
            }
        }
    }

    public void post(Object payload, Class<?> clazz) {
        synchronized (receiverMap) {
            // Events for classes with no receivers are dropped here, before any message is queued.
            if (receiverMap.get(clazz) != null) {
                Event e = new Event();
                e.payload = payload;
                e.eventClass = clazz;
                this.handler.sendMessage(this.handler.obtainMessage(0, e));
            }
        }
    }

    private boolean deliver(Event msg) {
        synchronized (receiverMap) {
            log.trace("Sending callback() to " + receiverMap.size() + " receivers");
            Set<EventReceiver> receivers = (Set) receiverMap.get(msg.eventClass);
            boolean handled = false;
            if (!(receivers == null || receivers.isEmpty())) {
                // Iterating a copy lets a receiver register or unregister from inside its
                // callback; the lock is reentrant on the same thread, so this does not deadlock.
                for (EventReceiver receiver : new HashSet<EventReceiver>(receivers)) {
                    receiver.doCallback(msg.payload);
                    handled = true;
                }
            }
            return handled;
        }
    }
}
