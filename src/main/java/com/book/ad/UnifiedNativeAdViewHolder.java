/*
 * Static helpers that bind a Google Mobile Ads native ad to its view. updateView registers the
 * asset views, fills them, styles them and then attaches the ad; updateDayNight restyles an
 * already bound view on its own.
 */
package com.book.ad;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrinix.book.SettingsManager;
import com.book.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fills R.layout.ad_unified with a loaded native ad and styles it for day or night.
 */
class UnifiedNativeAdViewHolder {

    private UnifiedNativeAdViewHolder() {
    }

    static void updateView(UnifiedNativeAdView adView, UnifiedNativeAd nativeAd) {
        // Each asset view is registered with the ad view so the SDK knows which view shows which
        // asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body, icon or star rating hides its view; a missing call to action leaves that
        // view's text as it was.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        if (nativeAd.getCallToAction() != null) {
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
        }

        // Styling comes before setNativeAd, so the ad is attached to a view that is already
        // complete.
        updateDayNight(adView);
        adView.setNativeAd(nativeAd);
        AdViewService.logAdData(nativeAd);
    }

    static void updateDayNight(UnifiedNativeAdView adView) {
        // The colour follows the night setting as read at the time of the call, so this must run
        // again after the mode changes.
        int textColor = AdViewService.getColor(adView.getContext(),
                SettingsManager.getInstance().isNight() ? R.color.fore_night : R.color.fore_day);
        ((TextView) adView.findViewById(R.id.ad_headline)).setTextColor(textColor);
        ((TextView) adView.findViewById(R.id.ad_body)).setTextColor(textColor);
        AdViewService.prepareAdTextContainer(adView.findViewById(R.id.ad_call_to_action));
        AdViewService.prepareRatingBar(adView.findViewById(R.id.ad_stars));
        AdViewService.prepareAdBackground(adView, adView.findViewById(R.id.ad_background));
        // Asks for a new layout pass, since the text, rating bar and background have just changed.
        adView.requestLayout();
    }
}
