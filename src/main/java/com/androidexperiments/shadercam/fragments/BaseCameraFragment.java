package com.androidexperiments.shadercam.fragments;

import ai.deepar.ar.DeepAR;

import android.graphics.SurfaceTexture;

/**
 * A camera feed: it opens the camera of the chosen facing, previews into a SurfaceTexture and
 * hands its frames to DeepAR once it has been given one.
 */
public abstract class BaseCameraFragment {

    /**
     * Told of each finished recording. A failed recording gives nulls and a duration of 0.
     */
    public interface OnVideoRecordedListener {
        void onVideoRecorded(String mediaFileId, String outputFile, String outputFileAudio, long durationMs);
    }

    /* a Camera.CameraInfo facing */
    protected int mCameraToUse;
    protected SurfaceTexture mSurfaceTexture;
    protected DeepAR deepAR;

    /**
     * Only openCamera reads this, so a new facing reaches a camera that is already open only after
     * closeCamera and openCamera.
     */
    public void setCameraToUse(int facing) {
        mCameraToUse = facing;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    /**
     * May be set before or after the camera opens. Frames that arrive while it is null are
     * dropped.
     */
    public void setDeepAR(DeepAR deepAR) {
        this.deepAR = deepAR;
    }

    public abstract void openCamera();

    public abstract void closeCamera();
}
