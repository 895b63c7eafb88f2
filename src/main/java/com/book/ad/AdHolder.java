/*
 * Declares what one ad slot must support: creation, a new request, showing, hiding, pausing,
 * resuming, destroying and setup.
 */
package com.book.ad;

import android.content.Context;

public interface AdHolder {

    void createAd(Context appContext);

    void rebuildRequest();

    void showAdView();

    void hideAdView();

    void destroyAd();

    void pauseAd();

    void resumeAd();

    void initAD(AdHolderListener callback);
}
