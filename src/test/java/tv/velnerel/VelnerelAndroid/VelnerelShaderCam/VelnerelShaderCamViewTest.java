/*
 * Drives a VelnerelShaderCamView inside a Robolectric activity with one front camera registered,
 * and checks what each feature sends to DeepAR by reading its log lines, which take the form "call
 * [v1, v2]" under the tag "DeepAR". Most tests first call surfaceAvailable, which hands the view's
 * TextureView a 720x1280 surface and runs the main looper. DeepAR answers its listener by posting
 * to the main looper, so idle() is run between an action and assertions on its effects. Finished
 * recordings reach the test through the listener set in setUp, which stores each call's four
 * values in recorded.
 */
package tv.velnerel.VelnerelAndroid.VelnerelShaderCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.TextureView;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Each feature run from a VelnerelShaderCamView in an activity; the test does only the host's part.
 * What reached DeepAR is read from the stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class VelnerelShaderCamViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File base;
    private VelnerelShaderCamView view;
    private SimpleShaderActivity shader;
    private final List<Object[]> recorded = new ArrayList<>();

    @Before
    public void setUp() {
        // Camera id 0 is the only camera registered and faces front, so openCamera must pick it;
        // its orientation of 270 and a mirror value of true show up in the receiveFrame log.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // base is only a path at this point; nothing here creates the folder.
        base = new File(tmp.getRoot(), "videos");
        view = new VelnerelShaderCamView(activity, base.getPath());
        view.setOnVideoRecordedListener((id, file, audio, ms) -> recorded.add(new Object[] {id, file, audio, ms}));
        activity.setContentView(view);
        shader = view.getShaderActivity();
    }

    /**
     * Runs the tasks posted to the main looper, which is where DeepAR posts its listener answers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void surfaceAvailable() {
        TextureView texture = shader.getView();
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // Calls the view's own listener directly, with 720x1280, the size that the
        // setRenderSurface assertions expect.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 720, 1280);
        idle();
    }

    /**
     * Returns only the messages, in log order, including error lines, since these share the tag.
     */
    private static List<String> deepAR() {
        return ShadowLog.getLogsForTag("DeepAR").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Reads the private mCamera field from the fragment's runtime class by reflection, so that
     * class must declare it; the value is null after closeCamera.
     */
    private Camera camera() throws Exception {
        Field field = shader.getCameraFragment().getClass().getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(shader.getCameraFragment());
    }

    /**
     * Runs the preview callback that openCamera installed, as if the camera had produced a frame
     * holding these bytes.
     */
    private void frame(byte[] data) throws Exception {
        shadowOf(camera()).invokePreviewCallback(data);
    }

    /**
     * Scans backwards for the latest startVideoRecording line and returns its first value, the
     * staged path: "startVideoRecording [P, ...]" gives P. It returns null when no such line has
     * been logged.
     */
    private String staged() {
        List<String> log = deepAR();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("startVideoRecording [")) {
                return log.get(i).substring("startVideoRecording [".length()).split(",")[0];
            }
        }
        return null;
    }

    /**
     * The three bytes are why effect loads are logged with a length of 3.
     */
    private File someFile(String name) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    private MediaPlayer songAt1000() throws Exception {
        File song = someFile("song.mp3");
        // Registers the file as 60000 ms long so the player can prepare it; the track is set only
        // after the surface exists, and the activity's player is returned.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        surfaceAvailable();
        shader.setAudioPathAndOffset(song.getPath(), 1000);
        return shader.audioPlayer;
    }

    @Test
    public void livePreviewFeedsTheFrontCameraToDeepAR() throws Exception {
        surfaceAvailable();

        assertTrue(deepAR().contains("setLicenseKey [YOUR_DEEPAR_LICENSE_KEY]"));
        assertTrue(deepAR().contains("setRenderSurface [720, 1280]"));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        Camera.Size size = camera().getParameters().getPreviewSize();
        frame(new byte[] {1, 2});
        // The 2 is frame.remaining(), the byte count; the size is whatever openCamera chose, read
        // back from the camera's parameters.
        assertTrue(deepAR().contains("receiveFrame [2, " + size.width + ", " + size.height + ", 270, true]"));
    }

    @Test
    public void effectsAndFiltersReachDeepAR() throws Exception {
        String effect = someFile("effect").getPath();
        shader.changeEffect(effect);
        surfaceAvailable();
        assertTrue(deepAR().contains("switchEffect [effect, " + effect + "]"));
        assertTrue(deepAR().contains("effectLoaded [effect, 3]"));
        // With no filter set, the filter slot is expected to be switched with a null path.
        assertTrue(deepAR().contains("switchEffect [filter, null]"));

        shader.changeFilter(effect);
        // "-" is expected to clear the effect slot, which logs a null path.
        shader.changeEffect("-");
        assertTrue(deepAR().contains("switchEffect [filter, " + effect + "]"));
        assertTrue(deepAR().contains("switchEffect [effect, null]"));
    }

    @Test
    public void parametersReachDeepARWithColoursScaledToOne() {
        surfaceAvailable();
        shader.changeParameterVec4("face", "MeshRenderer", "u_color", 255, 51, 0, 255);
        shader.changeParameterVec3("face", "MeshRenderer", "u_tint", 0, 255, 51);
        shader.changeParameterFloat("face", "MeshRenderer", "u_alpha", 0.5f);
        shader.changeParameterBool("face", "MeshRenderer", "enabled", false);

        // Each channel is divided by 255, alpha included: 255 gives 1.0, 51 gives 0.2 and 0 gives
        // 0.0.
        assertTrue(deepAR().contains("changeParameterVec4 [face, MeshRenderer, u_color, 1.0, 0.2, 0.0, 1.0]"));
        assertTrue(deepAR().contains("changeParameterVec3 [face, MeshRenderer, u_tint, 0.0, 1.0, 0.2]"));
        assertTrue(deepAR().contains("changeParameterFloat [face, MeshRenderer, u_alpha, 0.5]"));
        assertTrue(deepAR().contains("changeParameterBool [face, MeshRenderer, enabled, false]"));
    }

    @Test
    public void beautifySwitchesTheBundledEffectOnAndOff() {
        surfaceAvailable();
        shader.setBeautify(true);
        // Only the slot name is checked, because the logged length depends on the bundled file.
        assertTrue(deepAR().stream().anyMatch(line -> line.startsWith("effectLoaded [beauty1, ")));
        shader.setBeautify(false);
        assertTrue(deepAR().contains("switchEffect [beauty1, null]"));
    }

    @Test
    public void musicTrackPlaysFromItsOffsetWhileRecording() throws Exception {
        MediaPlayer player = songAt1000();

        assertTrue(shader.record(0));
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The position must be at least the 1000 ms offset passed to setAudioPathAndOffset.
        assertTrue(player.getCurrentPosition() >= 1000);
    }

    @Test
    public void recordingWritesTheFramesAndHandsTheFileToTheListener() throws Exception {
        surfaceAvailable();
        // The path is read before record to show that record uses the file staged earlier rather
        // than a new one.
        String first = staged();
        assertTrue(shader.record(0));
        idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // DeepAR writes raw frame bytes to the staged file, so the file's content should equal
        // exactly these bytes.
        frame(new byte[] {4, 5, 6});
        File other = new File(tmp.getRoot(), "other");
        // Changing the base path mid-recording must not move the current file; only the next
        // staged file goes under the new folder.
        shader.setBasePath(other.getPath());
        shader.stopRecording();
        idle();

        assertEquals(1, recorded.size());
        String id = (String) recorded.get(0)[0];
        assertEquals(new File(base, id + ".mp4").getPath(), recorded.get(0)[1]);
        assertEquals(first, recorded.get(0)[1]);
        // With no music track set, the audio path is expected to be null.
        assertNull(recorded.get(0)[2]);
        assertTrue((Long) recorded.get(0)[3] >= 0);
        assertArrayEquals(new byte[] {4, 5, 6}, Files.readAllBytes(new File(first).toPath()));
        assertFalse(wakeLock.isHeld());
        assertEquals(other.getPath(), new File(staged()).getParent());
    }

    @Test
    public void hidingTheWindowShutsDownAndShowingItRebuilds() throws Exception {
        surfaceAvailable();
        Camera camera = camera();
        assertTrue(shader.record(0));
        idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Dispatching GONE makes the view pause the activity, which should release DeepAR and the
        // camera and drop the wake lock.
        view.dispatchWindowVisibilityChanged(View.GONE);
        idle();
        assertTrue(deepAR().contains("release []"));
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(wakeLock.isHeld());

        ShadowLog.clear();
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Record is expected to be refused until the main looper has run the rebuild's posted
        // work.
        assertFalse(shader.record(0));
        idle();
        assertTrue(deepAR().contains("setRenderSurface [720, 1280]"));
        assertTrue(shadowOf(camera()).isPreviewing());
        assertTrue(shader.record(0));
        assertTrue(deepAR().stream().anyMatch(line -> line.startsWith("startPreparedVideoRecording")));
    }

    @Test
    public void aDestroyedSurfaceShutsDown() throws Exception {
        surfaceAvailable();
        Camera camera = camera();
        // Invokes the view's listener directly with its current texture, as the system does when
        // the surface goes away.
        shader.getView().getSurfaceTextureListener().onSurfaceTextureDestroyed(shader.getView().getSurfaceTexture());
        assertTrue(deepAR().contains("release []"));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void rendererHoldsItsTileAmount() throws Exception {
        SuperAwesomeRenderer renderer = new SuperAwesomeRenderer(view.getContext(), new SurfaceTexture(0), 720, 1280);
        renderer.setTileAmount(4f);
        // mTileAmount is private, so it is read back by reflection.
        Field tileAmount = SuperAwesomeRenderer.class.getDeclaredField("mTileAmount");
        tileAmount.setAccessible(true);
        assertEquals(4f, tileAmount.getFloat(renderer), 0f);
    }

    @Test
    public void recordIsRefusedUntilAFileIsPrepared() throws Exception {
        // Before any surface exists, nothing is staged, so record must refuse.
        assertFalse(shader.record(0));

        // A regular file given as the base path cannot serve as a folder, so no
        // startVideoRecording line may be logged.
        shader.setBasePath(someFile("not-a-folder").getPath());
        surfaceAvailable();
        assertFalse(shader.record(0));
        assertNull(staged());
    }

    @Test
    public void aStagedFileThatCannotBeOpenedFailsTheRecording() throws Exception {
        surfaceAvailable();
        // The folder exists after surfaceAvailable, so delete succeeds; opening the staged file
        // then fails, DeepAR answers videoRecordingFailed, and the listener receives nulls and 0.
        assertTrue(base.delete());
        assertTrue(shader.record(0));
        idle();
        assertEquals(1, recorded.size());
        assertArrayEquals(new Object[] {null, null, null, 0L}, recorded.get(0));
    }

    @Test
    public void aMissingEffectFileIsAnError() {
        surfaceAvailable();
        shader.changeEffect(new File(tmp.getRoot(), "missing").getPath());
        // The error comes from DeepAR's failed read of the effect file; no effectLoaded line may
        // follow it.
        assertTrue(ShadowLog.getLogsForTag("DeepAR").stream().anyMatch(log -> log.type == android.util.Log.ERROR));
        assertFalse(deepAR().stream().anyMatch(line -> line.startsWith("effectLoaded")));
    }

    @Test
    public void onlyTheLatestEffectBeforeInitializationIsApplied() throws Exception {
        String first = someFile("first").getPath();
        String latest = someFile("latest").getPath();
        shader.changeEffect(first);
        // Both calls come before initialization, so only the latest path may reach switchEffect.
        shader.changeEffect(latest);
        surfaceAvailable();
        assertFalse(deepAR().contains("switchEffect [effect, " + first + "]"));
        assertTrue(deepAR().contains("switchEffect [effect, " + latest + "]"));
    }

    @Test
    public void aClearedOrMissingMusicTrackIsNotPlayedAndDoesNotBreakTheRecording() throws Exception {
        MediaPlayer cleared = songAt1000();
        // "-" clears the track, so the player must not start and the field must end up null.
        shader.setAudioPathAndOffset("-", 0);
        assertTrue(shader.record(0));
        idle();
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(cleared).getState());
        assertNull(shader.audioPlayer);
        shader.stopRecording();
        idle();

        shader.setAudioPathAndOffset(new File(tmp.getRoot(), "missing.mp3").getPath(), 0);
        // as on a device: starting a player with no data source is reported, not thrown
        shadowOf(shader.audioPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        assertTrue(shader.record(0));
        idle();
        shader.stopRecording();
        assertEquals(2, recorded.size());
        // The video file must still exist even though the music track could not be played.
        assertTrue(new File((String) recorded.get(1)[1]).exists());
    }

    @Test
    public void aRecordingStopsByItselfOnTheTimerOrOnInfoOrOnError() throws Exception {
        surfaceAvailable();
        // The loop waits up to 100 × 20 ms = 2 s for the timer to finish the recording on its own.
        assertTrue(shader.record(50));
        idle();
        for (int i = 0; i < 100 && recorded.isEmpty(); i++) {
            Thread.sleep(20);
        }
        idle();
        assertEquals(1, recorded.size());

        shader.record(0);
        idle();
        // An unknown info code must not stop the recording; the file-size limit code must.
        shader.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN, 0);
        assertEquals(1, recorded.size());
        shader.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        idle();
        assertEquals(2, recorded.size());

        shader.record(0);
        idle();
        shader.onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        // This count is checked without running the looper.
        assertEquals(3, recorded.size());
    }
}
