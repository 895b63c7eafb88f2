// Stand-in for Google Mobile Ads' AdSize: the three banner sizes the app picks, kept only as a
// height in dp for the stand-in AdView's placeholder.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize SMART_BANNER = new AdSize(50);
    public static final AdSize LEADERBOARD = new AdSize(90);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
