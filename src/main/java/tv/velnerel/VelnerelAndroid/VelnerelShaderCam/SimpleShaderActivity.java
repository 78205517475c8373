/*
 * Connects a TextureView, a front camera fragment and DeepAR so that camera frames get effects and
 * can be recorded to video. Once the view's surface is available, setReady creates DeepAR, renders
 * into that surface and opens the camera on the constructing thread. DeepAR's initialized callback
 * applies any effect and filter chosen earlier and prepares a recording to a new UUID-named mp4.
 * record starts that prepared recording and any loaded audio. videoRecordingStarted takes a wake
 * lock and arms a stop timer, and stopRecording reports the file to the parent listener. The
 * finished or failed callback releases these and prepares the next file, while shutdownCamera
 * tears everything down. The recording flags and the audio player are changed inside
 * synchronized(this) blocks because the stop timer runs on its own thread.
 */
package tv.velnerel.VelnerelAndroid.VelnerelShaderCam;

import ai.deepar.ar.AREventListener;
import ai.deepar.ar.DeepAR;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.androidexperiments.shadercam.fragments.BaseCameraFragment;
import com.androidexperiments.shadercam.fragments.CameraFragment;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import tv.velnerel.VelnerelAndroid.VelnerelShaderCam.utils.RNFileUtils;
import tv.velnerel.VelnerelAndroid.VelnerelShaderCam.utils.ScopedContext;

public class SimpleShaderActivity implements AREventListener, DeepAR.FrameRenderedCallback,  DeepAR.FaceTrackedCallback, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    private static final String TAG_CAMERA_FRAGMENT = "tag_camera_frag";

    /* TAG helper for logging */
    private static final String TAG = SimpleShaderActivity.class.getSimpleName();

    /**
     * Holds the restart flag from the last shutdownCamera call that found a camera fragment to
     * close.
     */
    private boolean mRestartCamera = false;

    /**
     * the camera fragment feeding frames to DeepAR
     */
    private BaseCameraFragment mCameraFragment;

    /**
     * A no-argument Handler binds to the looper of the thread that builds this object;
     * runOnUiThread and the record retry both post to it.
     */
    final Handler mHandler = new Handler();

    private DeepAR deepAR; // Reference to the DeepAR class

    /**
     * Becomes true only in the initialized callback and false again in shutdownCamera; while
     * false, changeEffect and changeFilter store the path instead of applying it.
     */
    private boolean deepARinitialized = false;

    /**
     * "-" means an empty slot; these hold the latest choice made before initialization, and
     * initialized applies them and resets them to "-".
     */
    private String startingEffectPath = "-";
    private String startingFilterPath = "-";

    /**
     * True from videoRecordingStarted until cleanUpRecording runs after DeepAR reports the
     * recording finished or failed.
     */
    private boolean mIsRecording = false;

    private String basePath = null;
    /**
     * A fresh UUID from each prepareForRecording call; it names the output file and is passed to
     * the listener.
     */
    private String mMediaFileID = null;
    private String mOutputFile = null;
    private String mOutputFileAudio = null;
    private Surface deepARSurface;

    /**
     * Stop-timer length in milliseconds, set by record; a value of zero or less, such as the
     * default -1, arms no timer.
     */
    int mMaxDuration = -1;

    /**
     * Bits per second, handed to DeepAR in prepareForRecording.
     */
    int mBitRate = 5000000;

    private Timer mTimer;

    BaseCameraFragment.OnVideoRecordedListener mOnVideoRecordedListener;

    /**
     * Set true by DeepAR's videoRecordingPrepared callback, and false at the start of each
     * prepareForRecording and in shutdownCamera; record returns false while it is false.
     */
    boolean mRecordingPrepared = false;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Uptime in milliseconds when the recording started; stopRecording subtracts it to report the
     * length.
     */
    long startHTime;

    MediaPlayer audioPlayer = null;
    String audioPath = null;
    /**
     * Milliseconds into the audio file where playback starts; it is applied by seekTo once the
     * player is prepared.
     */
    int audioOffset = 0;

    public TextureView getView() {
        return mTextureView;
    }

    private ScopedContext mScopedContext;

    /* texture for streaming camera */
    private SurfaceTexture cameraSurfaceTexture;
    private Context themedReactContext;
    private VelnerelShaderCamView parent;

    /**
     * a TextureView for rendering
     */
    TextureView mTextureView;

    public ScopedContext getScopedContext() {
        return this.mScopedContext;
    }

    public void setBasePath(String path) {
        System.out.println("WILL SET BASEPATH TO: "+path);
        this.basePath = path;
    }
    public BaseCameraFragment getCameraFragment() {
        return this.mCameraFragment;
    }


    /**
     * When the surface becomes available, DeepAR and the camera start. When it is destroyed, both
     * shut down, and returning true lets the TextureView release the SurfaceTexture itself.
     */
    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            System.out.println("!!!!!!!!! SURFACE IS READY, WIDTH: "+width+", HEIUGHT: "+height);

            SimpleShaderActivity.this.setReady(surfaceTexture, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            // Ignored
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            System.out.println("!!!!!!!!! SURFACE IS DeSTROYED !!!!!!!!!!!!!");
            shutdownCamera(false);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // Ignored
        }
    };

    /**
     * Must be called on the thread that should run the camera setup, because that thread becomes
     * mUiThread and owns mHandler. The SurfaceTexture built here on texture name 0 is the one the
     * camera fragment receives in setReady.
     */
    public SimpleShaderActivity(Context context, String basePath, VelnerelShaderCamView parent){
        mScopedContext = new ScopedContext(context);
        this.basePath = basePath;
        this.cameraSurfaceTexture = new SurfaceTexture(0, false);
        this.themedReactContext = context;
        this.parent = parent;
        this.mOnVideoRecordedListener = parent;
        this.mUiThread = Thread.currentThread();

        // View.inflate with a parent attaches the layout to that parent, and the texture view is
        // then found inside it.
        this.mTextureView = View.inflate(context, R.layout.activity_main, this.parent).findViewById(R.id.texture_view);

        this.mTextureView.setSurfaceTextureListener(mTextureListener);
    }


    /**
     * Before DeepAR is initialized, only the last path passed here is kept and applied later.
     */
    public void changeEffect(String effectPath) {
        System.out.println("WILL CHANGE EFFECT TO: "+effectPath);
        if (this.deepARinitialized) {
            actuallyChangeEffect(effectPath);
        }
        else {
            this.startingEffectPath = effectPath;
        }
    }

    private void actuallyChangeEffect(String effectPath)
    {
        try {
            // "-" becomes a null path, which empties the "effect" slot.
            if (effectPath.equals("-")) {
                this.deepAR.switchEffect("effect", (String) null);
            }
            else {
                this.deepAR.switchEffect("effect", effectPath);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR WHILE CHANGING EFFEFCT!!!");
        }

    }



    public void changeFilter(String filterPath) {
        System.out.println("WILL CHANGE FILTER TO: "+filterPath);
        if (this.deepARinitialized) {
            actuallyChangeFilter(filterPath);
        }
        else {
            this.startingFilterPath = filterPath;
        }
    }

    private void actuallyChangeFilter(String filterPath) {
        try {
            if (filterPath.equals("-")) {
                this.deepAR.switchEffect("filter", (String) null);
            }
            else {
                this.deepAR.switchEffect("filter", filterPath);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("ERROR WHILE CHANGING FILTER!!!");
        }
    }

    /**
     * Components are divided by 255, so colour values from 0 to 255 become 0 to 1; for example
     * 255, 128, 0, 255 become 1.0, about 0.502, 0.0 and 1.0.
     */
    public void changeParameterVec4(String gameObject, String component, String parameter, float x, float y, float z, float w) {
        deepAR.changeParameterVec4(gameObject, component, parameter, x/255, y/255, z/255, w/255);
    }
    public void changeParameterVec3(String gameObject, String component, String parameter, float x, float y, float z) {
        deepAR.changeParameterVec3(gameObject, component, parameter, x/255, y/255, z/255);
    }

    /**
     * Unlike the vector setters, the float is passed through unscaled.
     */
    public void changeParameterFloat(String gameObject, String component, String parameter, float value) {
        deepAR.changeParameterFloat(gameObject, component, parameter, value);
        System.out.println("Successfully changed "+parameter + " to "+value);
    }
    public void changeParameterBool(String gameObject, String component, String parameter, boolean value) { deepAR.changeParameterBool(gameObject, component, parameter, value); }



    /**
     * "-" clears the audio. prepareAudio runs right away, so any previous player is released even
     * when the new path is the same.
     */
    public void setAudioPathAndOffset(String audioPath, int audioOffset)
    {
        if (audioPath.equals("-")) {
            this.audioPath = null;
        }
        else {
            this.audioPath = audioPath;
        }
        this.audioOffset = audioOffset;

        prepareAudio();
    }



    /**
     * Uses its own "beauty1" slot, separate from the effect and filter slots, and returns true in
     * both cases.
     */
    public boolean setBeautify(boolean newvalue)
    {
        if (newvalue) {
            this.deepAR.switchEffect("beauty1", "file:///android_asset/beauty/face_thinning2");
        }
        else {
            this.deepAR.switchEffect("beauty1", (String) null);
        }
        return true;
    }


    /**
     * creates the front camera fragment, sized to the texture view, if there is none yet
     */
    private void setupCameraFragment() {
        System.out.println("!!!!!!!!! setupCameraFragment SimpleShaderActivity !!!!!!!!!!!!!!!!!!");
        if (mCameraFragment != null)
            return;

        // The fragment takes the texture view's size at the moment it is created.
        mCameraFragment = new CameraFragment(this.themedReactContext, this.mTextureView.getWidth(), this.mTextureView.getHeight(), this.parent);
        mCameraFragment.setCameraToUse(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * The width and height arguments are only logged. DeepAR initializes asynchronously, and its
     * initialized callback uses mCameraFragment, so the camera fragment must exist by then; when
     * this runs on the constructing thread, runOnUiThread creates it right away.
     */
    protected void setReady(SurfaceTexture surface, int width, int height) {
        System.out.println("!!!!!!!!! setREady SimpleShaderActivity !!!!!!!!!!!!!!!!!! width: "+width+", height: "+height);
        this.deepAR = new DeepAR(this.themedReactContext);
        this.deepAR.setLicenseKey("YOUR_DEEPAR_LICENSE_KEY");
        this.deepAR.initialize(this.themedReactContext, this);
        this.deepAR.setFaceTrackedCallback(this);
        this.deepARSurface = new Surface(surface);
        // Rendering is fixed at 720 by 1280, and prepareForRecording records at whatever size
        // DeepAR reports for its render.
        this.deepAR.setRenderSurface(this.deepARSurface, 720, 1280);
        this.deepAR.setFrameRenderedCallback(this);
        runOnUiThread(new Runnable() {
            public void run() {
                setupCameraFragment();
                mCameraFragment.setSurfaceTexture(cameraSurfaceTexture);
                mCameraFragment.openCamera();
            }
        });
    }


    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        System.out.println("STOPPING RECORDING ONINFO, what: "+what+", extra: "+extra+", time: "+System.currentTimeMillis());
        // Only the duration and file size limits stop the recording; other info codes are just
        // logged.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            this.stopRecording();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        System.out.println("STOPPING RECORDING, what: "+what+", extra: "+extra);
        this.stopRecording();
    }


    /**
     * starts DeepAR and the camera right away if the surface is available, otherwise waits for it
     */
    protected void onResume() {
        System.out.println("in SimpleShaderActicity onResume ");
        Log.d(TAG, "onResume()");
        // Check if we have a real surface bound
        if(!mTextureView.isAvailable()) {
            // Bind listener if it has not been bound before, since surface is unavailable
            mTextureView.setSurfaceTextureListener(mTextureListener);
        } else {
            // The surface already exists, so the available callback will not fire again and setup
            // has to be started here.
            setReady(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
        }
    }

    protected void onPause() {
        shutdownCamera(false /*this is an onPause*/);
        // Removing the listener keeps a later surface destroy from calling shutdownCamera a second
        // time; onResume binds it again.
        mTextureView.setSurfaceTextureListener(null);
    }

    /**
     * we're done! release DeepAR, close the camera and free the recorders and the audio player.
     */
    public void shutdownCamera(boolean restart) {
        System.out.println(" ~~~~~~~~~~~~ WILL try to SHUTDOWN CAMERA");
        if (this.deepAR != null) {
            // A recording in progress ends with DeepAR, and so do its stop timer, its wake lock and
            // the prepared file.
            if (this.mTimer != null) {
                this.mTimer.cancel();
                this.mTimer = null;
            }
            if (this.wakeLock != null) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
            this.mIsRecording = false;
            this.mRecordingPrepared = false;
            this.deepAR.release();
            this.deepAR = null;
            this.deepARSurface.release();
            this.deepARinitialized = false;
        }

        // With no camera fragment the method stops here, so the recorders and the audio player are
        // released only when a camera was open.
        if (this.mCameraFragment == null)
            return;

        mCameraFragment.closeCamera();
        mCameraFragment = null;
        mRestartCamera = restart;

        if (this.mMediaRecorder != null) {
            this.mMediaRecorder.release();
        }
        if (this.mMediaRecorderAudio != null) {
            this.mMediaRecorderAudio.release();
        }

        if (this.audioPlayer != null) {
            this.audioPlayer.reset();
            this.audioPlayer.release();
            this.audioPlayer = null;
        }
    }


    /**
     * The thread that ran the constructor; runOnUiThread compares against it.
     */
    private Thread mUiThread;

    /**
     * On that thread the action runs at once and in order. From any other thread it is posted to
     * mHandler and runs later, after this method has returned.
     */
    public final void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        }
        else {
            action.run();
        }
    }


    /**
     * Returns false only when no recording is prepared. While a previous recording is still active
     * it returns true and tries again every 100 ms until mIsRecording clears, and the result of
     * each retry is discarded.
     */
    public boolean record(final int durationInMs) throws IOException {
        if (!mRecordingPrepared) {
            return false;
        }
        else if (mIsRecording) {
            // retry shortly until the previous recording has been cleaned up
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    System.out.println("VideoRecording has not been cleaned up. So I will wait.");
                    try {
                        record(durationInMs);
                    }
                    catch (Exception e) {

                    }
                }
            }, 100);
            return true;
        }

        // Set before the start call so that videoRecordingStarted can arm the timer with it.
        mMaxDuration = durationInMs;
        synchronized (this) {
            if (this.audioPlayer != null) {
                // Audio playback starts just before DeepAR starts the prepared file.
                this.audioPlayer.start();
            }
            this.deepAR.startPreparedVideoRecording();
            return  true;
        }
    }
    private MediaRecorder mMediaRecorder;
    private MediaRecorder mMediaRecorderAudio;


    /**
     * Does nothing unless a recording is active. The listener gets the file id, the paths and the
     * elapsed uptime in milliseconds, or nulls and 0 if stopping fails. mIsRecording stays true until
     * DeepAR's finished callback runs cleanUpRecording.
     */
    public void stopRecording() {
        synchronized(this) {
            if (!mIsRecording) {
                return;
            }

            if (this.mTimer != null) {
                this.mTimer.cancel();
                this.mTimer = null;
            }


            try {
                // The listener below is called here, before DeepAR's finished callback has cleaned
                // up.
                this.deepAR.stopVideoRecording();
                if (mMediaRecorderAudio != null) {
                    mMediaRecorderAudio.stop();
                    mMediaRecorderAudio.release();
                    mMediaRecorderAudio = null;
                }
                // The length is current uptime minus startHTime; for example, a start at 10,000
                // and a stop at 25,500 report 15,500 ms.
                mOnVideoRecordedListener.onVideoRecorded(mMediaFileID, mOutputFile, mOutputFileAudio, SystemClock.uptimeMillis() - startHTime);
            }
            catch (Exception e) {
                System.out.print(e);
                mOnVideoRecordedListener.onVideoRecorded(null, null, null, 0);
            }
        }
    }

    /**
     * The audio player is released after each recording, so a later recording plays audio only if
     * setAudioPathAndOffset is called again. mIsRecording is cleared last, after the next file has
     * been requested, so a waiting record retry sees the new preparation state.
     */
    private void cleanUpRecording() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }
        if (this.wakeLock != null) {
            this.wakeLock.release();
            this.wakeLock = null;
        }

        if (this.audioPlayer != null) {
            this.audioPlayer.reset();
            this.audioPlayer.release();
            this.audioPlayer = null;
        }

        prepareForRecording();
        mIsRecording = false;
    }



// /////////////
// DeepAR INTERFACE
// /////////////

    @Override
    public void initialized() {
        System.out.println(" ~~~~~~ DEEEEEPAAAARRRRRR ~~~~~ has been initialized");
        // Hands DeepAR to the camera fragment, then applies the queued effect and filter; a queued
        // "-" empties that slot.
        this.mCameraFragment.setDeepAR(deepAR);
        this.deepARinitialized = true;
        this.actuallyChangeEffect(this.startingEffectPath);
        this.actuallyChangeFilter(this.startingFilterPath);
        this.startingFilterPath = "-";
        this.startingEffectPath = "-";
        // Preparing the first file here lets a later record call start at once, once
        // videoRecordingPrepared has fired.
        this.prepareForRecording();
    }

    @Override
    public void frameRendered() {
    }

    @Override
    public void faceVisibilityChanged(boolean visible) {
        System.out.println(" ~~~~~~ DEEEEEPAAAARRRRRR ~~~~~ face visibility changed to: "+visible);
    }

    @Override
    public void imageVisibilityChanged(String gameObject, boolean visible) {
        System.out.println(" ~~~~~~ DEEEEEPAAAARRRRRR ~~~~~ visibility of image: "+gameObject+" changed to: "+visible);
    }

    @Override
    public void error(String message) {
        System.out.println("ERRROOOOORRRRR from deepar: "+message);
    }

    @Override
    public void effectSwitched(String slot) {
        System.out.println(" ~~~~~~ DEEEEEPAAAARRRRRR ~~~~~ switched effect to: "+slot);
    }

    @Override
    public void faceTracked(DeepAR.FaceData[] facesData) {
    }

    @Override
    public void screenshotTaken(Bitmap bitmap) {
    }

    @Override
    public void videoRecordingPrepared() {
        System.out.println(" ~~~~~~ DEEEEEPAAAARRRRRR ~~~~~ videoRecordingPrepared" );
        this.mRecordingPrepared = true;

    }



    @Override
    public void videoRecordingStarted() {
        // A partial wake lock keeps the CPU running while recording; cleanUpRecording or
        // shutdownCamera releases it.
        this.powerManager = (PowerManager) this.themedReactContext.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VelnerelAndroid::MyWakelockTag");
        this.wakeLock.acquire();

        synchronized (this) {
            this.startHTime = SystemClock.uptimeMillis();
            System.out.println("~~~~~~~~ mMediaRecorder startred");
            System.out.println("~~~~~~~~ mMediaRecorderAudio startred");
            mIsRecording = true;
        }


        if (mMaxDuration > 0) {
            this.mTimer = new Timer();


            // The task runs on the Timer's own thread after mMaxDuration ms, so record(15000)
            // stops after about 15 seconds. stopRecording takes the object lock before it reads
            // the shared state.
            this.mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mIsRecording) {
                        stopRecording();
                    }
                }
            }, mMaxDuration);
        }
    }

    @Override
    public void videoRecordingFinished() {
        System.out.println(" ~~~~~~ DEEEEEPAAAARRRRRR ~~~~~ videoRecordingFinished" );
        this.cleanUpRecording();
    }

    @Override
    public void videoRecordingFailed() {
        System.out.println("ERROR VideoRecordingFailed from deepar: " );
        // Reports nulls and 0, just as a failed stopRecording does, then prepares the next file.
        mOnVideoRecordedListener.onVideoRecorded(null, null, null, 0);
        this.cleanUpRecording();
    }

    @Override
    public void shutdownFinished() {

    }

    public void updateShader(String shaderId) {
    }


    /**
     * Needs a non-null deepAR, and is reached from initialized and cleanUpRecording. Each call
     * picks a new UUID and file path and asks DeepAR to set up a recording over the full render
     * area; record may start it only after videoRecordingPrepared sets the flag.
     */
    public void prepareForRecording() {
        synchronized(this) {
            mRecordingPrepared = false;
            this.mMediaFileID = UUID.randomUUID().toString();
            try {
                mOutputFile = RNFileUtils.getOutputFilePath(new File(this.basePath), mMediaFileID, ".mp4");
                System.out.println("WILLL RECORD TO:::::::::::::::::::::::::: "+mOutputFile);

                this.deepAR.setBitRate(this.mBitRate);
                this.deepAR.setKeyFrameRate(25);
                System.out.println("Everything ok 1");
                try {
                    System.out.println("Deepar widht and heigh: "+deepAR.getRenderWidth()+" - "+deepAR.getRenderHeight());
                    deepAR.startVideoRecording(mOutputFile, new Rect(0, 0, deepAR.getRenderWidth(), deepAR.getRenderHeight()), deepAR.getRenderWidth(), deepAR.getRenderHeight(), true, true);
                    System.out.println("Everything ok 2");
                } catch(Exception e) {
                    // A DeepAR failure here leaves mRecordingPrepared false, so record returns
                    // false until a later preparation succeeds.
                    Log.e(TAG, "Deepar failed on prepare() " + e.getMessage());
                    e.printStackTrace();
                    mRecordingPrepared = false;
                }

                System.out.println("Everything ok 3");

            }
            catch (IOException e) {
                // An IOException comes from building the output path, and in that case DeepAR is
                // not asked to prepare at all.
                Log.e(TAG, "RecordingPrepare Failed " + e.getMessage());
                e.printStackTrace();
                mRecordingPrepared = false;
            }
        }
    }


    /**
     * Any existing player is released first. A new one is created only for a non-null path, and
     * the data source is set and prepared only when the file exists.
     */
    private void prepareAudio()
    {
        System.out.println("~~~~~~~~~~~~~ WILL Prepare for audio recording");
        synchronized (this) {
            if (this.audioPlayer != null) {
                this.audioPlayer.reset();
                this.audioPlayer.release();
                this.audioPlayer = null;
            }
            if (this.audioPath != null) {
                System.out.println("~~~~~~~~~~~~~ YEESSSSS we have audiopath: "+this.audioPath);

                this.audioPlayer = new MediaPlayer();
                this.audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public synchronized void onPrepared(MediaPlayer player) {
                        System.out.println("~~~~~~~~~~~~~ audio has been prepare");
                        try {
                            // The offset is in milliseconds; for example, 3000 makes playback
                            // begin three seconds into the track.
                            audioPlayer.seekTo(audioOffset);
                            System.out.println("~~~~~~~~~~~~~ OFFSET has been setted to: "+audioOffset);
                        } catch (RuntimeException e) {
                            Log.e("RNSoundModule", "Exception", e);
                        }
                    }
                });

                File audioFile = new File(this.audioPath);
                if (audioFile.exists()) {
                    System.out.println("~~~~~~~~~~~~~ YEESSSSS the file exists");

                    this.audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    this.audioPlayer.setVolume(1.0f, 1.0f);
                    Log.i("RNSoundModule", this.audioPath);

                    try {
                        this.audioPlayer.setDataSource(this.audioPath);
                        this.audioPlayer.prepare();
                    } catch (IOException e) {
                        // After a failed load the player is set to null, so record starts the
                        // video without audio.
                        this.audioPlayer.release();
                        this.audioPlayer = null;
                        Log.e("RNSoundModule", "Exception", e);
                    }
                }
            }
        }
    }

}
