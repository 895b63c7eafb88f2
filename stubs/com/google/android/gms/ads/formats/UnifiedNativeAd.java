// Stand-in for Google Mobile Ads' UnifiedNativeAd: a loaded native ad carrying plain placeholder
// values (solid-colour icon and image with no uri).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Returns fixed sample text, a 4.0 rating and solid-colour images with a null uri in place of a
 * loaded ad's assets; destroy() releases nothing.
 */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public String getAdvertiser() {
        return "Sample advertiser";
    }

    public String getHeadline() {
        return "Sample ad";
    }

    public String getBody() {
        return "This is a placeholder ad.";
    }

    public String getCallToAction() {
        return "Install";
    }

    public NativeAd.Image getIcon() {
        return new SolidImage(0xFF4CAF50);
    }

    public List<NativeAd.Image> getImages() {
        return Collections.<NativeAd.Image>singletonList(new SolidImage(0xFF90A4AE));
    }

    public Double getStarRating() {
        return 4.0;
    }

    public String getPrice() {
        return "Free";
    }

    public String getStore() {
        return "Store";
    }

    public void destroy() {
    }

    private static final class SolidImage extends NativeAd.Image {

        private final int color;

        SolidImage(int color) {
            this.color = color;
        }

        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }

        @Override
        public Uri getUri() {
            return null;
        }
    }
}
