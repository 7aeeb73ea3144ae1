package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;

/**
 * The Spinner widget.
 */
public class ScupSpinner extends ScupWidgetBase {
    /**
     * The value of the directional style
     */
    public static final int STYLE_VERTICAL = 1;
    public static final int STYLE_HORIZONTAL = 2;

    /**
     * Item states, used as indexes of the text color array.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FOCUS = 1;
    /***
     * Number of states.
     */
    public static final int STATE_MAX = 2;

    /**
     * Maximum number of items of a ScupSpinner.
     */
    public static final int ITEM_MAX = 128;

    private static final String TAG = ScupSpinner.class.getSimpleName();
    /**
     * class ID
     */
    static final int CLASS_ID = 0x06;

    /**
     * Function ID
     */
    private static final byte FUNC_ADD_ITEM_TEXT = 0x10;
    private static final byte FUNC_DELETE_ITEM = 0x11;
    private static final byte FUNC_DELETE_ALL_ITEM = 0x12;
    private static final byte FUNC_SET_ROTATABLE = 0x13;
    private static final byte FUNC_SET_TEXT_COLOR = 0x15;
    private static final byte FUNC_SET_SPIN_BOX_CLICK_LISTENER = 0x16;
    private static final byte FUNC_SET_TEXT_SIZE = 0x17;
    private static final byte FUNC_SET_PADDING = 0x18;
    private static final byte FUNC_SET_DIRECTION = 0x19;
    private static final byte FUNC_SET_SPIN_BOX_CHANGED_LISTENER = 0x1A;
    private static final byte FUNC_SET_ITEM_TEXT = 0x1B;
    private static final byte FUNC_SET_CURRENT_ITEM = 0x1D;
    private static final byte FUNC_SET_TEXT_SIZE_PERCENT = 0x1E;
    private static final byte FUNC_ADD_ITEM_IMAGE = 0x14;
    private static final byte FUNC_SET_ITEM_IMAGE = 0x1C;

    /**
     * Command interpreter to discriminate receiving commands.
     */
    private static final byte RECV_LISTENER = 0x02;
    private static final byte RECV_SYNC_DATA = 0x03;

    /**
     * ScupSpinner Item data structure.
     */
    private static class ItemData {
        String mText = null;
        Bitmap mBitmap = null;

        public ItemData() {
        }
    }

    /**
     * Interface definition for a callback to be invoked when user touch the some item on the ScupSpinner area.
     */
    public interface ClickListener {
        /**
         * Called when the user click an item.
         *
         * @param spinner The ScupSpinner object that was clicked.
         * @param id The item ID of identifying the item.
         */
        void onClick(ScupSpinner spinner, int id);
    }

    /**
     * Interface definition for a callback to be invoked when user touch to some item and change focus to other item on the ScupSpinner area.
     */
    public interface ChangeListener {
        /**
         * When the user change the item, onChanged will be notified.
         *
         * @param spinner The ScupSpinner object that item is changed.
         * @param id The item ID of identifying the item.
         */
        void onChanged(ScupSpinner spinner, int id);
    }

    /**
     * ScupSpinner text size.
     */
    private float mContentTextSize = 5.5555f;

    private ChangeListener mDefaultListener = new ChangeListener() {
        @Override
        public void onChanged(final ScupSpinner spinner, final int id) {
            // do nothing
        }
    };

    private int mStyle;
    private float mPaddingLeft = 0;
    private float mPaddingTop = 0;
    private float mPaddingRight = 0;
    private float mPaddingBottom = 0;
    private boolean mRotatable = true;
    private final int[] mTextColor = { Color.WHITE, Color.BLACK };

    private ClickListener mClickListener;
    private ChangeListener mChangeListener;
    private int mCurrentItem = -1;
    private final SparseArray<ItemData> mapItemById = new SparseArray<ScupSpinner.ItemData>();

    /**
     * ScupSpinner constructor.
     *
     * @param dialog the ScupDialog which is the view for this ScupSpinner.
     * @param style decide the direction of ScupSpinner. Can be vertical, horizontal.
     *
     * @exception IllegalArgumentException
     */
    public ScupSpinner(final ScupDialog dialog, final int style) {
        super(dialog, CLASS_ID);

        // Only the two direction styles are accepted; any other value is rejected before a
        // direction command is sent.
        if (!(style == STYLE_VERTICAL || style == STYLE_HORIZONTAL)) {
            // The base constructor has already run, so its resources are released here before the
            // exception leaves the constructor.
            super.destroy();
            throw new IllegalArgumentException(" The spinner style is invalid.");
        }

        // The style is kept in mStyle so that onRecovery can send it again.
        setDirection(style);

        // the spinner box only supports transparent setting
        super.setBackgroundColorValue(Color.TRANSPARENT);

        // On devices with version code 1 or lower, change events are matched against the internal
        // default listener's id rather than a user listener, so that listener is registered from
        // the start.
        if (getDeviceVersionCode() <= 1) {
            setDefaultListener();
        }
    }

    /**
     * Release system resources.
     * Widgets must not be executed after this method call.
     */
    @Override
    public void destroy() {
        // With the default listener cleared, onCommand no longer matches its id, so later change
        // events are only logged as unknown.
        mDefaultListener = null;
        super.destroy();
    }

    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * Gets the current item ID of the ScupSpinner.
     * if the spinner box has no item, it returns -1.
     */
    public int getCurrentItemId() {
        return this.mCurrentItem;
    }

    /**
     * Adds a item to the ScupSpinner.
     *
     * @param id the text item's id.
     * @param textResId  string Resource Id
     *
     * @exception IllegalArgumentException
     */
    public void addTextItem(final int id, final int textResId) {
        String text = getString(textResId);
        addTextItem(id, text);
    }

    /**
     * Adds a item to the ScupSpinner.
     * if you add a text item, not an image item, it will be displayed as text.
     *
     * @param id the text item's id.
     * @param text item text.
     *
     * @exception IllegalArgumentException
     */
    public void addTextItem(final int id, final String text) {
        addTextItem(id, text, false);
    }

    /**
     * Do not allow duplicated items
     *
     * @param id List item id
     * @param text List item string
     * @param addItemForce - if addItemForce is true, add the item forcefully.
     */
    private void addTextItem(final int id, final String text, final boolean addItemForce) {
        // The limit is checked before the new id is added. With 128 items present, the next
        // non-forced add throws. Forced adds from onRecovery skip this check because those items
        // are already counted.
        if (mapItemById.size() >= ITEM_MAX && !addItemForce) {
            throw new IllegalArgumentException("total item count can not be over than 128");
        }

        if (text == null) {
            throw new IllegalArgumentException("text is null");
        }

        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        // A forced add re-sends an id that is already in the map, so only non-forced adds reject
        // duplicates.
        if (!addItemForce && mapItemById.get(id) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        ItemData itemData = mapItemById.get(id);
        // A forced add reuses the existing ItemData and sets its text again instead of creating a
        // second entry.
        if (addItemForce || itemData == null) {
            if (itemData == null) {
                itemData = new ItemData();
                mapItemById.put(id, itemData);
                // The first item added while nothing is selected becomes the current item,
                // matching the "first text or image" default.
                if (mCurrentItem == -1) {
                    mCurrentItem = id;
                }
            }
            itemData.mText = text;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                // The boolean passed with each parameter is true for every parameter that is
                // followed by another and false on the last one.
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_ADD_ITEM_TEXT);
                communicator.packIntParam(id, true);
                communicator.packStringParam(text, false);
                communicator.send();
            }
        }
    }

    /**
     * Adds a item to the ScupSpinner.
     * if you add a image item, not an text item, it will draw an image.
     *
     * @param id the image item's id.
     * @param imgResId  image Resource Id.
     *
     * @exception IllegalArgumentException
     */
    public void addImageItem(final int id, final int imgResId) {
        Bitmap image = getBitmap(imgResId);
        addImageItem(id, image);
    }

    /**
     * Adds a item to the ScupSpinner.
     * if you add a image item, not an text item, it will draw an image.
     *
     * @param id the image item's id.
     * @param image Bitmap object.
     *
     * @exception IllegalArgumentException
     */
    public void addImageItem(final int id, final Bitmap image) {
        addImageItem(id, image, false);
    }

    /**
     * Do not allow duplicated items
     *
     * @param id List item id
     * @param image Bitmap object.
     * @param addItemForce - if addItemForce is true, add the item forcefully.
     */
    private void addImageItem(final int id, final Bitmap image, final boolean addItemForce) {
        if (mapItemById.size() >= ITEM_MAX && !addItemForce) {
            throw new IllegalArgumentException("total item count can not be over than 128");
        }

        if (image == null) {
            throw new IllegalArgumentException("Image is null");
        }

        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }

        if (!addItemForce && mapItemById.get(id) != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }

        ItemData itemData = mapItemById.get(id);
        if (addItemForce || itemData == null) {
            if (itemData == null) {
                itemData = new ItemData();
                mapItemById.put(id, itemData);
                if (mCurrentItem == -1) {
                    mCurrentItem = id;
                }
            }
            // Same rules as addTextItem: limit, null, negative id and duplicate checks come first,
            // and forced adds reuse the existing entry.
            long bmpId = getBitmapId(image);
            itemData.mBitmap = image;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_ADD_ITEM_IMAGE);
                communicator.packIntParam(id, true);
                communicator.packBitmapParam(bmpId, image, false);
                communicator.send();
            }
        }
    }

    /**
     * Removes the specified item by item ID.
     * The current item becomes the first remaining item, or -1 if none is left.
     *
     * @param id the item's id.
     *
     * @exception IllegalArgumentException
     */
    public void removeItem(final int id) {
        ItemData itemData = mapItemById.get(id);
        if (itemData == null) {
            throw new IllegalArgumentException("Invalid item Id");
        }

        if (itemData != null) {
            mapItemById.remove(id);

            if (mapItemById.size() == 0) {
                mCurrentItem = -1;
            } else {
                // SparseArray keeps keys in ascending order, so the current item becomes the
                // smallest remaining id, whichever item was removed. With ids 3, 7 and 9, removing
                // 7 makes 3 current even if 9 was current.
                mCurrentItem = mapItemById.keyAt(0);
            }
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_DELETE_ITEM);
            communicator.packIntParam(id, false);
            communicator.send();
        }
    }

    /**
     * Removes all item on the ScupSpinner.
     */
    public void removeItemAll() {
        mapItemById.clear();

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_DELETE_ALL_ITEM);
            communicator.packVoidParam();
            communicator.send();
        }

        // The emptied spinner has no current item, matching getCurrentItemId's -1 contract.
        mCurrentItem = -1;
    }

    /**
     * Defines whether the user can select and navigate Spinner items in circular order.
     * By default, the rotatable is true.
     *
     * @param rotatable
     *            if the rotatable is true, the user can change the Spinner item (up and down) in circular order.
     */
    public void setCirculationEnabled(final boolean rotatable) {
        setCirculationEnabled(rotatable, false);
    }

    /**
     * Defines whether the user can select and navigate Spinner items in circular order.
     *
     * @param rotatable the boolean value of Rotatable spinner box.
     * @param forceCommand- if forceCommand is true, sending rotatable command forcefully.
     */
    private void setCirculationEnabled(final boolean rotatable, final boolean forceCommand) {
        // A command is sent only when the value changes, unless onRecovery forces it.
        if (this.mRotatable != rotatable || forceCommand) {
            this.mRotatable = rotatable;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ROTATABLE);
                // The flag is sent as a single byte, 1 or 0.
                communicator.packByteParam(rotatable ? (byte) 1 : (byte) 0, false);
                communicator.send();
            }
        }
    }

    /**
     * Get the boolean value of Rotatable spinner box.
     *
     * @return rotatable status.
     */
    public boolean isCirculationEnabled() {
        return this.mRotatable;
    }

    /**
     * Set the color of ScupSpinner text.
     * This is valid only for a text item.
     *
     * @param colors colors for the normal and focus states.
     */
    public void setTextColor(final int[] colors) {
        setTextColor(colors, false);
    }

    /**
     * Defines the color of ScupSpinner text.
     *
     * @param colors colors for the normal and focus states.
     * @param forceCommand - if forceCommand is true, sending command forcefully.
     */
    private void setTextColor(final int[] colors, final boolean forceCommand) {
        // Exactly STATE_MAX colors are required: index STATE_NORMAL is the normal color and index
        // STATE_FOCUS is the focus color.
        if (colors == null || colors.length != STATE_MAX) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        // The colors are compared one by one, so an equal but different array sends nothing unless
        // forced.
        if (!forceCommand && mTextColor[0] == colors[0] && mTextColor[1] == colors[1]) {
            return;
        }

        // The values are copied into the stored array, so later changes to the caller's array do
        // not alter the cached colors.
        for (int i = 0; i < STATE_MAX; ++i) {
            mTextColor[i] = colors[i];
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_COLOR);
            communicator.packIntArrayParam(colors, false);
            communicator.send();
        }
    }

    /**
     * Get the color of ScupSpinner text.
     * This is valid only for a text item.
     *
     * @return colors for the normal and focus states.
     */
    public int[] getTextColor() {
        return mTextColor;
    }

    /**
     * Set the click listener on the ScupSpinner.
     */
    public void setClickListener(final ClickListener listener) {
        this.mClickListener = listener;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SPIN_BOX_CLICK_LISTENER);
            // The listener's hashCode is the id the device sends back with events, and onCommand
            // matches on it. 0 is sent when the listener is cleared.
            communicator.packIntParam(listener != null ? listener.hashCode() : 0, false);
            communicator.send();
        }
    }

    /**
     * Set the change listener on the ScupSpinner.
     */
    public void setChangeListener(final ChangeListener changeListener) {
        // On version 1 or lower the listener is only stored. Its events arrive under the default
        // listener's id, so nothing is sent.
        if (getDeviceVersionCode() <= 1) {
            mChangeListener = changeListener;
        } else {
            mChangeListener = changeListener;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SPIN_BOX_CHANGED_LISTENER);
                communicator.packIntParam(changeListener != null ? changeListener.hashCode() : 0, false);
                communicator.send();
            }
        }
    }

    /**
     * Registers the internal change listener, used on devices with version code 1 or lower.
     **/
    private void setDefaultListener() {
        // Registers mDefaultListener's hashCode as the change-listener id. onCommand then forwards
        // those events to mChangeListener if one is set.
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SPIN_BOX_CHANGED_LISTENER);
            communicator.packIntParam(mDefaultListener != null ? mDefaultListener.hashCode() : 0, false);
            communicator.send();
        }
    }

    /**
     * Defines text size of ScupSpinner.
     *
     * @param textSize
     *            0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX.
     *
     * @exception IllegalArgumentException
     */
    public void setTextSize(final float textSize) {
        setTextSize(textSize, false);
    }

    /**
     * Defines text size of ScupSpinner.
     *
     * @param textSize 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX.
     * @param forceCommand - if forceCommand is true, sending command forcefully.
     */
    private void setTextSize(final float textSize, final boolean forceCommand) {
        // Accepted sizes are above 0 and at most 70. Zero and negative values throw.
        if (textSize <= 0 || textSize > 70.0f) {
            throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
        }

        // The size is compared exactly, so only an identical float skips the command.
        if (!forceCommand && mContentTextSize == textSize) {
            return;
        }

        mContentTextSize = textSize;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            // The stored value is always the unconverted size. Older devices get it converted with
            // percent2ScreenPoint under FUNC_SET_TEXT_SIZE, and newer ones get it as is under
            // FUNC_SET_TEXT_SIZE_PERCENT, so onRecovery can send it again on either path.
            if (getDeviceVersionCode() < 2) { // 1 or 0
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_SIZE);
                communicator.packFloatParam(percent2ScreenPoint(mContentTextSize), false);
            } else {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_SIZE_PERCENT);
                communicator.packFloatParam(mContentTextSize, false);
            }
            communicator.send();
        }
    }

    /**
     * Returns text size of ScupSpinner.
     *
     * @return text size.
     */
    public float getTextSize() {
        return this.mContentTextSize;
    }

    /**
     * Sets the padding.
     * @hide
     * @param paddingLeftDp left padding.
     * @param paddingTopDp top padding.
     * @param paddingRightDp right padding.
     * @param paddingBottomDp bottom padding.
     *
     * @exception IllegalArgumentException
     */
    private void setPadding(final float paddingLeftDp, final float paddingTopDp, final float paddingRightDp,
            final float paddingBottomDp) {
        setPadding(paddingLeftDp, paddingTopDp, paddingRightDp, paddingBottomDp, false);
    }

    /**
     * Sets the padding.
     * @hide
     * @param paddingLeftDp left padding.
     * @param paddingTopDp top padding.
     * @param paddingRightDp right padding.
     * @param paddingBottomDp bottom padding.
     * @param forceCommand - if forceCommand is true, sending command forcefully.
     *
     * @exception IllegalArgumentException
     */
    private void setPadding(final float paddingLeftDp, final float paddingTopDp, final float paddingRightDp,
            final float paddingBottomDp, final boolean forceCommand) {
        // All four paddings must be zero or more. One negative side rejects the whole call and
        // keeps the old values.
        if (paddingLeftDp < 0 || paddingTopDp < 0 || paddingRightDp < 0 || paddingBottomDp < 0) {
            throw new IllegalArgumentException("padding value can not be negative");
        }

        if (!forceCommand && mPaddingLeft == paddingLeftDp && mPaddingTop == paddingTopDp
                && mPaddingRight == paddingRightDp && mPaddingBottom == paddingBottomDp) {
            return;
        }

        mPaddingLeft = paddingLeftDp;
        mPaddingTop = paddingTopDp;
        mPaddingRight = paddingRightDp;
        mPaddingBottom = paddingBottomDp;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING);
            // All four values travel in one command, in left, top, right, bottom order.
            communicator.packFloatParam(mPaddingLeft, true);
            communicator.packFloatParam(mPaddingTop, true);
            communicator.packFloatParam(mPaddingRight, true);
            communicator.packFloatParam(mPaddingBottom, false);
            communicator.send();
        }
    }

    /**
     * Returns left padding of ScupSpinner.
     * @hide
     * @return left padding.
     */
    private float getPaddingLeft() {
        return mPaddingLeft;
    }

    /**
     * Returns top padding of ScupSpinner.
     * @hide
     * @return top padding.
     */
    private float getPaddingTop() {
        return mPaddingTop;
    }

    /**
     * Returns right padding of ScupSpinner.
     * @hide
     * @return right padding.
     */
    private float getPaddingRight() {
        return mPaddingRight;
    }

    /**
     * Returns bottom padding of ScupSpinner.
     * @hide
     * @return bottom padding.
     */
    private float getPaddingBottom() {
        return mPaddingBottom;
    }

    /**
     * Set the current item of ScupSpinner.
     * if you did not define the current item, the current item will be the first text or image.
     *
     * @param itemId ScupSpinner id.
     *
     * @exception IllegalArgumentException
     */
    public void setCurrentItem(final int itemId) {
        setCurrentItem(itemId, false);
    }

    /**
     * Set the current item of ScupSpinner.
     *
     * @param currentItem ScupSpinner item id.
     * @param forceCommand - if forceCommand is true, sending command forcefully.
     */
    private void setCurrentItem(final int currentItem, final boolean forceCommand) {
        ItemData itemData = mapItemById.get(currentItem);
        if (itemData == null) {
            throw new IllegalArgumentException("Invalid itemId");
        }

        // The id has already been checked against the map, so only existing items can become
        // current.
        if (forceCommand || mCurrentItem != currentItem) {
            mCurrentItem = currentItem;
        }
        // The command is sent even when the id equals the current item.
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_CURRENT_ITEM);
            communicator.packIntParam(currentItem, false);
            communicator.send();
        }
    }

    @Override
    int onCommand(final int dialogId, final int classId, final int funcId, final ByteBuffer buffer,
            final int payload) {
        // Returns the buffer position after the bytes this call consumed. On a class or instance
        // mismatch nothing is consumed and payload comes back unchanged.
        int pos = payload;
        if (classId != CLASS_ID) {
            Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
            return pos;
        }

        if (dialogId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + (int) getId() + ", dispatch classId = " + dialogId);
            return pos;
        }

        switch (funcId) {
        case RECV_SYNC_DATA:
            // expects an int parameter
            if (ScupCommunicator.unpackDataType(buffer, pos) != ScupCommunicator.DATA_TYPE_INT) {
                // On a wrong type tag only the tag byte is skipped and parsing of this command
                // stops.
                Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                pos++;
                break;
            }

            pos++;
            // The device reports its current item, which replaces the local one without a check
            // against the map.
            this.mCurrentItem = ScupCommunicator.unpackIntParam(buffer, pos);
            pos += 4;

            break;
        case RECV_LISTENER:
            // listener id (int) followed by the state (byte)
            if (ScupCommunicator.unpackDataType(buffer, pos) != ScupCommunicator.DATA_TYPE_INT) {
                Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                pos++;
                break;
            }
            pos++;
            // This id is the hashCode sent when a listener was registered, and it selects which
            // listener receives the event.
            int listenerId = ScupCommunicator.unpackIntParam(buffer, pos);
            pos += 4;

            if (ScupCommunicator.unpackDataType(buffer, pos) != ScupCommunicator.DATA_TYPE_BYTE) {
                Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                pos++;
                break;
            }
            pos++;
            int state = ScupCommunicator.unpackByteParam(buffer, pos);
            pos += 2;

            // The click listener is tried first, so a click id that equals the change listener id
            // is always handled as a click.
            if (this.mClickListener != null && this.mClickListener.hashCode() == listenerId) {
                // An item id is read only for STATE_NORMAL. Other states leave it unread and fire
                // no callback.
                if (state == STATE_NORMAL) {
                    int item = ScupCommunicator.unpackIntParam(buffer, pos);
                    pos += 4;
                    mClickListener.onClick(this, item);
                }
            } else if ((getDeviceVersionCode() <= 1 && mDefaultListener != null && mDefaultListener.hashCode() == listenerId)
                    || (getDeviceVersionCode() > 1
                    && mChangeListener != null && this.mChangeListener.hashCode() == listenerId)) {
                if (state == STATE_NORMAL) {
                    int item = ScupCommunicator.unpackIntParam(buffer, pos);
                    pos += 4;
                    // The local current item follows the device even when no user change listener
                    // is set, which is what keeps it in sync on version 1 or lower.
                    mCurrentItem = item;
                    if (mChangeListener != null) {
                        mChangeListener.onChanged(this, item);
                    }
                }
            } else {
                // Unmatched ids, including ones from a cleared or replaced listener, are dropped
                // after logging.
                Log.w(TAG, "Cannot found the listener id");
            }
            break;
        }
        return pos;
    }

    /**
     * Stores the style and sends it. It is used both at construction and during recovery.
     */
    private void setDirection(final int style) {
        mStyle = style;
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_DIRECTION);
            communicator.packByteParam((byte) style, false);
            communicator.send();
        }
    }

    @Override
    void onRecovery() {
        // State is sent again in a fixed order: direction and items first, styling and listeners
        // next, and the current item last.
        super.onRecovery();

        setDirection(mStyle);
        // Iterating a SparseArray goes in ascending id order, so items are re-added in that order,
        // not in their original insertion order.
        for (int i = 0; i < mapItemById.size(); ++i) {
            int tempKey = mapItemById.keyAt(i);
            ItemData tempData = mapItemById.valueAt(i);
            if (tempData != null) {
                if (tempData.mText != null) {
                    // Forced adds skip the limit and duplicate checks for ids that are already
                    // stored. An entry with text is re-added as text even if it also holds a
                    // bitmap.
                    addTextItem(tempKey, tempData.mText, true);
                } else {
                    addImageItem(tempKey, tempData.mBitmap, true);
                }
            }
        }
        setTextColor(mTextColor, true);
        setClickListener(mClickListener);
        // The same version split as the constructor: old devices get the default listener's id,
        // newer ones get the user listener's.
        if (getDeviceVersionCode() <= 1) {
            setDefaultListener();
        } else {
            setChangeListener(mChangeListener);
        }
        setTextSize(mContentTextSize, true);
        setCirculationEnabled(mRotatable, true);

        // setCurrentItem throws for an unknown id, so it is called only when mCurrentItem still
        // names a stored item. When it is -1 it is skipped.
        ItemData itemData = mapItemById.get(mCurrentItem);
        if (itemData != null) {
            setCurrentItem(mCurrentItem, true);
        }
    }

}
