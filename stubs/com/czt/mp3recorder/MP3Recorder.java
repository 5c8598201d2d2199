// Stand-in for GavinCT's Mp3Recorder (not served by Maven Central): records the microphone with
// AudioRecord on a worker thread and hands the samples to LameUtil, writing what it encodes to the
// file. LameUtil here has no encoder (native code), so the file is created but stays empty.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * start opens the microphone and the file, then a worker thread reads PCM and encodes it unless
 * paused; it flushes and releases everything once stop clears the flag, and stop waits up to a
 * second for it. If no minimum buffer size is reported, the buffer is 44100/10*2 = 8820 bytes, so
 * 4410 samples and an MP3 buffer of 7200 + 4410*2*1.25 = 18225 bytes.
 */
public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 32;
    private static final int QUALITY = 7;

    private final File recordFile;
    private volatile boolean recording;
    private volatile boolean pause;
    private Thread thread;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE / 10 * 2;
        }
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final FileOutputStream out = new FileOutputStream(recordFile);
        LameUtil.init(SAMPLE_RATE, 1, SAMPLE_RATE, BIT_RATE, QUALITY);
        final short[] pcm = new short[bufferSize / 2];
        final byte[] mp3 = new byte[(int) (7200 + pcm.length * 2 * 1.25)];
        recording = true;
        audioRecord.startRecording();
        thread = new Thread(() -> {
            try {
                while (recording) {
                    int read = audioRecord.read(pcm, 0, pcm.length);
                    if (read <= 0) {
                        Thread.sleep(10);
                    } else if (!pause) {
                        int encoded = LameUtil.encode(pcm, pcm, read, mp3);
                        if (encoded > 0) {
                            out.write(mp3, 0, encoded);
                        }
                    }
                }
                int flushed = LameUtil.flush(mp3);
                if (flushed > 0) {
                    out.write(mp3, 0, flushed);
                }
            } catch (IOException | RuntimeException | InterruptedException e) {
                recording = false;
            } finally {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // Nothing more to write.
                }
                audioRecord.stop();
                audioRecord.release();
                LameUtil.close();
            }
        }, "MP3Recorder");
        thread.start();
    }

    public boolean isRecording() {
        return recording;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public void stop() {
        recording = false;
        pause = false;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
