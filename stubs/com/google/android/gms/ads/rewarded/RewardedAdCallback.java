// Stand-in for Google Mobile Ads' RewardedAdCallback: told of the reward after a shown ad.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the library's opened, closed and failed-to-show callbacks.
 */
public abstract class RewardedAdCallback {

    public abstract void onUserEarnedReward(RewardItem reward);
}
