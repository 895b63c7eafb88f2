/*
 * Keeps one shared AdHolder for the process, built lazily from the first caller's Context. The
 * clear method destroys its ad and drops it, so the next getAdHolder call builds a fresh one.
 */
package com.book.ad;

import android.content.Context;

public class AdHolderCreator {
    public static final String TEST_DEVICE_ID = "";

    private static AdHolder adHolder;

    private AdHolderCreator() {
    }

    public static void createAdHolder(Context context) {
        adHolder = new AdHolderImpl();
        adHolder.createAd(context);
    }

    public static AdHolder getAdHolder(Context context) {
        if (adHolder == null) {
            AdHolderCreator.createAdHolder(context);
        }
        return adHolder;
    }

    public static void clear() {
        if (adHolder != null) {
            adHolder.destroyAd();
        }
        adHolder = null;
    }
}
