/*
 * A singleton that records once, in init, whether the screen counts as a tablet; isTablet returns
 * false until init has run.
 */
package com.book.util;

import android.content.Context;

public class ScreenUtil {

    private static ScreenUtil instance;

    private boolean tablet;

    private ScreenUtil() {
    }

    public static synchronized ScreenUtil getInstance() {
        if (instance == null) {
            instance = new ScreenUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // smallestScreenWidthDp does not change with rotation, so the answer is the same in
        // portrait and landscape.
        tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isTablet() {
        return tablet;
    }
}
