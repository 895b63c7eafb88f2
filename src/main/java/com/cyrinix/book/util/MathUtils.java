package com.cyrinix.book.util;

public class MathUtils {

    /**
     * Tolerance for comparing page coordinates and slopes.
     */
    public static final float EPSILON = 0.001f;

    private MathUtils() {
    }

    /**
     * Two NaN values count as equal, so the NaN slopes of two vertical lines compare equal.
     */
    public static boolean isEqual(float a, float b) {

        if (Float.isNaN(a) || Float.isNaN(b)) {
            return Float.isNaN(a) && Float.isNaN(b);
        }

        // a == b catches equal infinities, whose difference is NaN. Otherwise values within 0.001
        // match, so 1.0005 equals 1.0.
        return a == b || Math.abs(a - b) <= EPSILON;
    }
}
