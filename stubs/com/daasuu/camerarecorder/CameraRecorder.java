// Stand-in for CameraRecorder-android (not served by Maven Central; no camera runs here): keeps the
// recorder's state and tells its listener when recording starts, completes and when the camera
// thread ends on release. No frames are captured, so the output file isn't written.
package com.daasuu.camerarecorder;

import android.opengl.GLSurfaceView;

public class CameraRecorder {

    private final CameraRecordListener listener;
    private final GLSurfaceView glSurfaceView;
    private final int videoWidth;
    private final int videoHeight;
    private final int cameraWidth;
    private final int cameraHeight;
    private final LensFacing lensFacing;
    private final boolean mute;
    private String filePath;
    private boolean started;
    private boolean released;
    private float focusX = -1f;
    private float focusY = -1f;

    CameraRecorder(CameraRecordListener listener, GLSurfaceView glSurfaceView, int videoWidth, int videoHeight,
                   int cameraWidth, int cameraHeight, LensFacing lensFacing, boolean mute) {
        this.listener = listener;
        this.glSurfaceView = glSurfaceView;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        this.lensFacing = lensFacing;
        this.mute = mute;
        if (listener != null) {
            listener.onGetFlashSupport(false);
        }
    }

    public void start(String filePath) {
        if (started || released) {
            return;
        }
        this.filePath = filePath;
        started = true;
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (listener != null) {
            listener.onRecordComplete();
        }
    }

    public void release() {
        if (released) {
            return;
        }
        stop();
        released = true;
        if (listener != null) {
            listener.onCameraThreadFinish();
        }
    }

    /** Focuses on the touched point (x, y) of a preview of width by height. */
    public void changeManualFocusPoint(float eventX, float eventY, int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        focusX = eventX / viewWidth;
        focusY = eventY / viewHeight;
    }

}
