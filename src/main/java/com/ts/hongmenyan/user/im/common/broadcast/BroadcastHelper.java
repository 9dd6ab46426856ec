/*
 * Wraps LocalBroadcastManager so screens can send in-process broadcasts and register listeners by
 * action name. getInstance returns a fresh helper each time, but all helpers share one static map
 * from context to action to receiver. register and unregister both go through that map, which is
 * how a later helper made from the same context can remove what an earlier one registered.
 */
package com.ts.hongmenyan.user.im.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * App-internal broadcasts by action name. A text payload travels in the extra "String", where the
 * receivers read it. Receivers are kept per context and action: a screen unregisters by action
 * alone, and that removes only the receiver it registered, not another screen's.
 */
public class BroadcastHelper {
    /**
     * Keyed by the Context object itself. An entry is dropped once its last action is removed, so
     * a context that unregisters everything is no longer referenced here.
     */
    private static final Map<Context, Map<String, BroadcastReceiver>> receivers = new HashMap<>();

    private final Context context;
    private final LocalBroadcastManager manager;

    private BroadcastHelper(Context context) {
        this.context = context;
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static BroadcastHelper getInstance(Context context) {
        return new BroadcastHelper(context);
    }

    /** A second registration of the same action from the same context replaces the first. */
    public void register(String action, BroadcastReceiver receiver) {
        // Unregistering first means the manager never holds two receivers for one context and
        // action.
        unregister(action);
        manager.registerReceiver(receiver, new IntentFilter(action));
        synchronized (receivers) {
            Map<String, BroadcastReceiver> actions = receivers.get(context);
            if (actions == null) {
                actions = new HashMap<>();
                receivers.put(context, actions);
            }
            actions.put(action, receiver);
        }
    }

    public void unregister(String action) {
        BroadcastReceiver receiver = null;
        // The map is changed under the lock, but the manager is called only after the lock is
        // released.
        synchronized (receivers) {
            Map<String, BroadcastReceiver> actions = receivers.get(context);
            if (actions != null) {
                receiver = actions.remove(action);
                if (actions.isEmpty()) {
                    receivers.remove(context);
                }
            }
        }
        // Nothing happens for an action this context never registered.
        if (receiver != null) {
            manager.unregisterReceiver(receiver);
        }
    }

    public void sendBroadcast(String action) {
        manager.sendBroadcast(new Intent(action));
    }

    public void sendBroadcast(String action, String data) {
        manager.sendBroadcast(new Intent(action).putExtra("String", data));
    }

    /**
     * Stored under "Parcelable", so receivers must read that key, not "String".
     */
    public void sendBroadcast(String action, Parcelable data) {
        manager.sendBroadcast(new Intent(action).putExtra("Parcelable", data));
    }
}
