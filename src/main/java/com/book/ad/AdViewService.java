/*
 * Static helpers that style the native ad layout. They set a background bitmap built by
 * GetAdBackgroundTask for the ad's measured size, apply day or night colours from SettingsManager
 * to the call-to-action text and rating stars, and write a debug dump of an ad's fields. The
 * background work is tracked in one static task shared by all callers, so each prepareAdBackground
 * call first cancels the previous task.
 */
package com.book.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrinix.book.SettingsManager;
import com.book.R;
import com.book.task.GetAdBackgroundTask;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

class AdViewService {

    /**
     * Last started background task, kept so a later prepareAdBackground call can cancel it.
     */
    private static GetAdBackgroundTask getAdBackgroundTask;

    static void prepareAdBackground(final View adView, final ImageView adBackgroundImageView) {
        if (getAdBackgroundTask != null) {
            getAdBackgroundTask.cancel(true);
        }
        // The size is only known after layout, so the task is created in a one-shot global layout
        // listener that removes itself on its first callback; without the removal a new task would
        // start on every layout pass.
        ViewTreeObserver vto = adView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = adView.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                getAdBackgroundTask = new GetAdBackgroundTask(adView.getMeasuredWidth(), adView.getMeasuredHeight(), new GetAdBackgroundTask.OnCallbackHandler() {
                    @Override
                    public void onSuccess(Bitmap bgBitmap) {
                        // The bitmap is ignored if it is null or if no image view was given;
                        // errors are dropped and leave the view unchanged.
                        if (bgBitmap != null && adBackgroundImageView != null) {
                            adBackgroundImageView.setImageBitmap(bgBitmap);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
                getAdBackgroundTask.executeAsyncTask();
            }
        });
    }

    static void prepareAdTextContainer(TextView view) {
        if (view == null) {
            return;
        }

        boolean nightMode = SettingsManager.getInstance().isNight();
        // Both the background drawable and the text colour follow the night flag read at call
        // time, so the view must be styled again after a mode switch.
        view.setBackgroundResource(nightMode ? R.drawable.button_ad_install_night : R.drawable.button_ad_install_day);
        view.setTextColor(view.getContext().getResources().getColor(nightMode ? R.color.ad_install_night_call_to_action_text : R.color.ad_install_day_call_to_action_text));
    }

    static void prepareRatingBar(RatingBar bar) {
        // Assumes the progress drawable is a LayerDrawable with at least three layers; any other
        // drawable fails this cast.
        final LayerDrawable stars = (LayerDrawable) bar.getProgressDrawable();

        final boolean nightMode = SettingsManager.getInstance().isNight();
        final int selectedRatingColor = nightMode ? R.color.ad_install_night_rating_activated : R.color.ad_install_day_rating_activated;
        final int ratingColor = nightMode ? R.color.ad_install_night_rating_normal : R.color.ad_install_day_rating_normal;

        stars.getDrawable(2).setColorFilter(getColor(bar.getContext(), selectedRatingColor), PorterDuff.Mode.SRC_ATOP); // for filled stars
        stars.getDrawable(1).setColorFilter(getColor(bar.getContext(), selectedRatingColor), PorterDuff.Mode.SRC_ATOP); // for half filled stars
        stars.getDrawable(0).setColorFilter(getColor(bar.getContext(), ratingColor), PorterDuff.Mode.SRC_ATOP); // for empty stars.
    }

    static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }


    static void logAdData(UnifiedNativeAd nativeAd) {
        // Any exception stops the dump without reaching the caller.
        try {

            Log.d("AD_LOG", "NativeAppInstallAd: ");
            Log.d("AD_LOG", "Advertiser: " + nativeAd.getAdvertiser());
            Log.d("AD_LOG", "Headline: " + nativeAd.getHeadline());
            Log.d("AD_LOG", "Body: " + nativeAd.getBody());
            Log.d("AD_LOG", "CallToAction: " + nativeAd.getCallToAction());
            // The icon falls back to the first main image, then to the text null.
            if (nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
                Log.d("AD_LOG", "Icon: " + nativeAd.getIcon().getUri().toString());
            } else if (!nativeAd.getImages().isEmpty() && nativeAd.getImages().get(0) != null && nativeAd.getImages().get(0).getUri() != null) {
                Log.d("AD_LOG", "Icon: " + nativeAd.getImages().get(0).getUri().toString());
            } else {
                Log.d("AD_LOG", "Icon: " + "null");
            }
            Log.d("AD_LOG", "StarRating: " + nativeAd.getStarRating().floatValue());
            Log.d("AD_LOG", "Price: " + nativeAd.getPrice());
            Log.d("AD_LOG", "Store: " + nativeAd.getStore());
            Log.d("AD_LOG", "====");
        } catch (Exception e) {
        }
    }

}
