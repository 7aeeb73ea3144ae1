package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Local proxy for a list box widget. Every setter updates a local cache and, when a communicator
 * exists, packs a command tagged with CLASS_ID and a FUNC_* id and sends it. The cache lets
 * onRecovery resend the whole state. Setters with a force flag send nothing for an unchanged value
 * unless forced.
 */
public class ScupListBox extends ScupWidgetBase {

	/** The Constant CLASS_ID. */
	private static final int CLASS_ID = 5;
	/** The Constant FUNC_ADD_ITEM. */
	private static final int FUNC_ADD_ITEM = 0x000010;
	/** The Constant FUNC_INSERT_ITEM. */
	private static final int FUNC_INSERT_ITEM = 0x000011;
	/** The Constant FUNC_SET_ITEM_ICON. */
	private static final int FUNC_SET_ITEM_ICON = 0x000012;
	/** The Constant FUNC_SET_ITEM_MAIN_TEXT. */
	private static final int FUNC_SET_ITEM_MAIN_TEXT = 0x000013;
	/** The Constant FUNC_SET_ITEM_MAIN_TEXT_COLOR. */
	private static final int FUNC_SET_ITEM_MAIN_TEXT_COLOR = 0x000014;
	/** The Constant FUNC_SET_ITEM_MAIN_TEXT_COLOR_ALL. */
	private static final int FUNC_SET_ITEM_MAIN_TEXT_COLOR_ALL = 0x000015;
	/** The Constant FUNC_SET_ITEM_SUB_TEXT. */
	private static final int FUNC_SET_ITEM_SUB_TEXT = 0x000016;
	/** The Constant FUNC_SET_ITEM_SUB_TEXT_COLOR. */
	private static final int FUNC_SET_ITEM_SUB_TEXT_COLOR = 0x000017;
	/** The Constant FUNC_SET_ITEM_SUB_TEXT_COLOR_ALL. */
	private static final int FUNC_SET_ITEM_SUB_TEXT_COLOR_ALL = 0x000018;
	/** The Constant FUNC_SET_ITEM_ENABLED. */
	private static final int FUNC_SET_ITEM_ENABLED = 0x000019;
	/** The Constant FUNC_SET_ITEM_BUTTON_TYPE. */
	private static final int FUNC_SET_ITEM_BUTTON_TYPE = 0x00001a;
	/** The Constant FUNC_SET_ITEM_BUTTON_TEXT. */
	private static final int FUNC_SET_ITEM_BUTTON_TEXT = 0x00001b;
	/** The Constant FUNC_SET_ITEM_BUTTON_TEXT_COLOR. */
	private static final int FUNC_SET_ITEM_BUTTON_TEXT_COLOR = 0x00001c;
	/** The Constant FUNC_SET_ITEM_BUTTON_TEXT_COLOR_ALL. */
	private static final int FUNC_SET_ITEM_BUTTON_TEXT_COLOR_ALL = 0x00001d;
	/** The Constant FUNC_SET_ITEM_BUTTON_TEXT_COLOR_STATE. */
	private static final int FUNC_SET_ITEM_BUTTON_TEXT_COLOR_STATE = 0x00001e;
	/** The Constant FUNC_SET_ITEM_BUTTON_SELECTION. */
	private static final int FUNC_SET_ITEM_BUTTON_SELECTION = 0x00001f;
	/** The Constant FUNC_SET_ITEM_BUTTON_GROUP. */
	private static final int FUNC_SET_ITEM_BUTTON_GROUP = 0x000020;
	/** The Constant FUNC_SET_ITEM_BUTTON_IMAGE. */
	private static final int FUNC_SET_ITEM_BUTTON_IMAGE = 0x000021;
	/** The Constant FUNC_SET_ITEM_BACKGROUND_IMAGE. */
	private static final int FUNC_SET_ITEM_BACKGROUND_IMAGE = 0x000022;
	/** The Constant FUNC_SET_ITEM_BACKGROUND_IMAGE_ALL. */
	private static final int FUNC_SET_ITEM_BACKGROUND_IMAGE_ALL = 0x000023;
	/** The Constant FUNC_SET_ITEM_BACKGROUND_IMAGE_STATE. */
	private static final int FUNC_SET_ITEM_BACKGROUND_IMAGE_STATE = 0x000024;
	/** The Constant FUNC_SET_ITEM_BACKGROUND_COLOR. */
	private static final int FUNC_SET_ITEM_BACKGROUND_COLOR = 0x000025;
	/** The Constant FUNC_SET_ITEM_BACKGROUND_COLOR_ALL. */
	private static final int FUNC_SET_ITEM_BACKGROUND_COLOR_ALL = 0x000026;
	/** The Constant FUNC_SET_ITEM_BACKGROUND_COLOR_STATE. */
	private static final int FUNC_SET_ITEM_BACKGROUND_COLOR_STATE = 0x000027;
	/** The Constant FUNC_SET_ITEM_LISTENER. */
	private static final int FUNC_SET_ITEM_LISTENER = 0x000028;
	/** The Constant FUNC_ON_ITEM_CLICK. */
	private static final int FUNC_ON_ITEM_CLICK = 0x000029;
	/** The Constant FUNC_REMOVE_ITEM. */
	private static final int FUNC_REMOVE_ITEM = 0x00002a;
	/** The Constant FUNC_REMOVE_ITEM_ALL. */
	private static final int FUNC_REMOVE_ITEM_ALL = 0x00002b;
	/** The Constant FUNC_SET_SCROLL_ENABLED. */
	private static final int FUNC_SET_SCROLL_ENABLED = 0x00002c;
	/** The Constant FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL. */
	private static final int FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL = 0x00002d;
	/** The Constant FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL_PERCENT. */
	private static final int FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL_PERCENT = 0x000031;
	/** The Constant FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL. */
	private static final int FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL = 0x00002e;
	/** The Constant FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL_PERCENT. */
	private static final int FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL_PERCENT = 0x000032;
	/** The Constant FUNC_SET_ITEM_BUTTON_ENABLED. */
	private static final int FUNC_SET_ITEM_BUTTON_ENABLED = 0x00002f;
	/** The Constant FUNC_SET_ITEM_BUTTON_STATE_LISTENER. */
	private static final int FUNC_SET_ITEM_BUTTON_STATE_LISTENER = 0x000030;
	/** The Constant RECV_SYNC_DATA. */
	private static final int RECV_SYNC_DATA = 3;
	/** The Constant ITEM_STATE_NORMAL. */
	public static final int ITEM_STATE_NORMAL = 0;
	/** The Constant ITEM_STATE_PUSH. */
	public static final int ITEM_STATE_PUSH = 1;

	/** The Constant ITEM_STATE_MAX. */
	public static final int ITEM_STATE_MAX = 2;
	/** The Constant ITEM_BUTTON_NONE. */
	public static final int ITEM_BUTTON_NONE = 0;
	/** The Constant ITEM_BUTTON_CHECK. */
	public static final int ITEM_BUTTON_CHECK = 1;
	/** The Constant ITEM_BUTTON_RADIO. */
	public static final int ITEM_BUTTON_RADIO = 2;
	/** The Constant ITEM_BUTTON_MORE. */
	public static final int ITEM_BUTTON_MORE = 3;
	/** The Constant ITEM_BUTTON_TEXT. */
	public static final int ITEM_BUTTON_TEXT = 4;
	/** The Constant ITEM_BUTTON_SLIDE. */
	public static final int ITEM_BUTTON_SLIDE = 5;
	/** The Constant ITEM_BUTTON_USER. */
	public static final int ITEM_BUTTON_USER = 6;
	/** The Constant ITEM_BUTTON_MAX. */
	public static final int ITEM_BUTTON_MAX = 7;

	/** The Constant ITEM_MAX. */
	public static final int ITEM_MAX = 128;

	/** The Constant ITEM_BUTTON_STATE_NORMAL. */
	public static final int ITEM_BUTTON_STATE_NORMAL = 0;
	/** The Constant ITEM_BUTTON_STATE_PUSH. */
	public static final int ITEM_BUTTON_STATE_PUSH = 1;
	/** The Constant ITEM_BUTTON_STATE_DISABLE. */
	public static final int ITEM_BUTTON_STATE_DISABLE = 2;
	/** The Constant ITEM_BUTTON_STATE_SELECT_NORMAL. */
	public static final int ITEM_BUTTON_STATE_SELECT_NORMAL = 3;
	/** The Constant ITEM_BUTTON_STATE_SELECT_PUSH. */
	public static final int ITEM_BUTTON_STATE_SELECT_PUSH = 4;
	/** The Constant ITEM_BUTTON_STATE_SELECT_DISABLE. */
	public static final int ITEM_BUTTON_STATE_SELECT_DISABLE = 5;
	/** The Constant ITEM_BUTTON_STATE_MAX. */
	public static final int ITEM_BUTTON_STATE_MAX = 6;

	/** The Listener for listbox item click event. */
	private ItemClickListener mItemClickListener = null;

	/** The Listener for listbox item button state change event. */
	private ItemButtonStateChangeListener mItemButtonStateListener = null;
	/**  default Listener for listbox item button state change event */
	private ItemButtonStateChangeListener mDefaultItemButtonStateListener = 
			new ItemButtonStateChangeListener() {
		// Does nothing itself. On version code 1 or lower its hashCode is what gets registered,
		// and onCommand forwards matching state events to mItemButtonStateListener.
		@Override
		public void onStateChange(ScupListBox sender, int itemId, int groupId,
				boolean isSelected) {		
		}
	};
	/** The Item map by Item id. */
	private final SparseArray<ItemData> mItemMapById = new SparseArray<ItemData>();

	/** The Item main text size. */
	private float mItemMainTextSize = (float) 9.8688;

	/** The Item sub text size. */
	private float mItemSubTextSize = (float) 5.9210;

	/** The Item image bg. */
	private long mItemBgImageId = 0;
	/**
	 * Kept so that onRecovery can resend the item background image.
	 */
	private Bitmap mItemBgImage;

	/** The Item image state bg. */
	private final long mItemStateBgImageId[] = new long[ITEM_STATE_MAX];
	private final Bitmap mItemStateBgImage[] = new Bitmap[ITEM_STATE_MAX];

	/** The Item image button. */
	private final HashMap<Integer,Bitmap[]> mItemButtonImage =
			new HashMap<Integer,Bitmap[]>();

	/** The Item image. */
	private final HashMap<Integer,Bitmap> mItemIconImageId =
			new HashMap<Integer,Bitmap>();
	

	private int mItemMainTextColor = Color.WHITE;

	private int mItemSubTextColor = Color.GRAY;

	/**
	 * Indexed by ITEM_STATE_NORMAL and ITEM_STATE_PUSH.
	 */
	private final int mItemBgColor[] = new int[ITEM_STATE_MAX];
	/**
	 * Indexed by the ITEM_BUTTON_STATE_* constants, 0 to 5.
	 */
	private final int mItemButtonTextColor[] = new int[ITEM_BUTTON_STATE_MAX];

	/**
	 * The listener interface for receiving itemButtonStateChange events.
	 * The class that is interested in processing a itemButtonStateChange
	 * event implements this interface, and the object created
	 * with that class is registered with a component using the
	 * component's setItemButtonStateChangeListener method. When
	 * the itemButtonStateChange event occurs, that object's appropriate
	 * method is invoked.
	 */
	public interface ItemButtonStateChangeListener {
		
		/**
		 * On state change.
		 *
		 * @param sender the sender
		 * @param itemId The id of the item.
		 * @param buttonGroupId The id of the group where the button is contained.
		 * @param isSelected The selectivity of the button.
		 */
		void onStateChange(ScupListBox sender, int itemId,
				int buttonGroupId, boolean isSelected);
	}

	/**
	 * The listener interface for receiving itemClick events.
	 * The class that is interested in processing a itemClick
	 * event implements this interface, and the object created
	 * with that class is registered with a component using the
	 * component's setItemClickListener method. When
	 * the itemClick event occurs, that object's appropriate
	 * method is invoked.
	 */
	public interface ItemClickListener {
		
		/**
		 * On click.
		 *
		 * @param sender the sender
		 * @param itemId The id of the item.
		 * @param buttonGroupId The id of the group where the button is contained.
		 * @param isSelected The selectivity of the button.
		 */
		void onClick(ScupListBox sender, int itemId, int buttonGroupId,
				boolean isSelected);
	}

	/**
	 * The Class ItemData for item of ScupListBox.
	 */
	private static class ItemData {

		/** The Item Main text color. each item may be used another color.*/
		int mainTextColor = Color.WHITE;

		/** The Item sub Text text color. each item may be used another color. */
		int subTextColor = Color.GRAY;

		/** The Item enable. */
		boolean enable = true;

		/** The Item button type. */
		int buttonType = 0;

		/** The Item Main Text. */
		String mainText = null;

		/** The Item Sub Text. */
		String subText = null;

		/** The Item Button Text. */
		String buttonText = null;

		/** The Item Button is selected. */
		boolean selected = false;


		/** The Item Button group id. */

		int groupId = -1;
		
		/**
		 * Defaults here (enable true, buttonEnabled true, selected false, groupId -1, buttonType
		 * 0) are the values recovery treats as needing no resend.
		 */
		boolean buttonEnabled = true;
	}

	/**
	 * Instantiates a new scup list box.
	 *
	 * @param parent The parent dialog.
	 */
	public ScupListBox(ScupDialog parent) {
		super(parent, CLASS_ID);

		// default item background colors
		mItemBgColor[ITEM_STATE_NORMAL] = Color.BLACK;
		mItemBgColor[ITEM_STATE_PUSH] = 0xff3e3b39;

		// default item button text colors
		for (int i = 0; i < ITEM_BUTTON_STATE_MAX; i++) {
			mItemButtonTextColor[i] = Color.WHITE;
		}
		// On version code 1 or lower, the default listener is registered once here. User listeners
		// set later are only stored locally and reached through it.
		if( getDeviceVersionCode() <= 1 ){
			setDefaultListener();
		}
		// These values differ from the field initializers (9.8688 and 5.9210). Both sizes are
		// therefore sent at construction rather than skipped as unchanged.
		setItemMainTextSize(8.7212f);
		setItemSubTextSize(8.2894f);
		super.setBackgroundColorValue(0);
	}

	/* (non-Javadoc)
	 * @see com.samsung.android.sdk.cup.ScupWidgetBase#destroy()
	 */
	@Override
	public void destroy() {

		// release all of mItemStateBgImage
		for (int i = 0; i < mItemStateBgImageId.length; i++) {
			// Only the Bitmap references are released; the cached image ids in mItemStateBgImageId
			// and mItemBgImageId stay.
			mItemStateBgImage[i] = null;
		}

		mItemBgImage = null;

		// With the default listener cleared, state events on old devices fail the match in
		// onCommand and reach no listener.
		mDefaultItemButtonStateListener = null;

		super.destroy();

	}

	/* (non-Javadoc)
	 * @see com.samsung.android.sdk.cup.ScupWidgetBase#getClassId()
	 */
	@Override
	int getClassId() {
		return CLASS_ID;
	}

	/**
	 * Adds an item.
	 *
	 * @param id The id of the item. (id >= 0)
	 * @param mainText The main text of the item.
	 */
	public void addItem(int id, String mainText) {
		addItem(id, mainText, false);
	}

	/**
	 * Adds an item.
	 *
	 * @param id the id
	 * @param mainText the main text
	 * @param force the force
	 */
	private void addItem(int id, String mainText, boolean force) {

		// ITEM_MAX caps the list at 128 cached items. Forced calls from recovery skip this check
		// and the duplicate check below.
		if (mItemMapById.size() >= ITEM_MAX && !force) {
			throw new IllegalArgumentException("total item count can not be"
					+ " over than " + ITEM_MAX);
		}

		if (mainText == null) {
			throw new IllegalArgumentException("mainText can not be null");
		}

		if (id < 0) {
			throw new IllegalArgumentException("id can not be negative");
		}

		if (!force && mItemMapById.get(id) != null) {
			throw new IllegalArgumentException("The Duplicated item ID");
		}

		ItemData itemData = mItemMapById.get(id);
			
		if (!force && itemData != null) {
			return;
		}

		// A forced call for an existing id keeps its ItemData as it is. Only a new id gets a fresh
		// entry holding mainText.
		if (itemData == null) {
			itemData = new ItemData();
			itemData.mainText = mainText;
			mItemMapById.put(id, itemData);
		}

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_ADD_ITEM);
			// The second argument is true on every packed parameter except the last one of a
			// command.
			communicator.packIntParam(id, true);
			communicator.packStringParam(mainText, false);
			communicator.send();
		}

	}

	/**
	 * Inserts an item.
	 *
	 * @param index The value of the location that will be inserted.
	 * @param id The id of the item. (id >= 0)
	 * @param mainText The main text of the inserted item.
	 */
	public void insertItem(int index, int id, String mainText) {

		if (mItemMapById.size() >= ITEM_MAX) {
			throw new IllegalArgumentException("total item count can not be"
					+ " over than " + ITEM_MAX);
		}


		if (index < 0) {
			throw new IllegalArgumentException("index can not be negative");
		}

		// index may equal the item count, which places the new item at the end. The cache is keyed
		// by id and keeps no order, so index is only sent.
		if (index > mItemMapById.size()) {
			throw new IndexOutOfBoundsException("index can not be "
					+ "over than number of total item.");
		}

		if (id < 0) {
			throw new IllegalArgumentException("id can not be negative");
		}

		if (mainText == null) {
			throw new IllegalArgumentException("mainText can not be null");
		}

		// Item ids are unique; inserting an id that is already cached throws rather than replacing
		// it.
		if (mItemMapById.get(id) != null) {
			throw new IllegalArgumentException("The Duplicated item ID");
		}
		
		ItemData itemData = mItemMapById.get(id);
		if (itemData != null) {
			return;
		}

		itemData = new ItemData();
		itemData.mainText = mainText;
		mItemMapById.put(id, itemData);

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_INSERT_ITEM);
			communicator.packIntParam(index, true);
			communicator.packIntParam(id, true);
			communicator.packStringParam(mainText, false);
			communicator.send();
		}

	}

	/**
	 * Sets the item icon image.
	 *
	 * @param id The item id.
	 * @param image The icon image of item.
	 */
	public void setItemIcon(int id, Bitmap image) {
		setItemIcon(id, image, false);

	}

	/**
	 * Sets the item icon image.
	 *
	 * @param id the id
	 * @param image the image
	 * @param force the force
	 */
	private void setItemIcon(int id, Bitmap image, boolean force) {

		if (mItemMapById.get(id) == null) {
			throw new IllegalArgumentException("Invalid item ID");
		}

		Bitmap prevIcon = null;
		if(mItemIconImageId.containsKey(id)){
			
			prevIcon = mItemIconImageId.get(id);
		}
		else{
			mItemIconImageId.put(id, null);
		}

		long imageId = getBitmapId(image);

		// Change detection is by reference. The same Bitmap object is not resent unless forced,
		// even if its pixels changed. The first call for an id stores a null entry before this
		// check.
		if (prevIcon == image && force == false) {
			return;
		}
		prevIcon = image;
		
		mItemIconImageId.put(id, prevIcon);

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator
					.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_ITEM_ICON);
			communicator.packIntParam(id, true);
			communicator.packBitmapParam(imageId, image, false);
			communicator.send();
		}

	}

	/**
	 * Sets the item icon image.
	 *
	 * @param id The id of target item.
	 * @param imgResId The icon image resource id of item.
	 */
	public void setItemIcon(int id, int imgResId) {
		Bitmap image = getBitmap(imgResId);
		setItemIcon(id, image);

	}

	/**
	 * Sets the item main text.
	 *
	 * @param id The id of target item.
	 * @param imgResId The main text resource id of item.
	 */
	public void setItemMainText(int id, int imgResId) {
		String mainText = getString(imgResId);
		setItemMainText(id, mainText);

	}

	/**
	 * Sets the item main text.
	 *
	 * @param id The id of target item.
	 * @param mainText The main text of the item.
	 */
	public void setItemMainText(int id, String mainText) {
		setItemMainText(id, mainText, false);
	}

	/**
	 * Sets the item main text.
	 *
	 * @param id the id
	 * @param mainText the main text
	 * @param force the force
	 */
	private void setItemMainText(int id, String mainText, boolean force) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		if (mainText == null) {
			throw new IllegalArgumentException("mainText can not be null");
		}

		// Text is compared with compareTo, so equal text is not resent unless forced.
		if (itemData.mainText == null || (itemData.mainText != null
				&& (force || itemData.mainText.compareTo(mainText) != 0))) {

			itemData.mainText = mainText;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(),
						CLASS_ID, FUNC_SET_ITEM_MAIN_TEXT);
				communicator.packIntParam(id, true);
				communicator.packStringParam(mainText, false);
				communicator.send();
			}

		}
	}

	/**
	 * Returns the main text value of the target item.
	 *
	 * @return The main text value of the target item.
	 * @param id The id of target item.
	 */
	public String getItemMainText(int id) {
		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		return itemData.mainText;
	}

	/**
	 * Sets the item main text color.
	 *
	 * @param color The color of main text.
	 */
	public void setItemMainTextColor(int color) {
		setItemMainTextColor(color, false);
	}

	/**
	 * Sets the item main text color.
	 *
	 * @param color the color
	 * @param force the force
	 */
	private void setItemMainTextColor(int color, boolean force) {

		// Only a real change is sent; recovery passes force to resend the cached color.
		if (mItemMainTextColor != color || force == true) {

			mItemMainTextColor = color;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(),
						CLASS_ID, FUNC_SET_ITEM_MAIN_TEXT_COLOR_ALL);
				communicator.packIntParam(color, false);
				communicator.send();
			}

		}

	}

	/**
	 * Returns the main text color.
	 *
	 * @return The main text color.
	 */
	public int getItemMainTextColor() {
		return mItemMainTextColor;
	}

	/**
	 * Sets the item sub text.
	 *
	 * @param id The id of target item.
	 * @param imgResId The sub text resource id of item.
	 */
	public void setItemSubText(int id, int imgResId) {
		String subText = getString(imgResId);
		setItemSubText(id, subText);
	}

	/**
	 * Sets the item sub text.
	 *
	 * @param id The id of target item.
	 * @param subText The sub text of the item.
	 */
	public void setItemSubText(int id, String subText) {
		setItemSubText(id, subText, false);
	}

	/**
	 * Sets the item sub text.
	 *
	 * @param id the id
	 * @param subText the sub text
	 * @param force the force
	 */
	private void setItemSubText(int id, String subText, boolean force) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		if (subText == null) {
			throw new IllegalArgumentException("subText can not be null");
		}

		if (itemData.subText == null || (itemData.subText != null 
				&& (force || itemData.subText.compareTo(subText) != 0))) {

			itemData.subText = subText;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(),
						CLASS_ID, FUNC_SET_ITEM_SUB_TEXT);
				communicator.packIntParam(id, true);
				communicator.packStringParam(subText, false);
				communicator.send();
			}

		}
	}

	/**
	 * Gets the sub text value of the target item.
	 *
	 * @param id The id of target item.
	 * @return The sub text value of the target item.
	 */
	public String getItemSubText(int id) {
		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		return itemData.subText;
	}

	/**
	 * Sets the item sub text color.
	 *
	 * @param color The color of sub text.
	 */
	public void setItemSubTextColor(int color) {
		setItemSubTextColor(color, false);
	}

	/**
	 * Sets the item sub text color.
	 *
	 * @param color the color
	 * @param force the force
	 */
	private void setItemSubTextColor(int color, boolean force) {

		if (mItemSubTextColor != color || force) {
			mItemSubTextColor = color;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(),
						CLASS_ID, FUNC_SET_ITEM_SUB_TEXT_COLOR_ALL);
				communicator.packIntParam(color, false);
				communicator.send();
			}
		}

	}

	/**
	 * Returns the sub text color.
	 *
	 * @return The sub text color.
	 */
	public int getItemSubTextColor() {

		return mItemSubTextColor;
	}

	/**
	 * Sets the item enabled.
	 *
	 * @param id the id
	 * @param enable The target item disable.
	 */
	public void setItemEnabled(int id, boolean enable) {
		setItemEnabled(id, enable, false);
	}

	/**
	 * Sets the item enabled.
	 *
	 * @param id the id
	 * @param enable the enable
	 * @param force the force
	 */
	private void setItemEnabled(int id, boolean enable, boolean force) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		if (force || itemData.enable != enable) {

			itemData.enable = enable;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				// true is sent as byte 1, false as 0.
				byte bool = (byte) (enable == true ? 1 : 0);
				communicator.packCommand(getDialogId(), getId(), 
						CLASS_ID, FUNC_SET_ITEM_ENABLED);
				communicator.packIntParam(id, true);
				communicator.packByteParam(bool, false);
				communicator.send();
			}
		}

	}

	/**
	 * Whether the target item is enabled or not.
	 *
	 * @param id The id of target item.
	 * @return Whether the target item is enabled.
	 * @see  ScupListBox#setItemEnabled(int, boolean)
	 */
	public boolean isItemEnabled(int id) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		return itemData.enable;
	}

	/**
	 * Sets the item button type.
	 *
	 * @param id the id
	 * @param type The type of item button.
	 */
	public void setItemButtonType(int id, int type) {
		setItemButtonType(id, type, false);
	}

	/**
	 * Sets the item button type.
	 *
	 * @param id the id
	 * @param type the type
	 * @param force the force
	 */
	private void setItemButtonType(int id, int type, boolean force) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		// Valid types run from 0 to ITEM_BUTTON_MAX - 1, that is 6. The type is sent as one byte.
		if (type < 0 || type >= ITEM_BUTTON_MAX) {
			throw new IllegalArgumentException("type is invalid");
		}

		if (force || itemData.buttonType != type) {
			itemData.buttonType = type;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(),
						CLASS_ID, FUNC_SET_ITEM_BUTTON_TYPE);
				communicator.packIntParam(id, true);
				communicator.packByteParam((byte) type, false);
				communicator.send();
			}
		}

	}

	/**
	 * Returns the type of the target item.
	 *
	 * @param id the id
	 * @return The type of the target item.
	 */
	public int getItemButtonType(int id) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		return itemData.buttonType;
	}

	/**
	 * Sets the item button text from a string resource.
	 *
	 * @param id the id
	 * @param strResId The value of the string resource Id.
	 */
	public void setItemButtonText(int id, int strResId) {
		String buttonText = getString(strResId);
		setItemButtonText(id,  buttonText);

	}

	/**
	 * Sets the item button text.
	 *
	 * @param id the id
	 * @param text The desired text of the target item button.
	 */
	public void setItemButtonText(int id, String text) {
		setItemButtonText(id, text, false);
	}

	/**
	 * Sets the item button text.
	 *
	 * @param id the id
	 * @param text the text
	 * @param force the force
	 */
	private void setItemButtonText(int id, String text, boolean force) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		// When both the new and the cached text are null, nothing is sent and the button type is
		// left as it is.
		if (text == null && itemData.buttonText == null) {
			return;
		}

		// Setting any button text first switches the item to ITEM_BUTTON_TEXT. That type command
		// is unforced and goes out before the text command.
		setItemButtonType(id, ITEM_BUTTON_TEXT);
		if (itemData.buttonText == null || (itemData.buttonText != null
				&& (force || itemData.buttonText.compareTo(text) != 0))) {

			itemData.buttonText = text;
			ScupCommunicator communicator = getCommunicator();
			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), 
						CLASS_ID, FUNC_SET_ITEM_BUTTON_TEXT);
				communicator.packIntParam(id, true);
				communicator.packStringParam(text, false);
				communicator.send();
			}

		}
	}

	/**
	 * Returns the text of the target item button.
	 *
	 * @param id the id
	 * @return The text of the target item button.
	 */
	public String getItemButtonText(int id) {
		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		return itemData.buttonText;
	}

	/**
	 * Sets the item button text color.
	 *
	 * @param color The color of item button text.
	 */
	public void setItemButtonTextColor(int color) {

		// Sets every button state to one color and always sends, with no check for a change.
		for (int i = 0; i < mItemButtonTextColor.length; i++) {
			mItemButtonTextColor[i] = color;
		}

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(),
					CLASS_ID, FUNC_SET_ITEM_BUTTON_TEXT_COLOR_ALL);
			communicator.packIntParam(color, false);
			communicator.send();
		}

	}

	/**
	 * sets the item button text color state
	 *
	 * @param color The color of item button text according to each state
	 */
	public void setItemButtonTextColor(int[] color) {

		// Exactly ITEM_BUTTON_STATE_MAX (6) colors are required, one per ITEM_BUTTON_STATE_*
		// index.
		if (color == null || (color != null
				&& color.length != ITEM_BUTTON_STATE_MAX)) {
			throw new IllegalArgumentException("Array size of color must be "
					+ ITEM_BUTTON_STATE_MAX);
		}

		for (int i = 0; i < color.length; i++) {
			mItemButtonTextColor[i] = color[i];
		}

		ScupCommunicator communicator = getCommunicator();
		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), CLASS_ID,
					FUNC_SET_ITEM_BUTTON_TEXT_COLOR_STATE);
			communicator.packIntArrayParam(color, false);
			communicator.send();
		}

	}

	/**
	 * Returns the text color of each item button.
	 *
	 * @return The Text color array of item button.
	 */
	public int[] getItemButtonTextColor() {
		// Returns the internal array, not a copy. Writing to it changes the cached colors without
		// sending anything.
		return mItemButtonTextColor;
	}

	/**
	 * Sets the item button selection.
	 *
	 * @param id the id
	 * @param selected The desired selection state of the target item button.
	 */
	public void setItemButtonSelected(int id, boolean selected) {
		setItemButtonSelected(id, selected, false);
	}

	/**
	 * Sets the item button selected.
	 *
	 * @param id the id
	 * @param selected the selected
	 * @param force the force
	 */
	private void setItemButtonSelected(int id, boolean selected, boolean force) {

		ItemData itemData = mItemMapById.get(id);
		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		itemData.selected = selected;

		// Within a button group (groupId other than -1), selecting one item clears the cached
		// selection of every other item in that group. Only this item's command is sent. Forced
		// calls skip the clearing.
		if (!force && itemData.groupId != -1 && selected) {

			for (int i = 0; i < mItemMapById.size(); i++) {
				ItemData data = mItemMapById.valueAt(i);
				if (data != null && data != itemData
						&& data.groupId == itemData.groupId) {
					data.selected = false;
				}
			}

		}

		// Sent on every call, even when the selection did not change.
		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			byte bool = (byte) (selected == false ? 0 : 1);
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_SET_ITEM_BUTTON_SELECTION);
			communicator.packIntParam(id, true);
			communicator.packByteParam(bool, false);
			communicator.send();
		}
	}

	/**
	 * Whether the target item button is selected or not.
	 *
	 * @param id the id
	 * @return Whether the target item button is selected or not.
	 */
	public boolean isItemButtonSelected(int id) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		return itemData.selected;
	}

	/**
	 * Sets the item button enabled state.
	 *
	 * @param id the id
	 * @param enabled the enabled
	 */
	public void setItemButtonEnabled(int id, boolean enabled) {
		setItemButtonEnabled(id, enabled, false);
	}

	/**
	 * Sets the item button enabled state.
	 *
	 * @param id the id
	 * @param enabled the enabled
	 * @param force the force
	 */
	private void setItemButtonEnabled(int id, boolean enabled, boolean force) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		// Only a real change is sent, unless forced.
		if (itemData.buttonEnabled != enabled || force) {
			itemData.buttonEnabled = enabled;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				byte bool = (byte) (enabled == false ? 0 : 1);
				communicator.packCommand(getDialogId(), getId(), 
						CLASS_ID, FUNC_SET_ITEM_BUTTON_ENABLED);
				communicator.packIntParam(id, true);
				communicator.packByteParam(bool, false);
				communicator.send();
			}
		}

	}

	/**
	 * whether the target item button is enabled or not.
	 *
	 * @param id the id
	 * @return enabled state of item button.
	 */
	public boolean isItemButtonEnabled(int id) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		return itemData.buttonEnabled;
	}

	/**
	 * Sets the item button group.
	 *
	 * @param id the id
	 * @param groupId A desired button group Id.
	 * @exception IllegalArgumentException If the Id is not set.
	 */
	public void setItemButtonGroup(int id, int groupId) {
		setItemButtonGroup(id, groupId, false);
	}

	/**
	 * Sets the item button group.
	 *
	 * @param id the id
	 * @param groupId the group id
	 * @param force the force
	 */
	private void setItemButtonGroup(int id, int groupId, boolean force) {

		ItemData itemData = mItemMapById.get(id);
		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		// Any int is accepted as a group id. -1 is the ItemData default, and selection and
		// recovery treat it as no group.
		if (itemData.groupId != groupId || force) {

			itemData.groupId = groupId;
			ScupCommunicator communicator = getCommunicator();
			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(),
						CLASS_ID, FUNC_SET_ITEM_BUTTON_GROUP);
				communicator.packIntParam(id, true);
				communicator.packIntParam(groupId, false);
				communicator.send();
			}
		}
	}

	/**
	 * Returns the button group Id of the target item.
	 *
	 * @param id the id
	 * @return The button group id of the target item.
	 */
	public int getItemButtonGroup(int id) {

		ItemData itemData = mItemMapById.get(id);

		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}

		return itemData.groupId;
	}

	/**
	 * Sets the item button image according to each state.
	 *
	 * @param id the id
	 * @param images An array of button images according with each type of button state.
	 * @exception IllegalArgumentException If the size is not correct.
	 * its size is 6(ITEM_BUTTON_STATE_MAX).
	 */
	public void setItemButtonImage(int id, Bitmap[] images) {
		setItemButtonImage(id, images, false);
	}

	/**
	 * Sets the item button image.
	 *
	 * @param id the id
	 * @param images the images
	 * @param force the force
	 */
	private void setItemButtonImage(int id, Bitmap[] images, boolean force) {

		// Exactly six images are required, one per ITEM_BUTTON_STATE_* index. The length is
		// checked before the item id is looked up.
		if (images == null || (images != null && images.length != ITEM_BUTTON_STATE_MAX)) {
			throw new IllegalArgumentException("Array size of bitmap must be "
					+ ITEM_BUTTON_STATE_MAX);
		}

		ItemData itemData = mItemMapById.get(id);
		if (itemData == null) {
			throw new IllegalArgumentException("Invalid item id");
		}
		// Setting button images always switches the item to ITEM_BUTTON_USER first. That unforced
		// call sends its own type command when the type changes.
		setItemButtonType(id, ScupListBox.ITEM_BUTTON_USER);
		
		Bitmap[] curImages = mItemButtonImage.get(id);
		if(curImages == null){
			curImages = new Bitmap[ITEM_BUTTON_STATE_MAX];
			for(int i = 0; i < ITEM_BUTTON_STATE_MAX; i++){
				curImages[i] = null;
			}
			mItemButtonImage.put(id, curImages);
		}
		

		// Stored images are compared with Bitmap.sameAs, so by size, config and pixels rather than
		// by id or reference. Any slot with no stored image counts as a change.
		boolean isSame = true;
		int[] imageIds = new int[images.length];
		for (int i = 0; i < imageIds.length; i++) {

			// getBitmapId returns a long, narrowed to int for the packed id array.
			imageIds[i] = (int) getBitmapId(images[i]);

			if(curImages[i] == null){
				isSame = false;
			}
			else if(curImages[i] != null && !curImages[i].sameAs(images[i])){
				isSame = false;
			}
		}

		if (!force && isSame) {
				return;
				
		}

		// Elements are copied into the map's own array, so later writes to the caller's array do
		// not alter the cached images.
		for (int i = 0; i < imageIds.length; i++) {
			curImages[i] = images[i];
		}
		mItemButtonImage.put(id, curImages);

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_SET_ITEM_BUTTON_IMAGE);
			communicator.packIntParam(id, true);
			communicator.packBitmapArrayParam(imageIds, images, false);
			communicator.send();
		}


	}

	/**
	 * Sets the item button image.
	 *
	 * @param id The item id.
	 * @param imageResIds An array of button state image resource IDs according to the button state.
	 * @exception IllegalArgumentException If the size is not correct. 
	 * its size is 6(ITEM_BUTTON_STATE_MAX).
	 */
	public void setItemButtonImage(int id, int[] imageResIds) {
		// The length is checked before any resource is loaded, so a wrong-sized array loads no
		// bitmaps.
		if (imageResIds == null || (imageResIds != null && imageResIds.length != ITEM_BUTTON_STATE_MAX)) {
			throw new IllegalArgumentException("Array size of bitmap must be "
					+ ITEM_BUTTON_STATE_MAX);
}
		int size = imageResIds.length;
		Bitmap[] images = new Bitmap[size];
		for (int i = 0; i < size; i++) {
			images[i] = getBitmap(imageResIds[i]);
		}
		setItemButtonImage(id, images);
	}

	/**
	 * Sets the item background image.
	 *
	 * @param image The image of background.
	 */
	public void setItemBackgroundImage(Bitmap image) {
		setItemBackgroundImage(image, false);
	}

	/**
	 * Sets the item background image.
	 *
	 * @param image the image
	 * @param force the force
	 */
	private void setItemBackgroundImage(Bitmap image, boolean force) {

		int imageId = (int) getBitmapId(image);
		// The background image is compared by the id from getBitmapId, narrowed to int, not by
		// object.
		if (!force && mItemBgImageId == imageId) {
			return;
			
		}
		mItemBgImageId = imageId;
		mItemBgImage = image;
		
		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(),
					CLASS_ID, FUNC_SET_ITEM_BACKGROUND_IMAGE_ALL);
			communicator.packBitmapParam(imageId, image, false);
			communicator.send();
		}

	}

	/**
	 * Sets the item background image according to each state.
	 *
	 * @param images An array of background images according to the background state.
	 * @exception IllegalArgumentException If the size is not correct. 
	 * its size is 2(ITEM_STATE_MAX).
	 */
	public void setItemBackgroundImage(Bitmap[] images) {
		setItemBackgroundImage(images, false);
	}

	/**
	 * Sets the item background image.
	 *
	 * @param images the images
	 * @param force the force
	 */
	private void setItemBackgroundImage(Bitmap[] images, boolean force) {

		// Exactly two images are required, indexed by ITEM_STATE_NORMAL and ITEM_STATE_PUSH.
		if (images == null || (images != null && images.length != ITEM_STATE_MAX)) {
			throw new IllegalArgumentException("Array size of bitmap must be "
					+ ITEM_STATE_MAX);
		}

		boolean isSame = true;
		int cnt = images.length;
		int ids[] = new int[cnt];
		for (int i = 0; i < cnt; i++) {
			
			ids[i] = (int) getBitmapId(images[i]);		
			// Each state slot is compared by id. A difference in either slot resends both images.
			if(mItemStateBgImageId[i] != ids[i]){
				isSame = false;
			}
		}

		if (!force && isSame) {
			return;
			
		}
		
		for (int i = 0; i < cnt; i++) {
			mItemStateBgImageId[i] = ids[i];
			mItemStateBgImage[i] = images[i];
		}

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(),
					CLASS_ID, FUNC_SET_ITEM_BACKGROUND_IMAGE_STATE);
			communicator.packBitmapArrayParam(ids, images, false);
			communicator.send();
		}
	}

	/**
	 * Sets the item background image.
	 *
	 * @param imageResId The image resource id of item background.
	 */
	public void setItemBackgroundImage(int imageResId) {
		Bitmap image = getBitmap(imageResId);
		setItemBackgroundImage(image);
	}

	/**
	 * Sets the item background image according to each state.
	 *
	 * @param imageResIds An array of background image Resource IDs
	 *  according to each background state.
	 * @exception IllegalArgumentException If the size is not correct. 
	 * its size is 2(ITEM_STATE_MAX).
	 */
	public void setItemBackgroundImage(int[] imageResIds) {
		// The same two-entry rule, checked before any resource is loaded.
		if (imageResIds == null || (imageResIds != null && imageResIds.length != ITEM_STATE_MAX)) {
			throw new IllegalArgumentException("Array size of bitmap must be "
					+ ITEM_STATE_MAX);
		}
		Bitmap[] images = new Bitmap[imageResIds.length];
		for (int i = 0; i < images.length; i++) {
			images[i] = getBitmap(imageResIds[i]);
		}
		setItemBackgroundImage(images);
	}

	/**
	 * Sets the item background color for all background states.
	 *
	 * @param color The background color used for every background state.
	 */
	public void setItemBackgroundColor(int color) {

		// One color is used for both states. It is always sent, with no check for a change.
		mItemBgColor[ITEM_STATE_NORMAL] = mItemBgColor[ITEM_STATE_PUSH] = color;

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_SET_ITEM_BACKGROUND_COLOR_ALL);
			communicator.packIntParam(color, false);
			communicator.send();
		}

	}

	/**
	 * Sets the itemBackgroundColor.
	 *
	 * @param colors An array of background color according to background state.
	 * @exception IllegalArgumentException If the size is not correct.
	 * its size is 2(ITEM_STATE_MAX).
	 */
	public void setItemBackgroundColor(int[] colors) {

		// Exactly two colors are required, indexed by ITEM_STATE_NORMAL and ITEM_STATE_PUSH.
		if (colors == null || (colors != null && colors.length != ITEM_STATE_MAX)) {
			throw new IllegalArgumentException("Array size of color must be "
					+ ITEM_STATE_MAX);
		}

		mItemBgColor[ITEM_STATE_NORMAL] = colors[ITEM_STATE_NORMAL];
		mItemBgColor[ITEM_STATE_PUSH] = colors[ITEM_STATE_PUSH];

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_SET_ITEM_BACKGROUND_COLOR_STATE);
			communicator.packIntArrayParam(colors, false);
			communicator.send();
		}

	}

	/**
	 * Sets the item click listener.
	 *
	 * @param listener The callback function for target item click event.
	 */
	public void setItemClickListener(ItemClickListener listener) {

		mItemClickListener = listener;

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_SET_ITEM_LISTENER);
			// The receiver gets the listener's hashCode, and onCommand matches incoming click
			// events against it. 0 is sent for a null listener.
			communicator.packIntParam(listener != null ? 
					listener.hashCode() : 0, false);
			communicator.send();
		}

	}

	/**
	 * Sets the item button state change listener.
	 *
	 * @param listener The callback function for the item button state change.
	 */
	public void setItemButtonStateChangeListener
		(ItemButtonStateChangeListener listener) 
	{
			
		// old devices: only keep the listener, the default listener is registered instead
		if( getDeviceVersionCode() <= 1 ){
			mItemButtonStateListener = listener;
		}
		// newer devices: register the listener itself
		else{
			
			mItemButtonStateListener = listener;
			
			ScupCommunicator communicator = getCommunicator();
	
			if (communicator != null) {
				communicator.packCommand(getDialogId(), getId(), 
						CLASS_ID, FUNC_SET_ITEM_BUTTON_STATE_LISTENER);
				// The same hashCode matching as for click listeners applies, with type byte 1 in
				// incoming events.
				communicator.packIntParam(listener != null ?
						listener.hashCode() : 0, false);
				communicator.send();
			}
		}


	}

	// setting default listener for listbox
	private void setDefaultListener() 
	{	
		// Registers the default listener's hashCode under the same function id used for user
		// listeners. 0 is sent once destroy has cleared it.
		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_SET_ITEM_BUTTON_STATE_LISTENER);
			communicator.packIntParam(mDefaultItemButtonStateListener != null ?
					mDefaultItemButtonStateListener.hashCode() : 0, false);
			communicator.send();
		}
	}


	/**
	 * Removes the target item.
	 *
	 * @param id The ID of the target item to remove.
	 */
	public void removeItem(int id) {

		if (mItemMapById.get(id) == null) {
			throw new IllegalArgumentException("Invalid item ID");
		}

		mItemMapById.remove(id);
		mItemIconImageId.remove(id);
		mItemButtonImage.remove(id);

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_REMOVE_ITEM);
			communicator.packIntParam(id, false);
			communicator.send();
		}

	}

	/**
	 * Removes all of items in the listbox.
	 */
	public void removeItemAll() {

		// The item cache, with the items' icons and button images, is cleared. Widget-level
		// colors, sizes and images stay cached.
		mItemMapById.clear();
		mItemIconImageId.clear();
		mItemButtonImage.clear();

		ScupCommunicator communicator = getCommunicator();

		if (communicator != null) {
			communicator.packCommand(getDialogId(), getId(), 
					CLASS_ID, FUNC_REMOVE_ITEM_ALL);
			communicator.packVoidParam();
			communicator.send();
		}

	}

	/**
	 * Sets the item main text size.
	 *
	 * @param size This parameter should be from 0.1 to ScupWidgetBase.TEXT_SIZE_MAX
	 */
	public void setItemMainTextSize(float size) {
		setItemMainTextSize(size, false);
	}

	/**
	 * Sets the item main text size.
	 *
	 * @param size the size
	 * @param force the force
	 */
	private void setItemMainTextSize(float size, boolean force) {

		// The accepted range is above 0 and at most 70.
		if (size <= 0.0f || size > TEXT_SIZE_MAX) {
			throw new IllegalArgumentException("size should be 0.1 ~"
					+ " ScupWidgetBase.TEXT_SIZE_MAX value.");
		}


		if (force || mItemMainTextSize != size) {
			mItemMainTextSize = size;
			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				// Version codes below 2 get the size converted with percent2ScreenPoint and sent
				// under the older function id. Newer devices get the stored value as is under the
				// _PERCENT id. The cached size is the unconverted value in both cases.
				if(getDeviceVersionCode() < 2){
					communicator.packCommand(getDialogId(), getId(),
							CLASS_ID, FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL);
					communicator.packFloatParam(percent2ScreenPoint(mItemMainTextSize),
						false);
				}else{
					communicator.packCommand(getDialogId(), getId(),
							CLASS_ID, FUNC_SET_ITEM_MAIN_TEXT_SIZE_ALL_PERCENT);
					communicator.packFloatParam(mItemMainTextSize,
						false);
				}
				communicator.send();
			}
		}

	}

	/**
	 * Gets the item main text size.
	 *
	 * @return The item main text size.
	 */
	public float getItemMainTextSize() {
		return mItemMainTextSize;
	}

	/**
	 * Sets the item sub text size.
	 *
	 * @param size This parameter should be from 0.1 to ScupWidgetBase.TEXT_SIZE_MAX
	 */
	public void setItemSubTextSize(float size) {
		setItemSubTextSize(size, false);
	}

	/**
	 * Sets the item sub text size.
	 *
	 * @param size the size
	 * @param force the force
	 */
	private void setItemSubTextSize(float size, boolean force) {

		if (size <= 0.0f || size > TEXT_SIZE_MAX) {
			throw new IllegalArgumentException("size should be 0.1 ~ ScupWidgetBase.TEXT_SIZE_MAX value.");
		}

		if ( force || mItemSubTextSize != size) {
			mItemSubTextSize = size;

			ScupCommunicator communicator = getCommunicator();

			if (communicator != null) {
				// The same version split as for the main text size.
				if(getDeviceVersionCode() < 2){
					communicator.packCommand(getDialogId(), getId(),
							CLASS_ID, FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL);
					communicator.packFloatParam(percent2ScreenPoint(mItemSubTextSize),
							false);
				}else{
					communicator.packCommand(getDialogId(), getId(),
							CLASS_ID, FUNC_SET_ITEM_SUB_TEXT_SIZE_ALL_PERCENT);
					communicator.packFloatParam(mItemSubTextSize,
							false);
				}
				communicator.send();
			}
		}

	}

	/**
	 * Gets the item sub text size.
	 *
	 * @return the item sub text size
	 */
	public float getItemSubTextSize() {
		return mItemSubTextSize;
	}

	/* (non-Javadoc)
	 * @see com.samsung.android.sdk.cup.ScupWidgetBase#
	 * onCommand(int, int, int, java.nio.ByteBuffer, int)
	 */
	@Override
	int onCommand(int subId, int classId, int funcId, ByteBuffer bb, int i) {

		// Each parameter in bb is a one-byte type tag followed by its value. Tag 3 precedes a
		// four-byte int and tag 1 a single byte, as the checks below show. The returned i is the
		// offset just past what was consumed, so the caller can go on from there.
		if (subId == getId()) {

			if (classId != CLASS_ID) {
				Log.e("CUP", "Dispatch failed. classId = "
						+ CLASS_ID + ", dispatch classId = " + classId);
			} else {

				switch (funcId) {

				// Click events and button-state events share one layout: listener id (int),
				// listener type (byte), item id (int), group id (int), selected flag (byte). A
				// complete event is 5 + 2 + 5 + 5 + 2 = 19 bytes, so one starting at i = 10
				// returns 29.
				case FUNC_ON_ITEM_CLICK:
				case FUNC_SET_ITEM_BUTTON_STATE_LISTENER:

					// data types: 3 = int, 1 = byte
					if (ScupCommunicator.unpackDataType(bb, i) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e("CUP", 
								"Command interpreter error. " + classId
								+ ", " + funcId);
						// On a tag mismatch only the tag byte is skipped and parsing of this event
						// stops. No listener is called, and the returned offset points just after
						// that tag.
						i++;
					} else {
						i++;

						int listenerId = ScupCommunicator.unpackIntParam(bb, i);
						i += 4;

						if (ScupCommunicator.unpackDataType(bb, i) != ScupCommunicator.DATA_TYPE_BYTE) {
							Log.e("CUP", 
									"Command interpreter error. " + classId
									+ ", " + funcId);
							i++;
						} else {
							i++;

							int typeOfButtonStateListener = ScupCommunicator.unpackByteParam(bb, i);

							i++;

							if (ScupCommunicator.unpackDataType(bb, i) != ScupCommunicator.DATA_TYPE_INT) {
								Log.e("CUP", 
										"Command interpreter error. " + classId
										+ ", " + funcId);
								i++;
							} else {
								i++;

								int buttonId = ScupCommunicator.unpackIntParam(bb, i);
								i += 4;


								if (ScupCommunicator.unpackDataType(bb, i) != ScupCommunicator.DATA_TYPE_INT) {
									Log.e("CUP", 
											"Command interpreter error. "
													+ classId + ", " + funcId);
									i++;
								} else {
									i++;

									int btnGroupId = ScupCommunicator.unpackIntParam(bb, i);
									i += 4;

									if (ScupCommunicator.unpackDataType(bb, i) != ScupCommunicator.DATA_TYPE_BYTE) {
										Log.e("CUP", 
												"Command interpreter error. "
														+ classId + ", " + funcId);
										i++;
									} else {
										i++;

										int selectState = ScupCommunicator.unpackByteParam(bb, i);
										boolean select;
										if (selectState == 0) {
											select = false;
										} else {
											select = true;
										}

										i++;

										// A listener is called only when the id in the event
										// equals the hashCode sent when it was registered. The
										// type byte must be 0 for clicks and 1 for button-state
										// changes.
										if (funcId == FUNC_ON_ITEM_CLICK) {
											if (mItemClickListener != null 
													&& mItemClickListener.hashCode() == listenerId 
													&& typeOfButtonStateListener == 0) {
												mItemClickListener.onClick(this,
														buttonId, btnGroupId, select);
											}

										} else {

											// The cached selection is updated from every state
											// event for a known item. This happens before the
											// listener match and whatever its result. Unknown item
											// ids are ignored.
											ItemData itemData = mItemMapById.get(buttonId);
											if (itemData != null) {
												itemData.selected = select;
											}
											
											// On version code 1 or lower, the hashCode registered
											// is the default listener's. Events are matched
											// against it and then forwarded to the user's
											// listener, if one is set.
											if( getDeviceVersionCode() <= 1 ){
												if (mDefaultItemButtonStateListener != null 
														&& mDefaultItemButtonStateListener.hashCode() == listenerId
														&& typeOfButtonStateListener == 1) {
													
													if(mItemButtonStateListener != null){
														mItemButtonStateListener.onStateChange(
																this, buttonId, btnGroupId, select);
													}
												}
											}
											else{
												if (mItemButtonStateListener != null 
														&& mItemButtonStateListener.hashCode() == listenerId
														&& typeOfButtonStateListener == 1) {
													mItemButtonStateListener.onStateChange(
															this, buttonId, btnGroupId, select);
												}
											}
										}
									}
								}
							}
						}
					}
					break;

				// Sync data carries only the item id (int) and the selected flag (byte), 7 bytes
				// in all. It updates the cached selection without calling any listener.
				case RECV_SYNC_DATA:

					if (ScupCommunicator.unpackDataType(bb, i) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e("CUP", 
								"Command interpreter error. " + classId + ", " + funcId);
						i++;
					} else {
						i++;
						int buttonId = ScupCommunicator.unpackIntParam(bb, i);
						i += 4;

						if (ScupCommunicator.unpackDataType(bb, i) != ScupCommunicator.DATA_TYPE_BYTE) {
							Log.e("CUP", 
									"Command interpreter error. " + classId
									+ ", " + funcId);
							i++;
						} else {
							i++;
							int selectState = ScupCommunicator.unpackByteParam(bb, i);
							boolean select;
							if (selectState == 0) {
								select = false;
							} else {
								select = true;
							}

							i++;

							ItemData itemData = mItemMapById.get(buttonId);

							if (itemData != null) {
								itemData.selected = select;
							}
						}
					}
					break;

				// Unknown function ids are logged and consume nothing, so i is returned unchanged.
				default:
					Log.e("CUP", 
							"Command interpreter error.(func id is invalid) "
									+ classId + ", " + funcId);
					break;
				}
			}
		}

		return i;
	}

	/* (non-Javadoc)
	 * @see com.samsung.android.sdk.cup.ScupWidgetBase#onRecovery()
	 */
	@Override
	void onRecovery() {
		// Recovery replays the cached state with force set. Each setter then sends its command
		// even though the cached value already equals the argument.
		super.onRecovery();

		setItemMainTextColor(mItemMainTextColor, true);
		setItemSubTextColor(mItemSubTextColor, true);

		setItemBackgroundImage(mItemBgImage, true);
		
		setItemMainTextSize(mItemMainTextSize, true);
		setItemSubTextSize(mItemSubTextSize, true);

		// There is no forced overload for state colors, and this one always sends. It is passed
		// the cached array itself, so copying into mItemBgColor reads and writes the same
		// elements.
		setItemBackgroundColor(mItemBgColor);

		setItemClickListener(mItemClickListener);
		
		// This mirrors the constructor. Old devices get the default listener's hashCode registered
		// again; newer ones get the user's listener.
		if( getDeviceVersionCode() <= 1 ){
			setDefaultListener();
		}else{
			setItemButtonStateChangeListener(mItemButtonStateListener);
		}
		

		ItemData itemData;
		for (int i = 0; i < mItemMapById.size(); i++) {

			itemData = mItemMapById.valueAt(i);
			int itemId = mItemMapById.keyAt(i);
			if (itemData != null) {

				// With force, addItem skips the ITEM_MAX and duplicate-id checks and keeps the
				// existing ItemData. Here it only resends the add command for an item already in
				// the cache.
				addItem(itemId, itemData.mainText, true);

				if (itemData.subText != null) {
					setItemSubText(itemId, itemData.subText, true);
				}

				if (!itemData.enable) {
					setItemEnabled(itemId, itemData.enable, true);
				}

				if (itemData.buttonType != ITEM_BUTTON_NONE) {
					setItemButtonType(itemId, itemData.buttonType, true);
				}

				if (itemData.buttonText != null) {
					setItemButtonText(itemId, itemData.buttonText, true);
				}
			}
		}
		
		// Icons are replayed after every add command, so each icon command follows the add for its
		// id. HashMap gives no iteration order, so icons go out in no fixed order.
		Iterator<Integer> keyIter = mItemIconImageId.keySet().iterator();
	
		while(keyIter.hasNext()){
			int key = keyIter.next();
			Bitmap value = mItemIconImageId.get(key);
			
			setItemIcon(key, value, true);
		}

		// Selection, button enabled state, type, text and group are replayed in a second pass,
		// after all items and icons. Only values that differ from the ItemData defaults are sent:
		// false, true, ITEM_BUTTON_NONE, null and -1.
		for( int i = 0; i < mItemMapById.size(); i ++){

			itemData = mItemMapById.valueAt(i);
			int itemId = mItemMapById.keyAt(i);
				if (itemData != null) {

					if (itemData.selected) {
						// Forced, so the group-clearing loop in setItemButtonSelected is skipped
						// and the other cached selections stay as they are.
						setItemButtonSelected(itemId, itemData.selected, true);
					}
					
					if (!itemData.buttonEnabled) {
						setItemButtonEnabled(itemId, itemData.buttonEnabled, true);
					}

					if (itemData.buttonType != ITEM_BUTTON_NONE) {
						setItemButtonType(itemId, itemData.buttonType, true);
					}

					if (itemData.buttonText != null) {
						// setItemButtonText first calls the unforced
						// setItemButtonType(ITEM_BUTTON_TEXT). That call sends a type command only
						// when the cached type differs.
						setItemButtonText(itemId, itemData.buttonText, true);
					}

					if (itemData.groupId != -1) {
						setItemButtonGroup(itemId, itemData.groupId, true);
					}
				}

		}
		
		// Button images are replayed last. setItemButtonImage also sets the item's type to
		// ITEM_BUTTON_USER.
		Iterator<Integer> buttonKeyIter = mItemButtonImage.keySet().iterator();
		
		while(buttonKeyIter.hasNext()){
			int key = buttonKeyIter.next();
			Bitmap[] value = mItemButtonImage.get(key);
			
			setItemButtonImage(key, value, true);
		}
	}
	
}
