/*
 * Callbacks through which an ad slot reports whether its ad loaded and hands over its view.
 */
package com.book.ad;

import android.view.View;

public interface AdHolderListener {

    void onAdLoaded();

    void onAdFailedToLoad();

    void addView(View adView);
}
