package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A button whose checked state can be toggled.
 */
public class ScupCheckButton extends ScupWidgetBase {
    private static final String TAG = ScupCheckButton.class.getSimpleName();

    static final int CLASS_ID = 0x12;

    private static final byte FUNC_SET_TEXT = 0x12;
    private static final byte FUNC_SET_TEXT_COLOR = 0x13;
    private static final byte FUNC_SET_TEXT_SIZE = 0x14;
    private static final byte FUNC_SET_BACKGROUND_COLOR = 0x10;
    private static final byte FUNC_SET_BACKGROUND_IMAGE = 0x11;
    private static final byte FUNC_SET_LISTENER = 0x15;
    private static final byte FUNC_SET_TEXT_COLOR_ALL = 0x17;
    private static final byte FUNC_SET_CHECKED = 0x16;
    private static final byte FUNC_SET_ALIGNMENT = 0x18;
    private static final byte FUNC_SET_PADDING = 0x19;
    private static final byte FUNC_SET_ICON_POSITION = 0x1A;
    private static final byte FUNC_SET_ENABLED = 0x1B;
    private static final byte FUNC_SET_TEXT_SIZE_PERCENT = 0x1C;

    private static final byte RECV_LISTENER = 0x02;
    private static final byte RECV_SYNC_DATA = 0x03;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PUSH = 1;
    public static final int STATE_DISABLE = 2;
    public static final int STATE_CHECKED_NORMAL = 3;
    public static final int STATE_CHECKED_PUSH = 4;
    public static final int STATE_CHECKED_DISABLE = 5;

    public static final int STATE_MAX = 0x06;

    /**
     * The default listener does nothing itself. Only its hashCode is used, as the id registered on
     * old devices.
     */
    private CheckedChangeListener mDefaultListener = new CheckedChangeListener() {
        @Override
        public void onCheckedChange(ScupCheckButton button, boolean isChecked) {
            // Do nothing
        }
    };

    private CheckedChangeListener mCheckedListener;

    /**
     * The default ALIGN_CENTER, 240, is the highest value setAlignment accepts.
     */
    private int mAlign = ALIGN_CENTER;
    private String mText = null;
    private final int[] mTextColor = new int[STATE_MAX];
    private final int[] mBgColor = new int[STATE_MAX];
    private final long[] mBgImageId = new long[STATE_MAX];
    private final Bitmap[] mBgImage = new Bitmap[STATE_MAX];
    private float mTextSize = 5.5555F;
    private int mCheckBoxPosition = CHECK_POSITION_LEFT;
    private boolean mEnabled = true;
    private boolean mChecked = false;

    /**
     * Indicates that the Checkbox should be left of the text.
     */
    public static final int CHECK_POSITION_LEFT = 1;
    /**
     * Indicates that the Checkbox should be right of the text.
     */
    public static final int CHECK_POSITION_RIGHT = 2;
    /**
     * Indicates that the Checkbox should be above the text.
     */
    public static final int CHECK_POSITION_ABOVE = 3;
    /**
     * Indicates that the Checkbox should be below the text.
     */
    public static final int CHECK_POSITION_BELOW = 4;

    /**
     * Creates a new ScupCheckButton.
     *
     * @param dialog
     *            The ScupDialog needed to display this ScupCheckButton.
     */
    public ScupCheckButton(ScupDialog dialog) {
        super(dialog, CLASS_ID);

        // All six states start as white text on black, matching the arrays sized by STATE_MAX.
        for (int i = 0; i < STATE_MAX; ++i) {
            mTextColor[i] = android.graphics.Color.WHITE;
            mBgColor[i] = android.graphics.Color.BLACK;
        }
        // Registers the default listener on devices with version code 1 or lower, so checked
        // changes are reported before the app sets a listener.
        if (getDeviceVersionCode() <= 1) {
            setDefaultListener();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#destroy()
     */
    @Override
    public void destroy() {
        // The loop clears all STATE_MAX bitmap references, since mBgImageId has the same length.
        for (int i = 0; i < mBgImageId.length; ++i) {
            mBgImage[i] = null;
        }
        // After this, RECV_LISTENER on old devices is logged as not set and ignored.
        mDefaultListener = null;
        super.destroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#getClassId()
     */
    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * Sets the displayed resouce string to a string.
     *
     * @param resId
     *            Id of resouce string to be displayed.
     */
    public void setText(int resId) {
        String text = getString(resId);
        setText(text);
    }

    /**
     * Sets the displayed text to a string.
     *
     * @param text
     *            String to be displayed.
     */
    public void setText(String text) {
        setText(text, false);
    }

    private void setText(String text, boolean forced) {
        if (text == null && mText == null) {
            return;
        }

        // A null text is cached as null but sent as an empty string. Non-null text is sent when
        // nothing was cached, when forced, or when it differs from the cached text by compareTo.
        if (text == null) {
            mText = text;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT);
                communicator.packStringParam("".toString(), false);
                communicator.send();
            }
        } else if (mText == null || (mText != null && (forced || (!forced && text.compareTo(mText) != 0)))) {
            mText = text;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT);
                communicator.packStringParam(text.toString(), false);
                communicator.send();
            }
        }
    }

    /**
     * Returns the displayed text string.
     *
     * @return String of displayed text
     */
    public String getText() {
        return mText;
    }

    /**
     * Sets color of character string to be displayed
     * for all states at once.
     *
     * @param color
     *            Color to be set.
     */
    public void setTextColor(int color) {
        boolean isSame = true;
        for (int i = 0; i < STATE_MAX; ++i) {
            if (mTextColor[i] != color) {
                isSame = false;
                break;
            }
        }
        // Sends the single-color command only when at least one state differs. There is no forced
        // variant, so recovery uses the array form.
        if (!isSame) {
            for (int i = 0; i < STATE_MAX; ++i) {
                mTextColor[i] = color;
            }
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_COLOR_ALL);
                communicator.packIntParam(color, false);
                communicator.send();
            }
        }
    }

    /**
     * Sets color of character string to be displayed.
     * Unlike setTextColor(int color) method, this method sets the color of each state respectively.
     * Color array should have 6 elements, one per state in the order of the STATE_ constants.
     *
     * @param color
     *            Array of color to be set, color should be 6 size
     */
    public void setTextColor(int[] color) {
        setTextColor(color, false);
    }

    private void setTextColor(int[] color, boolean forced) {
        // The array must have exactly STATE_MAX (6) entries, indexed by the STATE_ constants. Null
        // is rejected the same way.
        if (color == null || color.length != STATE_MAX) {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        }
        boolean isSame = true;
        for (int i = 0; i < STATE_MAX; ++i) {
            if (mTextColor[i] != color[i]) {
                isSame = false;
                break;
            }
        }
        // The values are copied in, not kept by reference, so later changes to the caller's array
        // do not change the cache.
        if (forced || !isSame) {
            for (int i = 0; i < STATE_MAX; ++i) {
                mTextColor[i] = color[i];
            }
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_COLOR);
                communicator.packIntArrayParam(color, false);
                communicator.send();
            }
        }
    }

    /**
     * Get color of char string to be displayed.
     * If you use the {@link #setTextColor(int)} method to set color,
     * all of element of the array have same value.
     *
     * @return
     *         Array of color, array size is 6
     */
    public int[] getTextColor() {
        // A copy is returned, so callers cannot change the cached colors.
        return mTextColor.clone();
    }

    /**
     * Sets size of character string to be displayed(%).
     *
     * @param percent
     *            Size value(%) to be set.
     */
    public void setTextSize(float percent) {
        setTextSize(percent, false);
    }

    private void setTextSize(float percent, boolean forced) {
        // Accepts values in (0, 70]. For example, 70.0 passes, while 0 and 70.01 throw.
        if (percent <= 0 || percent > TEXT_SIZE_MAX) {
            throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }
        // Exact float equality. A value that differs only by rounding is still sent.
        if (!forced && mTextSize == percent) {
            return;
        }
        mTextSize = percent;
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            // Older devices expect screen points instead of a percentage
            if (getDeviceVersionCode() < 2) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_SIZE);
                communicator.packFloatParam(percent2ScreenPoint(mTextSize), false);
            } else {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_SIZE_PERCENT);
                communicator.packFloatParam(mTextSize, false);
            }
            communicator.send();
        }
    }

    /**
     * Returns the size every state of text
     *
     * @return Value of text size
     */
    public float getTextSize() {
        return mTextSize;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Updates every per-state entry so the array form and recovery see the single color. The
        // base class does the sending and has no duplicate check here.
        for (int i = 0; i < STATE_MAX; ++i) {
            mBgColor[i] = color;
        }
        super.setBackgroundColor(color);
    }

    /**
     * Sets all the color of background in all states at once(color format #ARGB).
     *
     * @param color
     *            Color array to be set.
     */
    public void setBackgroundColor(int[] color) {
        setBackgroundColor(color, false);
    }

    private void setBackgroundColor(int[] color, boolean forced) {
        if (color == null || (color != null && color.length != STATE_MAX)) {
            throw new IllegalArgumentException("Array size of color must be " + STATE_MAX);
        }
        boolean isSame = true;
        for (int i = 0; i < STATE_MAX; ++i) {
            if (mBgColor[i] != color[i]) {
                isSame = false;
                break;
            }
        }
        if (!forced && isSame) {
            return;
        }
        // The cache is updated before sending, so it holds the new colors even when no
        // communicator is present.
        System.arraycopy(color, 0, mBgColor, 0, color.length);
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BACKGROUND_COLOR);
            communicator.packIntArrayParam(color, false);
            communicator.send();
        }
    }

    @Override
    public void setBackgroundImage(Bitmap image) {
        // The same bitmap fills all six states, so the per-state path handles comparison and
        // sending.
        Bitmap[] bitmap = new Bitmap[STATE_MAX];
        for (int i = 0; i < STATE_MAX; ++i) {
            bitmap[i] = image;
        }
        setBackgroundImage(bitmap, false);
    }

    /**
     * Sets the array variable of Bitmap for all states at once.
     *
     * @param image
     *            Array of Bitmap to be set.
     */
    public void setBackgroundImage(Bitmap[] image) {
        setBackgroundImage(image, false);
    }

    private void setBackgroundImage(Bitmap[] image, boolean forced) {
        if (image == null || (image != null && image.length != STATE_MAX)) {
            throw new IllegalArgumentException("Array size of bitmap must be " + STATE_MAX);
        }
        boolean isSame = true;
        // Bitmap ids are narrowed to int before comparing and sending. mBgImageId stores that
        // narrowed value.
        int[] bitmapId = new int[image.length];
        for (int i = 0; i < image.length; ++i) {
            bitmapId[i] = (int) getBitmapId(image[i]);
            // There is no early break, because every id is needed for the array that is sent.
            if (mBgImageId[i] != bitmapId[i]) {
                isSame = false;
            }
        }

        if (forced || !isSame) {
            for (int i = 0; i < image.length; ++i) {
                mBgImageId[i] = bitmapId[i];
                mBgImage[i] = image[i];
            }
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BACKGROUND_IMAGE);
                communicator.packBitmapArrayParam(bitmapId, image, false);
                communicator.send();
            }
        }
    }

    @Override
    public void setBackgroundImage(int resId) {
        int[] resArray = new int[STATE_MAX];
        for (int i = 0; i < STATE_MAX; ++i) {
            resArray[i] = resId;
        }
        // Goes through the Bitmap[] path without forcing, so images whose ids match the cache are
        // not resent.
        setBackgroundImage(resArray);
    }

    /**
     * Sets the array variable of Resource ID for all states at once.
     *
     * @param resId
     *            Array of Resource ID to be set.
     */
    public void setBackgroundImage(int[] resId) {
        if (resId == null || (resId != null && resId.length != STATE_MAX)) {
            throw new IllegalArgumentException("Array size of imgResIds must be " + STATE_MAX);
        }
        Bitmap[] bitmap = new Bitmap[STATE_MAX];
        for (int i = 0; i < resId.length; ++i) {
            bitmap[i] = getBitmap(resId[i]);
        }
        setBackgroundImage(bitmap);
    }

    /**
     * Sets ScupCheckButton.CheckedChangeListener object to get notified whenever states of checkbutton change.
     *
     * @param listener
     *            CheckedChangeListener object to be set. It can be null.
     *
     * @see CheckedChangeListener
     */
    public void setCheckedChangeListener(CheckedChangeListener listener) {
        // On devices with version code 1 or lower, the listener is only stored locally. The device
        // keeps reporting against the default listener registered in the constructor, and
        // onCommand forwards those events here.
        if (getDeviceVersionCode() <= 1) {
            mCheckedListener = listener;
        } else {
            mCheckedListener = listener;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
                // The listener's hashCode is the id the device echoes back in RECV_LISTENER;
                // onCommand drops events whose hash differs. Null is sent as 0.
                communicator.packIntParam(listener != null ? listener.hashCode() : 0, false);
                communicator.send();
            }
        }
    }

    private void setDefaultListener() {
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
            communicator.packIntParam(mDefaultListener != null ? mDefaultListener.hashCode() : 0, false);
            communicator.send();
        }
    }

    /**
     * Sets alignment of button text.
     *
     * @param alignment
     *            Value of alignment to be set.
     */
    public void setAlignment(int alignment) {
        setAlignment(alignment, false);
    }

    private void setAlignment(int alignment, boolean forced) {
        // Accepts multiples of 16 from 16 to 240, which gives 15 values (0x10 to 0xF0). For
        // example, 0x18 or 0 throws.
        if (alignment < 16 || alignment > 240
                || (alignment % 0x10) != 0x00) {
            throw new IllegalArgumentException("The align is invalid");
        }
        if (mAlign == alignment && !forced) {
            return;
        }
        mAlign = alignment;
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ALIGNMENT);
            communicator.packIntParam(alignment, false);
            communicator.send();
        }
    }

    /**
     * Gets the current alignment setting of the button text.
     *
     * @return Value of the current alignment setting of the button text.
     * @see #setAlignment(int)
     */
    public int getAlignment() {
        return mAlign;
    }

    /**
     * Sets position of the checkbox in right, left, above or below text.
     *
     * @param position The flag for the checkbox position. It should be one of
     *        CHECK_POSITION_LEFT, CHECK_POSITION_RIGHT, CHECK_POSITION_ABOVE or CHECK_POSITION_BELOW
     *        [CHECK_POSITION_LEFT, ..., CHECK_POSITION_BELOW]
     *
     * @see #CHECK_POSITION_LEFT
     * @see #CHECK_POSITION_RIGHT
     * @see #CHECK_POSITION_ABOVE
     * @see #CHECK_POSITION_BELOW
     */
    public void setCheckPosition(int position) {
        setCheckPosition(position, false);
    }

    private void setCheckPosition(int position, boolean forced) {
        // Only the four CHECK_POSITION_ constants, 1 to 4, are accepted.
        if (position < CHECK_POSITION_LEFT || position > CHECK_POSITION_BELOW) {
            throw new IllegalArgumentException("The position is invalid");
        }
        if (mCheckBoxPosition == position && !forced) {
            return;
        }

        mCheckBoxPosition = position;
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ICON_POSITION);
            communicator.packIntParam(position, false);
            communicator.send();
        }
    }

    /**
     * Gets the current set position of the checkbox
     *
     * @return Value of the check position.
     * @see #setCheckPosition(int)
     */
    public int getCheckPosition() {
        return mCheckBoxPosition;
    }

    /**
     * Set the enabled state of this view.
     *
     * @param enabled
     *            True if this view is enabled, false otherwise.
     */
    public void setEnabled(boolean enabled) {
        setEnabled(enabled, false);
    }

    private void setEnabled(boolean enabled, boolean forced) {
        // A non-forced call with an unchanged value sends nothing.
        if (!forced && mEnabled == enabled) {
            return;
        }
        mEnabled = enabled;
        // The flag is sent as one byte: 0x01 when enabled, 0x00 otherwise.
        byte isEnabled = 0x00;
        if (enabled) {
            isEnabled = 0x01;
        }
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ENABLED);
            communicator.packByteParam(isEnabled, false);
            communicator.send();
        }

    }

    /**
     * Returns the enabled status for this view.
     *
     * @return the mEnabled flag
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Changes the checked state of this button.
     *
     * @param checked
     *            True to check the button, false to uncheck it.
     * @see #isChecked()
     */
    public void setChecked(boolean checked) {
        // There is no comparison with the cached state, so every call sends a command.
        mChecked = checked;
        byte isChecked = 0x00;
        if (checked) {
            isChecked = 0x01;
        }
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_CHECKED);
            communicator.packByteParam(isChecked, false);
            communicator.send();
        }
    }

    /**
     * Indicates the state of this button.
     *
     * @return Returns true if the state of button is checked.
     * @see #setChecked(boolean)
     */
    public boolean isChecked() {
        return mChecked;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#onCommand(int, int, int, java.nio.ByteBuffer, int)
     */
    @Override
    int onCommand(int instanceId, int classId, int funcId, ByteBuffer buffer, int offset) {
        if (classId != CLASS_ID) {
            Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
        } else if (instanceId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceId);
        } else {
            switch (funcId) {
                case RECV_LISTENER: {
                    if (getDeviceVersionCode() <= 1) {
                        if (mDefaultListener == null) {
                            Log.e(TAG, "Invalid command. CheckButtonlistener is not set.");
                            break;
                        }
                    } else {
                        if (mCheckedListener == null) {
                            Log.e(TAG, "Invalid command. CheckButtonlistener is not set.");
                            break;
                        }
                    }
                    // Payload: listener hash (int), event type (byte), checked flag (byte)
                    if (ScupCommunicator.unpackDataType(buffer, offset++) != ScupCommunicator.DATA_TYPE_INT) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                        break;
                    }
                    int hashCode = ScupCommunicator.unpackIntParam(buffer, offset);
                    // The int hash takes 4 bytes, so offset advances by 4 here.
                    offset += 4;

                    if (ScupCommunicator.unpackDataType(buffer, offset++) != ScupCommunicator.DATA_TYPE_BYTE) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                        break;
                    }
                    // Only eventType 0 is acted on below; any other value is logged and ignored.
                    int eventType = ScupCommunicator.unpackByteParam(buffer, offset++);

                    if (ScupCommunicator.unpackDataType(buffer, offset++) != ScupCommunicator.DATA_TYPE_BYTE) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                        break;
                    }
                    boolean data = ScupCommunicator.unpackByteParam(buffer, offset++) != 0;

                    // On devices with version code 1 or lower, the device only knows the default
                    // listener's hash, so events are matched against it. The app listener is then
                    // called only if one is set; otherwise just mChecked is updated.
                    if (getDeviceVersionCode() <= 1) {
                        if (mDefaultListener == null || mDefaultListener.hashCode() != hashCode || eventType != 0) {
                            Log.i(TAG, "Button Click Listener : Id isn't equal. " + mDefaultListener.hashCode() + "/" + hashCode);
                        } else {
                            mChecked = data;
                            if (mCheckedListener != null) {
                                mCheckedListener.onCheckedChange(this, mChecked);
                            }
                        }
                    } else {
                        if (mCheckedListener == null || mCheckedListener.hashCode() != hashCode || eventType != 0) {
                            Log.i(TAG, "Button Click Listener : Id isn't equal. " + mCheckedListener.hashCode() + "/" + hashCode);
                        } else {
                            mChecked = data;
                            mCheckedListener.onCheckedChange(this, mChecked);
                        }
                    }
                }
                    break;
                // Sync only updates the cached state. It never calls the listener.
                case RECV_SYNC_DATA: {
                    if (ScupCommunicator.unpackDataType(buffer, offset++) != ScupCommunicator.DATA_TYPE_BYTE) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                        break;
                    }
                    mChecked = ScupCommunicator.unpackByteParam(buffer, offset++) != 0;
                }
                    break;
                default:
                    break;
            }
        }
        // Returns the position after the bytes consumed. On a class or instance mismatch it is
        // unchanged, and on a tag error it stops just past the bad tag.
        return offset;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#onRecovery()
     */
    @Override
    void onRecovery() {
        super.onRecovery();

        // Replays every cached property with forced set, so values equal to the cache are still
        // sent to a reconnected device.
        setEnabled(mEnabled, true);
        // setChecked has no duplicate check, so it always sends without a forced flag.
        setChecked(mChecked);
        setAlignment(mAlign, true);
        setCheckPosition(mCheckBoxPosition, true);
        // When mText is null, the early return in setText sends nothing, even when forced.
        setText(mText, true);
        setTextColor(mTextColor, true);
        setTextSize(mTextSize, true);


        setBackgroundColor(mBgColor, true);
        // Entries that were never set are still null here and are resent as they are.
        setBackgroundImage(mBgImage, true);

        // Old devices get the default listener re-registered after a 100 ms delay, as
        // ScupRadioButton does. new Handler() binds to the calling thread's Looper, so recovery
        // must run on a thread that has one.
        if(getDeviceVersionCode() <= 1) {
        	if (mDefaultListener != null) {
                ((new Handler())).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setDefaultListener();
                    }
                }, 100L);
        	}
        } else {
        	// Newer devices re-register the stored listener directly. A null listener sends 0.
        	setCheckedChangeListener(mCheckedListener);
        }
    }

    /**
     * Interface definition for a callback to be invoked
     * when the checked state of a compound button changed.
     *
     * @see ScupCheckButton#setCheckedChangeListener(CheckedChangeListener)
     */
    public interface CheckedChangeListener {
        /**
         * Called when the checked state of a ScupCheckButton is changed.
         *
         * @param checkButton
         *            The check button whose state has changed.
         * @param isChecked
         *            The new checked state of checkButton
         */
        void onCheckedChange(ScupCheckButton checkButton, boolean isChecked);
    }
}
