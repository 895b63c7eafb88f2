/*
 * Wraps a single banner AdView. createAd builds the view, picks its size and listener and prepares
 * a request; initAD later loads that request and hands the view to the caller's AdHolderListener
 * for placement. Load results reach that listener through the AdListener set in createAd, so
 * callbacks only arrive once initAD has stored it. Every other method does nothing after destroyAd
 * has cleared the view.
 */
package com.book.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cyrinix.book.SettingsManager;
import com.book.util.ScreenUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdHolderImpl implements AdHolder {

    static final boolean DEBUG = false;
    private AdView adView;
    private AdRequest adRequest;
    private AdHolderListener adListener;

    @Override
    public void createAd(Context appContext) {
        adView = new AdView(appContext);

        // Landscape uses a fixed BANNER and portrait a SMART_BANNER; on tablets LEADERBOARD
        // overrides both below.
        boolean isLandscape = adView.getContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        final AdSize adaptiveSize = isLandscape ? AdSize.BANNER : AdSize.SMART_BANNER;


        try {
            adView.setAdSize(ScreenUtil.getInstance().isTablet() ? AdSize.LEADERBOARD : adaptiveSize);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        } catch (Exception e) {
        }

        final AdListener listener = new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (adListener != null) {
                    adListener.onAdFailedToLoad();
                }
            }
        };

        adView.setAdListener(listener);
        // The request is built once here, so rebuildRequest must be called again before a changed
        // npa setting affects the next load.
        rebuildRequest();
    }

    @Override
    public void rebuildRequest() {
        final Bundle extras = new Bundle();
        // The npa extra carries the non-personalized ads preference from SettingsManager to the
        // AdMob adapter.
        extras.putString("npa", SettingsManager.getInstance().getNonPersonalizedAdsStr());
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras);

        adRequest = adRequestBuilder
                .build();
    }

    @Override
    public void showAdView() {
        if (adView == null)
            return;
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAdView() {
        if (adView == null)
            return;
        adView.setVisibility(View.GONE);
    }

    @Override
    public void destroyAd() {
        if (adView == null) {
            return;
        }
        adView.destroy();
        adView = null;
    }

    @Override
    public void pauseAd() {
        if (adView == null) {
            return;
        }
        adView.pause();
    }

    @Override
    public void resumeAd() {
        if (adView == null) {
            return;
        }
        // Only a visible banner is resumed, so a view hidden by hideAdView stays paused.
        if (adView.getVisibility() == View.VISIBLE) {
            adView.resume();
        }
    }


    @Override
    public void initAD(AdHolderListener callback) {
        if (adView == null) {
            return;
        }
        // Stored before loading so the listener set in createAd can forward load results to this
        // callback.
        adListener = callback;
        try {
            adView.loadAd(adRequest);
        } catch (Exception e) {
            if (callback != null) {
                callback.onAdFailedToLoad();
            }
        }
        // The view is handed over even when loadAd threw, in which case onAdFailedToLoad has
        // already been called.
        if (callback != null) {
            callback.addView(adView);
        }

    }


}
