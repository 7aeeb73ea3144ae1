package com.samsung.android.sdk.cup;

import android.graphics.Color;

/**
 * A TextClock can display the current time.
 */
public class ScupTextClock extends ScupWidgetBase {
    /**
     * ScupTextClock class ID
     */
    private static final int CLASS_ID = 0xF;

    /**
     * Function ID
     */
    private static final byte FUNC_SET_24HOUR_MODE = 0x10;
    private static final byte FUNC_SET_TEXT_COLOR = 0x11;

    /**
     * ScupTextClock 12, 24 Hour Mode and text color.
     */
    private boolean mFlag24HourMode = false;
    /**
     * Defaults are 12-hour mode and white text. Both are sent again by onRecovery.
     */
    private int mTextColor = Color.WHITE;

    /**
     * ScupTextClock Constructor.
     *
     * @param dialog the ScupDialog which is the view for this ScupTextClock.
     */
    public ScupTextClock(final ScupDialog dialog) {
        super(dialog, CLASS_ID);
    }

    /**
     * Release system resources.
     * Widgets must not be executed after this method call.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * Defines color of ScupTextClock.
     *
     * @param color Color.WHITE, Color.RED, etc.
     */
    public void setTextColor(final int color) {
        setTextColor(color, false);
    }

    /**
     * Defines color of ScupTextClock.
     *
     * @param color default is Color.WHITE.
     * @param forceCommand - if forceCommand is true, sending command forcefully.
     */
    private void setTextColor(final int color, final boolean forceCommand) {
        // The command is skipped when the color is unchanged, unless onRecovery forces it. Any int
        // color is accepted without range checks.
        if (mTextColor == color && !forceCommand) {
            return;
        }

        mTextColor = color;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_COLOR);
            communicator.packIntParam(color, false);
            communicator.send();
        }
    }

    /**
     * Get color of ScupTextClock.
     *
     * @return text color.
     */
    public int getTextColor() {
        return this.mTextColor;
    }

    /**
     * Define whether the clock to be displayed in 24-hour format or not.
     *
     * @param enabled true or false, default is false.
     */
    public void set24HourModeEnabled(final boolean enabled) {
        set24HourModeEnabled(enabled, false);
    }

    /**
     * Define whether the clock to be displayed in 24-hour format or not.
     *
     * @param enabled true or false, default is false.
     * @param forceCommand - if forceCommand is true, sending command forcefully.
     */
    private void set24HourModeEnabled(final boolean enabled, final boolean forceCommand) {
        if (mFlag24HourMode == enabled && !forceCommand) {
            return;
        }

        mFlag24HourMode = enabled;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            // The mode is sent as one byte, 1 for 24-hour and 0 for 12-hour.
            byte flag24HourMode = enabled ? (byte) 1 : (byte) 0;

            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_24HOUR_MODE);
            communicator.packByteParam(flag24HourMode, false);
            communicator.send();
        }
    }

    /**
     * Get Hour Mode setting value.
     *
     * @return boolean.
     */
    public boolean is24HourModeEnabled() {
        return mFlag24HourMode;
    }

    @Override
    void onRecovery() {
        super.onRecovery();

        // Forced sends push the cached color and hour mode even when they equal the defaults.
        setTextColor(mTextColor, true);
        set24HourModeEnabled(mFlag24HourMode, true);
    }
}
