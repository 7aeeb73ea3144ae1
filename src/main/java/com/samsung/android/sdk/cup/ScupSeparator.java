package com.samsung.android.sdk.cup;

/**
 * A horizontal line is inserted in the dialog.<br>
 * A ScupSeparator instance can be created through ScupDialog.<br>
 * Client can distinguish each group of layout.<br>
 * <p/>
 * Following options can be set by clients.<br>
 * <ul>
 * <li>Line color</li><br>
 * <li>Line thickness</li><br>
 * </ul>
 */
public class ScupSeparator extends ScupWidgetBase {
    private static final int CLASS_ID = 13;

    private static final byte FUNC_SET_LINE_THICKNESS = 0x10;
    private static final byte FUNC_SET_LINE_COLOR = 0x11;
    private static final byte FUNC_SET_LINE_THICKNESS_PERCENT = 0x12;

    private float mLineThickness = 0.0f;
    /**
     * 0xFF000000 | 0xFFFFFF = 0xFFFFFFFF, which is opaque white as an Android ARGB color int.
     */
    private int mLineColor = 0xFF000000 | 0xFFFFFF;


    /**
     * A constructor that creates a horizontal line object.<br>
     * It can be created through ScupDialog, like below.<br>
     * ScupDialog can be created with ScupDisplayExtent.<br>
     * <p/>
     * <pre>
     * ScupDialog dialog = new ScupDialog(context, displayExtent);
     * ScupSeparator separator = new ScupSeparator(dialog);
     * </pre>
     *
     * @param dialog the dialog that owns this separator
     */
    public ScupSeparator(ScupDialog dialog) {
        super(dialog, CLASS_ID);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /**
     * Sets line thickness of separator.<br>
     * The unit of the thickness is percent.
     * thickness: 0~5(Percent Scale)
     *
     * @param thickness The line thickness
     */
    public void setLineThickness(float thickness) {
        setLineThickness(thickness, false);
    }

    /**
     * Thickness is a percentage from 0 to 5 inclusive: 0 and 5 pass, while -0.1 and 5.1 throw
     * before any state changes.
     */
    private void setLineThickness(float thickness, boolean force) {
        if (thickness < 0.0f || thickness > 5.0f)
            throw new IllegalArgumentException("thickness should be 0 ~ 5 percent");

        if (mLineThickness != thickness || force) {
            mLineThickness = thickness;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                // Below version 2 the device takes screen points converted from the percentage.
                // From version 2 on it takes the percentage itself.
                if (getDeviceVersionCode() < 2) {
                    communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LINE_THICKNESS);
                    communicator.packFloatParam(percent2ScreenPoint(mLineThickness), false);
                } else {
                    communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LINE_THICKNESS_PERCENT);
                    communicator.packFloatParam(mLineThickness, false);
                }
                communicator.send();
            }
        }
    }

    /**
     * Gets line thickness of separator.<br>
     *
     * @return LIne thickness
     */
    public float getLineThickness() {
        return mLineThickness;
    }

    /**
     * Sets line color of separator.<br>
     *
     * @param color The line color
     */
    public void setLineColor(int color) {
        setLineColor(color, false);
    }

    private void setLineColor(int color, boolean force) {
        // Sends only when the color changes, unless forced.
        if (mLineColor != color || force) {
            mLineColor = color;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LINE_COLOR);
                communicator.packIntParam(color, false);
                communicator.send();
            }
        }
    }

    /**
     * Gets line color of separator.<br>
     *
     * @return LIne color
     */
    public int getLineColor() {
        return mLineColor;
    }

    @Override
    void onRecovery() {
        // The forced replay sends color and thickness even when they still equal their defaults.
        super.onRecovery();
        setLineColor(mLineColor, true);
        setLineThickness(mLineThickness, true);
    }
}
