/*
 * Formats a byte count as a short, readable size string using 1024-based units.
 */
package com.rallavex.pawfit.common.util;

import android.annotation.SuppressLint;

import com.rallavex.pawfit.ext.StringExtKt;

public class ByteFormatUtils {
    @SuppressLint("DefaultLocale")
    public static String formatBytes(long b){
        // Negative counts clamp to 0, and anything under 1024 shows as "1 KB". With integer
        // division 1536 gives "1KB"; 1572864 gives "1.50 MB"; counts of 1024 TB or more give an
        // empty string.
        b = b<0?0:b;
        long kb = 1024;
        long mb = kb * kb;
        long gb = mb * kb;
        long tb = gb * kb;
        if (b < kb) {
            return "1 KB";
        } else if (b < mb) {
            return Long.toString(b / kb) + "KB";
        } else if (b < gb) {
            return StringExtKt.formatLocale("%.2f MB", b * 1.0 / kb / kb);
        } else if (b < tb) {
            return StringExtKt.formatLocale("%.2f GB", b * 1.0 / kb / kb / kb);
        } else if (b < tb * kb) {
            return StringExtKt.formatLocale("%.2f TB", b * 1.0 / kb / kb / kb / kb);
        } else {
            return "";
        }
    }
}
