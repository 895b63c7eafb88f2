/*
 * Loads one native ad at a time into a placeholder FrameLayout. initialize stores the placeholder
 * and the current night flag, and refreshAd requests a new ad, subject to settings, network and a
 * one-minute throttle. showAd then swaps the inflated ad view into the placeholder. A failed load
 * schedules a retry ten seconds later that resets the throttle. initialize must run before the
 * failure path or updateDayNightMode, because both use the placeholder without a null check.
 */
package com.book.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyrinix.book.SettingsManager;
import com.book.R;
import com.book.util.AppUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdsUnifiedImpl {

    static final boolean DEBUG = false;
    private String LOG_TAG = "UPDATE_ADS";

    private FrameLayout adPlaceholder;
    private UnifiedNativeAd unifiedNativeAd;
    /**
     * Time of the last accepted refresh in milliseconds; zero lets the next refresh through at
     * once.
     */
    private long lastTimerUpdate;
    /**
     * Night flag at the last accepted refresh, compared so that a mode switch bypasses the
     * throttle.
     */
    private boolean nightMode;


    public void initialize(FrameLayout placeholder) {
        adPlaceholder = placeholder;
        nightMode = SettingsManager.getInstance().isNight();
    }

    public void hideView(int reason) {
        if (adPlaceholder == null) {
            return;
        }
        try {
            adPlaceholder.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }


    public void refreshAd(final Context context) {
        // A no-ads setting or a missing network hides the placeholder instead of loading; the int
        // only names the reason, and hideView ignores it.
        if (SettingsManager.getInstance().isNoAdvertising()) {
            hideView(2);
            return;
        } else if (!AppUtil.isNetworkAvailable(context)) {
            hideView(1);
            return;
        }

        if (context == null) {
            return;
        }

        final long curTime = System.currentTimeMillis();
        logTime(curTime);
        // skip reloading within a minute unless the day/night mode changed
        if (nightMode == SettingsManager.getInstance().isNight()) {
            // Example: with the last accepted refresh at 100000 ms, a call at 150000 returns
            // because 160000 is later, while a call at 160000 or after loads.
            if (lastTimerUpdate + 60000L > curTime) {
                log("UPDATE : RETURN");
                return;
            }
        }
        log("UPDATE : OK");
        nightMode = SettingsManager.getInstance().isNight();
        // The time is recorded before the load, so a failed load still blocks other calls for a
        // minute; the 10-second retry in onAdFailedToLoad clears it first.
        lastTimerUpdate = curTime;
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, "");

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    try {
                        showAd(context, nativeAd);
                    } catch (Exception e) {
                    }
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    NativeAdsUnifiedImpl.this.onAdFailedToLoad(context);
                }
            });

            AdLoader adLoader = builder.build();

            adLoader.loadAd(createRequest(context));

        } catch (Exception e) {
        }

    }

    private AdRequest createRequest(Context context) {
        final Bundle extras = new Bundle();
        extras.putString("npa", SettingsManager.getInstance().getNonPersonalizedAdsStr());

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras);

        return adRequestBuilder
                .build();
    }

    private void showAd(Context context, UnifiedNativeAd nativeAd) {
        // The previous ad is destroyed before the placeholder check, so with no placeholder the
        // old ad is gone and the new one is not kept.
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
            unifiedNativeAd = null;
        }

        if (adPlaceholder == null) {
            return;
        }

        unifiedNativeAd = nativeAd;

        UnifiedNativeAdView unifiedAdView = (UnifiedNativeAdView) LayoutInflater.from(context)
                                                      .inflate(R.layout.ad_unified, null, false);


        //inject data into root view
        UnifiedNativeAdViewHolder.updateView(unifiedAdView, nativeAd);
        adPlaceholder.setVisibility(View.VISIBLE);
        //update ad container with our layout for content ad
        adPlaceholder.removeAllViews();
        adPlaceholder.addView(unifiedAdView);
    }

    private void onAdFailedToLoad(final Context context) {
        // Reapplies day or night styling to any ad still shown before deciding on a retry; without
        // network no retry is scheduled, so the next refreshAd call must come from elsewhere.
        updateDayNightMode();
        if (!AppUtil.isNetworkAvailable(context)) {
            return;
        }
        adPlaceholder.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearLastTimerUpdate();
                refreshAd(context);
            }
        }, 10000L);
    }

    public void updateDayNightMode() {
        // Only the first child is restyled, and only when it is a UnifiedNativeAdView of the kind
        // showAd adds.
        if (adPlaceholder.getChildCount() <= 0) {
            return;
        }
        try {
            View view = adPlaceholder.getChildAt(0);
            if (view instanceof UnifiedNativeAdView) {
                UnifiedNativeAdView unifiedAdView = (UnifiedNativeAdView) view;
                UnifiedNativeAdViewHolder.updateDayNight(unifiedAdView);
            }
        } catch (Exception e) {}
    }

    private void logTime(long curTime) {
    }

    /**
     * Lets callers force the next refreshAd to load regardless of the one-minute window.
     */
    public void clearLastTimerUpdate() {
        lastTimerUpdate = 0;
    }

    private void log(String str)
    {
    }

}
