package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

/**
 * A progress bar item visually indicates the progress of an operation.
 */
public class ScupProgressBar extends ScupWidgetBase {

    /**
     * This struct specifies the different styles that can be used to show the progress bar of ScupProgressBar.
     */
    public static final int STYLE_COLOR = 0; //!< Add Color Style
    public static final int STYLE_IMAGE = 1; //!< Add Image Style

    /**
     * This is the number of image positions: begin [0], middle [1], end [2].
     */
    private static final int PROGRESS_POSITION_MAX = 3;

    /** @internal */
    static final int CLASS_ID = 8;

    private static final byte FUNC_SET_MIN_VALUE = 16;

    private static final byte FUNC_SET_MAX_VALUE = 17;

    private static final byte FUNC_SET_PROGRESS = 18;

    private static final byte FUNC_SET_TYPE = 19;

    private static final byte FUNC_SET_PROGRESS_COLOR = 20;

    private static final byte FUNC_SET_PROGRESS_IMAGE = 21;

    private static final byte FUNC_SET_PROGRESS_BG_IMAGE = 22;

    private static final byte FUNC_SET_PADDING = 23;
    /** @internal */
    private final long[] mProgressImageId = new long[PROGRESS_POSITION_MAX];

    private final Bitmap[] mProgressImage = new Bitmap[PROGRESS_POSITION_MAX];

    /** @internal */
    private final long[] mBgImageId = new long[PROGRESS_POSITION_MAX];

    private final Bitmap[] mBgImage = new Bitmap[PROGRESS_POSITION_MAX];

    /** @internal */
    private int mMinValue = 0;

    /** @internal */
    private int mMaxValue = 100;

    /** @internal  */
    private int mProgress = 0;

    /** @internal */
    private int mStyle = STYLE_IMAGE;

    /** @internal */
    private int mProgressColor = 0xFFFFFFFF;

    /** @internal */
    private float mPaddingLeft = 0.5f;

    /** @internal */
    private float mPaddingTop = 0.5f;

    /** @internal */
    private float mPaddingRight = 0.5f;

    /** @internal */
    private float mPaddingBottom = 0.5f;

    /**
     * ScupProgressBar creates a progress bar item.
     * @param dialog the parent dialog of this item
     * @param style STYLE_COLOR or STYLE_IMAGE
     */
    public ScupProgressBar(ScupDialog dialog, int style) {
        super(dialog, CLASS_ID);

        // super has already created the base widget, so it is destroyed before throwing on an
        // invalid style.
        if (style != STYLE_COLOR && style != STYLE_IMAGE) {
            super.destroy();
            throw new IllegalArgumentException(" The progressbar style is invalid.");
        }

        // mStyle starts as STYLE_IMAGE, so passing STYLE_IMAGE sends nothing here. Only
        // STYLE_COLOR sends FUNC_SET_TYPE.
        setStyle(style);

        // default background color value
        super.setBackgroundColorValue(0x00000000);
    }

    /** @internal */
    @Override
    public void destroy() {
        // The bitmaps are released but their ids are kept.
        for (int type = 0; type < PROGRESS_POSITION_MAX; ++type) {
            mProgressImage[type] = null;
            mBgImage[type] = null;
        }
        super.destroy();
    }

    /** @internal */
    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * Set the minimum value of progress value. The default is 0.
     * @param   minValue minimum value of progress value.
     */
    public void setMin(int minValue) {
        setMin(minValue, false);
    }

    /**
     * @param minValue
     * @param force
     */
    private void setMin(int minValue, boolean force) {
        // min must be non-negative and strictly below the current max. With the default max of
        // 100, setMin(100) throws, so raise the max first.
        if (minValue >= mMaxValue || minValue < 0) {
            throw new IllegalArgumentException(
                    "minValue has to less than maxValue and not negative");
        }

        if (!force && !(mMinValue != minValue)) {
            return;
        }

        mMinValue = minValue;
        // Progress is clamped up to the new minimum locally, but only the minimum is sent. For
        // example, with progress 5, setMin(10) makes progress 10.
        if (minValue > mProgress) {
            mProgress = minValue;
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_MIN_VALUE);
            communicator.packIntParam(minValue, false);
            communicator.send();
        }
    }

    /**
     * Return the minimum value of this item.
     * @return Min value of Progress Bar
     */
    public int getMin() {
        return mMinValue;
    }

    /**
     * Set the maximum value of progress value. The default is 100.
     * @param   maxValue maximum value of progress value.
     */
    public void setMax(int maxValue) {
        setMax(maxValue, false);
    }

    /**
     * @param maxValue
     * @param force
     */
    private void setMax(int maxValue, boolean force) {
        // max must be greater than both the current min and 0.
        if (maxValue <= mMinValue || maxValue <= 0) {
            throw new IllegalArgumentException(
                    "maxValue has to greater than minValue and zero");
        }

        if (!force && !(mMaxValue != maxValue)) {
            return;
        }

        mMaxValue = maxValue;
        // Progress is clamped down locally. For example, with progress 80, setMax(50) makes
        // progress 50.
        if (maxValue < mProgress) {
            mProgress = maxValue;
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_MAX_VALUE);
            communicator.packIntParam(maxValue, false);
            communicator.send();
        }
    }

    /**
     * Return the maximum value of this item
     * @return maximum value of this item
     */
    public int getMax() {
        return mMaxValue;
    }

    /**
     * Set the progress value of this progress bar item.<br/>
     * The progress value can't be greater than the maximum value or less than the minimum value.
     * @param  progress progress value.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * @param progress
     * @param force
     */
    private void setProgress(int progress, boolean force) {
        // The allowed range is inclusive at both ends, [min, max].
        if (progress < mMinValue || progress > mMaxValue) {
            throw new IllegalArgumentException("progress is invalid.");
        }

        if (!force && mProgress == progress) {
            return;
        }

        mProgress = progress;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator
                    .packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PROGRESS);
            communicator.packIntParam(progress, false);
            communicator.send();
        }
    }

    /**
     * Return the progress value of this item
     * @return the progress value of this item
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * @param type
     */
    private void setStyle(int type) {
        setStyle(type, false);
    }

    /**
     * @param type
     * @param force
     */
    private void setStyle(int type, boolean force) {
        if (type != STYLE_COLOR && type != STYLE_IMAGE) {
            throw new IllegalArgumentException("type is invalid");
        }

        if (!force && mStyle == type) {
            return;
        }

        mStyle = type;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TYPE);
            communicator.packIntParam(type, false);
            communicator.send();
        }
    }

    /**
     * Sets a color for progress value of this item.
     * @param color progress color
     */
    public void setProgressColor(int color) {
        setProgressColor(color, false);
    }

    /**
     * @param color
     * @param force
     */
    private void setProgressColor(int color, boolean force) {
        // Any int is accepted as a color, and an unchanged value is not resent unless forced.
        if (!force && mProgressColor == color) {
            return;
        }

        mProgressColor = color;

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                    FUNC_SET_PROGRESS_COLOR);
            communicator.packIntParam(color, false);
            communicator.send();
        }
    }

    /**
     * Return the color value of progress
     * @return progress color
     */
    public int getProgressColor() {
        return mProgressColor;
    }

    /**
     * Sets the image for progress value of this item.<br/>
     * The width and height of images should be remain constant for all states.
     * @param  images the array of the image of all states.
     * The array size must be 3.<br/>
     * The begin position of progress value is images[0],
     * the middle position of progress value is  images[1],
     * the last position of progress value is  images[2].
     */
    private void setProgressImage(Bitmap[] images) {
        setProgressImage(images, false);
    }

    /**
     * @param images
     * @param force
     */
    private void setProgressImage(Bitmap[] images, boolean force) {
        if (images == null || images.length != PROGRESS_POSITION_MAX) {
            throw new IllegalArgumentException("Invalid Parameter");
        }

        // The middle image is required; the first and last may be null.
        if (images[1] == null) {
            throw new IllegalArgumentException("The middle image can not be null");
        }

        // The whole array is resent if any position's id differs from the cached one.
        boolean isSame = true;
        int imagesId[] = new int[images.length];
        for (int i = 0; i < images.length; ++i) {
            imagesId[i] = (int) getBitmapId(images[i]);
            if (mProgressImageId[i] != imagesId[i]) {
                isSame = false;
            }
        }

        if (isSame && !force) {
            return;
        }

        // The cache is updated before sending so onRecovery can replay it.
        for (int i = 0; i < images.length; ++i) {
            mProgressImageId[i] = imagesId[i];
            mProgressImage[i] = images[i];
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                    FUNC_SET_PROGRESS_IMAGE);
            communicator.packBitmapArrayParam(imagesId, images, false);
            communicator.send();
        }
    }

    /**
     * Sets the image for progress value of this item.<br/>
     * The width and height of images should be remain constant for all states.
     * @param  imgResIds the array which the index of each image resources.
     * The array size must be 3.<br/>
     * The begin position of progress value is images[0],
     * the middle position of progress value is  images[1],
     * the last position of progress value is  images[2].
     */
    private void setProgressImage(int[] imgResIds) {
        if (imgResIds == null || imgResIds.length != PROGRESS_POSITION_MAX) {
            throw new IllegalArgumentException("Invalid Parameter");
        }

        // The length is checked here before the resources are loaded, and the Bitmap overload
        // checks it again.
        Bitmap[] bitmap = new Bitmap[imgResIds.length];
        for (int i = 0; i < imgResIds.length; ++i) {
            bitmap[i] = getBitmap(imgResIds[i]);
        }

        setProgressImage(bitmap);
    }

    /**
     * Sets the image for progress background of this item.<br/>
     * The width and height of images should be remain constant for all states.
     * @param  images the array of the image of all states.
     * The array size must be 3.<br/>
     * The begin position of progressbar is images[0],
     * the middle position of progressbar is  images[1],
     * the last position of progressbar is  images[2].
     */
    private void setProgressBackgroundImage(Bitmap[] images) {
        setProgressBackgroundImage(images, false);
    }

    /**
     * @param images
     * @param force
     */
    private void setProgressBackgroundImage(Bitmap[] images, boolean force) {
        if (images == null || images.length != PROGRESS_POSITION_MAX) {
            throw new IllegalArgumentException("Invalid Parameter");
        }

        // The middle image is required here too; the first and last may be null.
        if (images[1] == null) {
            throw new IllegalArgumentException("The middle image can not be null");
        }

        // The comparison works as for progress images, using the background id cache.
        boolean isSame = true;
        int imagesId[] = new int[images.length];
        for (int i = 0; i < images.length; ++i) {
            imagesId[i] = (int) getBitmapId(images[i]);
            if (mBgImageId[i] != imagesId[i]) {
                isSame = false;
            }
        }

        if (isSame && !force) {
            return;
        }

        for (int i = 0; i < images.length; ++i) {
            mBgImageId[i] = imagesId[i];
            mBgImage[i] = images[i];
        }

        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                    FUNC_SET_PROGRESS_BG_IMAGE);
            communicator.packBitmapArrayParam(imagesId, images, false);
            communicator.send();
        }
    }

    /**
     * Sets the image for progress background of this item.<br/>
     * The width and height of images should be remain constant for all states.
     * @param  imgResIds the array which the index of each image resources.
     * The array size must be 3.<br/>
     * The begin position of progressbar is images[0],
     * the middle position of progressbar is  images[1],
     * the last position of progressbar is  images[2].
     */
    private void setProgressBackgroundImage(int[] imgResIds) {
        if (imgResIds == null || imgResIds.length != PROGRESS_POSITION_MAX) {
            throw new IllegalArgumentException("Invalid Parameter");
        }

        Bitmap[] bitmap = new Bitmap[imgResIds.length];
        for (int i = 0; i < imgResIds.length; ++i) {
            bitmap[i] = getBitmap(imgResIds[i]);
        }

        setProgressBackgroundImage(bitmap);
    }

    /**
     * The following paddings indicate how much space the control expects to remain
     * between the content and it's border.
     */
    private void setPadding(float left, float top, float right, float bottom) {
        setPadding(left, top, right, bottom, false);
    }

    /**
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param force
     */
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
     * Return the padding of left side of this item.
     * @return padding for the left side of the item
     */
    private float getPaddingLeft() {
        return this.mPaddingLeft;
    }

    /**
     * Return the padding of top side of this item.
     * @return padding for the top side of the item
     */
    private float getPaddingTop() {
        return this.mPaddingTop;
    }

    /**
     * Return the padding of right side of this item.
     * @return  padding for the right side of the item
     */
    private float getPaddingRight() {
        return this.mPaddingRight;
    }

    /**
     * Return the padding of bottom side of this item.
     * @return  padding for the bottom side of the item
     */
    private float getPaddingBottom() {
        return this.mPaddingBottom;
    }

    /** @internal */
    @Override
    void onRecovery() {
        super.onRecovery();

        // Order matters: min, then max, then progress. The cached values already satisfy min < max
        // and min <= progress <= max, so each forced call passes its check against the values
        // restored before it.
        setMin(mMinValue, true);
        setMax(mMaxValue, true);
        setProgress(mProgress, true);
        setStyle(mStyle, true);
        setProgressColor(mProgressColor, true);

        // setProgressImage requires a non-null middle image, so an array that was never set is
        // skipped rather than rejected.
        if (mProgressImage[1] != null) {
            setProgressImage(mProgressImage, true);
        }
        // The background images follow the same rule as the progress images: they are resent only
        // when the middle image exists.
        if (mBgImage[1] != null) {
            setProgressBackgroundImage(mBgImage, true);
        }
    }
}
