/*
 * Stand-in for the DeepAR SDK's listener interface, which no registry serves: only the callbacks
 * that SimpleShaderActivity overrides.
 */
package ai.deepar.ar;

import android.graphics.Bitmap;

public interface AREventListener {
    void initialized();

    void faceVisibilityChanged(boolean visible);

    void imageVisibilityChanged(String gameObject, boolean visible);

    void error(String message);

    void effectSwitched(String slot);

    void screenshotTaken(Bitmap bitmap);

    void videoRecordingPrepared();

    void videoRecordingStarted();

    void videoRecordingFinished();

    void videoRecordingFailed();

    void shutdownFinished();
}
