// Stand-in for Parse LiveQuery Android's SubscriptionHandling (com.parse): one live subscription
// to a query; ParseLiveQueryClientImpl hands it the server's events, which it passes on, on the
// main thread, to every callback given to handleEvents.
package com.parse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events go only to callbacks added through handleEvents; the library's SubscriptionHandling also
 * takes per-event, error, subscribe and unsubscribe callbacks.
 */
public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    private final ParseQuery<T> query;
    private final List<HandleEventsCallback<T>> callbacks = new CopyOnWriteArrayList<>();

    SubscriptionHandling(ParseQuery<T> query) {
        this.query = query;
    }

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        callbacks.add(callback);
        return this;
    }

    ParseQuery<T> getQuery() {
        return query;
    }

    @SuppressWarnings("unchecked")
    void didReceive(Event event, ParseObject object) {
        for (HandleEventsCallback<T> callback : callbacks) {
            callback.onEvents(query, event, (T) object);
        }
    }
}
