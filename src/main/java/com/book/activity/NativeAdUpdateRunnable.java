/*
 * The UI-thread step of the native ad timer: unless the activity is finishing, it asks the
 * activity to refresh its native ad when one exists.
 */
package com.book.activity;

class NativeAdUpdateRunnable implements Runnable {
    final NativeAdTimerTask timerTask;

    NativeAdUpdateRunnable(NativeAdTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        if (timerTask.activity.isFinishing()) {
            return;
        }
        if (timerTask.activity.nativeAdsUnified != null) {
            timerTask.activity.checkAndUpdateNativeAd();
        }
    }
}
