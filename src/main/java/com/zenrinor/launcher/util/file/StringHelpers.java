package com.zenrinor.launcher.util.file;

/**
 * String utils
 *
 */

public class StringHelpers {

    /**
     * Container for String utils
     */

    public static class Strings {

        public static boolean isEmpty(CharSequence str) {
            // Null counts as empty, but text made only of whitespace does not.
            return str == null || str.length() == 0;
        }
    }
}
