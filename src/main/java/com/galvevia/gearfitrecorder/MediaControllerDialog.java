/*
 * Plays one song and lets the user pause, resume, skip to the next or previous song and change the
 * volume, all through the shared service. The constructor makes the chosen song the service's
 * current song and prepares it only when it differs by title from the one already set, so
 * reopening the current song keeps its playback. onCreate registers a listener through which the
 * service reports playback completion and volume changes back to the widgets. onDestroy
 * unregisters it and drops the widgets so callbacks arriving later do nothing.
 */
package com.galvevia.gearfitrecorder;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupMediaController;
import com.samsung.android.sdk.cup.ScupSpinner;
import com.galvevia.gearfitrecorder.model.SongInfo;

public class MediaControllerDialog extends ScupDialog {

    private static final String TAG = MediaControllerDialog.class
            .getSimpleName();
    private final GearFitRecorderService mMediaService;
    /**
     * Volume the spinner starts on, given by the caller when the dialog is built.
     */
    private final int mVolume;
    /**
     * Not final because next and previous replace it with the service's new current song.
     */
    private SongInfo mSong;
    private ScupMediaController mScupMediaController;
    private ScupSpinner mVolumeSpinner;
    private final OnPlayCompletionListener mOnPlayCompletionListener = new OnPlayCompletionListener() {
        @Override
        public void onCompletion() {
            Log.d(TAG, "onPlayCompletion()");
            // Skips the update once onDestroy has cleared the controller or while its id is not
            // positive.
            if (mScupMediaController != null && mScupMediaController.getId() > 0) {
                // The same state onCreate uses when nothing is playing.
                mScupMediaController.setMediaState(ScupMediaController.MEDIA_STATE_PAUSE);
                update();
            }
        }

        @Override
        public void onVolumeChange(final int volume) {
            // Mirrors a volume change reported by the service onto the spinner, whose item ids
            // equal volume levels.
            if (mVolumeSpinner != null && mVolumeSpinner.getId() > 0) {
                mVolumeSpinner.setCurrentItem(volume);
                update();
            }
        }
    };

    public MediaControllerDialog(final Context context,
                                 final GearFitRecorderService service, final SongInfo music, final int volume) {
        super(context);
        mMediaService = service;
        mSong = music;
        // Songs are compared by title only; on a match the service keeps the song it already
        // prepared, whether playing or paused.
        if (mMediaService.getCurrentSong() == null
                || !(mSong.getTitle().equals(mMediaService.getCurrentSong()
                .getTitle()))) {
            mMediaService.setCurrentSong(mSong);
            mMediaService.prepareSong(mSong.getData());
        }
        mVolume = volume;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setWidgetAlignment(WIDGET_ALIGN_HORIZONTAL_CENTER);
        setTitleTextSize(5.0f);
        setWidgetGap(0.0f);

        setTitle(mSong.getTitle());

        mMediaService.setOnPlayCompletionListener(mOnPlayCompletionListener);

        mVolumeSpinner = new ScupSpinner(this, ScupSpinner.STYLE_HORIZONTAL);
        mVolumeSpinner.setWidth(ScupSpinner.WRAP_CONTENT);
        mVolumeSpinner.setHeight(ScupSpinner.WRAP_CONTENT);
        // The bound is inclusive, so a volume maximum of 15 yields 16 items with ids 0 to 15, one
        // per level.
        for (int i = 0; i <= mMediaService.getVolumeMax(); i++) {
            mVolumeSpinner.addTextItem(i, "" + i);
        }
        mVolumeSpinner.setCurrentItem(mVolume);
        mVolumeSpinner.setChangeListener(new ScupSpinner.ChangeListener() {
            @Override
            public void onChanged(final ScupSpinner spinner, final int id) {
                // The item id is the volume level itself, so it goes to the service unchanged.
                mMediaService.setVolume(id);
            }
        });
        mVolumeSpinner.show();

        mScupMediaController = new ScupMediaController(this);
        mScupMediaController.setWidth(ScupMediaController.WRAP_CONTENT);
        mScupMediaController.setHeight(ScupMediaController.WRAP_CONTENT);

        // Starts in the play state only if the service is already playing, as when the current
        // song is reopened.
        if (mMediaService != null && mMediaService.isPlaying()) {
            mScupMediaController
                    .setMediaState(ScupMediaController.MEDIA_STATE_PLAY);
        } else {
            mScupMediaController
                    .setMediaState(ScupMediaController.MEDIA_STATE_PAUSE);
        }

        mScupMediaController.setClickListener(new ScupMediaController.ClickListener() {
            @Override
            public void onClick(ScupMediaController controller, int index) {
                if (index == ScupMediaController.BUTTON_TYPE_PAUSE) {
                    mScupMediaController
                            .setMediaState(ScupMediaController.MEDIA_STATE_PAUSE);
                    mMediaService.pause();
                } else if (index == ScupMediaController.BUTTON_TYPE_PLAY) {
                    mScupMediaController
                            .setMediaState(ScupMediaController.MEDIA_STATE_PLAY);
                    mMediaService.play();
                }
                // next and previous return whether the service moved to another song; only then is
                // the title refreshed from the service's current song.
                if (index == ScupMediaController.BUTTON_TYPE_NEXT
                        && mMediaService.next()) {
                    mSong = mMediaService.getCurrentSong();
                    setTitle(mSong.getTitle());
                }
                if (index == ScupMediaController.BUTTON_TYPE_PREV
                        && mMediaService.previous()) {
                    mSong = mMediaService.getCurrentSong();
                    setTitle(mSong.getTitle());
                }
                // Runs after every button, so any state or title set above reaches the screen.
                update();
            }
        });
        mScupMediaController.show();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "MediaController onDestroy()");
        // The service lets go of this dialog; clearing the widgets makes a callback already under
        // way skip its update.
        mMediaService.setOnPlayCompletionListener(null);
        mVolumeSpinner = null;
        mScupMediaController = null;
        super.onDestroy();
    }

    public interface OnPlayCompletionListener {

        void onCompletion();

        void onVolumeChange(int volume);
    }

}
