/*
 * Static helper that throws IllegalArgumentException with the given message; it cannot be
 * instantiated.
 */
package com.yx.ytx.call.utils.usdk;

public class Preconditions {
    private Preconditions() {
    }

    public static void throwIllegal(String message) {
        throw new IllegalArgumentException(message);
    }
}
