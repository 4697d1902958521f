package com.fennora.sdk.utils;

import java.math.BigDecimal;

/**
 * Decimal arithmetic for sizes (MB) without binary floating point drift,
 * e.g. preciseAdd(0.1, 0.2) gives 0.3, not 0.30000000000000004.
 */
public class CommonUtils {

    public static double preciseAdd(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double preciseSubtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    /**
     * compareTo semantics: negative, zero or positive as a is less than, equal to or greater than b.
     */
    public static int compareDoubles(double a, double b) {
        return BigDecimal.valueOf(a).compareTo(BigDecimal.valueOf(b));
    }
}
