/*
 * Turns Android activity lifecycle callbacks into logged events. The callbacks from created onward
 * first ask ActivityTracker.isTracked whether the activity matches the pages list, while the
 * pre-created and post-created callbacks report unconditionally. Each event name is decoded from a
 * string table and sent through reportActivityEvent or reportActivityEventWithBundle, which wrap
 * the activity (and bundle) in an argument list for dispatchEvent. dispatchEvent logs the event at
 * once through logEvent, which prefixes it and calls ActivityTracker.record, and also queues a
 * LogEventTask on TaskExecutor. The static counters sequence and lastSequence are advanced modulo
 * 128 in every method and pick between branches.
 */
package com.ironsource.adqualitysdk.sdk.lifecycle;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Receives every lifecycle callback for the activities it is registered with and holds the tracker
 * and page list shared by all of them.
 */
final class ActivityLifecycleLogger extends ActivityCallbacks {
    /**
     * Passed unchanged to ActivityTracker.record as the target of every logged event.
     */
    private ActivityTracker tracker;
    /**
     * Passed to ActivityTracker.isTracked to decide whether a given activity is reported.
     */
    private List pages;
    /**
     * Given to StringCipher.transform and also multiplied by each position to mask decoded
     * characters.
     */
    private static long seed = -2301496079368784551L;
    private static int[] keyTable = new int[0];
    /**
     * Both counters always hold a value from 0 to 127 after any update, because every assignment
     * is reduced modulo 128.
     */
    static int sequence = 1;
    static int lastSequence;

    ActivityLifecycleLogger(ActivityTracker tracker, List pages) {
        this.tracker = tracker;
        this.pages = pages;
    }

    @Override
    public final void onActivityPreCreated(Activity activity) {
        // For example, with sequence at 1 this gives 56, so lastSequence becomes 56 and the even
        // value selects '0' below.
        int next = sequence + 55;
        lastSequence = next % 128;
        // indexOf on an empty string finds nothing and returns -1, so the negated key is 1
        // whichever character is searched for.
        reportActivityEvent(decryptString("", -TextUtils.indexOf("", next % 2 != 0 ? 'O' : '0', 0)).intern(), activity);
        int next2 = sequence + 125;
        lastSequence = next2 % 128;
        if ((next2 % 2 != 0 ? 'V' : 'c') != 'V') {
            return;
        }
        throw null;
    }

    @Override
    public final void onActivityPostCreated(Activity activity) {
        sequence = (lastSequence + 75) % 128;
        // Color.green(0) extracts the green byte of zero, which is 0, so the key is 1.
        reportActivityEvent(decryptString("", 1 - Color.green(0)).intern(), activity);
        lastSequence = (sequence + 97) % 128;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int next = sequence + 43;
        lastSequence = next % 128;
        if (next % 2 != 0) {
            ActivityTracker.isTracked(activity, this.pages);
            throw null;
        }
        if (ActivityTracker.isTracked(activity, this.pages)) {
            // The jump tap timeout is far below 65536, so shifting it right by 16 gives 0 and the
            // key is 1; the saved-state bundle travels with the activity.
            reportActivityEventWithBundle(decryptString("", (ViewConfiguration.getJumpTapTimeout() >> 16) + 1).intern(), activity, savedInstanceState);
        }
        int next2 = lastSequence + 93;
        sequence = next2 % 128;
        if ((next2 % 2 == 0 ? (char) 17 : 16) == 16) {
            return;
        }
        throw null;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (ActivityTracker.isTracked(activity, this.pages)) {
            int next = sequence + 35;
            lastSequence = next % 128;
            // indexOf on the empty string is -1, so an odd counter asks for 31 decoded characters
            // and an even one for 17.
            reportActivityEvent((next % 2 != 0 ? decryptChunks(new int[]{}, TextUtils.indexOf("", 'O') + 32) : decryptChunks(new int[]{}, 16 - TextUtils.indexOf("", '0'))).intern(), activity);
            lastSequence = (sequence + 41) % 128;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        lastSequence = (sequence + 113) % 128;
        if (ActivityTracker.isTracked(activity, this.pages)) {
            lastSequence = (sequence + 87) % 128;
            reportActivityEvent(decryptString("", KeyEvent.getDeadChar(0, 0) + 1).intern(), activity);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        sequence = (lastSequence + 103) % 128;
        if (ActivityTracker.isTracked(activity, this.pages)) {
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            // The timeout is reduced to its sign, so a positive timeout yields key 1 and zero
            // yields key 0.
            reportActivityEvent(decryptString("", zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1).intern(), activity);
            sequence = (lastSequence + 35) % 128;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int next = lastSequence + 45;
        sequence = next % 128;
        if (next % 2 == 0) {
            ActivityTracker.isTracked(activity, this.pages);
            throw null;
        }
        if (ActivityTracker.isTracked(activity, this.pages)) {
            int next2 = lastSequence + 63;
            sequence = next2 % 128;
            // MeasureSpec.getSize(0) is 0, so the key is 0 for an even counter and 1 for an odd
            // one.
            reportActivityEvent((next2 % 2 == 0 ? decryptString("", View.MeasureSpec.getSize(0)) : decryptString("", 1 - View.MeasureSpec.getSize(0))).intern(), activity);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int next = lastSequence + 79;
        sequence = next % 128;
        if (next % 2 == 0) {
            boolean tracked = ActivityTracker.isTracked(activity, this.pages);
            int unused = 39 / 0;
            if (!tracked) {
                lastSequence = (sequence + 105) % 128;
                return;
            }
        } else if (!ActivityTracker.isTracked(activity, this.pages)) {
            lastSequence = (sequence + 105) % 128;
            return;
        }
        lastSequence = (sequence + 93) % 128;
        // Thread priorities lie between -20 and 19, so adding 20 and shifting right by 6 gives 0
        // and the decoded length is 27.
        reportActivityEventWithBundle(decryptChunks(new int[]{}, (android.os.Process.getThreadPriority(0) + 20 >> 6) + 27).intern(), activity, outState);
        lastSequence = (sequence + 105) % 128;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        sequence = (lastSequence + 9) % 128;
        if (ActivityTracker.isTracked(activity, this.pages)) {
            sequence = (lastSequence + 77) % 128;
            reportActivityEvent(decryptString("", 1 - TextUtils.indexOf("", "", 0, 0)).intern(), activity);
        }
    }

    private void reportActivityEvent(String event, Activity activity) {
        sequence = (lastSequence + 89) % 128;
        // A single-activity list is the argument payload for events without a bundle.
        dispatchEvent(event, Collections.singletonList(activity));
        int next = lastSequence + 11;
        sequence = next % 128;
        if ((next % 2 == 0 ? (char) 7 : ',') == 7) {
            throw null;
        }
    }

    private void reportActivityEventWithBundle(String event, Activity activity, Bundle bundle) {
        int next = lastSequence + 27;
        sequence = next % 128;
        // An odd counter gives the two-element list of activity and bundle; an even one pads it to
        // four entries with two nulls.
        List arguments = next % 2 != 0 ? Arrays.asList(new Object[]{activity, bundle}) : Arrays.asList(new Object[]{activity, bundle, null, null});
        dispatchEvent(event, arguments);
        int next2 = lastSequence + 43;
        sequence = next2 % 128;
        if ((next2 % 2 != 0 ? '4' : ' ') == ' ') {
            throw null;
        }
    }

    // Logs the event right away and again from a task handed to the executor.
    private void dispatchEvent(String event, List<Object> arguments) {
        logEvent(event, true, arguments);
        TaskExecutor.execute(new LogEventTask(this, event, arguments));
        sequence = (lastSequence + 121) % 128;
    }

    final void logEvent(String event, boolean immediate, List<Object> arguments) {
        // getEdgeSlop is a small pixel value, so the shift gives 0 and the prefix key is 1; the
        // prefix is joined to the event name, and false is always passed as the fourth argument.
        ActivityTracker.record(this.tracker, decryptString("", 1 - (ViewConfiguration.getEdgeSlop() >> 16)).intern() + event, immediate, false, arguments);
        sequence = (lastSequence + 87) % 128;
    }

    // Decodes an obfuscated string by XOR with a seed-derived stream; the first four chars are the key prefix.
    private static String decryptString(String seedText, int key) {
        char[] chars;
        if (seedText != null) {
            chars = seedText.toCharArray();
        } else {
            chars = null;
        }
        // StringCipher keeps its loop index and offset in shared static fields, so decoding must
        // hold this lock or concurrent callers would overwrite each other's position.
        synchronized (StringCipher.lock) {
            char[] xorChars = StringCipher.transform(ActivityLifecycleLogger.seed, chars, key);
            StringCipher.index = 4;
            // Positions 0 to 3 stay unchanged and act as the repeating key; position 5, for
            // instance, has offset 1 and is XORed with character 1 and with the low 16 bits of
            // seed.
            while (StringCipher.index < xorChars.length) {
                StringCipher.offset = StringCipher.index - 4;
                xorChars[StringCipher.index] = (char) ((xorChars[StringCipher.index] ^ xorChars[StringCipher.index % 4]) ^ (StringCipher.offset * seed));
                StringCipher.index++;
            }
            // The four key characters are dropped, so the result is four characters shorter than
            // the transformed array.
            return new String(xorChars, 4, xorChars.length - 4);
        }
    }

    // Decodes packed int pairs with a 16-round Feistel block cipher.
    private static String decryptChunks(int[] encrypted, int length) {
        synchronized (BlockCipher.lock) {
            char[] chunk = new char[4];
            // Each int pair yields four characters, so the buffer is twice the input length.
            char[] result = new char[encrypted.length << 1];
            // The rounds modify the key through updateKey, so a copy keeps keyTable itself
            // unchanged between calls.
            int[] key = keyTable.clone();
            BlockCipher.index = 0;
            while (BlockCipher.index < encrypted.length) {
                chunk[0] = (char) (encrypted[BlockCipher.index] >> 16);
                chunk[1] = (char) encrypted[BlockCipher.index];
                chunk[2] = (char) (encrypted[BlockCipher.index + 1] >> 16);
                chunk[3] = (char) encrypted[BlockCipher.index + 1];
                // Two 16-bit halves are rebuilt into each 32-bit word, forming one 64-bit block
                // from the current int pair.
                BlockCipher.left = (chunk[0] << 16) + chunk[1];
                BlockCipher.right = (chunk[2] << 16) + chunk[3];
                BlockCipher.updateKey(key);
                for (int j = 0; j < 16; j++) {
                    BlockCipher.right = BlockCipher.roundFunction(BlockCipher.left ^= key[j]) ^ BlockCipher.right;
                    int temp = BlockCipher.left;
                    BlockCipher.left = BlockCipher.right;
                    BlockCipher.right = temp;
                }
                // This swap reverses the swap done in the last round before the two final key
                // words, key[16] and key[17], are applied.
                int temp2 = BlockCipher.left;
                BlockCipher.left = BlockCipher.right;
                BlockCipher.right = temp2;
                BlockCipher.right = temp2 ^ key[16];
                BlockCipher.left = BlockCipher.left ^ key[17];
                chunk[0] = (char) (BlockCipher.left >>> 16);
                chunk[1] = (char) BlockCipher.left;
                chunk[2] = (char) (BlockCipher.right >>> 16);
                chunk[3] = (char) BlockCipher.right;
                BlockCipher.updateKey(key);
                // Block i (i counting in steps of two) fills result positions 2i to 2i+3 in order.
                result[BlockCipher.index << 1] = chunk[0];
                result[BlockCipher.index + BlockCipher.index + 1] = chunk[1];
                result[BlockCipher.index + BlockCipher.index + 2] = chunk[2];
                result[BlockCipher.index + BlockCipher.index + 3] = chunk[3];
                BlockCipher.index = BlockCipher.index + 2;
            }
            // Only the first length characters are returned, which trims padding in the final
            // block.
            return new String(result, 0, length);
        }
    }
}
