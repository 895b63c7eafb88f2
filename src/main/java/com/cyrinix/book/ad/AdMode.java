/*
 * Maps an integer to an ad mode by its ordinal; any out-of-range index, negative included, yields
 * MODE1.
 */
package com.cyrinix.book.ad;

public enum AdMode {

    MODE1,
    MODE2,
    MODE3,
    MODE4;


    public static AdMode getMode(int num) {

        AdMode mode;
        try {
            mode = AdMode.values()[num];
        } catch (Exception e) {
            mode = MODE1;
        }
        return mode;

    }

}
