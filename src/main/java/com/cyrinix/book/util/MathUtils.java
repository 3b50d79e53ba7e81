/*
 * Compares floats and doubles for near-equality. NaN equals only NaN, and other values match when
 * they differ by less than 0.0001, so 1.0 and 1.00005 are equal while 1.0 and 1.001 are not.
 */
package com.cyrinix.book.util;

public class MathUtils {
	public static final float EPSILON = 0.0001f;

    public static boolean isEqual(float f1, float f2)
    {
        boolean result = false;

        if (Float.isNaN(f1))
        {
            result = Float.isNaN(f2);
        }
        else if (!Float.isNaN(f2))
        {
            if (Math.abs(f1 - f2) < EPSILON)
                result = true;
        }

        return result;
    }

    public static boolean isEqual(double d1, double d2)
    {
        boolean result = false;

        if (Double.isNaN(d1))
        {
            result = Double.isNaN(d2);
        }
        else if (!Double.isNaN(d2))
        {
            // The double overload reuses the float epsilon widened to double, so both overloads
            // share one tolerance.
            if (Math.abs(d1 - d2) < EPSILON)
                result = true;
        }

        return result;
    }
}
