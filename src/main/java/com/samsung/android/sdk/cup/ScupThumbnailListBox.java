/*
 * Keeps a local list of thumbnail items (each an id with its bitmap), a focused item id, a focus
 * border color and a click listener, and mirrors each change to the device. Each change is packed
 * as a command through the communicator and sent only when a communicator is present. The local
 * state is what gets replayed: onRecovery re-sends every stored item, the listener, the focus and
 * the border color with a recovery flag that bypasses the limit, duplicate and unchanged-value
 * checks. Clicks come back through onCommand, which matches the listener by its hashCode, records
 * the clicked id as the focus and calls onClick. The "no focus" value is 0 when the device version
 * code is 1 or lower, and -1 otherwise.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * ScupThumbnailListBox  shows a list of thumbnail images and provides a user interface for selecting one of the images.
 */
public class ScupThumbnailListBox extends ScupWidgetBase {
    private static final String TAG = ScupThumbnailListBox.class.getSimpleName();

    /**
     * Maximum # of items in the listbox.
     */
    public static final int ITEM_MAX = 128;

    /**
     * Inbound function id for click events from the device, handled in onCommand.
     */
    private static final byte RECV_THUMBNAIL_LISTENER = 2;

    /**
     * Outbound function ids, passed as the last argument of packCommand to select the device-side
     * operation.
     */
    private static final byte FUNC_ADD_ITEM = 16;
    private static final byte FUNC_CHANAGE_ITEM = 17;
    private static final byte FUNC_REMOVE_ITEM = 18;
    private static final byte FUNC_REMOVE_ITEM_ALL = 19;
    private static final byte FUNC_SHOW_SCROLL_BAR = 20;
    private static final byte FUNC_SET_THUMBNAIL_LISTENER = 21;
    private static final byte FUNC_SET_FOCUS_ITEM = 22;
    private static final byte FUNC_SET_FOCUS_BORDER_COLOR = 23;
    private static final byte FUNC_SET_FOCUS_BORDER_WIDTH = 24;


    /**
     * Kept even without a communicator so onRecovery can re-register it; incoming events are
     * matched against its hashCode.
     */
    private ClickListener mListener = null;
    /**
     * Last border color sent; compared against new values so an unchanged color is not sent again.
     */
    private int mFocusBorderColor = 0;
    /**
     * Holds the focused item id or the version-dependent default. On devices with version code 1
     * or lower the default is 0, so a real focus on item id 0 looks like the default and is not
     * replayed by onRecovery.
     */
    private int mCurrentFocusId = 0;
    static final int CLASS_ID = 7;

    /**
     * Insertion order matters: removeItem uses it to pick the next focus, and onRecovery replays
     * items in this order.
     */
    private final ArrayList<ItemData> mItemDataList = new ArrayList<ItemData>();

    /**
     * Constructs the ScupThumbnailListBox by specified ScupDialog.
     */
    public ScupThumbnailListBox(ScupDialog parent) {
        super(parent, CLASS_ID);
        super.setBackgroundColorValue(0);
        // The recovery flag forces the initial color 0 to be sent even though it equals the stored
        // value.
        if (getDeviceVersionCode() <= 1) {
            setFocusBorderColor(mFocusBorderColor, true);
            mCurrentFocusId = 0;
        } else {
            mCurrentFocusId = -1;
        }
    }

    /**
     * Destroys the ScupThumbnailListBox.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#getClassId()
     */
    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * To Add Items to ScupThumbnailListBox.
     */
    public void addItem(int id, int resId) {
        // The resource is resolved to a bitmap first; if that yields null, the bitmap overload
        // throws.
        Bitmap bitmap = getBitmap(resId);
        addItem(id, bitmap);
    }

    /**
     * To Add Items to ScupThumbnailListBox.
     */
    public void addItem(int id, Bitmap item) {
        addItem(id, item, false);
    }

    /**
     * To Add Items to ScupThumbnailListBox.
     */
    private void addItem(int id, Bitmap item, boolean isRecovery) {

        // Skipped during recovery because the items are already counted in the list; with 128
        // stored items a replay would otherwise throw on the first one.
        if (mItemDataList.size() >= ITEM_MAX && !isRecovery) {
            throw new IllegalArgumentException("total item count can not be over than " + ITEM_MAX);
        }

        if (item == null) {
            throw new IllegalArgumentException("The bitmap image is null.");
        }

        if (id < 0) {
            throw new IllegalArgumentException("id can not be negative");
        }
        // Linear scan over at most 128 entries.
        boolean isIdDuplicated = false;
        for (int i = 0; i < mItemDataList.size(); i++) {
            ItemData itemData = mItemDataList.get(i);
            if (itemData != null) {
                if (id == itemData.id) {
                    isIdDuplicated = true;
                    break;
                }
            }
        }

        if (!isRecovery && isIdDuplicated) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }
        // During recovery the id is always found in the list, so nothing is appended again, but
        // the add command is still sent to rebuild the device side.
        if (isRecovery || !isIdDuplicated) {
            if (!isIdDuplicated) {
                ItemData itemData = new ItemData();
                itemData.id = id;
                itemData.item = item;
                mItemDataList.add(itemData);
            }
            // Across all commands here, the boolean passed to each pack call is true for every
            // parameter except the last one.
            long bitmapID = getBitmapId(item);
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_ADD_ITEM);
                communicator.packIntParam(id, true);
                communicator.packBitmapParam(bitmapID, item, false);
                communicator.send();
            }
        }
    }

    /**
     * To remove the Item specified by ID from ScupThumbnailListBox.
     * 
     * @throws IllegalArgumentException if there is no ID corresponding to the ScupThumbnailListBox.
     */
    public void removeItem(int id) {
        // The new focus is chosen before the entry is removed, so get(i + 1) and get(0) index the
        // unmodified list. For ids [5, 7, 9]: removing focused 7 moves focus to 9, removing
        // focused 9 moves it to 5, and removing the only item resets it to the default. This
        // reassignment is not sent to the device.
        boolean isRemoved = false;
        int removeIndex = -1;
        for (int i = 0; i < mItemDataList.size(); i++) {
            ItemData itemData = mItemDataList.get(i);
            if (itemData != null) {
                if (id == itemData.id) {
                    isRemoved = true;
                    removeIndex = i;
                    if (id == mCurrentFocusId) {
                        // if last item is removed.
                        if (i == mItemDataList.size() - 1) {
                            // if mItemDataList has only 1 item, mCurrentFocusId will be default value.
                            if (mItemDataList.size() == 1) {
                                if (getDeviceVersionCode() <= 1) {
                                    mCurrentFocusId = 0;
                                } else {
                                    mCurrentFocusId = -1;
                                }
                            } else {
                                // re focus as first item
                                mCurrentFocusId = mItemDataList.get(0).id;
                            }
                        } else {
                            // re focus as next item
                            mCurrentFocusId = mItemDataList.get(i + 1).id;
                        }
                    }
                    break;
                }
            }
        }

        // An unknown id throws before the list or the focus is changed.
        if (!isRemoved) {
            throw new IllegalArgumentException("id is invalid");
        }
        // Removes by index, not by value.
        mItemDataList.remove(removeIndex);
        
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_REMOVE_ITEM);
            communicator.packIntParam(id, false);
            communicator.send();
        }
    }

    /**
     * To Remove all the items from ScupThumbnailListBox.
     */
    public void removeItemAll() {
        // The list and focus are reset locally even when no communicator is available.
        mItemDataList.clear();
        if (getDeviceVersionCode() <= 1) {
            mCurrentFocusId = 0;
        } else {
            mCurrentFocusId = -1;
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_REMOVE_ITEM_ALL);
            communicator.packVoidParam();
            communicator.send();
        }
    }

    /**
     * To Set the click listener for ScupThumbnailListBox.
     */
    public void setClickListener(ClickListener listener) {
        // A null listener is sent as id 0; otherwise its hashCode identifies it in later click
        // events.
        mListener = listener;
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_THUMBNAIL_LISTENER);
            if (listener != null) {
                communicator.packIntParam(listener.hashCode(), false);
            } else {
                communicator.packIntParam(0, false);
            }
            communicator.send();
        }
    }

    /**
     * To Set the focus for the list box.
     */
    public void setFocusItem(int id) {
        setFocusItem(id, false);        
    }
    
    /**
     * To Set the focus for the list box.
     */
    private void setFocusItem(int id, boolean isRecovery) {
        // Scans the whole list without stopping at a match; an id not in the list throws before
        // the focus changes.
        boolean isContainID = false;
        for (int i = 0; i < mItemDataList.size(); i++) {
            ItemData itemData = mItemDataList.get(i);
            if (itemData != null) {
                if (itemData.id == id) {
                    isContainID = true;
                }
            }
        }
        if (isContainID == false) {
            throw new IllegalArgumentException("id is invalid");
        }
        // Skip if the item already has the focus, unless recovering.
        if (isRecovery || id != getFocusItem()) {
            mCurrentFocusId = id;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_FOCUS_ITEM);
                communicator.packIntParam(id, false);
                communicator.send();
            }
        }        
    }

    /**
     * To Get the focused item
     */
    public int getFocusItem() {
        // Returns the version-dependent default when nothing is focused.
        return mCurrentFocusId;
    }

    /**
     * To Set the color of focus border for the list box.
     */
    public void setFocusBorderColor(int color) {
        setFocusBorderColor(color, false);
    }

    /**
     * To Set the color of focus border for the list box.
     */
    private void setFocusBorderColor(int color, boolean isRecovery) {
        // Sends only when the color changes, unless recovering.
        if (mFocusBorderColor != color || isRecovery) {
            mFocusBorderColor = color;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                        FUNC_SET_FOCUS_BORDER_COLOR);
                communicator.packIntParam(color, false);
                communicator.send();
            }
        }
    }

    /**
     * To Get the color of focus border. <br/>
     * Default color is 0x00000000.
     */
    public int getFocusBorderColor() {
        return mFocusBorderColor;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#onCommand()
     */
    @Override
    int onCommand(int protocolId, int classId, int functionId, ByteBuffer buffer, int offset) {
        // A class or instance mismatch is only logged, and the offset is returned unchanged.
        if (classId != CLASS_ID) {
            Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
        } else if (protocolId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + (int) getId() + ", dispatch classId = "
                    + protocolId);
        } else {
            offset++; // skip the data type byte
            switch (functionId) {
                case RECV_THUMBNAIL_LISTENER:
                    int listenerID = ScupCommunicator.unpackIntParam(buffer, offset);
                    // Integer.SIZE / Byte.SIZE is 32 / 8, so the offset advances 4 bytes past the
                    // listener id.
                    offset += Integer.SIZE / Byte.SIZE;
                    if (ScupCommunicator.unpackDataType(buffer, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + functionId);
                        offset++;
                    } else {
                        offset++;
                        int unpackedValue = ScupCommunicator.unpackByteParam(buffer, offset);
                        offset += Short.SIZE / Byte.SIZE;

                        // Events whose listener id does not match the current listener's hashCode
                        // are ignored. A value of 0 means a click, followed by a 4-byte item id.
                        if (mListener != null && mListener.hashCode() == listenerID) {
                            if (unpackedValue == 0) {
                                int id = ScupCommunicator.unpackIntParam(buffer, offset);
                                // The clicked id becomes the local focus before the listener runs;
                                // no focus command is sent back.
                                mCurrentFocusId = id;
                                offset += Integer.SIZE / Byte.SIZE;
                                mListener.onClick(this, id);
                            } else {
                                Log.i(TAG,
                                        "Thumb Listener : Id isn't equal. " + mListener.hashCode()
                                                + "/" + listenerID);
                            }
                        }
                    }
                    break;
            }
        }
        // The returned offset lets the caller continue parsing after this widget's parameters.
        return offset;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#onRecovery()
     */
    @Override
    void onRecovery() {
        // Order matters: items are replayed before the focus because setFocusItem throws for an id
        // not in the list.
        super.onRecovery();

        // Re-add all stored items.
        for (int i = 0; i < mItemDataList.size(); i++) {
            ItemData itemData = mItemDataList.get(i);
            if (itemData != null) {
                addItem(itemData.id, itemData.item, true);
            }
        }
        setClickListener(mListener);
        int defaultFocusID = -1;
        if (getDeviceVersionCode() <= 1) {
            defaultFocusID = 0;
        }
        // The focus is replayed only when it differs from the default. The recovery flag forces
        // the send even though the id equals the current focus.
        if (mCurrentFocusId != defaultFocusID) {
            setFocusItem(mCurrentFocusId, true);
        }
        setFocusBorderColor(mFocusBorderColor, true);
    }

    /**
     * Pairs a caller-chosen id with its bitmap so both can be re-sent during recovery.
     */
    private static class ItemData {
        int id;
        Bitmap item;
    }
    
    /**
     * An interface that notify the result of the interaction between the user and list box.
     */
    public interface ClickListener {
        /**
         * Called just after clicked by the user.
         * 
         * @param thumbnailListBox The ScupThumbnailListBox specified before.
         * @param id The item ID of ScupThumbnailListBox specified before.
         */
        public void onClick(ScupThumbnailListBox thumbnailListBox, int id);
    }

}
