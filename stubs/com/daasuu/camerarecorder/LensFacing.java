// Stand-in for CameraRecorder-android (not served by Maven Central): which camera records.
package com.daasuu.camerarecorder;

public enum LensFacing {
    FRONT,
    BACK
}
