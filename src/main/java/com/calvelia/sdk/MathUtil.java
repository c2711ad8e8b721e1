/*
 * Rounds a double to two decimals, e.g. 3.14159 becomes 3.14.
 */
package com.calvelia.sdk;

class MathUtil {
    public static double formatNumber(double d) {
        return Math.round(d * 100) / 100d;
    }
}
