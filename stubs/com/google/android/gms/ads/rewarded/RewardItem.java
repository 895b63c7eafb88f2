// Stand-in for Google Mobile Ads' RewardItem: the reward handed to onUserEarnedReward; the app
// reads nothing from it.
package com.google.android.gms.ads.rewarded;

/**
 * Has no type or amount, unlike the library's.
 */
public class RewardItem {
}
