package com.ironsource.adqualitysdk.sdk.lifecycle;

// State that ActivityLifecycleLogger.decryptChunks shares under its lock. The hidden strings' key
// schedule is not part of this project, so updateKey and roundFunction decode nothing.
final class BlockCipher {
    static final Object lock = new Object();
    static int index;
    static int left;
    static int right;

    static void updateKey(int[] key) {
    }

    static int roundFunction(int value) {
        return value;
    }
}
