// Stand-in for Google Mobile Ads' AdMobAdapter: only used as the key of an AdRequest's network
// extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
