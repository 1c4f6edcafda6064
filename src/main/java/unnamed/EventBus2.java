/*
 * Routes typed events to subscribed callbacks, and runs each callback on the executor chosen when
 * it subscribed. Events published before flushPendingEvents is first called are held in
 * pendingEvents. The flush takes that queue out under the lock and republishes each event in
 * order. Once pendingEvents is null, every publish looks up the handlers registered for the
 * event's exact type and hands each callback to its executor. The handler map and the queue are
 * read and changed only while holding the bus's own monitor.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class EventBus2 implements EventSubscriber, EventPublisher {
    public final Executor defaultExecutor;
    /**
     * Keyed by exact event class, so a subscriber to a supertype does not see subtype events.
     * Subscribing the same callback to a type again replaces its executor rather than adding a
     * second entry.
     */
    public final Map<Class<?>, ConcurrentHashMap<EventCallback<Object>, Executor>> handlerMap = new HashMap<>();
    /**
     * Non-null until the first flush. Null afterwards means publish delivers events straight to
     * the handlers.
     */
    public Queue<BusEvent<?>> pendingEvents = new ArrayDeque<>();

    public EventBus2(Executor executor) {
        this.defaultExecutor = executor;
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventCallback<? super T> callback) {
        subscribeWithExecutor(cls, this.defaultExecutor, callback);
    }

    // Delivers the events queued so far; later events are delivered directly
    public void flushPendingEvents() {
        Queue<BusEvent<?>> queue;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                // Nulling the queue under the lock switches every later publish to direct
                // delivery, and a second flush finds null and returns.
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue == null) {
            return;
        }
        // Runs outside the lock. Because pendingEvents is now null, publish delivers each event in
        // queued order instead of queuing it again.
        for (BusEvent<?> event : queue) {
            publish(event);
        }
    }

    public final synchronized Set<Map.Entry<EventCallback<Object>, Executor>> getHandlers(BusEvent<?> event) {
        ConcurrentHashMap<EventCallback<Object>, Executor> concurrentHashMap;
        concurrentHashMap = this.handlerMap.get(event.getType());
        // Hands out the concurrent map's own entry set. Iterating it is weakly consistent, so a
        // subscription added during delivery may or may not be reached.
        return concurrentHashMap == null ? Collections.emptySet() : concurrentHashMap.entrySet();
    }

    public void publish(BusEvent<?> event) {
        Preconditions.requireNonNull(event);
        synchronized (this) {
            // While queuing is active, the event is stored and no handler runs yet.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<EventCallback<Object>, Executor> entry : getHandlers(event)) {
            // Each callback runs on its own executor. The raw cast lets the event be passed as the
            // callback's declared type.
            entry.getValue().execute(() -> ((EventCallback) entry.getKey()).handle(event));
        }
    }

    public synchronized <T> void subscribeWithExecutor(Class<T> cls, Executor executor, EventCallback<? super T> callback) {
        Preconditions.requireNonNull(cls);
        Preconditions.requireNonNull(callback);
        Preconditions.requireNonNull(executor);
        // Creates the per-type map the first time a class is subscribed to; later subscriptions to
        // that class reuse it.
        if (!this.handlerMap.containsKey(cls)) {
            this.handlerMap.put(cls, new ConcurrentHashMap<>());
        }
        this.handlerMap.get(cls).put(callback, executor);
    }
}
