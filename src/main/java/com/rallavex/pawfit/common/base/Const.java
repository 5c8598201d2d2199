/*
 * Holds the app's shared constants, such as tracker periods, polling intervals, paging, timeouts,
 * retry counts and compile-time flags, plus static helpers that turn private char arrays into
 * strings. The key chars feed three paths: getKeyChars returns them as they are, getPaddedKey
 * forces them to exactly 32 chars, and buildDigest appends them to a lowercased session id before
 * hashing through DigestUtils. The period helpers choose 45 seconds for TR3-or-above devices and
 * 30 seconds otherwise, with a missing pet record counted as the 30-second case. The private
 * constructor keeps the class from being instantiated.
 */
package com.rallavex.pawfit.common.base;

import androidx.annotation.Nullable;

import com.rallavex.pawfit.common.util.DigestUtils;
import com.rallavex.pawfit.ext.PetRecordExtKt;
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord;
import com.rallavex.pawfit.value.ConstValue;

public class Const {
    /**
     * tracker period 30s
     */
    public static final long PERIOD_SECONDS_30 = 30;
    /**
     * 从 tr3 开始 45S
     */
    public static final long PERIOD_SECONDS_45 = 45;
    public static final long DEFAULT_INTERVAL_SECONDS = 60;
    public static final long SHORT_INTERVAL_SECONDS = 15;
    public static final long MEDIUM_INTERVAL_SECONDS = 90;
    /**
     * Derived rather than written out: 15 × 24 gives 360 seconds.
     */
    public static final long LONG_INTERVAL_SECONDS = SHORT_INTERVAL_SECONDS * 24;
    public static final float ZOOM_LEVEL = 19f;


    /**
     * Several flags alias another one and always match it: FLAG_B0 follows FLAG_A0 (false),
     * FLAG_D0 follows FLAG_C0 (true), FLAG_F0 and then FLAG_H0 chain from FLAG_E0 (true), and
     * FLAG_J0 follows FLAG_I0 (false). As static final primitives they are compile-time constants
     * that Java inlines into the code reading them, so changing one means recompiling its users.
     */
    public static final boolean FLAG_A0 = false;
    public static final String APP_VERSION_TAG = "1";
    public static final boolean FLAG_B0 = FLAG_A0;
    public static final String SECONDARY_VERSION_TAG = "1";
    public static final boolean FLAG_C0 = true;
    public static final boolean FLAG_D0 = FLAG_C0;
    public static final boolean FLAG_E0 = true;
    public static final boolean FLAG_F0 = FLAG_E0;
    public static final boolean FLAG_H0 = FLAG_F0;
    public static final boolean FLAG_I0 = false;
    public static final boolean FLAG_J0 = FLAG_I0;
    public static final boolean FLAG_K0 = true;
    public static final boolean FLAG_I = false;
    public static final boolean FLAG_J = true;
    public static final boolean FLAG_K = true;
    public static final boolean FLAG_L = false;
    public static final boolean FLAG_M = true;
    public static final boolean FLAG_N = false;
    public static final boolean FLAG_O = true;
    public static final boolean FLAG_P = false;
    public static final boolean FLAG_Q = true;
    public static final boolean FLAG_R = true;
    public static final boolean FLAG_S = false;
    public static final boolean FLAG_T = true;
    public static final boolean FLAG_U = false;
    public static final boolean FLAG_V = false;
    public static final boolean FLAG_W = true;
    public static final boolean FLAG_X = true;
    public static final boolean FLAG_Y = true;
    public static final boolean FLAG_Z = true;
    /**
     * Kept as char arrays rather than String literals; each getter below builds a new String from
     * its array on every call.
     */
    private static final char[] KEY_CHARS = new char[]{'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L',
            'D', 'E', 'R'};
    private static final char[] SALT_CHARS = new char[]{'S', 'A', 'L', 'T', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
    /**
     * The crash-report app key, kept like the other keys.
     */
    private static final char[] BK_CHARS = new char[]{'B', 'K', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
    public static final int PAGE_SIZE = 10;
    public static final int CONNECT_TIMEOUT_MS = 24000;
    public static final int MAX_RETRY_ATTEMPTS = 5;
    public static final int MAX_CONNECTIONS = 5;
    public static final long TEN_MINUTES_MS = 600;
    public static final long RETRY_DELAY_SECONDS = 15;
    public static final long THIRTY_SECONDS = 30L;
    public static final long FIFTY_SECONDS = 50L;
    public static final int BATCH_SIZE = 10;
    public static final int HALF_HOUR_DELAY = 1800;
    public static final int HALF_HOUR_PERIOD = 1800;
    public static final String REQUEST_CODE_KEY = "RequestCode";
    public static final int WEEK_DAYS_START = 7;
    public static final int WEEK_DAYS_END = 7;
    public static final int WEEK_DAYS_MASK = 63;
    public static final int BYTE_BITS = 8;
    public static final int MAX_RETRY_LIMIT = 20;
    public static final int HOUR_LIMIT = 23;
    // In milliseconds
    public static final long ONE_HOUR_MS = 3_600_000;
    // In seconds
    public static final long HALF_HOUR_SECONDS = 1_800;
    public static final long TEN_MINUTES_SECONDS = 600;
    public static final long FIVE_SECONDS = 5;
    public static final long FOUR_SECONDS = 4;
    public static final long FOURTEEN_SECONDS = 14;
    public static final int RETRY_COUNT = 4;
    /**
     * 最小精确度
     */
    public static final float MIN_ACCURACY = 15.5f;
    public static final long NINETY_SECONDS = 90;
    public static final String SANDBOX_KEY = "SANDBOX_TOKENIZATION_KEY_PLACEHOLDER";
    public static final String SANDBOX_SECRET = "SANDBOX_TOKENIZATION_KEY_PLACEHOLDER";

    /**
     * Private constructor to prevent instantiation.
     */
    private Const() {
    }


    /**
     * Key chars padded with '0' (or cut) to 32 chars.
     */
    public static String getPaddedKey() {
        char[] keyChars = KEY_CHARS;
        int size = 32;
        char pad = '0';

        int originalLength = keyChars.length;

        char[] paddedChars = new char[size];

        // Copies the key chars up to 32 and fills the rest with '0'; for example, a 20-char key
        // yields its 20 chars followed by 12 zeros, while a 40-char key keeps only its first 32.
        for (int i = 0; i < size; i++) {
            if (i < originalLength) {
                paddedChars[i] = keyChars[i];
            } else {
                paddedChars[i] = pad;
            }
        }

        return  String.valueOf(paddedChars);
    }

    /***
     * app name
     */
    public static String getAppName() {
        return "Pawfit";
    }

    public static String getInstanceId() {
        // Builds a new String from ConstValue.INSTANCE.getCodeChars() on every call; nothing is
        // cached here.
        return String.valueOf(ConstValue.INSTANCE.getCodeChars());
    }

    public static String buildDigest(String sessionId) {
        // The session id is lowercased with the default locale before the key chars are appended,
        // so ids that differ only in letter case give the same digest; a null sessionId throws
        // NullPointerException at toLowerCase.
        return DigestUtils.digest(sessionId.toLowerCase() + getKeyChars());
    }

    public static long getTrackerPeriod(boolean tr3OrAbove) {
        // true gives 45 seconds and false gives 30, the same mapping getPetPeriod applies to a
        // record.
        if (tr3OrAbove) {
            return Const.PERIOD_SECONDS_45;
        } else {
            return Const.PERIOD_SECONDS_30;
        }
    }

    public static long getPetPeriod(@Nullable BasePetRecord petRecord) {
        // A missing record falls back to the 30-second period, the same result as
        // getTrackerPeriod(false).
        if (petRecord == null) {
            return Const.PERIOD_SECONDS_30;
        }
        return PetRecordExtKt.isTR3OrAbove(petRecord) ? Const.PERIOD_SECONDS_45 : Const.PERIOD_SECONDS_30;
    }

    public static String getKeyChars() {
        return String.valueOf(KEY_CHARS);
    }

    public static String getSaltChars() {
        return String.valueOf(SALT_CHARS);
    }

    public static String getBk() {
        return String.valueOf(BK_CHARS);
    }
}
