/*
 * Counter arithmetic of XEP-0198: handled counts are unsigned 32-bit numbers that wrap to 0.
 */
package org.jivesoftware.smack.sm;

public class SMUtils {
    private static final long MASK_32_BIT = 0xFFFFFFFFL;

    public static long incrementHeight(long height) {
        return ++height & MASK_32_BIT;
    }

    /** Stanzas newly acknowledged when the server reports {@code reportedHandledCount}. */
    public static long calculateDelta(long reportedHandledCount, long lastKnownHandledCount) {
        return (reportedHandledCount - lastKnownHandledCount) & MASK_32_BIT;
    }
}
