/*
 * Runs on the Timer thread every 10 seconds. While the activity is active, has a native ad, has
 * advertising on and is online, it posts a refresh to the UI thread. Otherwise it hides the native
 * view for the reason found and stops the timer.
 */
package com.book.activity;

import com.book.util.AppUtil;

import java.util.TimerTask;

class NativeAdTimerTask extends TimerTask {
    final AdsActivity activity;

    NativeAdTimerTask(AdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.startTimer && !activity.isFinishing() && activity.nativeAdsUnified != null &&
                activity.settings.isShowAdvertising() &&
                AppUtil.isNetworkAvailable(activity)) {
            activity.runOnUiThread(new NativeAdUpdateRunnable(this));
            return;
        }
        if (activity.settings.isNoAdvertising()) {
            activity.hideNativeAdView(2);
        }
        if (!AppUtil.isNetworkAvailable(activity)) {
            activity.hideNativeAdView(1);
        }
        activity.stopTimer();
    }
}
