/*
 * Registers, unregisters and checks listeners in a caller's list of WeakReference, comparing
 * listeners by identity. The list is changed in place through its iterator, so callers that share
 * it across threads must guard it.
 */
package com.lorvelix.utils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Listener lists held weakly: a listener lives only as long as its owner keeps it.
 */
public final class ListenerUtils {

    private ListenerUtils() {
    }

    /**
     * Adds the listener once; references already cleared are dropped.
     */
    public static <T> void registerListener(List<WeakReference<T>> list, T listener) {
        if (list == null || listener == null) {
            return;
        }
        Iterator<WeakReference<T>> it = list.iterator();
        while (it.hasNext()) {
            // Cleared references met during the scan are removed. The scan stops at a match, so
            // cleared references after it stay until the next call.
            T held = it.next().get();
            if (held == null) {
                it.remove();
            } else if (held == listener) {
                return;
            }
        }
        list.add(new WeakReference<>(listener));
    }

    public static <T> void unregisterListener(List<WeakReference<T>> list, T listener) {
        if (list == null) {
            return;
        }
        Iterator<WeakReference<T>> it = list.iterator();
        while (it.hasNext()) {
            T held = it.next().get();
            // Every cleared reference is pruned as well; a null listener removes only those.
            if (held == null || held == listener) {
                it.remove();
            }
        }
    }

    public static <T> boolean hasValidListener(List<WeakReference<T>> list) {
        if (list == null) {
            return false;
        }
        for (WeakReference<T> ref : list) {
            // Cleared references are skipped here, not removed.
            if (ref.get() != null) {
                return true;
            }
        }
        return false;
    }
}
