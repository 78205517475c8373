/*
 * Opens the highest-numbered camera whose facing matches mCameraToUse, picks the supported preview
 * size whose pixel area is closest to width times height, and previews into the SurfaceTexture set
 * beforehand. It then passes each preview frame to DeepAR whenever one is set. setCameraToUse and
 * setSurfaceTexture must be called before openCamera, since it reads both once. closeCamera undoes
 * openCamera and does nothing when no camera is open.
 */
package com.androidexperiments.shadercam.fragments;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Camera feed on android.hardware.Camera: the preview size nearest the view's area, every
 * preview frame handed to DeepAR.
 */
public class CameraFragment extends BaseCameraFragment {

    private static final String TAG = CameraFragment.class.getSimpleName();

    private final Context mContext;
    private final int mWidth;
    private final int mHeight;
    private final View mParent;
    private Camera mCamera;

    public CameraFragment(Context context, int width, int height, View parent) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mParent = parent;
    }

    @Override
    public void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Counts down from the last id, so of two cameras with the same facing the higher id wins;
        // with no match the loop leaves cameraId at -1 and nothing is opened.
        int cameraId = Camera.getNumberOfCameras() - 1;
        while (cameraId >= 0) {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == mCameraToUse) {
                break;
            }
            cameraId--;
        }
        if (cameraId < 0) {
            Log.e(TAG, "no camera with facing " + mCameraToUse);
            return;
        }

        mCamera = Camera.open(cameraId);
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size nearest = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Only area is compared, not aspect ratio: for 720x1280 (921600 px) a 1280x720 size
            // matches exactly, and on a tie the size listed first is kept.
            if (nearest == null || Math.abs(size.width * size.height - mWidth * mHeight)
                    < Math.abs(nearest.width * nearest.height - mWidth * mHeight)) {
                nearest = size;
            }
        }
        parameters.setPreviewSize(nearest.width, nearest.height);
        mCamera.setParameters(parameters);

        // These are copied into finals so the anonymous callback can capture them; mirror is true
        // only for a front camera.
        final int previewWidth = nearest.width;
        final int previewHeight = nearest.height;
        final int orientation = info.orientation;
        final boolean mirror = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        try {
            mCamera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e) {
            // A failure is only logged; the callback is still set and preview still started.
            Log.e(TAG, "preview texture could not be set", e);
        }
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // deepAR is read at each frame, so it may be set after openCamera; frames arriving
                // before that are dropped.
                if (deepAR != null) {
                    deepAR.receiveFrame(ByteBuffer.wrap(data), previewWidth, previewHeight, orientation, mirror);
                }
            }
        });
        mCamera.startPreview();
    }

    @Override
    public void closeCamera() {
        if (mCamera == null) {
            return;
        }
        // The callback is cleared before stopping and releasing, so no further frame is handed to
        // DeepAR once closing begins.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        // Nulling the field makes a second closeCamera a no-op.
        mCamera = null;
    }
}
