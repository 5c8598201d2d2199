/*
 * Builds log messages prefixed with a running sequence number. Each short method passes
 * DEFAULT_TAG on to its WithTag counterpart. Each WithTag method takes the next prefix from
 * nextSequencePrefix and appends the message to it, so all five method families advance one shared
 * static counter.
 */
package com.rallavex.pawfit.common.util;

public class LogUtil {
    public static final boolean ENABLED = true;
    private static final String DEFAULT_TAG = "takeout";
    /**
     * Shared across all five method families; updates to it are not synchronized.
     */
    private static int sequence;

    public static void logMessage(String message) {
        logMessageWithTag(DEFAULT_TAG, message);
    }

    public static void logMessageWithTag(String tag, String message) {
        StringBuilder logMessage = new StringBuilder(nextSequencePrefix());
        logMessage.append(message);
    }

    public static void logMessageAlt(String message) {
        logMessageAltWithTag(DEFAULT_TAG, message);
    }

    public static void logMessageAltWithTag(String tag, String message) {
        StringBuilder logMessage = new StringBuilder(nextSequencePrefix());
        logMessage.append(message);
    }

    /**
     * Pre-increments and wraps on reaching 1000, so prefixes run from "(1). " through "(999). ",
     * and the call after 999 yields "(1). " again.
     */
    private static String nextSequencePrefix() {
        if (++sequence >= 1000) {
            sequence = 1;
        }
        return "(" + sequence + "). ";
    }

    public static void logMessageThird(String message) {
        logMessageThirdWithTag(DEFAULT_TAG, message);
    }

    public static void logMessageThirdWithTag(String tag, String message) {
        StringBuilder logMessage = new StringBuilder(nextSequencePrefix());
        logMessage.append(message);
    }

    public static void logMessageFourth(String message) {
        logMessageFourthWithTag(DEFAULT_TAG, message);
    }

    public static void logMessageFourthWithTag(String tag, String message) {
        StringBuilder logMessage = new StringBuilder(nextSequencePrefix());
        logMessage.append(message);
    }

    public static void logMessageFifth(String message) {
        logMessageFifthWithTag(DEFAULT_TAG, message);
    }

    public static void logMessageFifthWithTag(String tag, String message) {
        StringBuilder logMessage = new StringBuilder(nextSequencePrefix());
        logMessage.append(message);
    }
}
