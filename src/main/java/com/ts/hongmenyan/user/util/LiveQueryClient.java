/*
 * Holds one ParseLiveQueryClient behind a lazily created singleton and passes subscribe and
 * unsubscribe straight to it, so every caller shares one connection.
 */
package com.ts.hongmenyan.user.util;

import com.parse.ParseLiveQueryClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SubscriptionHandling;

/**
 * The app's one LiveQuery connection to the Parse server.
 */
public class LiveQueryClient {

    private static LiveQueryClient instance;
    private final ParseLiveQueryClient client = ParseLiveQueryClient.Factory.getClient();

    /**
     * Synchronized so that two threads arriving first at the same moment cannot build two clients.
     */
    public static synchronized LiveQueryClient getInstance() {
        if (instance == null) {
            instance = new LiveQueryClient();
        }
        return instance;
    }

    public <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        return client.subscribe(query);
    }

    public <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        client.unsubscribe(query);
    }
}
