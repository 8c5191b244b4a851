package com.ironsource.adqualitysdk.sdk.lifecycle;

// State that ActivityLifecycleLogger.decryptString shares under its lock. The hidden strings'
// key stream is not part of this project, so transform decodes nothing: it returns the input as it
// is behind the four-char prefix that the logger skips.
final class StringCipher {
    static final Object lock = new Object();
    static int index;
    static int offset;

    static char[] transform(long seed, char[] chars, int key) {
        int length = chars != null ? chars.length : 0;
        char[] result = new char[4 + length];
        if (length > 0) {
            System.arraycopy(chars, 0, result, 4, length);
        }
        return result;
    }
}
