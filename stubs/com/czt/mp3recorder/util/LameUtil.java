// Stand-in for the LAME MP3 encoder of GavinCT's Mp3Recorder (not served by Maven Central; it is
// native code that isn't built here): keeps the settings it is given, but has no encoder, so
// encode() and flush() produce no MP3 bytes (they return 0).
package com.czt.mp3recorder.util;

public final class LameUtil {

    private static int inSampleRate;
    private static int outChannel;
    private static int outSampleRate;
    private static int outBitrate;
    private static int quality;
    private static boolean initialized;

    private LameUtil() {
    }

    public static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate, int quality) {
        LameUtil.inSampleRate = inSamplerate;
        LameUtil.outChannel = outChannel;
        LameUtil.outSampleRate = outSamplerate;
        LameUtil.outBitrate = outBitrate;
        LameUtil.quality = quality;
        LameUtil.initialized = true;
    }

    /** Bytes of MP3 written into mp3buf: always 0, there is no encoder here. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (!initialized) {
            throw new IllegalStateException("LameUtil.init was not called");
        }
        return 0;
    }

    /** Bytes of MP3 left in the encoder: always 0, there is no encoder here. */
    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
        initialized = false;
    }
}
