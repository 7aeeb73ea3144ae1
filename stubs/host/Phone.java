/*
 * STAND-IN, not part of the app: the phone around the app, through Robolectric's own hooks. It
 * makes the phone a Samsung one with the host service (HostService) installed and bindable, puts
 * recordings where the app looks for them, moves the music volume, sends the update broadcast,
 * lets the current song play to its end and reports the recorder's and the player's state.
 * Compiled for the tests and the start command only.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.galvevia.gearfitrecorder.GearFitRecorderService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

public class Phone {

    private static final String HOST_ACTION = "com.samsung.android.sdk.cup.ScupService";
    public final HostService host = new HostService();
    public final Watch watch = host.watch;
    private MediaPlayer mPlayer;

    /**
     * A Samsung phone with the host service installed and bindable. The SDK's and the app's
     * process-wide state starts afresh, as in a new process.
     */
    public Phone() {
        resetStatic("com.samsung.android.sdk.cup.ScupDialog", "mDialogArray", null);
        resetStatic("com.samsung.android.sdk.cup.ScupDialog", "mCom", null);
        resetStatic("com.samsung.android.sdk.cup.ScupDialog", "mComRefCount", 0);
        resetStatic("com.samsung.android.sdk.cup.ScupCommunicatorFactory", "sCommunicator", null);
        resetStatic("com.samsung.android.sdk.cup.Scup", "sInitialized", false);
        resetStatic(GearFitRecorderService.class.getName(), "MUSIC_LIST", null);
        ShadowBuild.setManufacturer("samsung");
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.samsung.host", "com.samsung.host.HostService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(HOST_ACTION));
        // Robolectric hands this in-process HostService object to the binding caller, where a real
        // bind reaches another app's service across processes.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(HOST_ACTION), name, host);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
    }

    private static void resetStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the phone's main thread run what is posted to it. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The folder where the app records and lists. */
    public static File folder() {
        return new File(Environment.getExternalStorageDirectory(), GearFitRecorderService.FOLER_NAME);
    }

    /** Puts a recording of the given length into the app's folder. */
    public File addRecording(String name, long millis) throws IOException {
        File file = new File(folder(), name);
        file.getParentFile().mkdirs();
        // The file stays empty, and its length comes from the metadata and media info registered
        // below under its path, where a real phone reads them from the file.
        file.createNewFile();
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) millis, 0));
        return file;
    }

    /** Changes the music volume on the phone, which notifies the Settings observers. */
    public void setVolume(int level) {
        Context context = RuntimeEnvironment.getApplication();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        // A real phone notifies the volume observers itself when the volume changes, and
        // Robolectric's AudioManager does not, so this sends the change by hand.
        context.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        idle();
    }

    public int getVolume() {
        Context context = RuntimeEnvironment.getApplication();
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Sends the broadcast that asks an open list to refresh. */
    public void broadcastUpdate() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GearFitRecorderService.ACTION_UPDATE));
        idle();
    }

    /** Lets the current song play on to its end. */
    public void completeSong() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            // A real player ends by playing, but here the main looper's clock moves past the
            // remaining time so that Robolectric's player reaches its end.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                    mPlayer.getDuration() - mPlayer.getCurrentPosition() + 1));
        }
    }

    /** The last player that the app made. */
    public MediaPlayer player() {
        return mPlayer;
    }

    /** The app's recorder while it has one, or null. */
    public static MediaRecorder recorder(GearFitRecorderService service) {
        try {
            Field f = GearFitRecorderService.class.getDeclaredField("mRecorder");
            f.setAccessible(true);
            return (MediaRecorder) f.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The recorder's and the player's state in one line. */
    public String status(GearFitRecorderService service) {
        MediaRecorder recorder = recorder(service);
        String rec = recorder != null && shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RECORDING
                ? "recording " + shadowOf(recorder).getOutputPath() : "not recording";
        String play = service.getCurrentSong() == null ? "no song"
                : (service.isPlaying() ? "playing " : "stopped at ") + service.getCurrentSong().getTitle()
                + " " + service.getCurrentPosistion() + " ms";
        return "recorder: " + rec + "; player: " + play + "; volume " + getVolume();
    }
}
