// Stand-in for Google Mobile Ads' AdSize: the three banner sizes the app picks, in dp, for the
// stand-in AdView's placeholder (a width of -1 is the full width).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * Fixed 50 dp high here, while the library's smart banner height follows the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
