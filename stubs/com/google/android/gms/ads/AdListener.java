// Stand-in for Google Mobile Ads' AdListener: the load callbacks of AdView and AdLoader.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
