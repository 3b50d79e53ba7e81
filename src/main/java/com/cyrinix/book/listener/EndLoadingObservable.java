/*
 * Keeps a process-wide registry that passes one end-of-loading signal to every subscribed
 * observer. The holder class creates the instance lazily on the first getInstance call. Observers
 * live in a HashSet, so adding the same one twice keeps a single entry, and notification order is
 * not specified.
 */
package com.cyrinix.book.listener;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class EndLoadingObservable {
    public interface EndLoadingObserver {
        void onEndLoading();
    }

    private Set<EndLoadingObserver> observers = new HashSet<>();

    private EndLoadingObservable() {
    }

    private static class SingletonHelper {
        private static final EndLoadingObservable INSTANCE = new EndLoadingObservable();
    }

    public static EndLoadingObservable getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Adding is synchronized like dispose and onEndLoading, so a subscriber on another thread waits
     * for a running notification.
     */
    public synchronized void subscribe(EndLoadingObserver endLoadingObserver) {
        if (endLoadingObserver!=null){
            observers.add(endLoadingObserver);
        }
    }

    public synchronized void dispose(EndLoadingObserver endLoadingObserver) {
        if (endLoadingObserver!=null){
            observers.remove(endLoadingObserver);
        }
    }

    public void disposeAll() {
        observers = new HashSet<>();
    }

    public synchronized void onEndLoading() {
        if (observers == null) {
            observers = new HashSet<>();
        }
        if (!observers.isEmpty()) {
            // The try wraps the whole loop, so an exception from one observer is logged and the
            // observers after it are not notified.
            try {
                for (EndLoadingObserver observer : observers) {
                    if (observer != null) {
                        observer.onEndLoading();
                    }
                }
            } catch (Exception e) {
                Log.e(e.getMessage(), e.getMessage(), e);
            }
        }
    }
}
