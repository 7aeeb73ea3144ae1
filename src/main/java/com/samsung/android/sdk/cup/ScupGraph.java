package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

public class ScupGraph extends ScupWidgetBase {

    /**
     * Sent with every command to identify this widget type. getClassId must return the same value.
     */
    static final int CLASS_ID = 11;

    /**
     * Command codes for this widget. Each setter packs exactly one of these, followed by its
     * parameters.
     */
    private static final byte FUNC_SET_STYLE = 0x10;
    private static final byte FUNC_SET_AXIS_COLOR = 0x11;
    private static final byte FUNC_SET_PADDING = 0x12;
    private static final byte FUNC_SET_SHOW_YAXIS = 0x13;
    private static final byte FUNC_SET_YAXIS_DATA = 0x14;
    private static final byte FUNC_SET_POINT_IMAGE = 0x15;
    private static final byte FUNC_ADD_DATA = 0x16;
    private static final byte FUNC_SET_DATA = 0x17;

    /** Change line style graph mode */
    public static final int STYLE_LINE = 0;

    /** Change bar style graph mode */
    public static final int STYLE_BAR = 1;

    /** Maximum number of graph style constants */
    public static final int GRAPH_STYLE_MAX = 2;

    private int mStyle = STYLE_LINE;

    /**
     * Set once setYAxisRange succeeds. From then on the Y range stays fixed and data is validated
     * against it. Until then, the range tracks the data.
     */
    private boolean mflagSetYRange = false;
    private int mMinRange = 0;
    private int mMaxRange = 0;
    /**
     * These are the smallest and largest values among stored items. They are kept separately from
     * the Y range so that setYAxisRange can check the new range covers them.
     */
    private int mMinValue = 0;
    private int mMaxValue = 0;
    private int mYStep = 0;

    private boolean mflagShowYAxis = true;

    private int mBaselineColor = Color.WHITE;
    private int mTextColor = Color.WHITE;

    private long mPointImagesId = 0L;
    private Bitmap mPointImage;

    // Padding of the graph area
    private float mPaddingLeft = 3f;
    private float mPaddingTop = 3f;
    private float mPaddingRight = 3f;
    private float mPaddingBottom = 3f;

    /**
     * This holds the per-id state kept locally so getters can answer and recovery can re-send
     * every item.
     */
    private static class ItemData {
        int value = 0;
        int color = Color.WHITE;
        String xAxisText = null;
        String valueText = null;
    }

    /**
     * Keyed by the caller's item id. Both addData and setData look the id up here before doing
     * anything else.
     */
    private final SparseArray<ItemData> mItemMapById = new SparseArray<ItemData>();

    public ScupGraph(ScupDialog dialog) {
        super(dialog, CLASS_ID);
    }

    @Override
    /** @hide */
    public void destroy() {
        // The point image reference is dropped here so the bitmap is not held after the widget is
        // destroyed.
        mPointImage = null;
        super.destroy();
    }

    @Override
    /** @hide */
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * Set one of line style, bar style of the graph widget
     *
     * @param style one of line style, bar style of the graph widget
     */
    public void setStyle(int style) {
        setStyle(style, false);
    }

    /** @hide */
    private void setStyle(int style, boolean force) {
        // Only STYLE_LINE and STYLE_BAR are accepted. GRAPH_STYLE_MAX is the count of styles, not
        // a valid style.
        if (style != STYLE_LINE && style != STYLE_BAR) {
            throw new IllegalArgumentException("style is invalid.");
        }
        // Fields are updated even when no communicator is available, so onRecovery can replay the
        // latest state later.
        if (force || mStyle != style) {
            mStyle = style;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_STYLE);
                communicator.packIntParam(style, false);
                communicator.send();
            }
        }
    }

    /**
     * Returns one of line style, bar style of the graph widget
     *
     * @return one of line style, bar style of the graph widget
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * Set x axis color attributes: X axis base line color and axis text color
     *
     * @param lineColor base line color of x axis.
     * @param textColor text color of x axis.
     */
    public void setAxisColor(int lineColor, int textColor) {
        setAxisColor(lineColor, textColor, false);
    }

    /** @hide */
    private void setAxisColor(int lineColor, int textColor, boolean force) {
        // A command is sent only when either color differs, unless forced. Both colors always go
        // together in one command.
        if (force || (mBaselineColor != lineColor || mTextColor != textColor)) {
            mBaselineColor = lineColor;
            mTextColor = textColor;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_AXIS_COLOR);
                communicator.packIntParam(lineColor, true);
                communicator.packIntParam(textColor, false);
                communicator.send();
            }
        }
    }

    /**
     * Returns color of x axis base line.
     *
     * @return base line color of x axis.
     */
    public int getAxisBaselineColor() {
        return mBaselineColor;
    }

    /**
     * Returns color of x axis text.
     *
     * @return text color of x axis.
     */
    public int getAxisTextColor() {
        return mTextColor;
    }

    /**
     * Shows the Y-axis line of a graph, if it is hidden. If it is already shown, does nothing.
     */
    public void showYAxis() {
        // A command is sent only when visibility actually changes. The byte sent is 1 for shown
        // and 0 for hidden.
        if (mflagShowYAxis != true) {
            mflagShowYAxis = true;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SHOW_YAXIS);
                communicator.packByteParam((byte) 1, false);
                communicator.send();
            }
        }
    }

    /**
     * Hide the Y-axis line of a graph, if it is shown. If it is already hidden, does nothing.
     */
    public void hideYAxis() {
        if (mflagShowYAxis == true) {
            mflagShowYAxis = false;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SHOW_YAXIS);
                communicator.packByteParam((byte) 0, false);
                communicator.send();
            }
        }
    }

    /**
     * Set your Y axis value range and Step size.
     *
     * @param min the minimum y axis value.
     * @param max the maximum y axis value.
     * @param step the step value of y axis value and it has to less than abs(max) or abs(min).
     */
    public void setYAxisRange(int min, int max, int step) {
        // An equal min and max is rejected too, so the range always has a positive width.
        if (min >= max) {
            throw new IllegalArgumentException(
                    "Minimum value can not be greater than or equal to maximum value");
        }
        // Once data exists, a new range must still cover every stored value. The check uses the
        // tracked data minimum and maximum.
        if (mItemMapById.size() != 0) {
            if (min > mMinValue || max < mMaxValue) {
                throw new IllegalArgumentException(
                        "New minimum or maximum value can not be in the pre-exist data range");
            }
        }
        // The step must be positive and no larger than max, or no larger than -min. Example: min
        // -10, max -2, step 5: 5 <= -2 fails but -5 >= -10 holds, so it is accepted.
        if (step > 0 && (step <= max || -step >= min)) {
            // Re-sending the same range, step and bounds does nothing. Only this line sets the
            // explicit-range flag, and no code in this class clears it.
            if (mMinRange != min || mMaxRange != max || mYStep != step) {
                mflagSetYRange = true;
                mMinRange = min;
                mMaxRange = max;
                mYStep = step;
                ScupCommunicator communicator = getCommunicator();
                if (communicator != null) {
                    communicator.packCommand(getDialogId(), getId(), CLASS_ID,
                            FUNC_SET_YAXIS_DATA);
                    communicator.packIntParam(min, true);
                    communicator.packIntParam(max, true);
                    communicator.packIntParam(step, false);
                    communicator.send();
                }
            }
        } else {
            throw new IllegalArgumentException(
                    "Step size has to greater than 0, and less than Y axis absolute range value.");
        }
    }

    /**
     * Get data value using id key id.
     *
     * @param id id of the data of your data.
     * @return value of your data.
     */
    public int getDataValue(int id) {
        ItemData itemData = mItemMapById.get(id);
        // An unknown id throws rather than returning a default value.
        if (itemData == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return itemData.value;
    }

    /**
     * Get data color value using id key id.
     *
     * @param id id of the data of your data.
     * @return color values of your data.
     */
    public int getDataColor(int id) {
        ItemData itemData = mItemMapById.get(id);
        if (itemData == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return itemData.color;
    }

    /**
     * Get data text value of the bottom of your Data using id key id.
     *
     * @param id id of the data of your data.
     * @return text value of the x axis of your data.
     */
    public String getDataXAxisText(int id) {
        ItemData itemData = mItemMapById.get(id);
        if (itemData == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return itemData.xAxisText;
    }

    /**
     * Get data text value of your Data using id key id.
     *
     * @param id id of the data of your data.
     * @return data drawing text value on graph, trend .
     */
    public String getDataValueText(int id) {
        ItemData itemData = mItemMapById.get(id);
        if (itemData == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        return itemData.valueText;
    }

    /**
     * Get Y-Axis Min range value.
     *
     * @return the minimum Y-axis range value.
     */
    public int getYAxisMinRange() {
        return mMinRange;
    }

    /**
     * Get Y-Axis Max range value.
     *
     * @return the maximum Y-axis range value.
     */
    public int getYAxisMaxRange() {
        return mMaxRange;
    }

    /**
     * Get Y-Axis step value.
     *
     * @return the y axis step value.
     */
    public int getYAxisStep() {
        return mYStep;
    }

    /**
     * Set point image of graph using resource id.
     *
     * @param imgResId resource id of point image
     */
    public void setPointImage(int imgResId) {
        Bitmap bitmap = getBitmap(imgResId);
        setPointImage(bitmap);
    }

    /**
     * Set point image of graph using bitmap instance.
     *
     * @param image bitmap which for point image resource
     */
    public void setPointImage(Bitmap image) {
        setPointImage(image, false);
    }

    /** @hide */
    private void setPointImage(Bitmap image, boolean force) {
        long bitmapId = getBitmapId(image);
        // Changes are detected by bitmap id, not by bitmap reference. The bitmap itself is kept so
        // recovery can send it again.
        if (force || mPointImagesId != bitmapId) {
            mPointImagesId = bitmapId;
            mPointImage = image;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_POINT_IMAGE);
                communicator.packBitmapParam(bitmapId, image, false);
                communicator.send();
            }
        }
    }

    /**
     * Add your data object using ID,data value, the color of your data, string value of your x
     * Axis, text value of your data graph.
     *
     * @param id id of your data.
     * @param value data value of y axis to display the value of your data value (trend position on
     *            Y-axis).
     * @param color color of your data.
     * @param xAxisText text value of your data to show in x axis.
     * @param valueText text value of your data to show in graph.
     */
    public void addData(int id, int value, int color, String xAxisText, String valueText) {
        addData(id, value, color, xAxisText, valueText, false);
    }

    /** @hide */
    private void addData(int id, int value, int color, String xAxisText, String valueText,
            boolean force) {
        ItemData itemData = mItemMapById.get(id);
        // A duplicate id is an error unless forced. Recovery forces it to re-send items that are
        // already stored, reusing the existing entry.
        if (force == false && itemData != null) {
            throw new IllegalArgumentException("The Duplicated item ID");
        }
        // With an explicit Y range, out-of-range values are rejected before anything is stored. A
        // failed call leaves the bounds and items untouched.
        if (mflagSetYRange && (mMinRange > value || mMaxRange < value)) {
            throw new IllegalArgumentException("value is out of Y range");
        } else if (force || itemData == null) {
            // The first item seeds the data bounds. It also seeds the Y range unless one was set
            // explicitly, so the comparisons below start from a real value rather than 0.
            if (mItemMapById.size() == 0) {
                if (mflagSetYRange == false) {
                    mMinRange = value;
                    mMaxRange = value;
                }
                mMinValue = value;
                mMaxValue = value;
            }
            if (mMinValue > value) {
                mMinValue = value;
            } else if (mMaxValue < value) {
                mMaxValue = value;
            }
            if (mflagSetYRange == false && mMinRange > value) {
                mMinRange = value;
            } else if (mflagSetYRange == false && mMaxRange < value) {
                mMaxRange = value;
            }
            if (itemData == null) {
                itemData = new ItemData();
                mItemMapById.put(id, itemData);
            }
            itemData.value = value;
            itemData.color = color;
            // Null texts are stored as "", so the text getters return "" rather than null for any
            // added item.
            if (xAxisText == null) {
                itemData.xAxisText = "";
            } else {
                itemData.xAxisText = xAxisText;
            }
            if (valueText == null) {
                itemData.valueText = "";
            } else {
                itemData.valueText = valueText;
            }
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_ADD_DATA);
                communicator.packIntParam(id, true);
                communicator.packIntParam(itemData.value, true);
                communicator.packIntParam(itemData.color, true);
                communicator.packStringParam(itemData.xAxisText, true);
                communicator.packStringParam(itemData.valueText, true);
                communicator.send();
            }
        }
    }

    /**
     * Update an existing data object using ID, data value, the color of your data, string value
     * of your x Axis, text value of your data graph.
     *
     * @param id id of your data.
     * @param value data value of y axis to display the value of your data value (trend position on
     *            Y-axis).
     * @param color color of your data.
     * @param xAxisText text value of your data to show in x axis.
     * @param valueText text value of your data to show in graph.
     */
    public void setData(int id, int value, int color, String xAxisText, String valueText) {
        setData(id, value, color, xAxisText, valueText, false);
    }

    /** @hide */
    private void setData(int id, int value, int color, String xAxisText, String valueText,
            boolean force) {
        ItemData itemData = mItemMapById.get(id);
        if (itemData == null) {
            throw new IllegalArgumentException("Invalid item id");
        }
        if (mflagSetYRange && (mMinRange > value || mMaxRange < value)) {
            throw new IllegalArgumentException("value is out of Y range");
        }
        // Null texts compare as "", matching how they are stored. Passing null when "" is stored
        // counts as no change and sends nothing.
        if (force || (value != itemData.value || color != itemData.color
                || !(xAxisText == null ? "" : xAxisText).equals(itemData.xAxisText)
                || !(valueText == null ? "" : valueText).equals(itemData.valueText))) {
            // Widen the tracked data bounds first, so a new value below the minimum or above the
            // maximum is caught before the rescans below run.
            if (mMinValue > value) {
                mMinValue = value;
            } else if (mMaxValue < value) {
                mMaxValue = value;
            }
            if (mflagSetYRange == false && mMinRange > value) {
                mMinRange = value;
            } else if (mflagSetYRange == false && mMaxRange < value) {
                mMaxRange = value;
            }
            // If this item held the data minimum, moving it may raise the minimum. The value is
            // written before the scan so the scan sees it. Example: values 2, 5, 9 and the 2
            // becomes 7: the scan starts at 9 and ends at 5. If the 2 becomes 1 instead, the
            // widening above already set 1 and this branch is skipped.
            if (mMinValue == itemData.value) {
                mMinValue = mMaxValue;
                itemData.value = value;
                for (int i = 0; i < mItemMapById.size(); i++) {
                    if (mMinValue > mItemMapById.valueAt(i).value) {
                        mMinValue = mItemMapById.valueAt(i).value;
                    }
                }
                // Without an explicit Y range, the range follows the data minimum exactly.
                if (mflagSetYRange == false) {
                    mMinRange = mMinValue;
                }
            } else if (mMaxValue == itemData.value) {
                mMaxValue = mMinValue;
                itemData.value = value;
                for (int i = 0; i < mItemMapById.size(); i++) {
                    if (mMaxValue < mItemMapById.valueAt(i).value) {
                        mMaxValue = mItemMapById.valueAt(i).value;
                    }
                }
                if (mflagSetYRange == false) {
                    mMaxRange = mMaxValue;
                }
            }
            itemData.value = value;
            itemData.color = color;
            if (xAxisText == null) {
                itemData.xAxisText = "";
            } else {
                itemData.xAxisText = xAxisText;
            }
            if (valueText == null) {
                itemData.valueText = "";
            } else {
                itemData.valueText = valueText;
            }
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_DATA);
                communicator.packIntParam(id, true);
                communicator.packIntParam(itemData.value, true);
                communicator.packIntParam(itemData.color, true);
                communicator.packStringParam(itemData.xAxisText, true);
                communicator.packStringParam(itemData.valueText, true);
                communicator.send();
            }
        }
    }

    /** @hide */
    private void setPadding(float left, float top, float right, float bottom) {
        setPadding(left, top, right, bottom, false);
    }

    /** @hide */
    private void setPadding(float left, float top, float right, float bottom, boolean force) {
        // Zero padding is allowed and only negative values are rejected. A rejected call changes
        // no side.
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("padding value can not be negative");
        }
        if (force || (mPaddingLeft != left || mPaddingTop != top || mPaddingRight != right
                || mPaddingBottom != bottom)) {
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
    }

    /** @hide */
    private float getPaddingLeft() {
        return mPaddingLeft;
    }

    /** @hide */
    private float getPaddingTop() {
        return mPaddingTop;
    }

    /** @hide */
    private float getPaddingRight() {
        return mPaddingRight;
    }

    /** @hide */
    private float getPaddingBottom() {
        return mPaddingBottom;
    }

    /**
     * After recovery, padding and the Y axis go first, as a caller sets them before the data.
     * Stored items are then re-added with force=true, which skips the duplicate check.
     * Axis colors, style and point image are then re-sent, and force bypasses their
     * unchanged-value checks.
     */
    @Override
    /** @hide */
    void onRecovery() {
        super.onRecovery();
        setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom, true);
        // The Y axis is sent only when it differs from the watch's default: hidden, or with an
        // explicit range, which goes out again once the stored step no longer matches.
        if (!mflagShowYAxis) {
            mflagShowYAxis = true;
            hideYAxis();
        }
        if (mflagSetYRange) {
            int step = mYStep;
            mYStep = 0;
            setYAxisRange(mMinRange, mMaxRange, step);
        }

        for (int i = 0; i < mItemMapById.size(); i++) {
            ItemData item = mItemMapById.valueAt(i);
            int tempKey = mItemMapById.keyAt(i);
            // Items are replayed under their original ids.
            if (item != null) {
                addData(tempKey, item.value, item.color, item.xAxisText, item.valueText, true);
            }
        }
        setAxisColor(mBaselineColor, mTextColor, true);
        setStyle(mStyle, true);
        setPointImage(mPointImage, true);
    }
}
