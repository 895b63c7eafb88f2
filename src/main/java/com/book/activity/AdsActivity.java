/*
 * Reading-screen layer that manages a banner ad kept by an AdHolder, a native ad refreshed by a
 * 10-second timer, and ad removal either bought through in-app billing or earned with a rewarded
 * ad. When advertising is on, onCreate sets up the ad objects and billing, then subscribes to the
 * end-of-loading signal, runs checkAD and starts the timer. onResume runs checkAD again and
 * resumes the holder, while onPause and onDestroy stop the timer and pause or release the ads. A
 * purchase, a restored purchase history or an earned reward changes SettingsManager and then hides
 * the ads with hideAD(2).
 */
package com.book.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.cyrinix.book.Constants;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.activity.ReadActivity;
import com.cyrinix.book.ad.AdMode;
import com.cyrinix.book.ad.BookWidgetAdListener;
import com.cyrinix.book.listener.EndLoadingObservable;
import com.book.R;
import com.book.ad.AdHolder;
import com.book.ad.AdHolderCreator;
import com.book.ad.AdHolderListener;
import com.book.ad.NativeAdsUnifiedImpl;
import com.book.ad.RewardAdsDialog;
import com.book.ad.RewardAdsListenerObservable;
import com.book.appad.AppAdService;
import com.book.appad.AppAdStorage;
import com.book.dialog.EvaluationDialog;
import com.book.util.AppUtil;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AdsActivity extends ReadActivity implements
        BillingProcessor.IBillingHandler, RewardAdsDialog.RewardAdsListener {
    /**
     * Static, so it outlives this activity: the first end of loading in the process clears it, and
     * later instances skip the start counting and the dialogs.
     */
    public static boolean firstLoad = true;
    /**
     * Cleared when the evaluation dialog is shown, so the app-ad dialog does not open on top of
     * it, and always cleared after the first load.
     */
    public static boolean showAdDialog = true;

    //BillingProcessor
    private BillingProcessor mBillingProcessor;
    /**
     * Only onBillingInitialized sets this; onPurchaseNoAdClick does nothing until it is true.
     */
    private boolean readyToPurchase = false;
    /**
     * Stays false until adHolderInitAD has registered its listener; while it is false, showAD
     * calls initAD instead of making the banner visible.
     */
    private boolean initAd = false;

    //Ads
    private FrameLayout adPlaceholder;
    private RelativeLayout adContainer;
    private AdHolder adHolder;

    NativeAdsUnifiedImpl nativeAdsUnified;

    /**
     * NativeAdTimerTask reads this; stopTimer clears it, and a task that still runs then stops the
     * timer on its next tick.
     */
    boolean startTimer = false;
    private long lastTimerUpdate = 0;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Set once updatePageByAd has flagged the book widget; after that, ad load results schedule no
     * more page updates.
     */
    private boolean updateByLoadingAd = false;

    /**
     * NativeAdTimerTask also reads this shared settings singleton.
     */
    protected SettingsManager settings = SettingsManager.getInstance();

    //////////////////////////Rewarded Ads/////////////////////////
    private RewardedAd rewardedAd;
    private BookWidgetAdListener mBookWidgetAdListener;

    private View progressView;

    /**
     * Unsubscribes and nulls the observer. The observer calls this on itself, so it fires only
     * once, and onDestroy calls it again.
     */
    private void disposeEndLoadingObserver() {
        EndLoadingObservable.getInstance().dispose(endLoadingObserver);
        endLoadingObserver = null;
    }

    /**
     * The banner is hidden only when offline or when advertising is off, but the progress view is
     * always hidden.
     */
    private void hideLoadingUI() {
        if (!AppUtil.isNetworkAvailable(this) || !settings.isShowAdvertising()) {
            hideAD(1);
        }
        progressView.setVisibility(View.GONE);
    }

    /**
     * Called when loading ends, possibly off the UI thread. The view work is posted to the UI
     * thread, and isFinishing is checked both before and after posting because the activity can
     * finish in between.
     */
    private EndLoadingObservable.EndLoadingObserver endLoadingObserver = new EndLoadingObservable.EndLoadingObserver() {
        @Override
        public void onEndLoading() {
            disposeEndLoadingObserver();
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // On the first load in the process, both start counters are bumped. If the
                    // device is online and the evaluation dialog is due, that dialog is shown;
                    // otherwise the app-ad dialog is shown.
                    if (firstLoad) {
                        firstLoad = false;
                        settings.incStartAppCount();
                        AppAdStorage.getInstance().incStartCount();
                        if (AppUtil.isNetworkAvailable(AdsActivity.this) && settings.isShowEvaluationDialog()) {
                            showAdDialog = false;
                            EvaluationDialog.showEvaluationDialog(getFragmentManager());
                        }
                        if (showAdDialog) {
                            AppAdService.showDialog(AdsActivity.this);
                        }
                        showAdDialog = false;
                    }
                    hideLoadingUI();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to initialize the ads SDK is swallowed, so the reader still opens without ads.
        try {
            MobileAds.initialize(this, getString(R.string.admob_app_id));
        } catch (Throwable e) {
        }
        adContainer = findViewById(R.id.adContainer);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        // These are built only when advertising is on. Otherwise adHolder and nativeAdsUnified
        // stay null, and later code guards against that.
        if (settings.isShowAdvertising()) {
            AdHolderCreator.createAdHolder(this);
            nativeAdsUnified = new NativeAdsUnifiedImpl();
            nativeAdsUnified.initialize(adPlaceholder);
        }
        // The billing processor also exists only when advertising is on, which is why
        // onActivityResult and onPurchaseHistoryRestored check it for null.
        if (settings.isShowAdvertising()) {
            mBillingProcessor = new BillingProcessor(this,
                    "YOUR_LICENSE_KEY",
                    this);
            mBillingProcessor.initialize();
            adHolder = AdHolderCreator.getAdHolder(this);
        }
        progressView = findViewById(R.id.progressView);
        // Subscribing here lets the first end of loading trigger the first-load dialogs and hide
        // the progress view.
        EndLoadingObservable.getInstance().subscribe(endLoadingObserver);
        // Because initAd is still false, the first showAD reached from here starts loading the
        // banner rather than showing it.
        checkAD();
        if (!AppUtil.isNetworkAvailable(this)) {
            if (adHolder != null) {
                hideAD(1);
            }
        }
        initBookWidgetAdListener();
        startTimer();
    }

    /**
     * Skipped when offline or when advertising is off. The consent lookup stores 1 when the
     * request comes from the EEA or an unknown location and 0 otherwise, as the non-personalized
     * ads flag, and writes it only if it changed. Success and failure both rebuild the ad request,
     * so ads reload either way.
     */
    protected void checkRequestLocationInEeaOrUnknown() {
        if (!AppUtil.isNetworkAvailable(this) || settings.isNoAdvertising()) {
            return;
        }

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = Constants.PUBLISHER_IDS;
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                final int inEEAorUnknown = ConsentInformation.getInstance(AdsActivity.this).isRequestLocationInEeaOrUnknown() ? 1 : 0;
                if (inEEAorUnknown != settings.getNonPersonalizedAds()) {
                    settings.setNonPersonalizedAds(inEEAorUnknown);
                }
                rebuildAdRequest();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                rebuildAdRequest();
            }
        });
    }

    /**
     * Restarts the native ad timer, then rebuilds the banner request and loads it again. Without
     * an ad holder, only the timer restarts.
     */
    protected void rebuildAdRequest() {
        startTimer();
        if (adHolder != null) {
            adHolder.rebuildRequest();
            initAD();
        }
    }

    /**
     * Can be called from the timer thread. The hide itself runs on the UI thread with the given
     * code: callers pass 1 when offline, 2 when advertising is off and 4 on every timer restart.
     */
    final void hideNativeAdView(final int code) {
        if (isFinishing()) {
            return;
        }
        if (nativeAdsUnified != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (AdsActivity.this.nativeAdsUnified != null)
                        AdsActivity.this.nativeAdsUnified.hideView(code);
                }
            });
    }

    /**
     * First hides the native view and resets its last-update time. stopTimer then cancels any
     * earlier timer so only one runs. The new task fires at once and then every 10000 ms, that is
     * every 10 seconds.
     */
    private void startTimer() {
        settings.isNoAdvertising();
        if (nativeAdsUnified != null) {
            if (settings.isNoAdvertising()) {
                hideNativeAdView(2);
            }
            if (!AppUtil.isNetworkAvailable(this)) {
                hideNativeAdView(1);
            }
            hideNativeAdView(4);
            nativeAdsUnified.clearLastTimerUpdate();
        }

        stopTimer();
        startTimer = true;
        mTimer = new Timer();
        mTimerTask = new NativeAdTimerTask(this);
        mTimer.schedule(mTimerTask, 0, 10000);
    }

    /**
     * Opens a cancelable waiting dialog and loads a rewarded ad. On success the dialog closes and
     * showReward now finds the ad loaded, so it shows it. On failure the dialog closes and the
     * empty-reward dialog opens.
     */
    private void loadReward() {
        if (!settings.isShowAdvertising()) {
            return;
        }
        showRewardAdsDialog(true);
        rewardedAd = new RewardedAd(this,
                "");
        RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                RewardAdsDialog.hideDialog();
                showReward();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                RewardAdsDialog.hideDialog();
                showEmptyRewardDialog();
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), loadCallback);
    }

    /**
     * Called by the timer's UI-thread runnable and by refreshDayNight.
     */
    final void checkAndUpdateNativeAd() {
        if (settings.isShowAdvertising()) {
            nativeAdsUnified.refreshAd(this);
        }
    }

    /**
     * The catch also covers the first call, when no timer exists yet; the fields are nulled only
     * if cancelling succeeded.
     */
    final void stopTimer() {
        startTimer = false;
        try {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
            mTimerTask = null;
        } catch (Exception e) {
        }
    }

    /**
     * onRefresh may arrive off the UI thread. It is dropped while finishing or with no ad view,
     * checked again after posting, and otherwise calls showAD.
     */
    private void initBookWidgetAdListener() {
        mBookWidgetAdListener = new BookWidgetAdListener() {
            @Override
            public void onRefresh() {
                if (isFinishing()) {
                    return;
                }
                if (isNullAdView()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (isNullAdView()) {
                            return;
                        }
                        showAD();
                    }
                });
            }
        };
    }

    protected BookWidgetAdListener getBookWidgetAdListener() {
        return mBookWidgetAdListener;
    }

    /**
     * Returns false only when advertising is on and an ad holder exists.
     */
    private boolean isNullAdView() {
        if (settings.isShowAdvertising()) {
            if (adHolder == null) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Any completed purchase turns advertising off, whatever the product id.
     */
    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        settings.setShowAdvertising(false);
        updateNoAdButton();
        hideAD(2);
    }

    /**
     * With no billing processor or no owned products, the banner stays. Otherwise the owned
     * products are scanned for the no-ads product id: a match turns advertising off and hides the
     * ads, and no match shows the banner again.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        if (mBillingProcessor == null
                || mBillingProcessor.listOwnedProducts() == null
                || mBillingProcessor.listOwnedProducts().isEmpty()) {
            showAD();
            return;
        }
        boolean fail = true;
        for (String productId : mBillingProcessor.listOwnedProducts()) {
            if (productId.equals("no_ads.flip_scofield")) {
                settings.setShowAdvertising(false);
                hideAD(2);
                updateNoAdButton();
                fail = false;
                break;
            }
        }
        if (fail) {
            showAD();
        }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        // 7: item already owned
        if (i == 7) {
            settings.setShowAdvertising(false);
            hideAD(2);
        } else {
            showAD();
        }
    }

    @Override
    public void onBillingInitialized() {
        readyToPurchase = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the day or night look to the native ad after a configuration change.
        updateDayNightMode();
    }

    private void updateDayNightMode() {
        if (!settings.isNoAdvertising()) {
            nativeAdsUnified.updateDayNightMode();
        }
    }

    /**
     * Billing gets the first chance at the result; if there is no billing processor or it does not
     * handle the result, the superclass does. Exceptions are swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (mBillingProcessor == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAds();
    }

    /**
     * Refreshes the native ad's day or night look, the no-ad button and the banner state, then
     * resumes the banner.
     */
    protected void resumeAds() {
        updateDayNightMode();
        updateNoAdButton();
        checkAD();

        if (adHolder != null) {
            adHolder.resumeAd();
        }
    }

    /**
     * Pauses the banner and stops the native ad timer before the superclass pauses.
     */
    @Override
    protected void onPause() {
        if (settings.isShowAdvertising()) {
            if (adHolder != null) {
                adHolder.pauseAd();
            }
        }
        stopTimer();
        super.onPause();
    }

    /**
     * Teardown order: timer, reward dialog, billing, banner, holder creator, then observers.
     * disposeAll clears every subscriber of the shared loading observable, not only this
     * activity's.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        RewardAdsDialog.hideDialog();
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        mBillingProcessor = null;
        if (settings.isShowAdvertising()) {
            if (adHolder != null) {
                adHolder.destroyAd();
            }
        }
        AdHolderCreator.clear();
        disposeEndLoadingObserver();
        EndLoadingObservable.getInstance().disposeAll();
        System.gc();
        super.onDestroy();
    }

    /**
     * In MODE4, the no-ad button offers a rewarded ad through a non-cancelable dialog. Picking it
     * calls selectShowRewardAds and then showReward, which loads the ad because the new RewardedAd
     * is not loaded yet. Other modes go to the purchase flow.
     */
    @Override
    protected void onNoAdClick() {
        if (settings.getAdMode() == AdMode.MODE4) {
            rewardedAd = new RewardedAd(this,
                    "");
            showRewardAdsDialog(false);
        } else {
            onPurchaseNoAdClick();
        }
    }

    /**
     * Refreshes the ad state first, then starts the purchase only if advertising is still on and
     * billing is ready. The result arrives later in onProductPurchased or onBillingError.
     */
    protected void onPurchaseNoAdClick() {
        checkAD();
        if (settings.isNoAdvertising()) {
            return;
        }
        if (!readyToPurchase) {
            return;
        }
        try {
            mBillingProcessor.purchase(this, "no_ads.flip_scofield");
        } catch (Exception e) {
        }
    }

    protected void checkAD() {
        if (settings.isShowAdvertising()) {
            showAD();
        } else {
            hideAD(2);
        }
        updateNoAdButton();
    }

    /**
     * Can be called from any thread, because the view changes are posted to the UI thread and
     * re-checked against isFinishing there.
     */
    public void hideAD(final int reason) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                updateNoAdButton();
                if (adHolder != null) {
                    adHolder.hideAdView();
                }
                adContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The checks run in order: advertising off hides the ads, a finishing activity does nothing,
     * and the no-advertising setting hides the container. On the first call, initAD only starts
     * loading; onAdLoaded later calls showAD again, which then makes the banner visible. Errors
     * from the holder are swallowed.
     */
    public void showAD() {
        updateNoAdButton();
        if (!settings.isShowAdvertising()) {
            hideAD(2);
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (settings.isNoAdvertising() || isFinishing()) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            return;
        }

        if (!initAd) {
            initAD();
            return;
        }

        if (adContainer == null) return;

        try {
            adContainer.setVisibility(View.VISIBLE);
            adHolder.showAdView();
        } catch (Exception e) {
        }
    }

    /**
     * If a rewarded ad is loaded, it is shown, and earning the reward sets the advertising-disable
     * time and hides the ads. Otherwise loadReward fetches one and comes back here once it loads.
     */
    public void showReward() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show(this, new RewardedAdCallback() {
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    settings.setAdvertisingDisableTime();
                    updateNoAdButton();
                    hideAD(2);
                }
            });
        } else {
            loadReward();
        }
    }

    private void showRewardAdsDialog(boolean cancelable) {
        RewardAdsDialog.show(getFragmentManager(), cancelable);
    }

    private void showEmptyRewardDialog() {
        RewardAdsDialog.showEmptyReward(getFragmentManager());
    }

    /**
     * The no-advertising setting hides both the container and the placeholder. Otherwise the
     * holder is loaded directly on the main thread or posted to it from any other thread.
     */
    protected void initAD() {
        if (settings.isNoAdvertising()) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            if (adPlaceholder != null) {
                adPlaceholder.setVisibility(View.GONE);
            }
            return;
        }
        if (adHolder == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            adHolderInitAD();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adHolderInitAD();
                }
            });
        }
    }

    /**
     * Registers the load callbacks, then marks the banner as initialized. A page update is
     * scheduled on load only if the last-shown flag is false, and on failure only if it is true,
     * in both cases until updateByLoadingAd is set. A failure also clears the flag, hides the
     * banner and, when online, retries after 50 seconds.
     */
    private void adHolderInitAD() {
        adHolder.initAD(new AdHolderListener() {
            @Override
            public void onAdLoaded() {
                showAD();
                if (!settings.isLastShowAd() && !updateByLoadingAd) {
                    updatePageByAd();
                }
            }

            @Override
            public void onAdFailedToLoad() {
                if (settings.isLastShowAd() && !updateByLoadingAd) {
                    updatePageByAd();
                }
                settings.setLastShowAd(false);
                if (adContainer == null) return;
                hideAD(3);
                if (AppUtil.isNetworkAvailable(AdsActivity.this)) {
                    onAdReLoad();
                }
            }

            @Override
            public void addView(View adView) {
                if (adContainer == null) return;
                // Adds a view only to an empty container, so repeated loads do not stack ad views.
                if (adContainer.getChildCount() <= 0) {
                    adContainer.addView(adView);
                }
            }
        });
        initAd = true;
    }

    /**
     * Waits 50000 ms, that is 50 seconds, then calls initAD again if the activity and the
     * container are still there.
     */
    private void onAdReLoad() {
        if (!settings.isShowAdvertising()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (adContainer == null) {
            return;
        }
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (adContainer == null) {
                    return;
                }
                initAD();
            }
        }, 50000);
    }

    /**
     * After 300 ms, flags the book widget to update because of the ad and sets updateByLoadingAd.
     * If there is no widget yet, the flag stays clear and a later load tries again.
     */
    private void updatePageByAd() {
        if (!settings.isShowAdvertising()) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (LibraryApplication.getInstance().getBookWidget() == null) {
                    return;
                }
                LibraryApplication.getInstance().getBookWidget().setUpdateByAd(true);
                updateByLoadingAd = true;
            }
        }, 300);
    }

    /**
     * Refreshes the native ad and gives the banner container the dark or light menu background to
     * match night mode.
     */
    @Override
    protected void refreshDayNight() {
        super.refreshDayNight();
        if (!settings.isShowAdvertising()) {
            return;
        }
        checkAndUpdateNativeAd();
        int res = settings.isNight() ? R.color.menu_background_dark : R.color.menu_background_light;
        adContainer.setBackgroundResource(res);
    }

    /**
     * The activity receives reward dialog choices only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        RewardAdsListenerObservable.getInstance().subscribe(this);
    }

    @Override
    public void onStop() {
        RewardAdsListenerObservable.getInstance().remove(this);
        super.onStop();
    }

    @Override
    public void selectShowRewardAds() {
        // Called when the reward dialog's show option is chosen.
        showReward();
    }

    @Override
    public void selectCancelRewardAdsDialog() {

    }
}
