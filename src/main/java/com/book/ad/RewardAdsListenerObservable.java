/*
 * A lazily created singleton over a list of reward listeners. subscribe ignores repeats, and the
 * two package-private methods, called by RewardAdsDialog's buttons, forward the choice to every
 * listener in the list.
 */
package com.book.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the reward dialog's choice to the listeners subscribed at that moment.
 */
public class RewardAdsListenerObservable {

    private static RewardAdsListenerObservable instance;

    private final List<RewardAdsDialog.RewardAdsListener> listeners = new ArrayList<>();

    private RewardAdsListenerObservable() {
    }

    public static synchronized RewardAdsListenerObservable getInstance() {
        if (instance == null) {
            instance = new RewardAdsListenerObservable();
        }
        return instance;
    }

    public void subscribe(RewardAdsDialog.RewardAdsListener listener) {
        // contains uses equals, so subscribing the same listener twice leaves a single entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(RewardAdsDialog.RewardAdsListener listener) {
        listeners.remove(listener);
    }

    void selectShowRewardAds() {
        // Iterating over a copy lets a listener remove itself during the call without a
        // ConcurrentModificationException.
        for (RewardAdsDialog.RewardAdsListener listener : new ArrayList<>(listeners)) {
            listener.selectShowRewardAds();
        }
    }

    void selectCancelRewardAdsDialog() {
        for (RewardAdsDialog.RewardAdsListener listener : new ArrayList<>(listeners)) {
            listener.selectCancelRewardAdsDialog();
        }
    }
}
