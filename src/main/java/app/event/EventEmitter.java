/*
 * Routes named events to callbacks through a concurrent map from event name to a copy-on-write
 * list of consumers. on appends a consumer. once appends a wrapper that unregisters itself after
 * its first call. off removes one consumer or a whole event. emit passes the payload to each
 * consumer of the event in registration order.
 */
package app.event;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import app.log.Logger2;

public class EventEmitter {



    public EventEmitter() {}

    // 静态内部类实现单例
    public static class SingletonHolder {
        public static final EventEmitter INSTANCE = new EventEmitter();

        // 获取单例实例
        public static EventEmitter getInstance() {
            return INSTANCE;
        }
    }


    /**
     * The shared emitter, the same object as SingletonHolder.INSTANCE; the public constructor
     * still allows separate emitters.
     */
    public static EventEmitter instance = SingletonHolder.getInstance();

    /**
     * Plain consumers and once-wrappers for an event share one list, kept in registration order.
     */
    public final Map<String, CopyOnWriteArrayList<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    /**
     * The event name is ignored, and these factories run only when the event has no list yet.
     */
    public static CopyOnWriteArrayList createListenerList(String event) {
        return new CopyOnWriteArrayList();
    }

    public static CopyOnWriteArrayList createOnceListenerList(String event) {
        return new CopyOnWriteArrayList();
    }

    public static void log(Object... args) {
        Logger2.debug("Emitter", Arrays.toString(args));
    }

    /**
     * A name with no list does nothing. The loop walks a snapshot of the copy-on-write list, so a
     * consumer that unregisters during the loop, like a once-wrapper, does not disturb it.
     */
    public synchronized <T> void emit(String event, T t) {
        List eventListeners = listeners.get(event);
        if (eventListeners != null) {
            for (Consumer consumer : (List<Consumer>) eventListeners) {
                consumer.accept(t);
            }
        }
    }

    public <T> void off(String event, Consumer<T> consumer) {
        List list = listeners.get(event);
        if (list != null) {
            log(new Object[]{"off: " + event});
            // A null consumer drops the event with all its consumers.
            if (consumer == null) {
                listeners.remove(event);
            } else {
                list.remove(consumer);
            }
        }
    }

    public void removeAll() {
        listeners.clear();
    }

    public <T> void on(String event, Consumer<T> consumer) {
        log(new Object[]{"on: " + event});
        // Registering the same consumer twice adds it twice, and it then runs twice per emit.
        listeners.computeIfAbsent(event, s -> createListenerList(s)).add((Consumer<Object>) (Consumer<?>) consumer);
    }

    public <T> void once(String event, Consumer<T> consumer) {
        log(new Object[]{"once: " + event});
        listeners
                .computeIfAbsent(event, s -> createOnceListenerList(s))
                .add(
                        new Consumer<Object>() {
                            public void accept(Object value) {
                                consumer.accept((T) value);
                                // Removes this wrapper, not the caller's consumer, so off with the
                                // original consumer will not match it.
                                off(event, this);
                            }
                        });
    }
}
