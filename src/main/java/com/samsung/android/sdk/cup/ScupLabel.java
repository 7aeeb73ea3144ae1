package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * <p>
 * This class represents a label that can display texts and image together. If you need to display long sentences in small area then use a label.
 * </p>
 * <p align = "center">
 * <img src="../../../../resources/label.jpg">
 * </p>
 * <p>
 * The following code shows how to use a ScupLabel:
 * </p>
 * <pre>{@code
 * private ScupDialog createInputDialog() {
 *     ScupDialog dialog = new ScupDialog(ScupDialog.PANEL_TYPE_BASIC, ScupDialog.PANEL_WIDTH_FULL, ScupDialog.PANEL_HEIGHT_FULL);
 *     ...
 *     ScupLabel label = new ScupLabel(dialog);
 *     label.setText(“This is a sample sentence”);
 *     label.setAlignment(ScupLabel.ALIGN_CENTER_VERTICAL | ScupLabel.ALIGN_CENTER_HORIZONTAL);
 *     label.setSingleLineModeEnabled(false);
 *     dialog.setPanel(ScupDialog.PANEL_BOTTOM, label);
 *     return dialog;
 * }
 * }</pre>
 *
 */
public class ScupLabel extends ScupWidgetBase {
	/**
	 * <p>
	 * reverse-intaglio rectangular border with light background color style.
	 * </p>
	 */
	public static final int BORDER_TYPE_INTAGLIO = 2;
	/**
	 * <p>
	 * rectangular border with dark background color style.
	 * </p>
	 */
	public static final int BORDER_TYPE_SHADOW = 3;
	/**
	 * <p>
	 * border line will be drawn to the bottom of label area.
	 * </p>
	 */
	public static final int BORDER_TYPE_UNDERLINE = 4;
	/**
	 * Exclusive upper bound checked by setBorderType. It is not a usable border type itself.
	 */
	public static final int BORDER_TYPE_MAX = 5;
	/**
	 * <p>
	 * no border
	 * </p>
	 */
	public static final int BORDER_TYPE_NONE = 0;
	/**
	 * <p>
	 * rectangular border
	 * </p>
	 */
	public static final int BORDER_TYPE_SQUARE = 1;

	/**
	 * <p>
	 * text/image on the left side of label.
	 * </p>
	 */
	public static final int ICON_POSITION_LEFT = 1;
	/**
	 * <p>
	 * text/image on the right side of label.
	 * </p>
	 */
	public static final int ICON_POSITION_RIGHT = 2;
	/**
	 * <p>
	 * text/image on the top side of label.
	 * </p>
	 */
	public static final int ICON_POSITION_ABOVE = 3;
	/**
	 * <p>
	 * text/image on the bottom side of label.
	 * </p>
	 */
	public static final int ICON_POSITION_BELOW = 4;

	private static final int CLASS_ID = 3;
	/**
	 * Function ids paired with CLASS_ID in packCommand. Each setter uses a distinct id, and the
	 * two PERCENT variants serve devices of version 2 and above.
	 */
	private static final byte FUNC_SET_ICON_POSITION = 17;
	private static final byte FUNC_SET_ALIGNMENT = 16;
	private static final byte FUNC_SET_ICON = 18;
	private static final byte FUNC_SET_MAX_LINE = 19;
	private static final byte FUNC_SET_MIN_LINE = 20;
	private static final byte FUNC_SET_SINGLE_LINE = 21;
	private static final byte FUNC_SET_TEXT = 22;
	private static final byte FUNC_SET_TEXT_COLOR = 23;
	private static final byte FUNC_SET_TEXT_SIZE = 24;
	private static final byte FUNC_SET_GESTURE_LISTENER = 25;
	private static final byte FUNC_SET_PADDING = 26;
	private static final byte FUNC_SET_BORDER_COLOR = 27;
	private static final byte FUNC_SET_BORDER_TYPE = 28;
	private static final byte FUNC_SET_TEXT_SIZE_PERCENT = 29;
	private static final byte FUNC_SET_PADDING_PERCENT = 30;

	/**
	 * Gesture sub-ids read in onCommand. Only RECV_GESTURE_LISTENER is dispatched as a funcId, and
	 * only RECV_GESTURE_TAP_LISTENER is accepted as its gesture type.
	 */
	private static final byte RECV_GESTURE_FLICK_LISTENER = 0;
	private static final byte RECV_GESTURE_TAP_LISTENER = 1;
	private static final byte RECV_GESTURE_LISTENER = 2;

	private String mText;
	private float mTextSize = 5.5555f;
	private int mTextColor = Color.WHITE;
	/**
	 * ALIGN_CENTER, 240, is the largest value setAlignment accepts.
	 */
	private int mAlign = ALIGN_CENTER;
	private long mIconImageId = 0x00000000L;
	private boolean mSingleLine = false;
	private float mPaddingLeft = 0.5f;
	private float mPaddingTop = 0.5f;
	private float mPaddingRight = 0.5f;
	private float mPaddingBottom = 0.5f;
	private int mBorderColor = Color.WHITE;
	/**
	 * The border, padding and text fields are caches replayed by onRecovery, so each setter
	 * updates them before sending.
	 */
	private int mBorderType = BORDER_TYPE_NONE;
	private Bitmap mIconImage;

	private int mIconPosition = ICON_POSITION_LEFT;
	/**
	 * Held so incoming tap events can be matched against its hashCode.
	 */
	private TapListener mTapListener;

	/**
	 * <p>
	 * Creates a ScupLabel instance in the specified dialog.
	 * </p>
	 * <p>
	 * The following code shows how to create ScupLabel:
	 * </p>
	 *
	 * <pre>{@code dialog.setPanel(ScupDialog.PANEL_BOTTOM, new ScupLabel(dialog));}</pre>
	 *
	 * @param owner
	 *            the dialog
	 */
	public ScupLabel(ScupDialog owner) {
		super(owner, CLASS_ID);
		// Devices below version 2 take padding in dialog points rather than percentages, so the
		// default padding is converted and sent once here.
		if (getDeviceVersionCode() < 2) {
			updatePercentValue();
		}
		// Forced so the single-line command is sent even if the cached value already matches.
		setSingleLineModeEnabled(true, true);
		/* set no background color */
		super.setBackgroundColorValue(0x00000000);
	}

	/**
	 * <p>
	 * Cancels all communication remaining with a Simple Cup Application and frees up the memory.
	 * </p>
	 */
	@Override
	public void destroy() {
		// The Bitmap reference is dropped here, so a later onRecovery would send a null icon.
		mIconImage = null;
		super.destroy();
	}

	@Override
	int getClassId() {
		return CLASS_ID;
	}

	public interface TapListener {
		/**
		 * <p>
		 * Called when the label is tapped.
		 * </p>
		 *
		 * @param label
		 *            label
		 * @param x the screen x coordinate of the tapped position
		 * @param y the screen y coordinate of the tapped position
		 */
		void onSingleTap(ScupLabel label, float x, float y);
	}

	/**
	 * <p>
	 * Sets the display text of label.
	 * </p>
	 * <p>
	 * The following code shows how to set label text:
	 * </p>
	 * <pre>{@code
	 * label.setText(“This is a sample code”);
	 * }</pre>
	 *
	 * @param text
	 *            string object to set label text or null to clear
	 * @see ScupWidgetBase#TEXT_SIZE_MEDIUM
	 * @see ScupWidgetBase#TEXT_SIZE_SMALL
	 * @see ScupWidgetBase#TEXT_SIZE_LARGE
	 */
	public void setText(String text) {
		setText(text, false);
	}

	private void setText(String text, boolean force) {
		// Clearing an already empty label sends nothing.
		if (text == null && mText == null) {
			return;
		}

		if (text == null) {
			// After clearing, getText returns null while the remote side was sent "".
			mText = text;

			ScupCommunicator dc = getCommunicator();
			if (dc != null) {
			    // A cleared text is sent as an empty string, not as null.
                dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT);
                dc.packStringParam("", false);
				dc.send();
			}
		} else {
			// Texts are compared by content with compareTo, so setting an equal string again sends
			// nothing unless forced.
			if ((mText == null) || (mText != null && (force || text.compareTo(mText) != 0))) {
				mText = text;

				ScupCommunicator dc = getCommunicator();
				if (dc != null) {
					dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT);
					dc.packStringParam(text, false);
					dc.send();
				}
			}
		}
	}

	/**
	 * <p>
	 * Sets the display text of label.
	 * </p>
	 *
	 * <pre>{@code
	 * label.setText(R.string.SAMPLE_TEXT);
	 * }</pre>
	 *
	 * @param strResId
	 *            string resource id to set label text
	 * @see ScupWidgetBase#TEXT_SIZE_MEDIUM
	 * @see ScupWidgetBase#TEXT_SIZE_SMALL
	 * @see ScupWidgetBase#TEXT_SIZE_LARGE
	 */
	public void setText(int strResId) {
		// Resolves the resource and then follows the same rules as setText(String), including
		// clearing when the result is null.
		String text =  getString(strResId);
		setText(text);
	}


	public String getText() { return mText; }
	/**
	 * <p>
	 * Sets the icon image of the label.
	 * </p>
	 * <p>
	 * The following code shows how to set label icon:
	 * </p>
	 * <pre>{@code
	 * Bitmap icon = BitmapFactory.decodeResource(mainContext.getResources(), ScupR.drawable.texting_wait);
	 * label.setIcon(icon);
	 * }</pre>
	 *
	 * @param icon
	 *            Bitmap object to set label icon or null to clear
	 */
	public void setIcon(Bitmap icon) {
		setIcon(icon, false);
	}

	private void setIcon(Bitmap icon, boolean force) {
		// Change detection uses the id from getBitmapId rather than the Bitmap reference. A
		// different Bitmap with the same id is not resent.
		long iconId = getBitmapId(icon);

		if (force || iconId != mIconImageId) {
			mIconImageId = iconId;
			// The Bitmap is kept so onRecovery can send it again.
			mIconImage = icon;

			ScupCommunicator dc = getCommunicator();
			if (dc != null) {
				dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ICON);
				dc.packBitmapParam(iconId, icon, false);
				dc.send();
			}
		}
	}

	/**
	 * <p>
	 * Sets the icon image of the label.
	 * </p>
	 * <p>
	 * The following code shows how to set label icon:
	 * </p>
	 * <pre>{@code
	 * label.setIcon(R.drawable.texting_wait);
	 * }</pre>
	 *
	 * @param imgResId
	 *            image resource id to set label icon
	 */
	public void setIcon(int imgResId) {
		// Resolves the resource and then follows the same id-based change check as
		// setIcon(Bitmap).
		Bitmap bitmap = getBitmap(imgResId);
		setIcon(bitmap);
	}

	/**
	 * <p>
	 * Defines the align of label contents.Accepts the button alignment parameters in
	 * the same way as {@linkplain ScupButton#setAlignment(int)}.
	 * <p>
	 * The following code shows how to set the align of label contents:
	 * </p>
	 * <pre>{@code label.setAlignment(ScupButton.ALIGN_CENTER_VERTICAL | ScupButton.ALIGN_CENTER_HORIZONTAL);}</pre>
	 *
	 * <p>
	 * <table border='1'>
	 * <tr> <td>ScupWidget.ALIGN_TOP_LEFT</td><td>ScupWidget.ALIGN_TOP</td><td>ScupWidget.ALIGN_TOP_RIGHT</td></tr>
	 * <tr> <td>ScupWidget.ALIGN_CENTER_LEFT</td><td>ScupWidget.ALIGN_CENTER</td><td>ScupWidget.ALIGN_CENTER_RIGHT</td></tr>
	 * <tr> <td>ScupWidget.ALIGN_BOTTOM_LEFT</td><td>ScupWidget.ALIGN_BOTTOM</td><td>ScupWidget.ALIGN_BOTTOM_RIGHT</td></tr>
	 * </table>
	 * </p>
	 *
	 * @param align
	 *            alignment
	 */
	public void setAlignment(int align) {
		setAlignment(align, false);
	}

	private void setAlignment(int align, boolean force) {
		// valid values are multiples of 16 from 16 to 240
		if (align < 16 || align > 240 || align % 16 != 0) {
			throw new IllegalArgumentException("The align is invalid");
		}

		if (mAlign != align || force) {
			mAlign = align;

			ScupCommunicator dc = getCommunicator();
			if (dc != null) {
				dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ALIGNMENT);
				dc.packIntParam(align, false);
				dc.send();
			}
		}
	}

	/**
	 * <p>
	 * Sets the position of icon.
	 * </p>
	 * <p>
	 * In order to change the position of icon, set the parameter value using ICON_POSITION_ property
	 * such as {@linkplain ScupLabel#ICON_POSITION_LEFT}.
	 * </p>
	 * <p>
	 * The following code shows how to set icon position:
	 * </p>
	 * <pre>{@code label.setIconPosition(ScupLabel.ICON_POSITION_LEFT);}</pre>
	 *
	 * @param position
	 *            icon position flag
	 */
	public void setIconPosition(int position) {
		setIconPosition(position, false);
	}

	private void setIconPosition(int position, boolean force) {
		// Only ICON_POSITION_LEFT through ICON_POSITION_BELOW, that is 1 to 4, are accepted.
		if (position < ICON_POSITION_LEFT || position > ICON_POSITION_BELOW) {
			throw new IllegalArgumentException("The position is invalid");
		}

		if (mIconPosition != position || force) {
			mIconPosition = position;

			ScupCommunicator dc = getCommunicator();
			if (dc != null) {
				dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ICON_POSITION);
				dc.packIntParam(position, false);
				dc.send();
			}
		}
	}

	/**
	 * <p>
	 * Returns the position of icon.
	 * </p>
	 *
	 * @return icon position flag value
	 */
	public int getIconPosition() {
		return mIconPosition;
	}

	/**
	 * <p>
	 * Returns the condition of align.
	 * </p>
	 *
	 * @return align condition value
	 */
	public int getAlignment() { return mAlign; }


	/**
	 * <p>
	 * Specifies the size of label text.
	 * </p>
	 * <p>
	 * The text size is determined by the percentage of screen size. Maximum size of text is determined by {@linkplain ScupWidgetBase#TEXT_SIZE_MAX} and the minimum size of text is determined by {@linkplain ScupWidgetBase#TEXT_SIZE_MIN}
	 * </p>
	 * <p>
	 * The following code shows how to set the size of label text:
	 * </p>
	 * <pre>{@code label.setTextSize(ScupWidgetBase.TEXT_SIZE_SMALL);}</pre>
	 *
	 * @param size label text size
	 * @see ScupWidgetBase#TEXT_SIZE_MEDIUM
	 * @see ScupWidgetBase#TEXT_SIZE_SMALL
	 * @see ScupWidgetBase#TEXT_SIZE_LARGE
	 */
	public void setTextSize(float size) {
		setTextSize(size, false);
	}

	private void setTextSize(float size, boolean force) {
		// Any size above 0 and up to 70 inclusive is accepted. mTextSize stays unchanged when a
		// value is rejected.
		if (size <= 0 || size > TEXT_SIZE_MAX) {
			throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
		}

		if (force || mTextSize != size) {
			mTextSize = size;

			ScupCommunicator dc = getCommunicator();
			if (dc != null) {
				// mTextSize always holds the percentage. Only the value sent to devices below
				// version 2 is converted to screen points.
				if (getDeviceVersionCode() < 2) {
					dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_SIZE);
					dc.packFloatParam(percent2ScreenPoint(mTextSize), false);
				} else {
					dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_SIZE_PERCENT);
					dc.packFloatParam(mTextSize, false);
				}
				dc.send();
			}
		}
	}

	/**
	 * <p>
	 * Returns the size of label text.
	 * </p>
	 *
	 * @return text size proportion value ({@linkplain #TEXT_SIZE_MEDIUM}, {@linkplain #TEXT_SIZE_SMALL}, and {@linkplain #TEXT_SIZE_LARGE})
	 * @see #setTextSize(float)
	 */
	public float getTextSize() { return mTextSize; }

	/**
	 * <p>
	 * Defines the text color of label.
	 * </p>
	 * Accepts the text color in the same way as {@linkplain ScupButton#setTextColor(int)}.
	 * <p>
	 * The following code shows how to set the text color of label:
	 * </p>
	 * <pre>{@code label.setTextColor(ScupLabel.BLACK);}</pre>
	 *
	 * @param color
	 *            text color
	 */
	public void setTextColor(int color) {
		setTextColor(color, false);
	}

	private void setTextColor(int color, boolean force) {
		if (force || mTextColor != color) {
			mTextColor = color;

			ScupCommunicator dc = getCommunicator();
			if (dc != null) {
				dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_COLOR);
				dc.packIntParam(color, false);
				dc.send();
			}
		}
	}

	/**
	 * <p>
	 * Acquires the text color of the label.
	 * </p>
	 *
	 * @return text color
	 */
	public int getTextColor() { return mTextColor; }

	/**
	 * <p>
	 * Defines whether a label is to be displayed in single-line text style.
	 * </p>
	 *
	 * @param single set to true if a label is to be displayed in single-line text style
	 */
	public void setSingleLineModeEnabled(boolean single) {
		setSingleLineModeEnabled(single, false);
	}

	private void setSingleLineModeEnabled(boolean single, boolean force) {
		if (force || mSingleLine != single) {
			mSingleLine = single;

			ScupCommunicator dc = getCommunicator();
			if (dc != null) {
				// Single-line mode is sent as one byte, 1 for enabled and 0 for disabled.
				byte param = (byte)(single ? 1 : 0);

				dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SINGLE_LINE);
				dc.packByteParam(param, false);
				dc.send();
			}
		}
	}

	/**
	 * <p>
	 * Acquires the single line mode condition of the label.
	 * </p>
	 *
	 * @return single line mode condition value
	 * @see #setSingleLineModeEnabled(boolean)
	 */
	public boolean isSingleLineModeEnabled() { return mSingleLine; }

	/**
	 * <p>
	 * Sets the events tap listener.
	 * </p>
	 * <p>
	 * In order to retrieve the events occurring by the user tapping the label areas set the tap listener.
	 * </p>
	 * <p>
	 * The following code shows how to set tap listener:
	 * </p>
	 * <pre>{@code
	 * label.setTapListener(new ScupLabel.TapListener() {
	 *                    @Override
	 *                    public void onSingleTap(ScupLabel v, float x, float y) {
	 *                        // do something
	 *                    }
	 *                });
	 * }</pre>
	 *
	 * @param listener
	 *            tap listener
	 */
	public void setTapListener(TapListener listener) {
    	// The listener is stored before sending, so it is kept even when no communicator is
    	// present.
    	mTapListener = listener;
    	ScupCommunicator dc = getCommunicator();
    	if (dc != null) {
    		dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_GESTURE_LISTENER);
            // The listener's hashCode serves as its id on the wire, and 0 means no listener.
            // onCommand compares incoming events against this same value.
            dc.packIntParam(listener != null ? listener.hashCode() : 0, false);
    		dc.send();
    	}
    }

	/**
	 * <p>
	 * Set the padding of the label.
	 * </p>
	 * <p>
	 * In order to change the padding of the label, set the padding value for each direction in percentage from 0 to 100.
	 * </p>
	 * <p>
	 * The following code shows how to set the padding of the label:
	 * </p>
	 * <pre>{@code
	 * ScupLabel label;
	 * label.setPadding(1f, 1f, 1f, 1f);
	 * }</pre>
	 *
	 * @param left
	 *					padding on the left of the label from 0 to 100
	 * @param top
	 *					padding on the top of the label from 0 to 100
	 * @param right
	 *					padding on the right of the label from 0 to 100
	 * @param bottom
	 *					padding on the bottom of the label from 0 to 100
	 * @see ScupWidgetBase#getDialogSize()
	 */
	public void setPadding(float left, float top, float right, float bottom) {
		setPadding(left, top, right, bottom, false);
	}

	private void setPadding(float left, float top, float right, float bottom, boolean force) {
		// Both range checks run before any field changes, so a rejected call leaves the stored
		// padding untouched. Each value must lie in 0 to 100 inclusive.
		if (left < 0 || top < 0 || right < 0 || bottom < 0) {
			throw new IllegalArgumentException("padding value can not be negative");
		}

		if (left > 100 || top > 100 || right > 100 || bottom > 100) {
			throw new IllegalArgumentException("padding value can not be greater than 100%");
		}

		// A change to any single side resends all four values together.
		if (force || mPaddingLeft != left || mPaddingTop != top || mPaddingRight != right || mPaddingBottom != bottom) {
			mPaddingLeft = left;
			mPaddingTop = top;
			mPaddingRight = right;
			mPaddingBottom = bottom;

			ScupCommunicator dc = getCommunicator();
			if (dc != null) {
				// Devices below version 2 receive dialog points through FUNC_SET_PADDING. Newer
				// ones receive the raw percentages through FUNC_SET_PADDING_PERCENT.
				if (getDeviceVersionCode() < 2) {
					dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING);
					// The trailing flag is true on every parameter except the last one of the
					// command.
					dc.packFloatParam(percent2DialogPoint(mPaddingLeft), true);
					dc.packFloatParam(percent2DialogPoint(mPaddingTop), true);
					dc.packFloatParam(percent2DialogPoint(mPaddingRight), true);
					dc.packFloatParam(percent2DialogPoint(mPaddingBottom), false);
				} else {
					dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING_PERCENT);
					dc.packFloatParam(mPaddingLeft, true);
					dc.packFloatParam(mPaddingTop, true);
					dc.packFloatParam(mPaddingRight, true);
					dc.packFloatParam(mPaddingBottom, false);
				}
				dc.send();
			}
		}
	}

	/**
	 * <p>
	 * Acquires the padding percentage for left side of the label.
	 * </p>
	 *
	 * @return padding value for left side in percentage
	 */
	public float getPaddingLeft() {
		return mPaddingLeft;
	}

	/**
	 * <p>
	 * Acquires the padding percentage for top side of the label.
	 * </p>
	 *
	 * @return padding value for top side in percentage
	 */
	public float getPaddingTop() {
		return mPaddingTop;
	}

	/**
	 * <p>
	 * Acquires the padding percentage for right side of the label.
	 * </p>
	 *
	 * @return padding value for right side in percentage
	 */
	public float getPaddingRight() {
		return mPaddingRight;
	}

	/**
	 * <p>
	 * Acquires the padding percentage for bottom side of the label.
	 * </p>
	 *
	 * @return padding value for bottom side in percentage
	 */
	public float getPaddingBottom() {
		return mPaddingBottom;
	}

	/**
	 * <p>
	 * Defines the color of label border area .
	 * </p>
	 * Accepts the color in the same way as {@linkplain ScupButton#setBackgroundColor(int)}.
	 * <p>
	 * The following code shows how to set the border color of label:
	 * </p>
	 * <pre>{@code label.setBorderColor(ScupLabel.BROWN);}</pre>
	 *
	 * @param color
	 *            border color
	 * @see #getBorderColor()
	 * @see #setBorderType(int)
	 */
	public void setBorderColor(int color) {
		setBorderColor(color, false);
	}

	private void setBorderColor(int color, boolean force) {
		if (force || mBorderColor != color) {
			mBorderColor = color;

			ScupCommunicator dc = getCommunicator();
			if (dc != null) {
				dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BORDER_COLOR);
				dc.packIntParam(color, false);
				dc.send();
			}
		}
	}

	/**
	 * <p>
	 * Returns the color of current border around label.
	 * </p>
	 *
	 * @return border color
	 */
	public int getBorderColor() {
		return mBorderColor;
	}

	/**
	 * <p>
	 * Defines the style of border may apply to label.
	 * </p>
	 *
	 * @param type
	 *            border type
	 */
	public void setBorderType(int type) {
		setBorderType(type, false);
	}

	private void setBorderType(int type, boolean force) {
		// BORDER_TYPE_MAX is exclusive, so types 0 to 4 are accepted.
		if (type < 0 || type >= BORDER_TYPE_MAX) {
			throw new IllegalArgumentException("Not support style type - " + type);
		}

		if (!force && mBorderType != type) {
			mBorderType = type;
		}

		// This command is sent on every call, whether or not the type changed.
		ScupCommunicator dc = getCommunicator();
		if (dc != null) {
			dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BORDER_TYPE);
			dc.packByteParam((byte) type, false);
			dc.send();
		}
	}

	/**
	 * <p>
	 * Returns the border type of label.
	 * </p>
	 *
	 * @return border type
	 */
	public int getBorderType() {
		return mBorderType;
	}

    @Override
    void updatePercentValue() {
        super.updatePercentValue();
        ScupCommunicator dc = getCommunicator();
        // Nothing is sent when all four paddings are 0. With the 0.5 defaults, each value is
        // converted to dialog points and sent.
        if (dc != null &&
            (mPaddingLeft != 0 || mPaddingTop != 0 ||
             mPaddingRight != 0 || mPaddingBottom != 0)) {
            dc.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING);
            dc.packFloatParam(percent2DialogPoint(mPaddingLeft), true);
            dc.packFloatParam(percent2DialogPoint(mPaddingTop), true);
            dc.packFloatParam(percent2DialogPoint(mPaddingRight), true);
            dc.packFloatParam(percent2DialogPoint(mPaddingBottom), false);
            dc.send();
        }
    }


	@Override
	int onCommand(int instance, int classId, int funcId, ByteBuffer rawBuffer, int nextOffset) {
		int offset = nextOffset;

		// A class or instance mismatch consumes nothing, and neither does any funcId other than
		// RECV_GESTURE_LISTENER.
		if (classId != CLASS_ID) {
			Log.e("CUP", "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
			return offset;
		}

		if (instance != getId()) {
			Log.e("CUP", "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instance);
			return offset;
		}

		switch (funcId) {
			case RECV_GESTURE_LISTENER :{
				// Without a listener, the payload is left unread and the offset is returned
				// unchanged.
				if (mTapListener == null) {
					Log.e("CUP", "Invalid command. Dialog state listener is not set.");
					return offset;
				}

				// expected payload: int listener id, byte gesture type, float x, float y
				int type = ScupCommunicator.unpackDataType(rawBuffer, offset);
				if (type != ScupCommunicator.DATA_TYPE_INT) {
					Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
					// On a tag mismatch, only the tag byte is skipped, not the value that follows
					// it.
					return ++offset;
				}
				offset++;

				int TapListenerId = ScupCommunicator.unpackIntParam(rawBuffer, offset);
				offset += 4;

				type = ScupCommunicator.unpackDataType(rawBuffer, offset);
				if (type != ScupCommunicator.DATA_TYPE_BYTE) {
					Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
					return ++offset;
				}
				offset++;

				int TapListenerType = ScupCommunicator.unpackByteParam(rawBuffer, offset);
				offset++;

				// Events are matched by the hashCode sent in setTapListener. An event for an older
				// listener, or of a gesture type other than tap, is dropped after the id and type
				// fields are consumed but before the coordinates.
				if (mTapListener.hashCode() != TapListenerId || TapListenerType != RECV_GESTURE_TAP_LISTENER) {
					Log.i("CUP", "ScupDialog : State Cancel Listener : Id isn't equal. " + mTapListener.hashCode() + "/" + TapListenerId);
					return offset;
				}

				type = ScupCommunicator.unpackDataType(rawBuffer, offset);
				if (type != ScupCommunicator.DATA_TYPE_FLOAT) {
					Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
					return ++offset;
				}
				offset++;

				float x = ScupCommunicator.unpackFloatParam(rawBuffer, offset);
				offset += 4;

				type = ScupCommunicator.unpackDataType(rawBuffer, offset);
				if (type != ScupCommunicator.DATA_TYPE_FLOAT) {
					Log.e("CUP", "Command interpreter error. " + classId + ", " + funcId);
					return ++offset;
				}
				offset++;

				float y = ScupCommunicator.unpackFloatParam(rawBuffer, offset);
				offset += 4;

				mTapListener.onSingleTap(this, x, y);
				break;
			}
		}

		return offset;
	}

	@Override
	void onRecovery() {
		super.onRecovery();

		// Every setter below is called with the cached field, which already equals the value being
		// passed, so the equality checks would skip sending. The force flag bypasses them so that
		// each property is packed and sent again after the base recovery step.
		setText(mText, true);
		setIcon(mIconImage, true);
		setAlignment(mAlign, true);
		setIconPosition(mIconPosition, true);
		setTextSize(mTextSize, true);
		setTextColor(mTextColor, true);
		setSingleLineModeEnabled(mSingleLine, true);
		// setTapListener has no force flag and no equality check, so it always sends, including 0
		// when no listener is set.
		setTapListener(mTapListener);
		setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom, true);
		setBorderColor(mBorderColor, true);
		setBorderType(mBorderType, true);
	}
}
