package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

/**
 * Base class for widgets shown in a ScupDialog. Each setter stores the value first and then sends
 * one command, so onRecovery can replay the whole state later. Everything that needs the dialog
 * throws IllegalStateException after destroy().
 */
public class ScupWidgetBase {

    public static final int FILL_DIALOG = -1;
    public static final int WRAP_CONTENT = -2;

    public static final int TEXT_SIZE_MAX = 70;

    public static final int ALIGN_TOP = 0x10;

    public static final int ALIGN_BOTTOM = 0x20;

    public static final int ALIGN_LEFT = 0x40;

    public static final int ALIGN_RIGHT = 0x80;

    /**
     * ALIGN_TOP | ALIGN_BOTTOM | ALIGN_LEFT | ALIGN_RIGHT, that is 0x10 | 0x20 | 0x40 | 0x80.
     */
    public static final int ALIGN_CENTER = 0xF0;

    /**
     * ALIGN_LEFT | ALIGN_RIGHT, that is 0x40 | 0x80.
     */
    public static final int ALIGN_HORIZONTAL_CENTER = 0xC0;

    /**
     * ALIGN_TOP | ALIGN_BOTTOM, that is 0x10 | 0x20.
     */
    public static final int ALIGN_VERTICAL_CENTER = 0x30;

    private static final byte FUNC_SET_WIDTH = 1;
    private static final byte FUNC_SET_HEIGHT = 2;
    private static final byte FUNC_SET_BACKGROUND_COLOR = 3;
    private static final byte FUNC_SET_BACKGROUND_IMAGE = 4;
    private static final byte FUNC_SHOW = 5;
    private static final byte FUNC_HIDE = 6;
    private static final byte FUNC_SET_MARGIN = 7;
    private static final byte FUNC_SET_MARGIN_PERCENT = 8;

    private int mClassId;
    private short mId = 0;
    private int mWidth = WRAP_CONTENT;
    private int mHeight = WRAP_CONTENT;
    private float mMarginLeft = 0f;
    private float mMarginTop = 0f;
    private float mMarginRight = 0f;
    private float mMarginBottom = 0f;
    private int mBgColor = Color.BLACK;
    private Bitmap mBgImage;
    private boolean mShow = false;

    private ScupDialog mDialog;

    /**
     * The id comes from the dialog, and the widget registers itself at once. A null dialog throws
     * before any field is set.
     */
    protected ScupWidgetBase(ScupDialog dialog, int classId) {
        if (dialog == null) {
            throw new IllegalArgumentException("dialog can not be null");
        }
        mClassId = classId;
        mId = dialog.getNewWidgetId();
        mDialog = dialog;
        mDialog.addWidget(this);
    }

    /**
     * <li> Release </li>
     * <br> <b>Warning</b> : You should call destroy() Function to properly release the object.
     *
     * @throws IllegalStateException when this widget is already destroyed.
     *
     */
    public void destroy() {
        // A second call throws, because mDialog is cleared below.
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        // This must run before mDialog is cleared, since removeWidget needs the dialog.
        removeWidget(this);
        mClassId = 0;
        mDialog = null;
        mId = 0;
    }

    /**
     * Drops the dialog without removing this widget from it. Later calls that need the dialog
     * throw, except getDeviceVersionCode, which returns 0.
     */
    void detachFromDialog() {
        mDialog = null;
    }

    long getBitmapId(Bitmap image) {
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        return mDialog.getBitmapId(image);
    }

    String getString(int resId) {
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        return mDialog.getString(resId);
    }

    short getDialogId() {
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        return mDialog.getId();
    }

    ScupCommunicator getCommunicator() {
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        return mDialog.getCommunicator();
    }

    Bitmap getBitmap(int resId) {
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        return mDialog.getBitmap(resId);
    }

    void addWidget(ScupWidgetBase widget) {
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        mDialog.addWidget(widget);
    }

    void removeWidget(ScupWidgetBase widget) {
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        mDialog.removeWidget(widget);
    }

    float percent2DialogPoint(float percent) {
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        return mDialog.percent2Point(percent);
    }

    float percent2ScreenPoint(float percent) {
        // A fixed factor that does not depend on the dialog, so 50 percent gives about 63.33.
        return 1.2666197F * percent;
    }

    /**
     * Unlike the other helpers this does not throw after destroy; it reports version 0.
     */
    int getDeviceVersionCode() {
        if (mDialog == null) {
            return 0;
        }

        return mDialog.getDeviceVersionCode();
    }
    /**
     * <li>Get Widget Id
     *
     * @throws IllegalStateException when this widget is already destroyed.
     *
     * @return widget id
     *
     */
    public short getId() {
        // The id is still stored here, but it is only handed out while attached.
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        return mId;
    }

    /**
     * <li>Set Widget Width
     *
     * @param widthPercent percent of dialog width (0 ~ 100) or {@link #FILL_DIALOG} or {@link #WRAP_CONTENT}.
     *
     * @exception IllegalArgumentException when the argument widthPercent is not between 0 and 100,
     * and not {@link #FILL_DIALOG} and not {@link #WRAP_CONTENT}.
     *
     */
    public void setWidth(int widthPercent) {
        // Accepts FILL_DIALOG, WRAP_CONTENT and 1 to 100. Zero, other negatives and anything over
        // 100 throw.
        if ((widthPercent != FILL_DIALOG && widthPercent != WRAP_CONTENT && widthPercent <= 0) ||
                widthPercent > 100) {
            throw new IllegalArgumentException("width can not be negative and bigger than 100");
        }

        setWidth(widthPercent, false);
    }

    private void setWidth(int widthPercent, boolean force) {
        // Unchanged values send nothing unless force is set; onRecovery sets it to resend. The
        // value is stored even when there is no communicator.
        if (force || mWidth != widthPercent) {
            mWidth = widthPercent;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), mId, mClassId, FUNC_SET_WIDTH);
                communicator.packIntParam(widthPercent, false);
                communicator.send();
            }
        }
    }

    /**
     * <li>Get Widget Width
     *
     * @return return current width percent
     *
     * @see ScupWidgetBase#setWidth
     *
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * <li>Set Widget Height
     *
     * @param heightPercent percent of dialog height (0 ~ 100) or {@link #FILL_DIALOG} or {@link #WRAP_CONTENT}
     *
     * @exception IllegalArgumentException when the argument heightPercent is not between 0 and 100,
     * and not {@link #FILL_DIALOG} and not {@link #WRAP_CONTENT}.
     *
     */
    public void setHeight(int heightPercent) {
        if ((heightPercent != FILL_DIALOG && heightPercent != WRAP_CONTENT && heightPercent <= 0) ||
                heightPercent > 100) {
            throw new IllegalArgumentException("height can not be negative and bigger than 100");
        }

        setHeight(heightPercent, false);
    }

    private void setHeight(int heightPercent, boolean force) {
        if (force || mHeight != heightPercent) {
            mHeight = heightPercent;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), mId, mClassId, FUNC_SET_HEIGHT);
                communicator.packIntParam(heightPercent, false);
                communicator.send();
            }
        }
    }

    /**
     * <li>Get Widget Height
     *
     * @return return current height percent
     *
     * @see ScupWidgetBase#setHeight
     *
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * <li>Set Widget Margin
     *
     * @param left margin of left in percent
     * @param top margin of top in percent
     * @param right margin of right in percent
     * @param bottom margin of bottom in percent
     *
     * @exception IllegalArgumentException when any argument is negative or greater than 100.
     *
     */
    public void setMargin(float left, float top, float right, float bottom) {
        setMargin(left, top, right, bottom, false);
    }

    private void setMargin(float left, float top, float right, float bottom, boolean force) {
        // These checks also run for the values onRecovery replays, and they happen before the
        // change test.
        if ( left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("margin value can not be negative");
        }

        if (left > 100 || top > 100 || right > 100 || bottom > 100) {
            throw new IllegalArgumentException("margin value can not be greater than 100%");
        }

        if (force || mMarginLeft != left || mMarginTop != top || mMarginRight != right || mMarginBottom != bottom) {
            mMarginLeft = left;
            mMarginTop = top;
            mMarginRight = right;
            mMarginBottom = bottom;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                // Older devices take margins in points, newer ones in percent
                if (mDialog.getDeviceVersionCode() < 2) {
                    communicator.packCommand(getDialogId(), getId(), mClassId, FUNC_SET_MARGIN);
                    communicator.packFloatParam(mDialog.percent2Point(mMarginLeft), true);
                    communicator.packFloatParam(mDialog.percent2Point(mMarginTop), true);
                    communicator.packFloatParam(mDialog.percent2Point(mMarginRight), true);
                    communicator.packFloatParam(mDialog.percent2Point(mMarginBottom), false);
                } else {
                    communicator.packCommand(getDialogId(), getId(), mClassId, FUNC_SET_MARGIN_PERCENT);
                    communicator.packFloatParam(mMarginLeft, true);
                    communicator.packFloatParam(mMarginTop, true);
                    communicator.packFloatParam(mMarginRight, true);
                    communicator.packFloatParam(mMarginBottom, false);
                }

                communicator.send();
            }
        }
    }

    /**
     * Sends nothing while all four margins are 0. Otherwise it resends them converted to points by
     * the dialog's current percent2Point.
     */
    void updatePercentValue() {
        if (mMarginLeft != 0 || mMarginTop != 0 || mMarginRight != 0 || mMarginBottom != 0) {
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), mClassId, FUNC_SET_MARGIN);
                communicator.packFloatParam(mDialog.percent2Point(mMarginLeft), true);
                communicator.packFloatParam(mDialog.percent2Point(mMarginTop), true);
                communicator.packFloatParam(mDialog.percent2Point(mMarginRight), true);
                communicator.packFloatParam(mDialog.percent2Point(mMarginBottom), false);

                communicator.send();
            }
        }
    }

    /**
     * <li>Get Widget Margin
     *
     * @return return current margin of left in percent
     *
     */
    public float getMarginLeft() {
        return mMarginLeft;
    }

    /**
     * <li>Get Widget Margin
     *
     * @return return current margin of top in percent
     *
     */
    public float getMarginTop() {
        return mMarginTop;
    }

    /**
     * <li>Get Widget Margin
     *
     * @return return current margin of right in percent
     *
     */
    public float getMarginRight() {
        return mMarginRight;
    }

    /**
     * <li>Get Widget Margin
     *
     * @return return current margin of bottom in percent
     *
     */
    public float getMarginBottom() {
        return mMarginBottom;
    }

    /**
     * <li>Set Widget Background Color
     *
     *
     * @param color RGB color.
     *
     */
    public void setBackgroundColor(int color) {
        setBackgroundColor(color, false);
    }

    private void setBackgroundColor(int color, boolean force) {
        if (force || mBgColor != color) {
            mBgColor = color;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), mId, mClassId, FUNC_SET_BACKGROUND_COLOR);
                communicator.packIntParam(color, false);
                communicator.send();
            }
        }
    }

    /**
     *
     * @param color stored as the current color without sending a command.
     */
    void setBackgroundColorValue(int color) {
        mBgColor = color;
    }

    /**
     * <li>Get Widget Background Color
     *
     * @return return current color of background.
     *
     * @see ScupWidgetBase#setBackgroundColor
     *
     */
    public int getBackgroundColor() {
        return mBgColor;
    }

    /**
     * <li>Set Widget Background image
     *
     * @param image background image bitmap.
     *
     */
    public void setBackgroundImage(Bitmap image) {
        setBackgroundImage(image, false);
    }

    private void setBackgroundImage(Bitmap image, boolean force) {
        // This runs before the change test, so it is called even for an unchanged image, and it
        // throws after destroy.
        long id = getBitmapId(image);

        // Images are compared by reference, so an equal but different Bitmap object is sent again.
        if (force || mBgImage != image) {
            mBgImage = image;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), mId, mClassId, FUNC_SET_BACKGROUND_IMAGE);
                communicator.packBitmapParam(id, image, false);
                communicator.send();
            }
        }
    }

    /**
     * <li>Set Widget Background image
     *
     * @param resourceId background image resource id.
     *
     */
    public void setBackgroundImage(int resourceId) {
        Bitmap image = getBitmap(resourceId);
        setBackgroundImage(image);
    }

    /**
     * <li> Show widget
     *
     */
    public void show() {
        // getCommunicator throws after destroy. mShow is set even when there is no communicator,
        // so onRecovery replays it.
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), mId, mClassId, FUNC_SHOW);
            communicator.packVoidParam();
            communicator.send();
        }

        mShow = true;
    }

    /**
     * <li> Hide widget
     *
     */
    public void hide() {
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), mId, mClassId, FUNC_HIDE);
            communicator.packVoidParam();
            communicator.send();
        }

        mShow = false;
    }

    int getClassId() {
        // Calling this on a type that does not override it throws.
        throw new IllegalStateException("(" + this + ") widget is undefined the getClassId() function");
    }

    void deselectRadioButton(ScupWidgetBase widget) {
        if (mDialog == null) {
            throw new IllegalStateException("Widget is already destroyed.");
        }

        mDialog.deselectRadioButton(widget);
    }

    /**
     * Re-registers with the dialog, then resends every stored property with force so none is
     * skipped as unchanged. Visibility goes last, and hide() is sent explicitly when not shown.
     */
    void onRecovery() {
        addWidget(this);

        setWidth(mWidth, true);
        setHeight(mHeight, true);
        setMargin(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom, true);
        setBackgroundColor(mBgColor, true);
        setBackgroundImage(mBgImage, true);

        if (mShow) {
            show();
        } else {
            hide();
        }
    }

    int onCommand(int instanceId, int classId, int funcId, ByteBuffer data, int offset) {
        // Reads nothing from data here; the offset comes back unchanged.
        return offset;
    }
}
