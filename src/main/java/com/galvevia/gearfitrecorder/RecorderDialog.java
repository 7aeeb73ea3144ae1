/*
 * Main screen with two buttons: one toggles recording through the service and swaps its icon to
 * match, the other opens a ListSongDialog on the same service.
 */
package com.galvevia.gearfitrecorder;

import android.content.Context;

import com.samsung.android.sdk.cup.ScupButton;
import com.samsung.android.sdk.cup.ScupDialog;

public class RecorderDialog extends ScupDialog {

    private final GearFitRecorderService mService;
    private ScupButton mRecordButton;
    private ScupButton mListButton;
    private ListSongDialog mListDialog;
    /**
     * Tracks whether a recording is running; it starts false, matching the disabled icon set in
     * onCreate.
     */
    private boolean mIsRecording = false;

    public RecorderDialog(final Context context, final GearFitRecorderService service) {
        super(context);
        mService = service;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        setWidgetAlignment(WIDGET_ALIGN_HORIZONTAL_CENTER | WIDGET_ALIGN_VERTICAL_CENTER);

        mRecordButton = new ScupButton(this);
        mRecordButton.setIcon(R.drawable.icon_record_disable);
        mRecordButton.setClickListener(new ScupButton.ClickListener() {
            @Override
            public void onClick(ScupButton button) {
                setRecordState(!mIsRecording);
                update();
            }
        });
        mRecordButton.show();

        mListButton = new ScupButton(this);
        mListButton.setIcon(R.drawable.icon_record_list);
        mListButton.setClickListener(new ScupButton.ClickListener() {
            @Override
            public void onClick(ScupButton button) {
                // Each click builds a new list dialog on the same service; the field holds only
                // the latest one.
                mListDialog = new ListSongDialog(getContext(), mService);
            }
        });
        mListButton.show();
    }

    private void setRecordState(boolean state) {
        // Requests that match the current state do nothing, so repeated calls cannot start or stop
        // twice.
        if (state != mIsRecording) {
            mIsRecording = state;
            if (mIsRecording) {
                // The icon turns on only when the recording really started.
                mIsRecording = mService.startRecord();
                if (mIsRecording) {
                    mRecordButton.setIcon(R.drawable.icon_record_enable);
                }
            } else {
                // Stopping checks no result: the flag is already false, the icon is reset and a
                // short toast confirms it.
                mService.stopRecord();
                mRecordButton.setIcon(R.drawable.icon_record_disable);
                showToast("Stopped", TOAST_DURATION_SHORT);
            }
        }
    }
}
