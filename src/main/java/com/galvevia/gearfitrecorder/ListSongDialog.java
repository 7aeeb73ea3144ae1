/*
 * Shows the songs the service reports as a list of titles with mm:ss durations, or a single
 * message label when there are none. onCreate registers an update listener with the service, asks
 * it to rescan and builds the list from its song list. Later service updates rebuild the rows in
 * place through updateListSong. Tapping a row opens a MediaControllerDialog for the song at that
 * position, and the back key stops playback and clears the service's current song before closing.
 */
package com.galvevia.gearfitrecorder;

import android.content.Context;

import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;
import com.samsung.android.sdk.cup.ScupListBox;
import com.galvevia.gearfitrecorder.model.SongInfo;

import java.util.ArrayList;
import java.util.Locale;

public class ListSongDialog extends ScupDialog {
    private final GearFitRecorderService mMediaService;
    /**
     * Caps the number of rows; songs past the fiftieth are left out of both the first build and
     * every refresh.
     */
    private final int LIST_MAX_ITEM = 50;
    private ScupListBox mListSong;
    public static final String FOLER_NAME = "GearFitRecorder";
    /**
     * Registered with the service in onCreate so the service can ask this dialog to reload its
     * rows.
     */
    private final OnUpdateListener mOnUpdateListener = new OnUpdateListener() {

        @Override
        public void onUpdate() {
            // Skips the refresh when no list box was built because the first scan was empty, after
            // onDestroy cleared it, or while the widget id is not positive.
            if (mListSong != null && mListSong.getId() > 0) {
                updateListSong();
            }
        }

    };

    public ListSongDialog(final Context context,
            final GearFitRecorderService service) {
        super(context);
        mMediaService = service;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ArrayList<SongInfo> songList = null;
        if (mMediaService != null) {
            mMediaService.setOnUpdateListener(mOnUpdateListener);
            // The rescan runs before getSongList so the list read next is the refreshed one.
            mMediaService.listAllFiles();
            songList = mMediaService.getSongList();
        }

        if (songList == null || songList.size() == 0) {
            final ScupLabel scupLabel = new ScupLabel(this);
            scupLabel.setWidth(ScupLabel.FILL_DIALOG);
            scupLabel.setHeight(ScupLabel.FILL_DIALOG);
            scupLabel.setText("No record files available.");
            scupLabel.show();
        } else {
            mListSong = new ScupListBox(this);
            mListSong.setWidth(ScupListBox.FILL_DIALOG);
            mListSong.setHeight(ScupListBox.FILL_DIALOG);
            mListSong.setItemMainTextSize(6.5f);
            mListSong.setItemSubTextSize(5.0f);
            final int listSize = Math.min(songList.size(), LIST_MAX_ITEM);

            for (int i = 0; i < listSize; i++) {
                SongInfo song = songList.get(i);
                // Item ids equal positions in the song list, which the click handler relies on to
                // look the song up.
                mListSong.addItem(i, song.getTitle());
                mListSong.setItemMainText(i, song.getTitle());
                mListSong.setItemSubText(i,
                        changeIntToTime(song.getDuration()));
            }
            mListSong.show();

            mListSong.setItemClickListener(new ScupListBox.ItemClickListener() {

                @Override
                public void onClick(final ScupListBox listbox,
                        final int selectedId, final int groupId,
                        final boolean buttonState) {
                    // selectedId is the item id, so it indexes straight into the service's song
                    // list; the service's current volume seeds the new dialog's spinner.
                    new MediaControllerDialog(getContext(), mMediaService,
                            mMediaService.getSongList().get(selectedId),
                            mMediaService.getCurrentVolume());
                }
            });
        }
        setBackPressedListener(new ScupDialog.BackPressedListener() {
            @Override
            public void onBackPressed(final ScupDialog dialog) {
                // Leaving the list stops playback and forgets the current song, so the next
                // MediaControllerDialog always prepares its song afresh.
                mMediaService.stop();
                mMediaService.setCurrentSong(null);
                finish();
            }
        });
    }

    private void updateListSong() {
        ArrayList<SongInfo> songList = null;
        if (mMediaService != null) {
            mMediaService.listAllFiles();
            songList = mMediaService.getSongList();
        }

        if (songList == null || songList.size() == 0) {
            final ScupLabel scupLabel = new ScupLabel(this);
            scupLabel.setWidth(ScupLabel.FILL_DIALOG);
            scupLabel.setHeight(ScupLabel.FILL_DIALOG);
            scupLabel.setText("No record files available.");
            scupLabel.show();
            mListSong.hide();
        } else {
            final int listSize = Math.min(songList.size(), LIST_MAX_ITEM);
            // Old rows are dropped first so ids 0 to listSize-1 can be added again without
            // clashing.
            mListSong.removeItemAll();

            for (int i = 0; i < listSize; i++) {
                SongInfo song = songList.get(i);
                mListSong.addItem(i, song.getTitle());
                mListSong.setItemMainText(i, song.getTitle());
                mListSong.setItemSubText(i,
                        changeIntToTime(song.getDuration()));
            }
            mListSong.show();
        }
        update();
    }

    private String changeIntToTime(final long time) {
        // minute, seconds
        final long minute = (time / 1000) / 60;
        // time is taken as milliseconds: 125000 gives 125 seconds, minute 2 and seconds 5, shown
        // as 02:05; 100 minutes or more print three digits, such as 100:00.
        final long seconds = (time / 1000) % 60;

        return String.format(Locale.US, "%02d:%02d", minute, seconds);
    }

    public interface OnUpdateListener {
        void onUpdate();
    }

    @Override
    protected void onDestroy() {
        // Clearing the reference makes a later onUpdate from the service skip its refresh.
        mListSong = null;
        super.onDestroy();
    }
}
