package tv.velnerel.VelnerelAndroid.VelnerelShaderCam;

import android.content.Context;
import android.widget.FrameLayout;

import com.androidexperiments.shadercam.fragments.BaseCameraFragment;

/**
 * The view an app places on screen. It holds the SimpleShaderActivity that does the work, starts
 * and stops it with the window's visibility, and hands finished recordings on to the app.
 */
public class VelnerelShaderCamView extends FrameLayout implements BaseCameraFragment.OnVideoRecordedListener {

    private final SimpleShaderActivity mShaderActivity;
    private BaseCameraFragment.OnVideoRecordedListener mOnVideoRecordedListener;

    public VelnerelShaderCamView(Context context, String basePath) {
        super(context);
        // The view registers itself as the recording listener. This lets the app set its own
        // listener at any time, before or after recordings begin.
        mShaderActivity = new SimpleShaderActivity(context, basePath, this);
    }

    public SimpleShaderActivity getShaderActivity() {
        return mShaderActivity;
    }

    public void setOnVideoRecordedListener(BaseCameraFragment.OnVideoRecordedListener listener) {
        mOnVideoRecordedListener = listener;
    }

    @Override
    public void onVideoRecorded(String mediaFileId, String outputFile, String outputFileAudio, long durationMs) {
        // If the app has set no listener, finished recordings are dropped.
        if (mOnVideoRecordedListener != null) {
            mOnVideoRecordedListener.onVideoRecorded(mediaFileId, outputFile, outputFileAudio, durationMs);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any visibility other than VISIBLE pauses the shader activity, INVISIBLE as well as GONE.
        if (visibility == VISIBLE) {
            mShaderActivity.onResume();
        }
        else {
            mShaderActivity.onPause();
        }
    }
}
