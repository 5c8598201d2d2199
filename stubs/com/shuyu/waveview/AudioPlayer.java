// Stand-in for the AudioPlayer of CarGuo's AudioWaveView (not served by Maven Central): plays a file
// or url with MediaPlayer and reports to the handler: HANDLER_PREPARED when playback starts,
// HANDLER_CUR_TIME with the position while playing, HANDLER_COMPLETE at the end and HANDLER_ERROR
// on failure.
package com.shuyu.waveview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

public class AudioPlayer {

    public static final int HANDLER_CUR_TIME = 1;
    public static final int HANDLER_COMPLETE = 0;
    public static final int HANDLER_PREPARED = 2;
    public static final int HANDLER_ERROR = -28;

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final Handler handler;
    private MediaPlayer mediaPlayer;
    private boolean paused;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                send(HANDLER_CUR_TIME, mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public AudioPlayer(Context context, Handler handler) {
        this.handler = handler;
    }

    private void send(int what, int arg) {
        Message message = Message.obtain(handler, what);
        message.arg1 = arg;
        message.obj = arg;
        handler.sendMessage(message);
    }

    /** Plays the file or url at path; returns false when it can't be opened. */
    public boolean playUrl(String path) {
        stop();
        mediaPlayer = new MediaPlayer();
        paused = false;
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            send(HANDLER_PREPARED, mp.getDuration());
            handler.post(progress);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progress);
            send(HANDLER_COMPLETE, 0);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(progress);
            send(HANDLER_ERROR, what);
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            send(HANDLER_ERROR, 0);
            return false;
        }
    }

    /** Pauses, or goes on from where it paused. */
    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(progress);
        } else if (paused) {
            mediaPlayer.start();
            paused = false;
            handler.post(progress);
        }
    }

    public void stop() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Never started: nothing to stop.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        paused = false;
    }

}
