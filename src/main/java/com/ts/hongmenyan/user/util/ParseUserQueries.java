/*
 * Runs Parse background lookups by objectId or by pointer pairs, and sends every reply through
 * answer. answer turns Parse's (object, exception) pair into the (success, row) form and logs
 * failures. Nothing here blocks; results arrive only through the callback.
 */
package com.ts.hongmenyan.user.util;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Parse lookups of users, friendships and groups. Each answers (true, row) when the row is
 * found, else (false, null).
 */
public class ParseUserQueries {

    public interface ParseCallback<T> {
        void onResult(boolean success, T result);
    }

    /** The "contacts" row from me to the friend, with the friend's _User included. */
    public static void queryFriendship(String userId, String friendId, ParseCallback<ParseObject> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("contacts");
        // createWithoutData builds bare pointers, so the match is on objectId without fetching
        // either user first.
        query.whereEqualTo("userId", ParseObject.createWithoutData("_User", userId));
        query.whereEqualTo("friendId", ParseObject.createWithoutData("_User", friendId));
        // include brings the friend's _User fields in the same reply, so they can be read without
        // a second query.
        query.include("friendId");
        // When no row matches, getFirstInBackground reports an exception, which answer turns into
        // (false, null); if several rows match, only one is returned.
        query.getFirstInBackground(answer(callback));
    }

    /** A _User by objectId. */
    public static void queryUser(String userId, ParseCallback<ParseObject> callback) {
        ParseQuery.getQuery("_User").getInBackground(userId, answer(callback));
    }

    /** A group ("boat") by objectId. */
    public static void queryBoat(String boatId, ParseCallback<ParseObject> callback) {
        ParseQuery.getQuery("boat").getInBackground(boatId, answer(callback));
    }

    /** The user's membership row ("boatInfo") in the group. */
    public static void queryGroupUser(String groupId, String userId, ParseCallback<ParseObject> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("boatInfo");
        // The pointer targets class "boat", the same class queryBoat reads from.
        query.whereEqualTo("boatId", ParseObject.createWithoutData("boat", groupId));
        query.whereEqualTo("userId", ParseObject.createWithoutData("_User", userId));
        query.getFirstInBackground(answer(callback));
    }

    /**
     * Success needs both no exception and a non-null object. A missing row and a failed request
     * look the same to the caller, since both give (false, null); the exception goes only to the
     * log.
     */
    private static GetCallback<ParseObject> answer(final ParseCallback<ParseObject> callback) {
        return new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && object != null) {
                    callback.onResult(true, object);
                } else {
                    // e is passed as it is, null included when no object came back without an
                    // error.
                    CommonUtil.logError("ParseUserQueries", e);
                    callback.onResult(false, null);
                }
            }
        };
    }
}
