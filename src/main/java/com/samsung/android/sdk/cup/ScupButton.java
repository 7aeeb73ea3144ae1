package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * <p> This class represents button widget.
 */
public class ScupButton extends ScupWidgetBase {

	private static final String TAG = ScupButton.class.getSimpleName();

	static final int CLASS_ID = 4;

	// Function ids of the commands exchanged for this widget
	private static final byte RECV_LISTENER = 2;

	private static final byte FUNC_SET_BACKGROUND_COLOR = 16;
	private static final byte FUNC_SET_BACKGROUND_IMAGE = 17;

	private static final byte FUNC_SET_TEXT = 18;
	private static final byte FUNC_SET_TEXT_COLOR = 19;
	private static final byte FUNC_SET_TEXT_SIZE = 20;
	private static final byte FUNC_SET_LISTENER = 21;
	private static final byte FUNC_SET_ICON = 22;

	private static final byte FUNC_SET_TEXT_COLOR_ALL = 23;
	private static final byte FUNC_SET_ALIGNMENT = 24;
	private static final byte FUNC_SET_PADDING = 25;
	private static final byte FUNC_SET_ICON_POSITION = 26;
	private static final byte FUNC_SET_ENABLED = 27;
	private static final byte FUNC_SET_CONTINUOUS_CLICK_ENABLED = 28;
	private static final byte FUNC_SET_SINGLE_LINE = 29;
	private static final byte FUNC_SET_TEXT_SIZE_PERCENT = 30;
	private static final byte FUNC_SET_PADDING_PERCENT = 31;

	public static final int STATE_NORMAL = 0;
	public static final int STATE_PUSH = 1;
	public static final int STATE_DISABLE = 2;
	public static final int STATE_MAX = 3;

	public static final int ICON_POSITION_LEFT = 1;
	public static final int ICON_POSITION_RIGHT = 2;
	public static final int ICON_POSITION_ABOVE = 3;
	public static final int ICON_POSITION_BELOW = 4;

	/**
	 * Interface for receiving the event when the button is clicked.
	 * 
	 */
	public interface ClickListener {
		void onClick(ScupButton button);
	}

	private ClickListener mClickListener;

	/**
	 * Must stay within setAlignment's rule: a multiple of 16 from 16 to 240. ALIGN_CENTER, 240, is
	 * the largest allowed value.
	 */
	private int mAlign = ALIGN_CENTER;
	private String mText = null;
	/**
	 * The state arrays are indexed by STATE_NORMAL, STATE_PUSH and STATE_DISABLE (0..2). Their
	 * length 3 equals STATE_MAX.
	 */
	private final int[] mTextColor = new int[3];
	private final int[] mBgColor = new int[3];
	private final long[] mBgImageId = new long[3];
	private final Bitmap[] mBgImage = new Bitmap[3];
	/**
	 * In percent of the widget width. Must stay in (0, 70] to pass setTextSize.
	 */
	private float mTextSize = 5.5555f;
	private float mPaddingLeft = 0.5f;
	private float mPaddingTop = 0.5f;
	private float mPaddingRight = 0.5f;
	private float mPaddingBottom = 0.5f;
	private int mIconPosition = ICON_POSITION_LEFT;
	private long mIconImageId;
	private Bitmap mIconImage;
	private boolean mEnabled = true;
	private boolean mContinuousClickEnabled = false;
	private boolean mSingleLine = false;

	public ScupButton(ScupDialog dialog) {
		super(dialog, CLASS_ID);

		mTextColor[STATE_PUSH] = Color.WHITE;
		mTextColor[STATE_DISABLE] = Color.WHITE;
		mTextColor[STATE_NORMAL] = Color.WHITE;

		mBgColor[STATE_NORMAL] = Color.BLACK;
		mBgColor[STATE_PUSH] = Color.BLACK;
		mBgColor[STATE_DISABLE] = Color.BLACK;

		mIconImageId = 0;

		// Devices below version 2 take sizes in points instead of percent. updatePercentValue
		// sends the default 0.5% padding converted to dialog points.
		if (getDeviceVersionCode() < 2) {
			updatePercentValue();
		}

		// Forced so the remote side receives single-line mode at creation. The field starts false
		// but ends up true, so a new button is single-line by default.
		setSingleLineModeEnabled(true, true);
	}

	/**
	 * Releases the resources allocated by this button.
	 * Please call this method once you finish using the button.
	 *
	 */
	@Override
	public void destroy() {
		// mBgImageId and mBgImage have the same length, so this clears every background bitmap.
		for (int i = 0; i < mBgImageId.length; i++) {
			mBgImage[i] = null;
		}
		mIconImage = null;

		super.destroy();
	}

	@Override
	int getClassId() {
		return CLASS_ID;
	}

	/**
	 * Sets the text for the title.
	 * Defaults to null.
	 *
	 * @param strResId The resource id of the text
	 */
	public void setText(int strResId) {
		String str = getString(strResId);

		setText(str);
	}

	/**
	 * Sets the text for the title.
	 * Defaults to null.
	 *
	 * @param text The text will appear as a title.
	 */
	public void setText(String text) {
		setText(text, false);
	}

	/**
	 * With force set, text is resent even when unchanged. A null text that was already null is a
	 * no-op, even when forced.
	 */
	private void setText(String text, boolean force) {
		if (text == null && mText == null) {
			return;
		}

		// Clearing is sent as an empty string because no null is put on the wire.
		if (text == null) {
			mText = text;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				String temp = "";

				communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT);
				communicator.packStringParam(temp, false);
				communicator.send();
			}
		} else {
			// Reduces to: no previous text, force set, or the text differs.
			if (mText == null ||
					(mText != null && (force || (!force && text.compareTo(mText) != 0)))) {
				mText = text;

				ScupCommunicator communicator = getCommunicator();

				if (communicator != null) {
					communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT);
					communicator.packStringParam(text, false);
					communicator.send();
				}
			}
		}
	}

	/**
	 * Returns the text for this button title.
	 *
	 * @return The text
	 */
	public String getText() {
		return mText;
	}

	/**
	 * Sets the text color for this button title to the given color of ARGB
	 * value.
	 *
	 * @param color
	 *            The text color in ARGB value
	 */
	public void setTextColor(int color) {
		// Sends one color for all three states as a single int. The array overload sends three
		// values instead.
		if (mTextColor[STATE_NORMAL] != color || mTextColor[STATE_PUSH] != color || mTextColor[STATE_DISABLE] != color) {
			mTextColor[STATE_PUSH] = mTextColor[STATE_NORMAL] = mTextColor[STATE_DISABLE] = color;
			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_COLOR_ALL);
				communicator.packIntParam(color, false);
				communicator.send();
			}
		}
	}

	/**
	 * Sets the text colors for this button title at normal, push, disabled to
	 * the given colors of ARGB value.
	 * Sets the text colors at all states. Use the STATE_NORMAL,
	 * STATE_PUSH and STATE_DISABLE of this class as an
	 * index to the constants.
	 * If only one text color exists for a text entity, you can call
	 * setTextColor(int color) instead to set the same text color to all of the
	 * three states.
	 *
	 * @param color
	 *            The array of colors.
	 * @exception IllegalArgumentException
	 *                thrown when the array size of color is not 3.
	 * @see #setTextColor(int)
	 */
	public void setTextColor(int[] color) {
		setTextColor(color, false);
	}

	/**
	 * Copies the values instead of keeping the caller's array, so later changes to that array do
	 * not affect the stored colors.
	 */
	private void setTextColor(int[] color, boolean force) {
		if (color == null || color.length != 3) {
			throw new IllegalArgumentException("Array size of color must be 3");
		}

		if (force || mTextColor[STATE_NORMAL] != color[STATE_NORMAL]
				|| mTextColor[STATE_PUSH] != color[STATE_PUSH]
				|| mTextColor[STATE_DISABLE] != color[STATE_DISABLE]) {
			mTextColor[STATE_NORMAL] = color[STATE_NORMAL];
			mTextColor[STATE_PUSH] = color[STATE_PUSH];
			mTextColor[STATE_DISABLE] = color[STATE_DISABLE];

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TEXT_COLOR);
				communicator.packIntArrayParam(color, false);
				communicator.send();
			}
		}
	}

	/**
	 * Returns the text color of this button title.
	 *
	 * @return The color value array of the text
	 * @see #setTextColor(int)
	 */
	public int[] getTextColor() {
		// Returns a copy so callers cannot change the stored colors without a command being sent.
		return mTextColor.clone();
	}

	/**
	 * Sets the text size of the button title
	 *
	 * @param size
	 *            The new size; must be greater than 0 and not exceed 70
	 */
	public void setTextSize(float size) {
		setTextSize(size, false);
	}

	private void setTextSize(float size, boolean force) {
		// Accepts sizes in (0, 70]. For example, 0 and 70.5 throw, and 70 is allowed.
		if (size <= 0 || size > TEXT_SIZE_MAX) {
			throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
		}

		if (force || mTextSize != size) {
			mTextSize = size;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				// Older devices receive screen points converted from percent. Newer ones receive
				// the percent value directly.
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
	 * Gets display text size
	 *
	 * @return Text Size in percent of width of widget
	 */
	public float getTextSize() {
		return mTextSize;
	}

	/**
	 * Sets specified mode of this button.
	 *
	 * @param singleLine true if you want to display text in single line
	 */
	public void setSingleLineModeEnabled(boolean singleLine) {
		setSingleLineModeEnabled(singleLine, false);
	}

	private void setSingleLineModeEnabled(boolean singleLine, boolean force) {
		if (force || mSingleLine != singleLine) {
			mSingleLine = singleLine;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				byte b = (byte) (singleLine ? 1 : 0);

				communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SINGLE_LINE);
				communicator.packByteParam(b, false);
				communicator.send();
			}
		}
	}

	/**
	 * Returns true if this button is displaying text in single line.
	 *
	 * @return true if the text is displayed in single line, false otherwise
	 */
	public boolean isSingleLineModeEnabled() {
		return mSingleLine;
	}

	/**
	 * Sets the background color all state (normal, push, disabled) of button
	 * widget
	 * Sets the background color of button using an ARGB color integer.
	 *
	 * @param color The Color in ARGB format
	 * @see #setBackgroundImage(int)
	 */
	@Override
	public void setBackgroundColor(int color) {
		// Keeps mBgColor in step with the single-color call, so onRecovery resends the same
		// colors.
		for (int i = 0; i < 3; i++) {
			mBgColor[i] = color;
		}

		super.setBackgroundColor(color);
	}

	/**
	 * Sets the background color of button widget.
	 * Sets the background colors of a button state (normal, push, disabled) using an ARGB color
	 * integer.Use STATE_NORMAL, STATE_PUSH and STATE_DISABLE
	 * of this class as an index to the values.
	 *
	 * @param colors The color array (colors length is 3)
	 * @see #setBackgroundColor(int)
	 */
	public void setBackgroundColor(int[] colors) {
		setBackgroundColor(colors, false);
	}

	private void setBackgroundColor(int[] colors, boolean force) {
		if (colors == null || (colors != null && colors.length != 3)) {
			throw new IllegalArgumentException("Array size of color must be 3");
		}

		if (force ||
				mBgColor[STATE_NORMAL] != colors[STATE_NORMAL] ||
				mBgColor[STATE_PUSH] != colors[STATE_PUSH] ||
				mBgColor[STATE_DISABLE] != colors[STATE_DISABLE]) {
			System.arraycopy(colors, 0, mBgColor, 0, colors.length);

			ScupCommunicator communicator = getCommunicator();
			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BACKGROUND_COLOR);
				communicator.packIntArrayParam(colors, false);
				communicator.send();
			}
		}
	}

	/**
	 * Sets the background image to all states (normal, push, disabled) of button widget
	 *
	 * @param image The bitmap to draw
	 * @see #setBackgroundImage(Bitmap[])
	 */
	@Override
	public void setBackgroundImage(Bitmap image) {
		Bitmap[] images = new Bitmap[3];
		for (int i = 0; i < 3; i++) {
			images[i] = image;
		}
		setBackgroundImage(images, false);
	}

	/**
	 * Sets the background image to the given states (normal, push, disabled) of button widget.
	 *
	 * @param images The bitmap array to draw (images length is 3)
	 * @see #setBackgroundImage(Bitmap)
	 */
	public void setBackgroundImage(Bitmap[] images) {
		setBackgroundImage(images, false);
	}

	/**
	 * The stored ids are compared per state. A call with the same three bitmaps sends nothing
	 * unless forced.
	 */
	private void setBackgroundImage(Bitmap[] images, boolean force) {
		if (images == null || (images != null && images.length != 3)) {
			throw new IllegalArgumentException("Array size of bitmap must be 3");
		}

		boolean isSame = true;
		int[] id = new int[3];
		for (int i = 0; i < images.length; i++) {
			// The id is narrowed to int before it is stored and sent. The stored long ids
			// therefore always hold int-range values.
			id[i] = (int) getBitmapId(images[i]);
			if (mBgImageId[i] != id[i]) {
				isSame = false;
			}
		}

		if (!force && isSame == true) {
			return;
		}

		for (int i = 0; i < images.length; i++) {
			mBgImageId[i] = id[i];
			// The bitmaps are kept as well as the ids so onRecovery can send them again.
			mBgImage[i] = images[i];
		}

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BACKGROUND_IMAGE);
			communicator.packBitmapArrayParam(id, images, false);
			communicator.send();
		}
	}

	/**
	 * Sets the background image to all states (normal, push, disabled) of button widget
	 *
	 * @param imgResId The image resource ID of the button background
	 * @see #setBackgroundImage(int[])
	 */
	@Override
	public void setBackgroundImage(int imgResId) {
		int[] imgResIds = new int[3];
		for (int i = 0; i < 3; i++) {
			imgResIds[i] = imgResId;
		}
		setBackgroundImage(imgResIds);
	}

	/**
	 * Sets the background image to the given states (normal, push, disabled) of button widget.
	 *
	 * @param imgResIds The image resource ID array of the button background
	 * @see #setBackgroundImage(int)
	 */
	public void setBackgroundImage(int[] imgResIds) {
		// Each resource id is resolved to a bitmap here, and the change check in
		// setBackgroundImage then applies to the result.
		if (imgResIds == null || (imgResIds != null && imgResIds.length != 3)) {
			throw new IllegalArgumentException("Array size of imgResIds must be 3");
		}

		Bitmap[] bitmap = new Bitmap[3];

		for (int i = 0; i < imgResIds.length; i++) {
			bitmap[i] = getBitmap(imgResIds[i]);
		}

		setBackgroundImage(bitmap);
	}

	/**
	 * Registers the specified listener.
	 *
	 * @param listener The listener to be notified when the button is clicked.
	 */
	public void setClickListener(ClickListener listener) {
		// No change check: every call is sent. The listener's hashCode becomes the id matched in
		// onCommand, and 0 is sent when the listener is removed.
		mClickListener = listener;

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
			communicator.packIntParam(listener != null ? listener.hashCode() : 0, false);
			communicator.send();
		}

	}

	/**
	 * Sets a Bitmap as the content of the button icon.
	 *
	 * @param icon The bitmap to set
	 */
	public void setIcon(Bitmap icon) {
		setIcon(icon, false);
	}

	private void setIcon(Bitmap icon, boolean force) {
		// Compared by bitmap id, not by reference, so setting an equal bitmap again sends nothing.
		long id = getBitmapId(icon);

		if (force || mIconImageId != id) {
			mIconImageId = id;
			mIconImage = icon;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ICON);
				communicator.packBitmapParam(id, icon, false);
				communicator.send();
			}
		}
	}

	/**
	 * Sets a drawable object to the given resource id.
	 *
	 * @param imgResId The resource id of the image
	 */
	public void setIcon(int imgResId) {
		Bitmap bitmap = getBitmap(imgResId);

		setIcon(bitmap);
	}

	/**
	 * Sets the text alignment and gravity of this button title.
	 *
	 * @param align The new text alignment of this button. Use any value in
	 *            ScupWidgetBase.ALIGN_NEAR, ScupWidgetBase.ALIGN_CENTER or
	 *            ScupWidgetBase.ALIGN_FAR as the value of h_align, any value in
	 *            ScupWidgetBase.ALIGN_TOP, ScupWidgetBase.ALIGN_MIDDLE or
	 *            ScupWidgetBase.ALIGN_BOTTOM as the value of v_align. Value must be
	 *            a multiple of 16 between 16 and 240; bitwise-OR of them is also allowed.
	 * @see #getAlignment()
	 */
	public void setAlignment(int align) {
		setAlignment(align, false);
	}

	private void setAlignment(int align, boolean force) {
		// Accepts 16, 32, ..., 240, for example 0x10 or 0xF0. Any bitwise OR of such values is
		// still a multiple of 16 no larger than 240, so it passes too. 0, 8 and 256 throw.
		if (align < 16 || align > 240 || (align % 16 != 0)) {
			throw new IllegalArgumentException("The align is invalid");
		}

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
	 * Returns alignment of button title.
	 *
	 * @return Alignment of the text
	 * @see #setAlignment(int)
	 * @see ScupWidgetBase#ALIGN_NEAR
	 * @see ScupWidgetBase#ALIGN_CENTER
	 * @see ScupWidgetBase#ALIGN_FAR
	 * @see ScupWidgetBase#ALIGN_TOP
	 * @see ScupWidgetBase#ALIGN_MIDDLE
	 * @see ScupWidgetBase#ALIGN_BOTTOM
	 */
	public int getAlignment() {
		return mAlign;
	}

	/**
	 * Sets the icon position of this button title.
	 *
	 * @param position the icon position of this button
	 */
	public void setIconPosition(int position) {
		setIconPosition(position, false);
	}

	private void setIconPosition(int position, boolean force) {
		// Only ICON_POSITION_LEFT (1) through ICON_POSITION_BELOW (4) are accepted.
		if (position < ICON_POSITION_LEFT || position > ICON_POSITION_BELOW) {
			throw new IllegalArgumentException("The position is invalid");
		}

		if (mIconPosition != position || force) {
			mIconPosition = position;
			ScupCommunicator communicator = getCommunicator();
			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ICON_POSITION);
				communicator.packIntParam(position, false);
				communicator.send();
			}
		}
	}

	/**
	 * Returns the icon position of this button title.
	 *
	 * @return The icon position of this button.
	 * @see #ICON_POSITION_LEFT
	 * @see #ICON_POSITION_RIGHT
	 * @see #ICON_POSITION_ABOVE
	 * @see #ICON_POSITION_BELOW
	 * @see #setIconPosition(int)
	 */
	public int getIconPosition() {
		return mIconPosition;
	}

	/**
	 * Sets the padding of this button.
	 * If only one padding value is valid for a button,
	 * you can call setPadding(value, value, value, value) to set the same value for all of
	 * the four sides
	 *
	 * @param left The left padding in percent
	 * @param top The top padding in percent
	 * @param right The right padding in percent
	 * @param bottom The bottom padding in percent
	 */
	public void setPadding(float left, float top, float right, float bottom) {
		setPadding(left, top, right, bottom, false);
	}

	private void setPadding(float left, float top, float right, float bottom, boolean force) {
		// Each side must be in [0, 100] percent. Negatives are reported before values over 100.
		if (left < 0.0f || top < 0.0f || right < 0.0f || bottom < 0.0f) {
			throw new IllegalArgumentException("padding value can not be negative");
		} else if (left > 100.0f || top > 100.0f || right > 100.0f || bottom > 100.0f) {
			throw new IllegalArgumentException("padding value can not be greater than 100%");
		}

		if (force ||
				mPaddingLeft != left || mPaddingTop != top || mPaddingRight != right || mPaddingBottom != bottom) {
			mPaddingLeft = left;
			mPaddingTop = top;
			mPaddingRight = right;
			mPaddingBottom = bottom;

			ScupCommunicator communicator = getCommunicator();
			if (communicator != null) {
				// Older devices receive dialog points converted from percent. Newer ones receive
				// the percent values under a separate function id.
				if (getDeviceVersionCode() < 2) {
					communicator.packCommand(getDialogId(), getId(), CLASS_ID,
							FUNC_SET_PADDING);
					// Every parameter but the last is packed with true, the same pattern as all
					// the other multi-value commands here.
					communicator.packFloatParam(percent2DialogPoint(mPaddingLeft), true);
					communicator.packFloatParam(percent2DialogPoint(mPaddingTop), true);
					communicator.packFloatParam(percent2DialogPoint(mPaddingRight), true);
					communicator.packFloatParam(percent2DialogPoint(mPaddingBottom), false);
				} else {
					communicator.packCommand(getDialogId(), getId(), CLASS_ID,
							FUNC_SET_PADDING_PERCENT);
					communicator.packFloatParam(mPaddingLeft, true);
					communicator.packFloatParam(mPaddingTop, true);
					communicator.packFloatParam(mPaddingRight, true);
					communicator.packFloatParam(mPaddingBottom, false);
				}

				communicator.send();
			}
		}
	}

	/**
	 * Returns the left padding of this button.
	 *
	 * @return The left padding in percent
	 */
	public float getPaddingLeft() {
		return mPaddingLeft;
	}

	/**
	 * Returns the top padding of this button.
	 *
	 * @return The top padding in percent
	 */
	public float getPaddingTop() {
		return mPaddingTop;
	}

	/**
	 * Returns the right padding of this button.
	 *
	 * @return The right padding in percent
	 */
	public float getPaddingRight() {
		return mPaddingRight;
	}

	/**
	 * Returns the bottom padding of this button.
	 *
	 * @return The bottom padding in percent
	 */
	public float getPaddingBottom() {
		return mPaddingBottom;
	}

	/**
	 * Enables/disables button.
	 *
	 * @param enabled The flag of enable setting
	 */
	public void setEnabled(boolean enabled) {
		setEnabled(enabled, false);
	}

	private void setEnabled(boolean enabled, boolean force) {
		if (force || mEnabled != enabled) {
			mEnabled = enabled;

			// Booleans go on the wire as one byte: 1 for true, 0 for false.
			byte b = (byte) (enabled ? 1:0);
			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ENABLED);
				communicator.packByteParam(b, false);
				communicator.send();
			}
		}
	}

	/**
	 *  Reports if button is enabled or disabled.
	 *
	 * @return The enable mode of button
	 */
	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Enables/disables continuous click.
	 *
	 * @param enabled The flag of enable setting
	 */
	public void setContinuousClickEnabled(boolean enabled) {
		setContinuousClickEnabled(enabled, false);
	}

	private void setContinuousClickEnabled(boolean enabled, boolean force) {
		if (force || mContinuousClickEnabled != enabled) {
			mContinuousClickEnabled = enabled;

			byte b = (byte) (enabled ? 1:0);
			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_CONTINUOUS_CLICK_ENABLED);
				communicator.packByteParam(b, false);
				communicator.send();
			}
		}
	}

	/**
	 *  Reports if continuous click is enabled or disabled.
	 *
	 * @return The continuous click setting of button
	 */
	public boolean isContinuousClickEnabled() {
		return mContinuousClickEnabled;
	}

	/**
	 * Resends padding converted to dialog points, the form used for devices below version 2.
	 * Nothing is sent when there is no communicator or all four sides are zero.
	 */
	@Override
	void updatePercentValue() {
		super.updatePercentValue();

		ScupCommunicator communicator = getCommunicator();

		if (communicator == null) {
			return;
		} else if (mPaddingLeft != 0.0f || mPaddingTop != 0.0f || mPaddingRight != 0.0f || mPaddingBottom != 0.0f) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING);
			communicator.packFloatParam(percent2DialogPoint(mPaddingLeft), true);
			communicator.packFloatParam(percent2DialogPoint(mPaddingTop), true);
			communicator.packFloatParam(percent2DialogPoint(mPaddingRight), true);
			communicator.packFloatParam(percent2DialogPoint(mPaddingBottom), false);

			communicator.send();
		}
	}

	/**
	 * Handles a command addressed to this widget and returns the offset just past the bytes it
	 * consumed, so the caller can keep parsing. Unknown function ids consume nothing.
	 */
	@Override
	int onCommand(int instanceId, int classId, int funcId, ByteBuffer data, int offset) {

		if (classId != CLASS_ID) {
			Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);

			return offset;
		}

		if (instanceId != getId()) {
			// Returning the offset unchanged leaves the data for the caller, as with the class
			// check above.
			Log.e(TAG, "Dispatch failed. instanceId = " + (int)getId() + ", dispatch classId = " + instanceId);
			return offset;
		}

		switch (funcId) {
		case RECV_LISTENER:
			if (mClickListener == null) {
				Log.e(TAG, "Invalid command. Buttonlistener is not set.");
				break;
			}
			// Expects an int listener id followed by a byte listener type
			int ret = ScupCommunicator.unpackDataType(data, offset);
			if (ret != ScupCommunicator.DATA_TYPE_INT) {
				Log.e(TAG, "Command interpreter error. "
						+ classId
						+ ", "
						+ funcId);
				offset += 1;
				break;
			}
			offset += 1;
			int listenerId = ScupCommunicator.unpackIntParam(data, offset);
			offset += 4;

			// Tag 1 must precede the single-byte parameter. As above, a mismatch skips only the
			// tag.
			ret = ScupCommunicator.unpackDataType(data, offset);
			if (ret != ScupCommunicator.DATA_TYPE_BYTE) {
				Log.e(TAG, "Command interpreter error. "
						+ classId
						+ ", "
						+ funcId);
				offset += 1;
				break;
			}
			offset += 1;
			int param = ScupCommunicator.unpackByteParam(data, offset);
			offset += 1;

			// The id is the hashCode sent by setClickListener, so a click reported for an earlier
			// listener is ignored. A nonzero parameter is ignored too.
			if(mClickListener.hashCode() != listenerId || param != 0) {
				Log.i(TAG, "Button Click Listener : Id isn't equal. " + mClickListener.hashCode() + "/" + listenerId);
				break;
			}

			mClickListener.onClick(this);

			break;

		default:
			break;
		}

		return offset;
	}

	/**
	 * Resends every property with force set, so the remote side matches the local fields even when
	 * nothing has changed. setClickListener has no change check and always resends.
	 */
	@Override
	void onRecovery() {
		super.onRecovery();

		setAlignment(mAlign, true);
		setIconPosition(mIconPosition, true);
		setClickListener(mClickListener);
		// When mText is null, setText returns early and sends nothing.
		setText(mText, true);
		setTextColor(mTextColor, true);
		setTextSize(mTextSize, true);
		setSingleLineModeEnabled(mSingleLine, true);
		setBackgroundColor(mBgColor, true);
		// mBgImage always has three slots, so the length check in setBackgroundImage passes here.
		setBackgroundImage(mBgImage, true);
		setIcon(mIconImage, true);
		setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom, true);
		setEnabled(mEnabled, true);
		setContinuousClickEnabled(mContinuousClickEnabled, true);
	}
}
