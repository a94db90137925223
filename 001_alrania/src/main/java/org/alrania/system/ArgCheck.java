/*
 * Validates int arguments through Guava's checkArgument and returns the value unchanged, so a
 * check can sit inside an assignment.
 */
package org.alrania.system;

import com.google.common.base.Preconditions;

/**
 * Argument checks that throw IllegalArgumentException naming the parameter.
 */
public final class ArgCheck {

    public static int checkPositive(int value) {
        return checkPositive(value, "value");
    }

    public static int checkPositive(int value, String name) {
        // For example, checkPositive(0, "size") fails with "size must be positive (was 0)", while
        // 0 passes checkNotNegative.
        Preconditions.checkArgument(value > 0, "%s must be positive (was %s)", name, value);
        return value;
    }

    public static int checkNotNegative(int value, String name) {
        Preconditions.checkArgument(value >= 0, "%s must not be negative (was %s)", name, value);
        return value;
    }

    private ArgCheck() {}

}
