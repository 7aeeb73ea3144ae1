package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Clients can use a radio button to select a single choice from a number of mutually
 * exclusive options.<br>
 * <p/>
 * A new RadioButton instance can be created through ScupDialog.<br>
 * Once the user checks a radio button, other radio buttons in the same group are
 * automatically deselected.<br>
 * <p/>
 * Following options can be set by clients.<br>
 * <ul>
 * <li>RadioButton text</li><br>
 * <li>The text color in each button mode(Idle, Push, Checked, Checked_Push mode)</li><br>
 * <li>The radiobutton text size</li><br>
 * <li>The background color/image in each button mode(Idle, Push, Checked, Checked_Push mode)</li><br>
 * <li>Radiobutton position(Right, Left, Top, Bottom)</li><br>
 * <li>RadioButton enable/disable state</li><br>
 * <li>RadioButton group identifier</li><br>
 * <li>RadioButton check state</li><br>
 * <li>Checked change listener</li><br>
 * </ul>
 */
public class ScupRadioButton extends ScupWidgetBase {
    private static final String TAG = ScupRadioButton.class.getSimpleName();

    static final int CLASS_ID = 19;
    private static final byte FUNC_SET_BACKGROUND_COLOR = 0x10;
    private static final byte FUNC_SET_BACKGROUND_IMAGE = 0x11;
    private static final byte FUNC_SET_TEXT = 0x12;
    private static final byte FUNC_SET_TEXT_COLOR = 0x13;
    private static final byte FUNC_SET_TEXT_SIZE = 0x14;
    private static final byte FUNC_SET_LISTENER = 0x15;
    private static final byte FUNC_SET_TEXT_COLOR_ALL = 0x17;
    private static final byte FUNC_SET_CHECKED = 0x16;
    private static final byte FUNC_SET_ALIGNMENT = 0x18;
    private static final byte FUNC_SET_ICON_POSITION = 0x1a;
    private static final byte FUNC_SET_ENABLED = 0x1b;
    private static final byte FUNC_SET_GROUP_ID = 0x1c;
    private static final byte FUNC_SET_TEXT_SIZE_PERCENT = 0x1d;

    private static final byte RECV_LISTENER = 0x2;
    private static final byte RECV_SYNC_DATA = 0x3;


    /**
     * RadioButton icon position has right mode
     */
    public static final int RADIO_POSITION_RIGHT = 2;

    /**
     * RadioButton icon position has left mode
     */
    public static final int RADIO_POSITION_LEFT = 1;

    /**
     * RadioButton icon position has top mode
     */
    public static final int RADIO_POSITION_ABOVE = 3;

    /**
     * RadioButton icon position has bottom mode
     */
    public static final int RADIO_POSITION_BELOW = 4;

    /**
     * RadioButton state has normal mode
     */
    public static final int STATE_NORMAL = 0;

    /**
     * RadioButton state has push mode
     */
    public static final int STATE_PUSH = 1;

    /**
     * RadioButton state has disable mode
     */
    public static final int STATE_DISABLE = 2;
    /**
     * RadioButton state has checked normal mode
     */
    public static final int STATE_CHECKED_NORMAL = 3;
    /**
     * RadioButton state has checked push mode
     */
    public static final int STATE_CHECKED_PUSH = 4;
    /**
     * RadioButton state has checked disable mode
     */
    public static final int STATE_CHECKED_DISABLE = 5;
    /**
     * RadioButton state Max value
     */
    public static final int STATE_MAX = 6;

    private CheckedChangeListener mCheckedListener;
    /**
     * Placeholder whose hashCode serves as the listener id on version 1 or below devices.
     * onCommand compares against this id and never calls the callback.
     */
    private CheckedChangeListener mDefaultListener = new CheckedChangeListener() {
        @Override
        public void onCheckedChange(ScupRadioButton radioButton, boolean isChecked) {
        }
    };
    private int mAlign = ALIGN_CENTER;
    private String mText = null;
    /**
     * Per-state arrays are indexed by the STATE_ constants, 0 to STATE_MAX - 1, so each holds 6
     * entries.
     */
    private final int mTextColor[] = new int[STATE_MAX];
    private final int mBgColor[] = new int[STATE_MAX];
    private final long mBgImageId[] = new long[STATE_MAX];
    private final Bitmap mBgImage[] = new Bitmap[STATE_MAX];
    private float mTextSize = 5.5555f;
    private int mRadioPosition = RADIO_POSITION_LEFT;
    private boolean mEnabled = true;
    private boolean mChecked = false;
    /**
     * Set by setChecked on version 1 or below. The next listener event then reports mcheckedBySet
     * instead of echoing the device state. onCommand clears it after each matched or mismatched
     * event.
     */
    private boolean mCheckByJava = false;
    private boolean mcheckedBySet = false;
    private int mGroupId = 1;


    /**
     * A constructor that creates an RadioButton object.<br>
     * It can be created through ScupDialog, like below.<br>
     * ScupDialog can be created with ScupDisplayExtent.<br>
     * <p/>
     * <pre>
     * ScupDialog dialog = new ScupDialog(context, displayExtent);
     * ScupRadioButton radioButton = new ScupRadioButton(dialog);
     * </pre>
     *
     * @param dialog the dialog that owns this radio button
     */
    public ScupRadioButton(ScupDialog dialog) {
        super(dialog, CLASS_ID);
        for (int i = 0; i < STATE_MAX; i++) {
            // Every state starts with white text on a black background.
            mTextColor[i] = Color.WHITE;
            mBgColor[i] = Color.BLACK;
        }

        // Devices at version 1 or below get the default listener id at construction, and their
        // events are matched against that id. A client listener is then kept only locally.
        if (getDeviceVersionCode() <= 1)
            setDefaultListener();
    }

    /**
     * Drops the bitmap references and the default listener. mBgImageId.length equals STATE_MAX, so
     * every bitmap slot is cleared.
     */
    @Override
    public void destroy() {
        // This code remove references from JAVA side when a dialog is removed.
        for (int i = 0; i < mBgImageId.length; i++) {
            mBgImage[i] = null;
        }
        mDefaultListener = null;
        super.destroy();
    }

    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * Sets text resource id.<br>
     *
     * @param strResId text string resource id
     */
    public void setText(int strResId) {
        String text = getString(strResId);
        setText(text);
    }

    /**
     * Sets text string.<br>
     *
     * @param text String text.
     */
    public void setText(String text) {
        setText(text, false);
    }

    /**
     * A null text clears mText and sends an empty string. Null over null sends nothing even when
     * forced, so recovering an unset text is silent. Non-null text is sent when it differs from
     * mText or when forced.
     */
    private void setText(String text, boolean force) {
        if (text == null && mText == null)
            return;

        if (text == null) {
            mText = text;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT);
                communicator.packStringParam("", false);
                communicator.send();
            }
        } else if (mText == null || (mText != null &&
                (force == true || ((force == false) && text.compareTo(mText) != 0)))) {
            mText = text;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT);
                communicator.packStringParam(text, false);
                communicator.send();
            }
        }
    }

    /**
     * Get text string.<br>
     *
     */
    public String getText() {
        return mText;
    }

    /**
     * Sets text color.<br>
     *
     * @param color The text color.
     */
    public void setTextColor(int color) {
        // Sends one color for all six states, and only if at least one stored state color differs.
        boolean isChange = false;
        for (int i = 0; i < STATE_MAX; i++) {
            if (mTextColor[i] != color) {
                isChange = true;
                break;
            }
        }
        if (isChange) {
            for (int i = 0; i < STATE_MAX; i++) {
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
     * Sets text color in each button mode(Idle, Push, Checked, Checked_Push mode).<br>
     * The order of each button mode is the same with ScupRadioButton.STATE_XXXXX.<br>
     * For example, <br>
     * ScupRadioButton.STATE_PUSH indicates color[1] (1 (ScupRadioButton.STATE_PUSH) value).<br>
     * color[ScupRadioButton.STATE_CHECKED_NORMAL] indicates color[3]
     * (ScupRadioButton.STATE_CHECKED_NORMAL value).<br>
     *
     * @param color The text color array in each button mode(Idle, Push, Checked, Checked_Push
     *              mode).<br>
     *              The color parameter must have exactly 6 color values.
     */
    public void setTextColor(int[] color) {
        setTextColor(color, false);
    }

    private void setTextColor(int[] color, boolean force) {
        // Requires exactly STATE_MAX (6) entries. Null or any other length throws before any state
        // changes.
        if (color == null || color.length != ScupRadioButton.STATE_MAX)
            throw new IllegalArgumentException("Array size of color must be 6");

        boolean isChange = false;
        for (int i = 0; i < ScupRadioButton.STATE_MAX; i++) {
            if (mTextColor[i] != color[i]) {
                isChange = true;
                break;
            }
        }
        if (force || isChange) {
            // Copies element by element, so later edits to the caller's array do not reach
            // mTextColor.
            for (int i = 0; i < ScupRadioButton.STATE_MAX; i++) {
                mTextColor[i] = color[i];
            }
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_COLOR);
                communicator.packIntArrayParam(color, false);
                communicator.send();
            }
            return;
        }
    }

    /**
     * Gets text color in each button mode.
     */
    public int[] getTextColor() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        int colors[] = mTextColor.clone(); // return copy of array
        return (colors);
    }

    /**
     * Sets text size of a RadioButton.<br>
     * The unit of text size is percentage against layout size of Cup.<br>
     * TextSize can be 0.1~70(percent).<br>
     *
     * @param size text size
     */
    public void setTextSize(float size) {
        setTextSize(size, false);
    }

    private void setTextSize(float size, boolean force) {
        // Accepted sizes are above zero up to 70 inclusive: 70 passes, while 0 and 70.1 throw.
        if (size <= 0.0f || size > TEXT_SIZE_MAX)
            throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");

        if (force || mTextSize != size) {
            mTextSize = size;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                // Devices below version 2 take the size already converted to screen points. Newer
                // ones take the raw percentage.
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
    }

    /**
     * Gets text size of a RadioButton.<br>
     */
    public float getTextSize() {
        return mTextSize;
    }

    /**
     * Sets background color.<br>
     * Each button mode(Idle, Push, Checked, Checked_Push mode) has same color.<br>
     *
     * @param color The background color
     */
    @Override
    public void setBackgroundColor(int color) {
        // Keeping mBgColor in step lets onRecovery replay this single color as the six-entry array
        // command.
        for (int i = 0; i < STATE_MAX; i++) {
            mBgColor[i] = color;
        }

        super.setBackgroundColor(color);
    }

    /**
     * Sets background color in each button mode(Idle, Push, Checked, Checked_Push mode).<br>
     * The order of each button mode is the same with ScupRadioButton.STATE_XXXXX.<br>
     * For example, <br>
     * ScupRadioButton.STATE_PUSH indicates color[1] (1 (ScupRadioButton.STATE_PUSH) value).<br>
     * color[ScupRadioButton.STATE_CHECKED_NORMAL] indicates color[3]
     * (ScupRadioButton.STATE_CHECKED_NORMAL value).<br>
     *
     * @param color The background color array in each button mode(Idle, Push, Checked,
     *              Checked_Push mode).<br>
     *              The color parameter must have exactly 6 color values.
     */
    public void setBackgroundColor(int[] color) {
        setBackgroundColor(color, false);
    }

    private void setBackgroundColor(int[] color, boolean force) {
        if (color == null || (color != null && color.length != ScupRadioButton.STATE_MAX))
            throw new IllegalArgumentException("Array size of color must be 6");
        boolean isChange = false;
        for (int i = 0; i < ScupRadioButton.STATE_MAX; i++) {
            if (mBgColor[i] != color[i]) {
                isChange = true;
                break;
            }
        }
        if (force || isChange) {
            System.arraycopy(color, 0, mBgColor, 0, color.length); /* deep copy */
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BACKGROUND_COLOR);
                communicator.packIntArrayParam(color, false);
                communicator.send();
            }
        }
    }

    /**
     * Sets background image.<br>
     * Each button mode(Idle, Push, Checked, Checked_Push mode) has same bitmap image.<br>
     *
     * @param image The background bitmap image.
     */
    @Override
    public void setBackgroundImage(Bitmap image) {
        // The same bitmap fills all six state slots.
        Bitmap color[] = new Bitmap[ScupRadioButton.STATE_MAX];
        for (int i = 0; i < ScupRadioButton.STATE_MAX; i++) {
            color[i] = image;
        }
        setBackgroundImage(color, false);
    }

    /**
     * Sets background image.
     * Each of the 6 Bitmap images corresponds to each
     * button mode(Idle, Push, Checked, Checked_Push mode).
     *
     * @param image The background bitmap image.
     */
    public void setBackgroundImage(Bitmap[] image) {
        setBackgroundImage(image, false);
    }

    private void setBackgroundImage(Bitmap[] image, boolean force) {
        int[] id = new int[STATE_MAX];
        if (image == null || (image != null && image.length != ScupRadioButton.STATE_MAX))
            throw new IllegalArgumentException("Array size of bitmap must be 6");

        boolean isSame = true;
        int i;
        // The loop does not stop at the first difference, because every id is needed for the send
        // below.
        for (i = 0; i < image.length; i++) {
            // Ids are compared, not Bitmap objects. A bitmap whose id matches the stored one sends
            // nothing unless forced.
            id[i] = (int) getBitmapId(image[i]);
            if (mBgImageId[i] != id[i]) {
                isSame = false;
            }
        }

        if (force || !isSame) {
            for (i = 0; i < image.length; i++) {
                mBgImageId[i] = id[i];
                mBgImage[i] = image[i];
            }
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BACKGROUND_IMAGE);
                communicator.packBitmapArrayParam(id, image, false);
                communicator.send();
            }
        }
    }

    /**
     * Sets background image resource id.<br>
     * Each button mode(Idle, Push, Checked, Checked_Push mode) uses the same image.
     *
     * @param imgResId The background image resource id.
     */
    @Override
    public void setBackgroundImage(int imgResId) {
        int[] resId = new int[ScupRadioButton.STATE_MAX];
        for (int i = 0; i < ScupRadioButton.STATE_MAX; i++) {
            resId[i] = imgResId;
        }
        setBackgroundImage(resId);
    }

    /**
     * Sets background image resource id.
     * Each of the 6 Bitmap images corresponds to each
     * button mode(Idle, Push, Checked, Checked_Push mode).
     *
     * @param imgResIds The backgrouns image resource id.
     */
    public void setBackgroundImage(int[] imgResIds) {
        if (imgResIds == null || (imgResIds != null && imgResIds.length != ScupRadioButton.STATE_MAX))
            throw new IllegalArgumentException("Array size of imgResIds must be 6");

        // Each resource is resolved to a Bitmap and routed through the Bitmap[] overload, so
        // change detection is by bitmap id.
        Bitmap bitmaps[] = new Bitmap[ScupRadioButton.STATE_MAX];
        for (int i = 0; i < imgResIds.length; i++) {
            bitmaps[i] = getBitmap(imgResIds[i]);
        }
        setBackgroundImage(bitmaps);
    }

    /**
     * Registers a callback to be invoked when the radio button state has been changed.
     *
     * @param listener the listener, or null to remove it
     */
    public void setCheckedChangeListener(CheckedChangeListener listener) {
        // On version 1 or below the listener is only stored, because events arrive under the
        // default listener's id. Newer devices receive this listener's hashCode, or 0 when it is
        // null, and onCommand matches incoming ids against it.
        if (getDeviceVersionCode() <= 1)
            mCheckedListener = listener;
        else {
            mCheckedListener = listener;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
                communicator.packIntParam((mCheckedListener != null ? mCheckedListener.hashCode() : 0), false);
                communicator.send();
            }
        }
    }

    private void setDefaultListener() {
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
            communicator.packIntParam((mDefaultListener != null ? mDefaultListener.hashCode() : 0), false);
            communicator.send();
        }
    }


    /**
     * Sets radiobutton text/icon align.<br>
     * The align value must be a multiple of 16 from 16 to 240.<br>
     * Default value is 240.
     *
     * @param align Align parameter value
     */
    public void setAlignment(int align) {
        setAlignment(align, false);
    }

    /**
     * Align must be a multiple of 16 from 16 to 240. 32 and 240 pass; 24 (24 % 16 = 8) and 256
     * throw.
     */
    private void setAlignment(int align, boolean force) {
        //Check align value
        if (align < 16 || align > 240 || align % 16 != 0)
            throw new IllegalArgumentException("The align is invalid");

        if (mAlign != align || force) {
            mAlign = align;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ALIGNMENT);
                communicator.packIntParam(align, false);
                communicator.send();
            }
        }
    }

    /**
     * Get RadioButton align value.
     *
     * @return RadioButton align value
     */
    public int getAlignment() {
        return (mAlign);
    }

    /**
     * Sets radiobutton icon position.<br>
     * It support RADIO_POSITION_RIGHT, RADIO_POSITION_LEFT, RADIO_POSITION_ABOVE, RADIO_POSITION_BELOW position.<br>
     * Default value is left.<br>
     *
     * @param position RadioButton icon position value
     */
    public void setRadioPosition(int position) {
        setRadioPosition(position, false);
    }

    private void setRadioPosition(int position, boolean force) {
        // Valid positions run from 1 (left) to 4 (below). Right is 2 and above is 3, so this one
        // range covers all four.
        if (!(position >= RADIO_POSITION_LEFT && position <= RADIO_POSITION_BELOW)) {
            throw new IllegalArgumentException("The position is invalid");
        }

        if (mRadioPosition != position || force) {
            mRadioPosition = position;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ICON_POSITION);
                communicator.packIntParam(position, false);
                communicator.send();
            }
        }
    }

    /**
     * Get RadioButton icon position value.
     * Returns RADIO_POSITION_RIGHT, RADIO_POSITION_LEFT, RADIO_POSITION_ABOVE, RADIO_POSITION_BELOW.
     *
     * @return RadioButton icon position value
     */
    public int getRadioPosition() {
        return (mRadioPosition);
    }

    /**
     * Sets enabled or disabled the RadioButton.<br>
     * By default, a RadioButton is enabled.<br>
     *
     * @param enable If value is true, RadioButton is enabled
     */
    public void setEnabled(boolean enable) {
        setEnabled(enable, false);
    }

    private void setEnabled(boolean enable, boolean force) {
        if (force || mEnabled != enable) {
            mEnabled = enable;
            int value = 0;
            if (enable) value = 1;
            // Sent as a single byte: 1 for enabled, 0 for disabled.
            byte param = (byte) value;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ENABLED);
                communicator.packByteParam(param, false);
                communicator.send();
            }
        }
    }

    /**
     * Checks whether it is enabled or disabled.
     *
     * @return true or false
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Sets a radio button to checked state
     *
     * @param isChecked true, check
     */
    public void setChecked(boolean isChecked) {
        // On version 1 or below, the requested state and a flag are recorded. The device's
        // resulting listener event then reports this value at once, instead of starting a delayed
        // callback.
        mChecked = isChecked;
        if (getDeviceVersionCode() <= 1) {
            mcheckedBySet = isChecked;
            mCheckByJava = true;
        }

        // Only checking goes through deselectRadioButton, and it does so before the command is
        // sent. Unchecking skips it.
        if (mChecked) {
            deselectRadioButton(this);
        }


        int value = 0;
        if (isChecked) value = 1;
        byte param = (byte) value;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_CHECKED);
            communicator.packByteParam(param, false);
            communicator.send();
        }
    }

    /**
     * Works like setChecked but without deselectRadioButton or the version 1 flags. onCommand uses
     * it to send a device-reported state back.
     */
    private void setCheckSelf(boolean isChecked) {
        mChecked = isChecked;

        int value = 0;
        if (isChecked) value = 1;
        byte param = (byte) value;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_CHECKED);
            communicator.packByteParam(param, false);
            communicator.send();
        }
    }

    /**
     * Changes only the local state; no command is sent.
     */
    void setUnchecked() {
        mChecked = false;
    }

    /**
     * Return true if the radio button is checked, false otherwise.
     *
     * @return is checked (true or false)
     */
    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Sets a RadioButton group id.<br>
     * The default value is 1.<br>
     *
     * @param group_id group id
     */
    public void setGroupId(int group_id) {
        setGroupId(group_id, false);
    }

    private void setGroupId(int group_id, boolean force) {
        if (force || mGroupId != group_id) {
            mGroupId = group_id;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_GROUP_ID);
                communicator.packIntParam(group_id, false);
                communicator.send();
            }
        }
    }

    /**
     * Get RadioButton group id.
     * <br>
     * The Default value is 1.
     *
     * @return RadioButton group id
     */
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    int onCommand(int instanceId, int classId, int funcId, ByteBuffer buf, int pos) {
        // A mismatched class or instance consumes nothing, so pos comes back unchanged.
        if (classId != CLASS_ID) {
            Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
            return pos;
        }
        if (instanceId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceId);
            return pos;
        }

        switch (funcId) {
            case RECV_LISTENER: {
                // With no listener to match against, the event is dropped with its payload unread
                // and pos unchanged. On version 1 or below, mCheckByJava also stays set.
                if (getDeviceVersionCode() <= 1) {
                    if (mDefaultListener == null) {
                        Log.e(TAG, "Invalid command. CheckButtonlistener is not set.");
                        return pos;
                    }
                } else {
                    if (mCheckedListener == null) {
                        Log.e(TAG, "Invalid command. CheckButtonlistener is not set.");
                        return pos;
                    }
                }

                // listener id (int)
                if (ScupCommunicator.unpackDataType(buf, pos) != ScupCommunicator.DATA_TYPE_INT) {
                    // On a wrong type tag, only the tag byte is consumed.
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                    return ++pos;
                }
                // The payload is a tagged int listener id, a tagged byte type and a tagged byte
                // checked state. When all tags match, that is 1+4+1+1+1+1 = 9 bytes from the
                // starting pos.
                pos++;
                int callback = ScupCommunicator.unpackIntParam(buf, pos);
                pos += 4;

                // listener type (byte)
                if (ScupCommunicator.unpackDataType(buf, pos) != ScupCommunicator.DATA_TYPE_BYTE) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                    return ++pos;
                }
                pos++;
                int callbackType = ScupCommunicator.unpackByteParam(buf, pos);

                pos++;
                // checked state (byte)
                if (ScupCommunicator.unpackDataType(buf, pos) != ScupCommunicator.DATA_TYPE_BYTE) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                    return ++pos;
                }
                pos++;
                boolean mCurrentChecked = ScupCommunicator.unpackByteParam(buf, pos) != 0;
                pos++;

                // On version 1 or below, a device-originated change (mCheckByJava false) is echoed
                // back through setCheckSelf. The listener is then posted 100 ms later on a Handler
                // bound to the current thread's Looper, and reads mChecked at that time. A change
                // started by setChecked instead calls the listener at once with mcheckedBySet.
                if (getDeviceVersionCode() <= 1) {
                    boolean isSendListener = false;
                    if ((mDefaultListener.hashCode() == callback)
                            && callbackType == 0) {
                        if (mCheckByJava == false) {
                            setCheckSelf(mCurrentChecked);
                            if (mCheckedListener != null) {
                                isSendListener = true;
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        mCheckedListener.onCheckedChange(ScupRadioButton.this, mChecked);
                                    }
                                }, 100);
                            }
                        }
                        if (isSendListener == false) {
                            if (mCheckedListener != null)
                                mCheckedListener.onCheckedChange(this, mcheckedBySet);
                        }
                    } else {
                        Log.i(TAG, "Button Click Listener : Id isn't equal. " + mDefaultListener.hashCode() + "/" + callback);
                    }

                } else {
                    // On newer devices, a matching listener id with type 0 updates mChecked from
                    // the device and calls the listener synchronously.
                    if ((mCheckedListener.hashCode() == callback)
                            && callbackType == 0) {
                        mChecked = mCurrentChecked;
                        mCheckedListener.onCheckedChange(this, mChecked);
                    } else {
                        Log.i(TAG, "Button Click Listener : Id isn't equal. " + mCheckedListener.hashCode() + "/" + callback);
                    }
                }

                // Reset after every handled listener event, matched or not. Only the first event
                // after setChecked is treated as started from Java.
                if (getDeviceVersionCode() <= 1) {
                    mCheckByJava = false;
                }
                break;
            }

            case RECV_SYNC_DATA: {
                // Updates mChecked without calling any listener, consuming 2 bytes (tag and
                // value).
                if (ScupCommunicator.unpackDataType(buf, pos) != ScupCommunicator.DATA_TYPE_BYTE) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                    return ++pos;
                }
                pos++;
                mChecked = (ScupCommunicator.unpackByteParam(buf, pos) != 0);
                pos++;
                break;
            }

            // Unknown function ids consume nothing.
            default:
                break;
        }
        return pos;
    }

    @Override
    void onRecovery() {
        // Replays every property with force set, so values equal to the local copy are still sent
        // after recovery.
        super.onRecovery();

        setAlignment(mAlign, true);
        setRadioPosition(mRadioPosition, true);
        setText(mText, true);
        setTextColor(mTextColor, true);
        setTextSize(mTextSize, true);
        setBackgroundColor(mBgColor, true);
        setBackgroundImage(mBgImage, true);
        setEnabled(mEnabled, true);
        // Only a checked state is replayed. It goes through setChecked, which runs
        // deselectRadioButton again and, on version 1 or below, sets the flags again.
        if (mChecked)
            setChecked(mChecked);
        setGroupId(mGroupId, true);

        // The default listener id is re-sent after a 100 ms delay on a Handler for the current
        // thread. Newer devices get the client listener id again, or 0 when none is set.
        if (getDeviceVersionCode() <= 1) {
            if (mDefaultListener != null) {
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setDefaultListener();
                    }
                }, 100);
            }
        } else {
            setCheckedChangeListener(mCheckedListener);
        }

    }

    /**
     * Callback to attach with radio button
     */
    public interface CheckedChangeListener {
        /**
         * Called when the checked state of the radio button changes.
         *
         * @param radioButton the radio button
         * @param isChecked   true if selected otherwise false
         */
        public void onCheckedChange(ScupRadioButton radioButton, boolean isChecked);
    }
}
