package com.parse;

/**
 * Interface per spec for connecting to Parse
 */
public interface ParseLiveQueryClient {
    /**
     * Subscribe to the specified query in the context of this instance of the ParseLiveQueryClient.
     * @param query The ParseQuery to subscribe to
     * @param <T> The ParseObject class applicable for the query to get notified about.
     */
    <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query);

    /**
     * Unsubscribes from the specified query; its subscriptions get no more events.
     * @param query The ParseQuery to unsubscribe from
     * @param <T> The ParseObject class applicable for the query.
     */
    <T extends ParseObject> void unsubscribe(ParseQuery<T> query);

    /**
     * Factory for constructing ParseLiveQueryClients.
     */
    class Factory {
        /**
         * Every call builds a new client instance; nothing is cached or shared between callers.
         */
        public static ParseLiveQueryClient getClient() {
            return new ParseLiveQueryClientImpl();
        }
    }

}
