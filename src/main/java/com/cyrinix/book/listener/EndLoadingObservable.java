package com.cyrinix.book.listener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its observers that the page is drawn and the loading is over. An observer may dispose
 * itself while it is told.
 */
public class EndLoadingObservable {
    private static final EndLoadingObservable m_instance = new EndLoadingObservable();

    /**
     * A copy-on-write list is iterated over a snapshot. An observer can dispose itself during
     * onEndLoading without ConcurrentModificationException, and one removed mid-round is still
     * told this round.
     */
    private final CopyOnWriteArrayList<EndLoadingObserver> m_observers = new CopyOnWriteArrayList<>();

    public interface EndLoadingObserver {
        void onEndLoading();
    }

    private EndLoadingObservable() {
    }

    public static EndLoadingObservable getInstance() {
        return m_instance;
    }

    public void subscribe(EndLoadingObserver observer) {
        // Subscribing the same observer twice makes it be told twice; dispose removes one
        // occurrence.
        m_observers.add(observer);
    }

    public void dispose(EndLoadingObserver observer) {
        m_observers.remove(observer);
    }

    public void disposeAll() {
        m_observers.clear();
    }

    public void onEndLoading() {
        for (EndLoadingObserver observer : m_observers)
            observer.onEndLoading();
    }
}
