/*
 * Stand-in for the DeepAR SDK, which no registry serves. It renders nothing: it logs each call
 * that it takes, with its values, under the tag "DeepAR", reads effect files, writes the camera
 * frames that it gets while recording to the staged file, and answers its listener on the main
 * looper after the call returns, as the SDK does.
 */
package ai.deepar.ar;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DeepAR {

    public interface FrameRenderedCallback {
        void frameRendered();
    }

    public interface FaceTrackedCallback {
        void faceTracked(FaceData[] facesData);
    }

    /** No face tracker stands behind this stand-in, so none is ever made. */
    public static class FaceData {
    }

    private static final String TAG = "DeepAR";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AREventListener listener;
    private FrameRenderedCallback frameRenderedCallback;
    private FaceTrackedCallback faceTrackedCallback;
    private int renderWidth;
    private int renderHeight;
    private int bitRate;
    private int keyFrameRate;
    private String stagedPath;
    private OutputStream recording;

    public DeepAR(Context context) {
        this.context = context;
    }

    private static void log(String call, Object... values) {
        Log.i(TAG, call + " " + Arrays.toString(values));
    }

    private void answer(Runnable callback) {
        mainHandler.post(callback);
    }

    public void setLicenseKey(String key) {
        log("setLicenseKey", key);
    }

    /** No licence server stands behind this stand-in: the key is never validated. */
    public void initialize(Context context, AREventListener listener) {
        log("initialize");
        this.listener = listener;
        // Every call posts this error, even for a valid key, and then posts initialized; the SDK
        // reports no such error for a valid key.
        answer(() -> listener.error("licence key could not be validated"));
        answer(listener::initialized);
    }

    public void setRenderSurface(Surface surface, int width, int height) {
        log("setRenderSurface", width, height);
        renderWidth = width;
        renderHeight = height;
    }

    public int getRenderWidth() {
        return renderWidth;
    }

    public int getRenderHeight() {
        return renderHeight;
    }

    public void setFrameRenderedCallback(FrameRenderedCallback callback) {
        frameRenderedCallback = callback;
    }

    public void setFaceTrackedCallback(FaceTrackedCallback callback) {
        faceTrackedCallback = callback;
    }

    public void switchEffect(String slot, String path) {
        log("switchEffect", slot, path);
        if (path == null) {
            answer(() -> listener.effectSwitched(slot));
            return;
        }
        try (InputStream in = path.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                : new FileInputStream(path)) {
            log("effectLoaded", slot, in.readAllBytes().length);
            answer(() -> listener.effectSwitched(slot));
        } catch (IOException e) {
            String message = "effect " + path + " could not be read: " + e.getMessage();
            Log.e(TAG, message);
            answer(() -> listener.error(message));
        }
    }

    public void changeParameterVec4(String gameObject, String component, String parameter, float x, float y, float z, float w) {
        log("changeParameterVec4", gameObject, component, parameter, x, y, z, w);
    }

    public void changeParameterVec3(String gameObject, String component, String parameter, float x, float y, float z) {
        log("changeParameterVec3", gameObject, component, parameter, x, y, z);
    }

    public void changeParameterFloat(String gameObject, String component, String parameter, float value) {
        log("changeParameterFloat", gameObject, component, parameter, value);
    }

    public void changeParameterBool(String gameObject, String component, String parameter, boolean value) {
        log("changeParameterBool", gameObject, component, parameter, value);
    }

    public void setBitRate(int bitRate) {
        log("setBitRate", bitRate);
        this.bitRate = bitRate;
    }

    public void setKeyFrameRate(int keyFrameRate) {
        log("setKeyFrameRate", keyFrameRate);
        this.keyFrameRate = keyFrameRate;
    }

    /**
     * Only the path is kept; the subframe, size and audio flag, as well as the stored bit and
     * key-frame rates, have no effect here, whereas the SDK records with them.
     */
    public synchronized void startVideoRecording(String path, Rect subframe, int width, int height, boolean recordAudio, boolean prepareOnly) {
        log("startVideoRecording", path, subframe, width, height, recordAudio, prepareOnly);
        stagedPath = path;
        answer(listener::videoRecordingPrepared);
    }

    public synchronized void startPreparedVideoRecording() {
        log("startPreparedVideoRecording", stagedPath);
        try {
            recording = new FileOutputStream(stagedPath);
            answer(listener::videoRecordingStarted);
        } catch (IOException e) {
            Log.e(TAG, "recording " + stagedPath + " could not be opened: " + e.getMessage());
            answer(listener::videoRecordingFailed);
        }
    }

    /**
     * Frames are appended to the file as raw, unencoded bytes, and frameRendered is called at once
     * although nothing is drawn, unlike the SDK, which renders and encodes video.
     */
    public void receiveFrame(ByteBuffer frame, int width, int height, int orientation, boolean mirror) {
        log("receiveFrame", frame.remaining(), width, height, orientation, mirror);
        synchronized (this) {
            if (recording != null) {
                byte[] bytes = new byte[frame.remaining()];
                frame.get(bytes);
                try {
                    recording.write(bytes);
                } catch (IOException e) {
                    Log.e(TAG, "frame could not be written: " + e.getMessage());
                }
            }
        }
        if (frameRenderedCallback != null) {
            frameRenderedCallback.frameRendered();
        }
    }

    private boolean closeRecording() {
        if (recording == null) {
            return false;
        }
        try {
            recording.close();
        } catch (IOException e) {
            Log.e(TAG, "recording could not be closed: " + e.getMessage());
        }
        recording = null;
        return true;
    }

    public synchronized void stopVideoRecording() {
        log("stopVideoRecording", stagedPath);
        if (closeRecording()) {
            answer(listener::videoRecordingFinished);
        }
    }

    public synchronized void release() {
        log("release");
        closeRecording();
        answer(listener::shutdownFinished);
    }
}
