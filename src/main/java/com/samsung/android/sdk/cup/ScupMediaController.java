package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * This class provides media control interface some media buttons.
 * None of the media actions are implemented in the MediaController itself, so in order to use these controls,
 * must implement the buttonid and MediaState. The sequence is as follows.
 * <br/>
 * <br/>
 * {@link #ScupMediaController(ScupDialog)}<br/>
 * {@link #setAlignment(int)}<br/>
 * {@link #setMediaState(int)}<br/>
 * <br/>
 */
public class ScupMediaController extends ScupWidgetBase {
    /**
     * This struct represents the different button type.
     */
    public static final int BUTTON_TYPE_PREV = 0;//!< The "previous" button.
    public static final int BUTTON_TYPE_PLAY = 1;//!< The "play" button.
    public static final int BUTTON_TYPE_PAUSE = 2;//!< The "pause" button.
    public static final int BUTTON_TYPE_NEXT = 3;//!< The "next" button.
    /**
     * This is a count, not a button. It sizes the per-button arrays and is the exclusive upper
     * bound in type checks.
     */
    public static final int BUTTON_TYPE_MAX = 4;

    /**
     * This struct represents the different button state.
     */
    public static final int BUTTON_STATE_NORMAL = 0;//!< The "normal" state button.
    public static final int BUTTON_STATE_PUSH = 1;//!< The "pushed" state button.
    /**
     * This is a count of states. It sizes the second dimension of the background arrays and is the
     * required length of an image array.
     */
    public static final int BUTTON_STATE_MAX = 2;

    /**
     * This struct represents the media state.
     */
    public static final int MEDIA_STATE_PLAY = 0;//!< The "play" state.
    public static final int MEDIA_STATE_PAUSE = 1;//!< The "pause" state.
    /**
     * This is the exclusive upper bound for setMediaState; the valid states are 0 and 1.
     */
    public static final int MEDIA_STATE_MAX = 2;

    private static final String TAG = ScupMediaController.class.getSimpleName();

    /**
     * Every outgoing command carries this id, and incoming commands must carry it as packetId to
     * be handled.
     */
    private static final int CLASS_ID = 9;

    /**
     * This is the command id of an incoming click notification handled in onCommand.
     */
    private static final byte RECV_LISTENER = 2;

    /**
     * The FUNC_ ids select the operation on the receiving side and are packed after CLASS_ID in
     * each command.
     */
    private static final byte FUNC_SET_BUTTON_BACKGROUND = 16;

    private static final byte FUNC_SET_PADDING = 17;

    private static final byte FUNC_SET_LISTENER = 18;

    private static final byte FUNC_SET_ALIGNMENT = 19;

    private static final byte FUNC_SET_MEDIA_STATE = 20;

    private static final byte FUNC_SET_BUTTON_ICON = 21;
    /** @internal */
    private final long mButtonBgId[][] = new long[BUTTON_TYPE_MAX][BUTTON_STATE_MAX];

    /**
     * Bitmaps are kept next to their ids so onRecovery can send them again.
     */
    private final Bitmap mButtonBg[][] = new Bitmap[BUTTON_TYPE_MAX][BUTTON_STATE_MAX];

    /** @internal */
    private float mPaddingLeft = 0.0f;

    /** @internal */
    private float mPaddingTop = 0.0f;

    /** @internal */
    private float mPaddingRight = 0.0f;

    /** @internal */
    private float mPaddingBottom = 0.0f;

    /** @internal */
    private int mAlignment = ALIGN_VERTICAL_CENTER;

    /** @internal */
    private int mMediaState = MEDIA_STATE_PAUSE;

    /**
     * Only one listener is held at a time; its hash code is the id registered on the other side.
     */
    private ClickListener mClickListener;

    private final long[] mButtonIconId = new long[BUTTON_TYPE_MAX];

    private final Bitmap[] mButtonIcon = new Bitmap[BUTTON_TYPE_MAX];

    /**
     * This interface defines the callback method that needs to be implemented by the application in order
     * to receive the click event on ScupMediaController.
     * The click event is generated whenever any of media button are click.
     * The pressed Button type is returned through the callback.
     * So the application must implement the media action with this button type.
     * @internal
     */
    public interface ClickListener {
        /**
         * Called when a media button is pressed.<br/>
         * The application should implement this method define the method for media Action.
         * @param controller the instance of ScupMediaController which was clicked
         * @param buttonType BUTTON_TYPE_PREV, BUTTON_TYPE_PLAY, BUTTON_TYPE_PAUSE or BUTTON_TYPE_NEXT
         */
        public void onClick(ScupMediaController controller, int buttonType);
    }

    /** @internal */
    public ScupMediaController(ScupDialog dialog) {
        super(dialog, CLASS_ID);

        // New arrays are already zero-filled. These loops restate that every id starts at 0 and
        // every bitmap at null.
        for (int type = 0; type < BUTTON_TYPE_MAX; ++type) {
            for (int state = 0; state < BUTTON_STATE_MAX; ++state) {
                mButtonBgId[type][state] = 0;
                mButtonBg[type][state] = null;
            }
            mButtonIconId[type] = 0;
            mButtonIcon[type] = null;
        }
    }

    /** @internal */
    @Override
    public void destroy() {
        // destroy drops the cached bitmaps but leaves their ids in place.
        for (int type = 0; type < BUTTON_TYPE_MAX; ++type) {
            for (int state = 0; state < BUTTON_STATE_MAX; ++state) {
                mButtonBg[type][state] = null;
            }
        }

        super.destroy();
    }

    /** @internal */
    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * @param type
     * @param icon
     */
    private void setButtonIcon(int type, Bitmap icon) {
        setButtonIcon(type, icon, false);
    }

    /**
     * @param type
     * @param icon
     * @param force
     */
    private void setButtonIcon(int type, Bitmap icon, boolean force) {
        if (type < 0 || type >= BUTTON_TYPE_MAX) {
            throw new IllegalArgumentException("type is invalid");
        }

        // The id is narrowed to int before it is stored. The stored value is what later calls
        // compare against to skip an unchanged icon.
        int iconId = (int) getBitmapId(icon);

        // An unchanged icon is not resent unless force is set.
        if (!force && mButtonIconId[type] == iconId) {
            return;
        }

        mButtonIconId[type] = iconId;
        mButtonIcon[type] = icon;

        // Without a communicator the new state is only cached.
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator
                    .packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BUTTON_ICON);
            communicator.packIntParam(type, false);
            communicator.packBitmapParam(iconId, icon, false);
            communicator.send();
        }
    }

    /**
     * @param type
     * @param imgResId
     */
    private void setButtonIcon(int type, int imgResId) {
        Bitmap bitmap = getBitmap(imgResId);
        setButtonIcon(type, bitmap);
    }

    /**
     * Sets the Button image for Media Controller.<br/>
     * The width and height of images should be remain constant for all button states.
     * @param type BUTTON_TYPE_PREV, BUTTON_TYPE_PLAY, BUTTON_TYPE_PAUSE or BUTTON_TYPE_NEXT
     * @param images The array which stores the image of all button state.
     */
    public void setButtonImage(int type, Bitmap[] images) {
        setButtonImage(type, images, false);
    }

    /** @internal */
    private void setButtonImage(int type, Bitmap[] images, boolean force) {
        if (type < 0 || type >= BUTTON_TYPE_MAX) {
            throw new IllegalArgumentException("type is invalid");
        }

        // Exactly BUTTON_STATE_MAX images are required, one per state, indexed by
        // BUTTON_STATE_NORMAL and BUTTON_STATE_PUSH.
        if (images == null || (images != null && images.length != BUTTON_STATE_MAX)) {
            throw new IllegalArgumentException("Array size of images must be "
                    + BUTTON_STATE_MAX);
        }

        // isSame stays true only if every state's id matches the cached id for this button type. A
        // single differing state causes the whole set of images to be resent.
        boolean isSame = true;
        int imagesId[] = new int[images.length];
        for (int i = 0; i < images.length; ++i) {
            imagesId[i] = (int) getBitmapId(images[i]);
            if (mButtonBgId[type][i] != imagesId[i]) {
                isSame = false;
            }
        }

        if (!force && isSame) {
            return;
        }

        // The cache is updated before sending. With no communicator the images are still kept, and
        // the forced resend in onRecovery can deliver them later.
        for (int i = 0; i < images.length; ++i) {
            mButtonBgId[type][i] = imagesId[i];
            mButtonBg[type][i] = images[i];
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                    FUNC_SET_BUTTON_BACKGROUND);
            communicator.packIntParam(type, true);
            communicator.packBitmapArrayParam(imagesId, images, false);
            communicator.send();
        }
    }

    /**
     * Sets the Button image for Media Controller.<br/>
     * The width and height of images should be remain constant for all button states.
     * @param type BUTTON_TYPE_PREV, BUTTON_TYPE_PLAY, BUTTON_TYPE_PAUSE or BUTTON_TYPE_NEXT
     * @param imgResIds The array which the index of each image resources.
     */
    public void setButtonImage(int type, int[] imgResIds) {
        if (imgResIds == null
                || (imgResIds != null && imgResIds.length != BUTTON_STATE_MAX)) {
            throw new IllegalArgumentException("Array size of imgResIds must be "
                    + BUTTON_STATE_MAX);
        }

        // Each resource is turned into a bitmap here; the button type is validated in the Bitmap
        // overload.
        Bitmap[] bitmap = new Bitmap[imgResIds.length];
        for (int i = 0; i < imgResIds.length; ++i) {
            bitmap[i] = getBitmap(imgResIds[i]);
        }

        setButtonImage(type, bitmap);
    }

    /**
     * The following paddings indicate how much space the control expects to remain
     * between the content and it's border. You can not set the padding on a value
     * that is greater than the size of the item.<br/><br/>
     * For example: a padding of only 0.1 means a 10% padding around the padding area
     * and the content will be 80% of the size of the box.
     * @param left padding for the left side of the item
     * @param top padding for the top side of the item
     * @param right padding for the right side of the item
     * @param bottom padding for the bottom side of the item
     */
    private void setPadding(float left, float top, float right, float bottom) {
        setPadding(left, top, right, bottom, false);
    }

    /** @internal */
    private void setPadding(float left, float top, float right, float bottom, boolean force) {
        // Negative padding is rejected; zero is allowed.
        if (left < 0.0f || top < 0.0f || right < 0.0f || bottom < 0.0f) {
            throw new IllegalArgumentException("padding value can not be negative");
        }

        // Unless forced, nothing is sent when all four sides are unchanged.
        if (!force && !(mPaddingLeft != left || mPaddingTop != top
                || mPaddingRight != right || mPaddingBottom != bottom)) {
            return;
        }

        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING);
            communicator.packFloatParam(mPaddingLeft, true);
            communicator.packFloatParam(mPaddingTop, true);
            communicator.packFloatParam(mPaddingRight, true);
            communicator.packFloatParam(mPaddingBottom, false);
            communicator.send();
        }
    }

    /**
     * Sets the alignment of ScupMediaController within the parent. Alignment determines which part to be arranged within the parent.<br/><br/>
     * The following table shows whether the width/height values are ignored or not, depending on the specified Alignment.
     * <table cellspacing="0" cellpadding="0" border="1" width="100%">
     * <tr>
     * <td align="center" valign="top" style="white-space: nowrap;font-color:red;">Alignment</td>
     * <td align="center" valign="top" style="white-space: nowrap;font-color:red;">Width and Height</td>
     * </tr>
     * <tr>
     * <td align="center" valign="top" style="white-space: nowrap;">ALIGN_TOP</td>
     * <td align="left" valign="top" style="white-space: nowrap;">Ignored</td>
     * </tr>
     * <tr>
     * <td align="center" valign="top" style="white-space: nowrap;">ALIGN_CENTER</td>
     * <td align="left" valign="top" style="white-space: nowrap;">Ignored</td>
     * </tr>
     * <tr>
     * <td align="center" valign="top" style="white-space: nowrap;">ALIGN_BOTTOM</td>
     * <td align="left" valign="top" style="white-space: nowrap;">Ignored</td>
     * </tr>
     * </table>
     * @param align one of the alignment values 16, 32 or 48
     */
    public void setAlignment(int align) {
        setAlignment(align, false);
    }

    /**
     * @param align
     * @param force
     */
    private void setAlignment(int align, boolean force) {
        // Only the vertical alignments are accepted; the default is one of them.
        if (align != ALIGN_TOP && align != ALIGN_BOTTOM
                && align != ALIGN_VERTICAL_CENTER) {
            throw new IllegalArgumentException("align is invalid.");
        }

        if (!force && mAlignment == align) {
            return;
        }

        mAlignment = align;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ALIGNMENT);

            // Alignment is sent as a short; every accepted value fits.
            communicator.packShortParam((short) mAlignment, true);
            communicator.send();
        }
    }

    /**
     * Returns the alignment constant of this item.<br/>
     * For more information, refer to {@link #setAlignment(int)}.
     */
    public int getAlignment() {
        return this.mAlignment;
    }

    /**
     * Sets the media state of ScupMediaController.<br/>
     * When this state is set to MEDIA_STATE_PLAY, the play button is hidden and pause button is visible.<br/>
     * When this state is set to MEDIA_STATE_PAUSE, the pause button is hidden and play button is visible.<br/>
     * @param  state MEDIA_STATE_PLAY or MEDIA_STATE_PAUSE
     */
    public void setMediaState(int state) {
        setMediaState(state, false);
    }

    /**
     * @param state
     * @param force
     */
    private void setMediaState(int state, boolean force) {
        if (state < 0 || state >= MEDIA_STATE_MAX) {
            throw new IllegalArgumentException("state is invalid.");
        }

        if (!force && mMediaState == state) {
            return;
        }

        mMediaState = state;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator
                    .packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_MEDIA_STATE);
            communicator.packShortParam((short) mMediaState, true);
            communicator.send();
        }
    }

    /**
     * Returns the media state of this item.<br/>
     * For more information, refer to {@link #setMediaState(int)}.
     */
    public int getMediaState() {
        return this.mMediaState;
    }

    /**
     * The following paddings indicate how much space the control expects to remain
     * between the content and it's border.<br/>
     * For information, refer to {@link #setPadding(float, float, float, float)}.
     */
    private float getPaddingLeft() {
        return this.mPaddingLeft;
    }

    /**
     * The following paddings indicate how much space the control expects to remain
     * between the content and it's border.<br/>
     * For information, refer to {@link #setPadding(float, float, float, float)}.
     */
    private float getPaddingTop() {
        return this.mPaddingTop;
    }

    /**
     * The following paddings indicate how much space the control expects to remain
     * between the content and it's border.<br/>
     * For information, refer to {@link #setPadding(float, float, float, float)}.
     */
    private float getPaddingRight() {
        return this.mPaddingRight;
    }

    /**
     * The following paddings indicate how much space the control expects to remain
     * between the content and it's border.<br/>
     * For information, refer to {@link #setPadding(float, float, float, float)}.
     */
    private float getPaddingBottom() {
        return this.mPaddingBottom;
    }

    /**
     * Set the event listener for the ScupMediaController. Whenever the button click is occurred on
     * the mediacontroller, the event listener will be called. The type of button is defined in
     * the {@link #BUTTON_TYPE_PREV}, {@link #BUTTON_TYPE_PLAY}, {@link #BUTTON_TYPE_PAUSE}, or
     * {@link #BUTTON_TYPE_NEXT}.
     * @param listener the callback object to receive the event
     */
    public void setClickListener(ClickListener listener) {
        // A null listener is rejected, so this method cannot clear a listener once it is set.
        if (listener == null) {
            throw new IllegalArgumentException("listener can not be null");
        }

        mClickListener = listener;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
            // The listener's hash code is its id on the wire, and onCommand compares incoming ids
            // against it. Replacing the listener therefore changes which replies are accepted.
            communicator.packIntParam(listener != null ? listener.hashCode() : 0, false);
            communicator.send();
        }
    }

    /** @internal */
    @Override
    int onCommand(int instanceId, int packetId, int commandId,
            ByteBuffer byteBuffer, int curPosition) {
        // Each value in the payload is a one-byte type tag followed by its data: tag 3 is an int
        // of 4 bytes, tag 1 is a single byte. The returned position tells the caller how far
        // reading got.
        int position = curPosition;

        // A command for another class or another instance is logged and ignored, and position is
        // returned unchanged.
        if (packetId != CLASS_ID) {
            Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = "
                    + packetId);
        } else if (instanceId != this.getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + (int) this.getId()
                    + ", dispatch classId = " + instanceId);
        } else {
            switch (commandId) {
                case RECV_LISTENER: {
                    // Without a listener nothing is read, so the returned position equals
                    // curPosition.
                    if (mClickListener == null) {
                        Log.e(TAG, "Invalid command. ClickListener is not set.");
                        break;
                    }

                    // listener id: int
                    int dataType = ScupCommunicator.unpackDataType(byteBuffer, position);
                    if (dataType != ScupCommunicator.DATA_TYPE_INT) {
                        Log.e(TAG, "Command interpreter error. " + packetId + ", "
                                + commandId);
                        // On an unexpected tag only the tag byte is consumed before giving up.
                        ++position;
                        break;
                    }

                    ++position;
                    int listenerId = ScupCommunicator.unpackIntParam(byteBuffer, position);
                    position += 4;

                    // listener type: byte
                    dataType = ScupCommunicator.unpackDataType(byteBuffer, position);
                    if (dataType != ScupCommunicator.DATA_TYPE_BYTE) {
                        Log.e(TAG, "Command interpreter error. " + packetId + ", "
                                + commandId);
                        ++position;
                        break;
                    }

                    ++position;
                    int listenerType = ScupCommunicator.unpackByteParam(byteBuffer, position);
                    ++position;

                    // A click is delivered only when the id sent back equals the hash code
                    // registered by setClickListener and the listener type byte is 0. A reply
                    // carrying the id of a listener that has since been replaced is logged and
                    // dropped.
                    if (mClickListener.hashCode() != listenerId
                            || listenerType != 0) {
                        Log.i(TAG, "Button Click ClickListener : Id isn't equal. "
                                + mClickListener.hashCode() + "/" + listenerId);
                        break;
                    }

                    // button type: int
                    dataType = ScupCommunicator.unpackDataType(byteBuffer, position);
                    if (dataType != ScupCommunicator.DATA_TYPE_INT) {
                        Log.e(TAG, "Command interpreter error. " + packetId + ", "
                                + commandId);
                        ++position;
                        break;
                    }

                    ++position;
                    int type = ScupCommunicator.unpackIntParam(byteBuffer, position);
                    position += 4;

                    Log.i(TAG, "Button type : " + type);
                    // The button type is passed on as received; it is not checked against the
                    // BUTTON_TYPE range here.
                    mClickListener.onClick(this, type);
                    break;
                }
            }
        }

        return position;
    }

    /** @internal */
    @Override
    void onRecovery() {
        super.onRecovery();

        for (int type = 0; type < BUTTON_TYPE_MAX; ++type) {
            // Recovery resends every setting with force set to true. The cached ids already match,
            // so without force each setter would return before sending anything.
            setButtonImage(type, mButtonBg[type], true);
        }
        setAlignment(mAlignment, true);
        setMediaState(mMediaState, true);

        // The listener is re-registered only if one was set. setClickListener has no skip check
        // and always sends.
        if (mClickListener != null) {
            setClickListener(mClickListener);
        }
    }
}
