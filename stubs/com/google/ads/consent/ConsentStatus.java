// Stand-in for the consent SDK's ConsentStatus: the stand-in never learns more than UNKNOWN.
package com.google.ads.consent;

public enum ConsentStatus {
    /**
     * The real enum also has PERSONALIZED and NON_PERSONALIZED.
     */
    UNKNOWN
}
