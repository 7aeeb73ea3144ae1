package com.samsung.android.sdk.cup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.CRC32;

/**
 * This class represents dialog containing widgets in it. This class should be
 * used only in scup service application.
 *
 */
public class ScupDialog {
	private static final String TAG = ScupDialog.class.getSimpleName();

	// Command
	private static final int CLASS_ID = 0x02;
	private static final byte FUNC_ADD_DIALOG = 0x00;
	private static final byte FUNC_REMOVE_DIALOG = 0x01;
	private static final byte FUNC_TEST_RECOVERY = 0x02;
	private static final byte FUNC_RECOVERY_COMPLETE = 0x03;
	private static final byte FUNC_ADD_DIALOG_WITH_PORTRAIT = 0x04;
	private static final byte FUNC_SET_BACKGROUND_COLOR = 0x10;
	private static final byte FUNC_SET_BACKGROUND_IMAGE = 0x11;
	private static final byte FUNC_SET_TITLE_1 = 0x12;
	private static final byte FUNC_SET_TITLE_2 = 0x13;
	private static final byte FUNC_SET_TITLE_COLOR = 0x14;
	private static final byte FUNC_SET_TITLE_BUTTON = 0x15;
	private static final byte FUNC_SET_SUBMIT_BUTTON = 0x16;
	private static final byte FUNC_SET_SUBMIT_BUTTON_BACKGROUND_COLOR = 0x17;
	private static final byte FUNC_SET_SUBMIT_BUTTON_BACKGROUND_IMAGE = 0x18;
	private static final byte FUNC_SET_SUBMIT_BUTTON_LISTENER = 0x19;
	private static final byte FUNC_SET_TITLE_BUTTON_LISTENER = 0x1a;
	
	private static final byte FUNC_SET_BODY_TEXT = 0x1b;
	private static final byte FUNC_SET_BODY_TEXT_COLOR = 0x1c;
	private static final byte FUNC_SET_BODY_TEXT_SIZE = 0x1d;
	
	private static final byte FUNC_SHOW_TOAST = 0x1e;
	private static final byte FUNC_SHOW = 0x1f;	
	private static final byte FUNC_ADD_WIDGET = 0x20;
	private static final byte FUNC_SET_TITLE_TRANSPARENCY = 0x21;
	
	private static final byte FUNC_SET_TITLE_TEXT_SIZE = 0x22;
	private static final byte FUNC_SET_TITLE_BACKGROUND_COLOR = 0x23;
	private static final byte FUNC_SEND_BITMAP_HEADER = 0x24;
	private static final byte FUNC_SEND_BITMAP_DATA = 0x25;
	private static final byte FUNC_SET_WIDGET_GAP = 0x26;
	private static final byte FUNC_REMOVE_WIDGET = 0x27;
	private static final byte FUNC_SET_ANIMATION = 0x28;
	private static final byte FUNC_SET_STATE_LISTENER = 0x29;
	private static final byte FUNC_SET_LCD_STATE_LISTENER = 0x2a;
	private static final byte FUNC_SET_GESTURE_LISTENER = 0x30;
	
	private static final byte FUNC_SET_BACK_ENABLED = 0x31;
	
	private static final byte FUNC_SET_TITLE_BORDER_COLOR = 0x32;
	private static final byte FUNC_SET_TITLE_BORDER_WIDTH = 0x33;
	private static final byte FUNC_SET_TITLE_BORDER_STYLE = 0x34;
	private static final byte FUNC_SET_WIDGET_ALIGN = 0x35;
	
	private static final byte FUNC_SET_SUBMIT_ENABLED = 0x36;
	
	private static final byte FUNC_CAPTURE = 0x37;
	
	private static final byte FUNC_SET_DEBUG_COMMAND = 0x39;

	private static final byte FUNC_UPDATE = 0x38;
	private static final byte FUNC_RESUME = 0x3b;
	private static final byte FUNC_SET_UPDATE_COMPLETE_LISTENER = 0x3c;
	private static final byte FUNC_PLAY_HAPTIC = 0x3a;
	private static final byte FUNC_SET_TITLE_BORDER_WIDTH_PERCENT = 0x3f;
	private static final byte FUNC_SET_TITLE_TEXT_SIZE_PERCENT= 0x3d;
	private static final byte FUNC_SET_WIDGET_GAP_PERCENT = 0x3e;	
	
	// Receive
	private static final byte RECV_GESTURE_FLICK_LISTENER = 0x00;
	private static final byte RECV_GESTURE_TAP_LISTENER = 0x01;
	private static final byte RECV_GESTURE_DOUBLE_TAP_LISTENER = 0x02;
	private static final byte RECV_STATE_LISTENER = 0x03;
	private static final byte RECV_SUBMIT_BUTTON_LISTENER = 0x02;
	private static final byte RECV_TITLE_BUTTON_LISTENER = 0x0a;
	private static final byte RECV_UPDATE_IMAGE = 0x0b;
	private static final byte RECV_DEBUG_MESSAGE= 0x0f;
	private static final byte RECV_CAPTURE = 0x0d;
	private static final byte RECV_GESTURE_LISTENER = 0x04;
	private static final byte RECV_LCD_STATE_LISTENER = 0x14;
	private static final byte RECV_SCREEN_CONFIG_CHANGE = 0x10;
	private static final byte RECV_UPDATE_COMPLETE_LISTENER = 0x11;
	private static final byte RECV_DEBUG_COMMAND = 0x13;
	
	// Factors converting the widget gap percentage to points on old devices,
	// depending on how many buttons are shown.
	private static final float ACTION_BUTTON_ADAPTATION = 0.876665f;
	
	private static final float BUTTON_ADAPTATION_NORMAL = 1.0584484f;
	
	private static final float BUTTON_ADAPTATION_EXTRA = 1.2402318f;
	
	/**
	 * TOAST_DURATION_SHORT, TOAST_DURATION_LONG are identical to Toast class.
	 */
	public static final int TOAST_DURATION_SHORT = 0x00;
	public static final int TOAST_DURATION_LONG = 0x01;

	public static final int VIBRATION_TYPE_SHORT = 0x05;
	public static final int VIBRATION_TYPE_MID = 0x08;
	public static final int VIBRATION_TYPE_LONG = 0x07;
	
	/**
	 * The maximum size of title text.
	 */
	public static final float TITLE_TEXT_SIZE_MAX = 12.5f;
	
	/**
	 * Title border styles.
	 */
	public static final int TITLE_BORDER_NONE = 0x00;
	private static final int TITLE_BORDER_SQUARE = 0x01;
	private static final int TITLE_BORDER_INTAGLIO = 0x02;
	private static final int TITLE_BORDER_SHADOW = 0x03;
	public static final int TITLE_BORDER_UNDERLINE = 0x04;
	public static final int TITLE_BORDER_MAX = 0x05;
	
	private static final int ANIMATION_NONE = 0x00;
	private static final int ANIMATION_TRANSLATE = 0x01;
	private static final int ANIMATION_ROTATE_X = 0x02;
	private static final int ANIMATION_ALPHA = 0x03;
	private static final int ANIMATION_SCALE = 0x03;
	private static final int ANIMATION_TRANSLATE_REVERSE = 0x04;
	private static final int ANIMATION_WITHOUT_BUTTON = 0x100;
	
	// Button state
	private static final int BUTTON_STATE_NORMAL = 0x00;
	private static final int BUTTON_STATE_PUSH = 0x01;
	private static final int BUTTON_STATE_SELECT = 0x02;	
	private static final int BUTTON_STATE_DISABLE = 0x03;	
	private static final int BUTTON_STATE_MAX = 0x04;
	
	public static final int WIDGET_ALIGN_NONE = 0x00;
	public static final int WIDGET_ALIGN_HORIZONTAL_CENTER = 0x02;
	public static final int WIDGET_ALIGN_VERTICAL_CENTER = 0x01;

	// Image Format
	private static final int IMAGE_TYPE_RAW_BITMAP = 1;
	private static final int IMAGE_TYPE_PNG = 2;
	private static final int IMAGE_TYPE_SPI = 3;

	private final Context mContext;
	private final Handler mHandler;

	/**
	 * Kept in the order dialogs were added. The last entry is the top-level dialog that resume()
	 * checks.
	 */
	private static ArrayList<ScupDialog> mDialogArray = null;

	private CaptureListener mCaptureListener;
	
	/*
	 * Every generated dialog share the communicator. The communicator is
	 * released when all of the generated dialogs are destroyed.
	 */
	private static ScupCommunicator mCom = null;
	/**
	 * One count per constructed dialog that shares mCom.
	 */
	private static int mComRefCount = 0;

	/*
	 * sDialogIdCount is used to generate dialog instance ID in construction()
	 * mWidgetIdCount is used to generate widget instance ID in
	 * getNewWidgetId().
	 */
	private static short sDialogIdCount = 100;
	/**
	 * Widget ids are counted per dialog, starting at 10001, so two dialogs can hand out the same
	 * widget id.
	 */
	private short mWidgetIdCount = 10001;

	/**
	 * Reset to 0 once the dialog is destroyed or its creation fails.
	 */
	private short mId = 0; // Instance id in Scup communication SPI.

	private ActionButtonClickListener mActionButtonClickListenet = null;
	private TitleButtonClickListener mTitleButtonClickListenet = null;
	private BackPressedListener mBackPressedListener = null;
	private GestureListener mGestureListener = null;
	private UpdateCompleteListener mUpdateCompleteListener = null;
	
	private LcdStateChangedListener mLcdStateChangedListener;

	/**
	 * Encoded bitmaps that wait for the remote side to request them, keyed by unsigned CRC32.
	 */
	private final LongSparseArray<BitmapPair> mBitmapArray = new LongSparseArray<BitmapPair>();

	// The list contains generated widget instances.
	private final LinkedList<ScupWidgetBase> mWidgetList = new LinkedList<ScupWidgetBase>();

	// The initial values must be synchronized with those of the remote
	// dialog.
	private int mBgColor = Color.BLACK;
	private Bitmap mBgImage;
	private String mTitleStr = "";
	private Bitmap mTitleIconImage;
	private int mTitleColor = Color.WHITE;
	private float mTitleTextSize = 4.63f;
	private int mWidthPixel;
	private int mHeightPixel;
	private boolean mTitleTransparency = false;
	/**
	 * Alpha 0, so the title background starts fully transparent.
	 */
	private int mTitleBgColor = 0x00ffffff;
	/**
	 * Indexed by the BUTTON_STATE constants. The disable entry starts at 0.
	 */
	private final int[] mActionButtonBgColor = new int[BUTTON_STATE_MAX];
	private Bitmap mActionButtonImage;
	private Bitmap mTitleButtonImage;
	private boolean mBackEnabled = true;

	private boolean mIsDestroyed = false;
	private boolean mIsCreated = false;
	private int mAnimationType;

	private int mTitleBorderColor = 0xff48413c;
	private float mTitleBorderWidth = 0.24f;
	private int mTitleBorderStyle = TITLE_BORDER_UNDERLINE;

	// Recovery variable
	private long mBgImageId = 0;
	private final long[] mActionButtonBgImageId = new long[BUTTON_STATE_MAX];
	private final Bitmap[] mActionButtonBgImage = new Bitmap[BUTTON_STATE_MAX];
	private long mActionButtonImageId = 0;
	private long mTitleIcon = 0;
	private long mTitleButtonImageId = 0;

	private float mWidgetGap = 0;

	private int mAlign = WIDGET_ALIGN_NONE;
	
	/**
	 * Holds one full 432 by 128 RGB_565 capture: 432 * 128 * 2 = 110592 bytes.
	 */
	private final ByteBuffer mImageByte = ByteBuffer.allocate(432 * 128 * 2);
	
	private float mWidth = 0;
	private float mHeight = 0;
	private float mDensity = 0;
	
	/**
	 * Stays 0 until initialize() has run. Values below 2 select the point-based commands.
	 */
	private int mDeviceVersionCode = 0;

	private boolean mIsPausing = false;
	
	private boolean mSupportPortraitMode = false;
	
	/**
	 * Listener for Scup dialog button click.
	 */
	public interface ActionButtonClickListener {
		void onClick(ScupDialog d);
	}

	public interface TitleButtonClickListener {
		void onClick(ScupDialog d);
	}

	public interface BackPressedListener {
		void onBackPressed(ScupDialog d);
	}
	
	public interface GestureListener {
		void onSingleTap(ScupDialog d, float x, float y);
		void onDoubleTap(ScupDialog d, float x, float y);
	}

	public interface CaptureListener {
		void onCapture(ScupDialog d, Bitmap capturedBitmap);
	}
	
	public interface LcdStateChangedListener {
		void onLcdStateChanged(ScupDialog d, boolean isOn);
	}
	
	public interface UpdateCompleteListener {
		void onUpdateComplete(ScupDialog d, String id);
	}
	
	/**
	 * This class represents the treated bitmap.
	 */
	static class BitmapPair {
		/**
		 * Holds the image type byte sent in the header, the source bitmap for its width and
		 * height, and the encoded bytes sent on request.
		 */
		private final int mType;
		private final Bitmap mBitmap;
		private final byte[] mBuffer;

		 BitmapPair(int type, Bitmap bitmap, byte[] data) {
			this.mType = type;
			this.mBitmap = bitmap;
			this.mBuffer = data;
		}

		int getType() {
			return mType;
		}

		 Bitmap getBitmap() {
			return mBitmap;
		}

		 byte[] getBuffer() {
			return mBuffer;
		}
	}

	private final ScupCommunicator.OnCommandListener mOnCommand = new ScupCommunicator.OnCommandListener() {
		@Override
		public int onControlCommand(int controlType, byte[] data, int index) {
			return 0;
		}

		@Override
		public int onConnect() {
			return 0;
		}

		@Override
		public int onDisconnect() {
			return 0;
		}

		@Override
		public int onBind() {
			// Announces this dialog once the service binds, in case it was not yet bound at
			// construction.
			addDialog();
			return 0;
		}
		
		@Override 
		public int onCommand(byte[] packet, int index){
			
			// Each packet starts with a 4-byte little-endian instance id, then a class byte masked
			// to 7 bits and a function byte masked to 6 bits. Parameters begin 6 bytes in. For
			// example, a function byte of 0xC5 yields function 0x05.
			ByteBuffer buf = ByteBuffer.wrap(packet);
			buf.order(ByteOrder.LITTLE_ENDIAN);

			int instanceId = buf.getInt(index);
			int classID = buf.get(index + 4) & 0x7F;
			int funcID = buf.get(index + 5) & 0x3F;
			int parserIndex = index + 6;
			boolean bFound = false;
			Log.i(TAG, "Instance = " + instanceId + ", classId = " + classID
					+ ", funcId = " + funcID);
			// This reads the static list, which construction() creates before any communicator is
			// attached.
			for (ScupDialog dialog : mDialogArray) {
				if (dialog.getId() == instanceId) {
					parserIndex = dialog.onCommand(instanceId, classID, funcID, buf, parserIndex);
					bFound = true;
					break;
				}
			}
			// If no dialog owns the instance id, the packet is offered to each dialog in turn,
			// from the parameters' start, until one finds the widget among its own and reads it.
			if (bFound == false) {
				for (ScupDialog dialog : mDialogArray) {
					parserIndex = dialog.onCommand(instanceId, classID, funcID, buf, index + 6);
					if (parserIndex != index + 6)
						break;
				}
			}
			return parserIndex;
		}
	};

	/**
	 * Instantiate DMB dialog.
	 * 
	 * @param context
	 *            The application context which this ScupDialog attached.
	 */
	public ScupDialog(Context context) {
		if (!Scup.isInitialized())
			throw new IllegalStateException("Scup is not initialized");
		
		if (context == null)
			throw new IllegalArgumentException("context can not be null.");

		mContext = context;
		mHandler = new Handler();
		
		mAnimationType = ANIMATION_NONE;
		construction();
	}
	/**
	 * Instantiate DMB dialog.
	 * 
	 * @param context
	 *            The application context which this ScupDialog attached.
	 * @param animType
	 *            The animation type when a dialog is runs
	 */
	private ScupDialog(Context context, int animType) {
		if (!Scup.isInitialized())
			throw new IllegalStateException("Scup is not initialized");
		
		if (context == null)
			throw new IllegalArgumentException("context can not be null.");

		mContext = context;
		mHandler = new Handler();
		
		// Only ANIMATION_NONE or ANIMATION_ALPHA are accepted in the low byte. Flag bits above it
		// are checked later, in setAnimationType().
		if( (animType & 0xFF) != ANIMATION_NONE &&
			(animType & 0xFF) != ANIMATION_ALPHA){
			throw new IllegalArgumentException("type is invalid.");
		}
		
		mAnimationType = animType;
		construction();
	}
	
	/**
	 * Instantiate DMB dialog.
	 * 
	 * @param context
	 *            The application context which this ScupDialog attached.
	 * @param supportPortrait
	 * 			  true means this dialog can run in portrait.
	 */
	public ScupDialog(Context context, boolean supportPortrait) {
		if (!Scup.isInitialized())
			throw new IllegalStateException("Scup is not initialized");
		
		if (context == null)
			throw new IllegalArgumentException("context can not be null.");
		
		mContext = context;
		mHandler = new Handler();
		mSupportPortraitMode = supportPortrait;
		construction();
	}
	
	private void construction() {
		if (mDialogArray == null) {
			mDialogArray = new ArrayList<ScupDialog>();
		}

		mId = getNewId();
		Log.i(TAG, "New Dialog (" + mId + ")");
		
		// The first dialog creates and connects the shared communicator. Later dialogs reuse it,
		// announce themselves now if it is bound, or otherwise reconnect.
		if (mCom == null) {
			mCom = ScupCommunicatorFactory.getCommunicator(mContext);
			mCom.setOnCommandListener(mOnCommand);
			// A failed connect is only logged, and the dialog is still constructed and counted.
			if (!mCom.connect("")) {
				try {
					throw new BindException("cannot bind service.");
				} catch (BindException e) {
					e.printStackTrace(); // TODO Create test code for the
												// exception.
				}
			}
			if (mCom.isBinded()) {
				addDialog();
			}
		} else {
			if (mCom.isBinded()) {
				addDialog();
			} else {
				if (!mCom.connect("")) {
					try {
						throw new BindException("cannot bind service.");
					} catch (BindException e) {
						e.printStackTrace(); // TODO Create test code for the
												// exception.
					}
				}
			}
		}
		
		// Incremented once for every constructed dialog, whether or not the connect succeeded.
		mComRefCount++;
		
		/**
		 * Custom button color 
		 */
		mActionButtonBgColor[BUTTON_STATE_NORMAL] = 0xff48413c;
		mActionButtonBgColor[BUTTON_STATE_PUSH] = 0xff635d59;
		mActionButtonBgColor[BUTTON_STATE_SELECT] = Color.RED;
	}

	/**
	 * Indicate if the dialog is destroyed. If the dialog is destroyed, all
	 * methods can not be work.
	 */
	boolean isDestroyed() {	
		return mIsDestroyed;
	}

	/**
	 * Request the current displayed dialog is finished.
	 */
	public void finish() {
		// removeDialog() only send request remove command. Complete removing
		// is done by onDestroy()
		Log.i(TAG, "Finish dialog (" + mId + ")");
		// mIsDestroyed is set before onDestroy(), so a repeated finish() sends nothing.
		// removeDialog() runs first because onDestroy() resets mId to 0.
		if (!mIsDestroyed) {
			removeDialog();
			mIsDestroyed = true;
			onDestroy();
		}
	}

	/**
	 * This function is called when the dialog is created.
	 */
	protected void onCreate() {
		// mIsCreated must be set before initialize() and setAnimationType(), because both go
		// through getCommunicator(), which throws until the dialog counts as created.
		Log.i(TAG, "Dialog is created (" + mId + ")");
		mIsCreated = true;
		initialize();
		setAnimationType(mAnimationType);
	}

	/**
	 * This function is called when the dialog is not created.
	 * 
	 * @param cause
	 *            The string which contains the error code of cause.
	 */
	protected void onCreateFailed(String cause) {
		Log.i(TAG, "Dialog is not created (" + mId + ") : cause : " + cause);
		if(mDialogArray.contains(this))
		{
			mDialogArray.remove(this);	
			mComRefCount--;
			
			if (mDialogArray.size() == 0) {
				// Same deferred disconnect as in onDestroy(). mIsDestroyed stays false here, and
				// mId becomes 0.
				Handler h = new Handler() {
					public void handleMessage(Message iMsg) {
						Log.i(TAG, "Disconnect communicator");
						if (mComRefCount <= 0) {
							Log.i(TAG, "Really dsconnect");
							if (mCom != null) {
								mCom.disconnect();
								mCom = null;
							}
						}
						super.handleMessage(iMsg);
					}
				};
				h.sendEmptyMessage(0);
			}
		}
		mId = 0;
	}

	private void initialize() {
		ScupCommunicator com = null;
		com = getCommunicator();
		
		if (com == null) {
			throw new IllegalStateException("not binded");
		}
		
		try {
			// The version and physical size are fetched only while still zero, whereas the pixel
			// size is fetched on every call. A NumberFormatException stops the remaining reads and
			// keeps the earlier values.
			if (mDeviceVersionCode == 0) {
				final String VERSIONCODE = ((ScupServiceCommunicator) mCom).getRemoteDeviceFeature("VERSIONCODE");
				mDeviceVersionCode = Integer.parseInt(VERSIONCODE);
			}

			if (mWidth == 0) {
				final String WIDTH = ((ScupServiceCommunicator) com).getRemoteDeviceFeature("WIDTH");
				// The reported value is multiplied by 2.54 and divided by 72: 288 becomes 10.16.
				mWidth = Float.parseFloat(WIDTH) * 2.54f / 72;
			}
			
			if (mHeight == 0) {
				final String HEIGHT = ((ScupServiceCommunicator) com).getRemoteDeviceFeature("HEIGHT");
				mHeight = Float.parseFloat(HEIGHT) * 2.54f / 72;
			}
			
			if (mDensity == 0) {
				final String DENSITY = ((ScupServiceCommunicator) com).getRemoteDeviceFeature("DPI");
				mDensity = Float.parseFloat(DENSITY);
			}
			
			{
				final String widthPixel = ((ScupServiceCommunicator) com).getRemoteDeviceFeature("WIDTHPIXEL");
				// An empty report falls back to 432 by 128 pixels.
				if( widthPixel.length() > 0){
					mWidthPixel = Integer.parseInt(widthPixel);
				} else {
					// Default value when the device does not report it
					mWidthPixel = 432;
				}
			}
			
			{
				final String heightPixel = ((ScupServiceCommunicator) com).getRemoteDeviceFeature("HEIGHTPIXEL");
				if( heightPixel.length() > 0){
					mHeightPixel = Integer.parseInt(heightPixel);
				} else {
					// Default value when the device does not report it
					mHeightPixel = 128;
				}
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// Version codes below 2 take sizes in points, so the initial gap is sent in that form.
		if (mDeviceVersionCode < 2){
			updatePercentValue();
		}
	}

	/**
	 * This function is called when the dialog is destroyed.
	 */
	protected void onDestroy() {
		Log.i(TAG, "Dialog is destroyed (" + mId + ")");
		
		// Widgets are detached before mDialogArray.remove(this), otherwise
		// the current widgets could not be found.
		for (int i = 0; i < mWidgetList.size(); i++) {
			mWidgetList.get(i).detachFromDialog();
		}
		mWidgetList.clear();
		// Pending bitmaps are dropped, so later image requests for this dialog send nothing.
		mBitmapArray.clear();
		
		mDialogArray.remove(this);		
		mComRefCount--;

		if (mDialogArray.size() == 0) {
			// The disconnect is posted through a Handler on the current thread, so it runs after
			// this call returns rather than inside it.
			Handler h = new Handler() {
				public void handleMessage(Message iMsg) {
					Log.i(TAG, "Disconnect communicator");
					// Each dialog uncounts itself when it goes. The shared communicator is
					// disconnected and cleared only when no dialog has been built since.
					if (mComRefCount <= 0) {
						Log.i(TAG, "Really dsconnect");
						if (mCom != null) {
							mCom.disconnect();
							mCom = null;
						}
					}
					super.handleMessage(iMsg);
				}
			};
			h.sendEmptyMessage(0);
		}
		
		mIsDestroyed = true;
		mId = 0;
	}

	/**
	 * This function is called when the dialog is paused.
	 */
	protected void onPause() {
		Log.i(TAG, "Dialog is paused (" + mId + ")");
	}
	
	/**
	 * This function is called when the dialog is resumed.
	 */
	protected void onResume() {
		Log.i(TAG, "Dialog is resumed (" + mId + ")");
	}
	
	void setPausing(boolean isPausing){
		mIsPausing = isPausing;
	}
	
	void addDialog(){
		// A dialog is listed and announced at most once. This covers both construction and the
		// later onBind() callback.
		if(!mDialogArray.contains(this)){
			Log.i(TAG, "Add dialog (" + mId + ")");
			mDialogArray.add(this);
			if( mSupportPortraitMode ){
				mCom.packCommand(mId, mId, CLASS_ID, FUNC_ADD_DIALOG_WITH_PORTRAIT); // FUNC_ADD_DIALOG_WITH_PORTRAIT 4
			} else {
				mCom.packCommand(mId, mId, CLASS_ID, FUNC_ADD_DIALOG); // FUNC_ADD_DIALOG 0
			}
			mCom.packVoidParam();
			if (mCom.send() < 0) {
				// Posted so that onCreateFailed() runs after addDialog() and the constructor have
				// returned, not in the middle of construction.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						onCreateFailed("FAILED_TO_SEND_THE_COMMANND");
					}
				});
			}
		}
	}
	
	void removeDialog(){
		// This uses mCom directly rather than getCommunicator(), so it also works for a dialog
		// that was never created.
		Log.i(TAG, "Remove dialog (" + mId + ")");
		if (mCom != null) {
			mCom.packCommand(mId, mId, CLASS_ID, FUNC_REMOVE_DIALOG);
			mCom.packVoidParam();
			mCom.send();
		}
	}
	
	private void requestRecovery(){
		Log.i(TAG, "Dialog recovery is requested");
		if (mCom != null) {
			mCom.packCommand(mId, mId, CLASS_ID, FUNC_TEST_RECOVERY);
			// The dialog id goes into both halves of the int: id 100 gives (100 << 16) | 100 =
			// 6553700.
			mCom.packIntParam((getId() << 16) | getId(), false);
			mCom.send();
		}
	}
	
	/**
	 * The dialog debugging function for Developer
	 * @param sendMessage
	 * 			debug message
	 * @param number
	 * 			number of interest
	 */
	public void setDebugCommand(String sendMessage, int number){
		// Only this exact string also triggers a recovery test. The debug command itself is sent
		// in every case.
		if(sendMessage.equals("7bcc81c0-8e43-11e3-baa8-0800200c9a66")){
			requestRecovery();
		}
		
		ScupCommunicator com = getCommunicator();
		if ( com != null ){
			com.packCommand(mId, mId, CLASS_ID, FUNC_SET_DEBUG_COMMAND); // FUNC_SET_DEBUG_COMMAND 57
			com.packStringParam(sendMessage,true);
			com.packIntParam(number,false);
			com.send();
		}
	}
	/**
	 * Request capture current dialog. When the dialog capture is finished, the
	 * listener is called. If the device is disconnected or destroyed, the
	 * captureListener is not called forever.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * private class MyCaptureListener implements ScupDialog.CaptureListener {
	 * 	public void onCapture(ScupDialog d, Bitmap capturedBitmap) {
	 * 		// Show capture screen to an image view.
	 * 		mImageView.setImageBitmap(capturedBitmap);
	 * 	}
	 * }
	 * 
	 * ...
	 *    mDialog.requestCapture(new MyCaptureListener());
	 * ...
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @param captureListener
	 *            The callback function to get the captured image.
	 */
	public void requestCapture(CaptureListener captureListener) {
		Log.i(TAG, "Capture dialog is requested");
		// Only one capture listener is kept, so a new request replaces the pending one.
		if (captureListener == null) {
			throw new IllegalArgumentException("listener can not be null.");
		}

		mCaptureListener = captureListener;
		ScupCommunicator com = getCommunicator();
		
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_CAPTURE);
			com.packVoidParam();
			com.send();
		}
	}
	
	/**
	 * Requests a Haptic feedback playback to the Smartwatch.
	 * <p>
	 * 
	 * @param vibrationType
	 *              The play haptic type to play.
	 */
	public void vibrate(int vibrationType) {
		Log.i(TAG, "Play haptic vibration is requested");
		// Only the three VIBRATION_TYPE values are accepted.
		if (vibrationType != VIBRATION_TYPE_SHORT && vibrationType != VIBRATION_TYPE_MID && vibrationType != VIBRATION_TYPE_LONG) {
			throw new IllegalArgumentException("vibrationType is invalid.");
		}

		ScupCommunicator com = getCommunicator();
		
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_PLAY_HAPTIC);
			com.packByteParam((byte)vibrationType, false);
			com.send();
		}
	}

	// Generate new instance id.
	short getNewId() {
		// Ids are shared across all dialogs and start at 100. As a short, the count wraps from
		// 32767 to -32768.
		return sDialogIdCount++;
	}

	// Generate new widget id.
	 short getNewWidgetId() {
		return mWidgetIdCount++;
	}

	 ScupCommunicator getCommunicator() {
		// Nearly every setter goes through here, so calling one before onCreate() or after
		// destruction throws instead of sending anything.
		if (!mIsCreated) {
			throw new IllegalStateException("OnCreate is not called");
		}
		if (mIsDestroyed) {
			throw new IllegalStateException("Dialog is already destroyed");
		}
		return mCom;
	}
	
	/**
	 * Get ID of current dialog
	 * @return The short type dialog ID.
	 */
	public short getId(){
		return mId;
	}

	/**
	 * Return a string of resources.
	 * 
	 * @return the string
	 */
	String getString(int resourceId) {
		return mContext.getResources().getString(resourceId);
	}

	/**
	 * Return a bitmap of resources.
	 * 
	 * @return the Bitmap
	 * 
	 * @throws Resources.NotFoundException
	 *             An Bitmap could not be found matching the resourceId.
	 */
	Bitmap getBitmap(int resourceId) {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
		if (bitmap == null) {
			throw new Resources.NotFoundException("Can't find Bitmap. imgResId - " + resourceId);
		}
		return bitmap;
	}

	/**
	 * Return the context which this dialog is attached to.
	 * 
	 * @return the context of this dialog
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Return pixels converted from dp.
	 * 
	 * @param dp
	 *            The dp value
	 * 
	 * @return the px value
	 */
	int dp2px(int dp) {
		// The result is truncated toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources()
				.getDisplayMetrics());
	}

	/**
	 * Send dialog data to the gear device.
	 */
	public void update() {
		update("Unknown");
	}
	
	/**
	 * Send specific information with dialog update
	 * 
	 * @param id
	 *            The id information
	 */
	public void update(String id){
		ScupCommunicator com = getCommunicator();
		
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_UPDATE);
			com.packStringParam(id, false);
			com.send();
		}
	}
	
	public void resume(){
		// Only the most recently added dialog can resume. The list must not be empty, or get()
		// throws.
		if(mDialogArray.get(mDialogArray.size()-1) != this){
			throw new IllegalArgumentException("Only top level dialog can be resumed.");
		}
		
		if(mIsPausing){
			throw new IllegalStateException("Can not call the resume() method in onPause().");
		}
		
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_RESUME);
			com.packVoidParam();
			com.send();
		}
	}
	
	/**
	 * Set the background color of application.
	 * 
	 * @param color
	 *            The color.
	 */
	public void setBackgroundColor(int color) {
		setBackgroundColor(color, false);
	}

	private void setBackgroundColor(int color, boolean bRecovery){
		if (bRecovery || (mBgColor != color)) {
			mBgColor = color;
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_BACKGROUND_COLOR);
				com.packIntParam(color, false);
				com.send();
			}
		}
	}

	/**
	 * Get background color of application.
	 * 
	 * @return background color
	 * @see #setBackgroundColor(int)
	 */
	public int getBackgroundColor() {
		return mBgColor;
	}

	/**
	 * Set the background image of application to image.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * // Read PNG file to {@link Bitmap}
	 * Bitmap iconImage=BitmapFactory.decodeResource(context.getResources(),
	 * 		R.drawable.background);
	 * // Set to the background of dialog
	 * dialog.setBackgroundImage(iconImage);
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @param image
	 *            The image to set as the background of application.
	 */
	public void setBackgroundImage(Bitmap image) {
		setBackgroundImage(image, false);
	}

	private void setBackgroundImage(Bitmap image, boolean bRecovery) {
		ScupCommunicator com = getCommunicator();
		
		if (com != null) {
			// The image is encoded and registered only once a communicator exists. A null image
			// gives id 0.
			long imageId = getBitmapId(image);
			if (bRecovery || (mBgImageId != imageId)) {
				mBgImage = image;
				mBgImageId = imageId;
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_BACKGROUND_IMAGE);
				com.packBitmapParam(imageId, image, false);
				com.send();
			}
		}
	}

	/**
	 * This method determine the background image of the application.
	 * 
	 * @param resourceId
	 *            The image resource id of the background.
	 */
	public void setBackgroundImage(int resourceId) {
		Bitmap image = getBitmap(resourceId);
		setBackgroundImage(image);
	}

	/**
	 * Set the title of application to text. The changes of the title is
	 * changed.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * // Set title text of dialog.
	 * dialog.setTitle("This title is changed.");
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @param resourceId
	 *            The string resource id of the title.
	 */
	public void setTitle(int resourceId) {
		String string = getString(resourceId);
		setTitle(string);
	}

	public void setTitle(String title) {
        boolean needToSendRequest = false;
		
		// Null-safe comparison. A null title is stored as null but sent as an empty string.
		if ((mTitleStr == null && title != null) ||
            	(mTitleStr != null && title == null) ||
            	(mTitleStr != null && title != null && mTitleStr.compareTo(title) != 0)) {
            needToSendRequest = true;
        }

		if( needToSendRequest){
			mTitleStr = title;

			// If title is null, send null string to reset the recovery string.
			String sendingStr = title;
			if( sendingStr == null ){
				sendingStr = "";
			}
			
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_1);
				com.packStringParam(sendingStr, false);
				com.send();
			}
		}
	}

	/**
	 * Set the title of application to text and icon. The changes of the title
	 * is changed.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * // Set title text of dialog.
	 * dialog.setTitle("This title is changed.", R.drawable.icon);
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @param title
	 *            The title string
	 * @param iconId
	 *            The image resource id for the title icon.
	 */
	public void setTitle(String title, int iconId) {
		Bitmap image = getBitmap(iconId);
		setTitle(title, image);
	}

	public void setTitle(String title, Bitmap iconImage) {
		// The title is stored before getCommunicator(), so it is kept even if that call throws.
		mTitleStr = title;
		
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			long iconId = getBitmapId(iconImage);
			mTitleIcon = iconId;
			mTitleIconImage = iconImage;
			String sendingStr = title;
			if(sendingStr == null)
				sendingStr = ""; 
			com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_2);
			com.packStringParam(sendingStr, true);
			com.packBitmapParam(iconId, iconImage, false);
			com.send();
		}
	}

	/**
	 * Returns the title string of dialog.
	 * 
	 * @return The title string.
	 */
	public String getTitle() {
		return mTitleStr;
	}

	/**
	 * Set the color of title text.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * // set the color of title dialog.
	 * dialog.setTitleTextColor(Color.GREEN);
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @see android.graphics.Color
	 * @param color
	 *            The color of the title text
	 */
	public void setTitleTextColor(int color) {
		setTitleTextColor(color, false);
	}

	private void setTitleTextColor(int color, boolean bRecovery){
		if (bRecovery || (mTitleColor != color)) {
			mTitleColor = color;
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_COLOR);
				com.packIntParam(color, false);
				com.send();
			}
		}
	}

	/**
	 * Returns the color of the title text.
	 * 
	 * @return color of title text.
	 */
	public int getTitleTextColor() {
		return mTitleColor;
	}

	/**
	 * Set the image of upper button of application. The changes of the title
	 * button is saved.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * // Create dialog class in onCreate() to create a dialog
	 * dialog = new ScupDialog(this);
	 * 
	 * // Set title button icon of dialog.
	 * dialog.setTitleButton(R.drawable.icon);
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @param image
	 *            The image of upper button
	 */
	public void setTitleButton(Bitmap image) {
		setTitleButton(image, false);
	}

	private void setTitleButton(Bitmap image, boolean bRecovery) {
		// getBitmapId() has already registered the image here, even when the id is unchanged and
		// nothing is sent.
		long imageId = getBitmapId(image);
		if ((mTitleButtonImageId != imageId) || bRecovery) {
			// Register the image again when it is resent unchanged.
			if(imageId == mTitleButtonImageId)
				imageId = getBitmapId(image);
			
			mTitleButtonImageId = imageId;
			mTitleButtonImage = image;
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BUTTON);
				com.packBitmapParam(imageId, image, false);
				com.send();
			}
		}
	}

	/**
	 * Set the image of upper button of application.
	 * 
	 * @param resourceId
	 *            The image resource id of upper button.
	 */
	public void setTitleButton(int resourceId) {
		Bitmap image = getBitmap(resourceId);
		setTitleButton(image);
	}

	/**
	 * Set the bottom button image. The changes of the action table is
	 * changed.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * // set the action button content to the {@link Bitmap}.
	 * dialog.setActionButton(R.drawable.up_arrow);
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @param image
	 *            The bottom button image.
	 */
	public void setActionButton(Bitmap image) {
		setActionButton(image, false);
	}

	private void setActionButton(Bitmap image, boolean bRecovery) {
		long imageId = getBitmapId(image);
		if ((mActionButtonImageId != imageId) || bRecovery) {
			mActionButtonImage = image;
			mActionButtonImageId = imageId;
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_SUBMIT_BUTTON);
				com.packBitmapParam(imageId, image, false);
				com.send();
			}
		}
	}

	/**
	 * Set the bottom button image of application.
	 * 
	 * @param resourceId
	 *            The the bottom button image of the application.
	 */
	public void setActionButton(int resourceId) {
		Bitmap image = getBitmap(resourceId);
		setActionButton(image);
	}

	/**
	 * Set the background color of the bottom button of the application.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * // Create dialog class in onCreate() to create a dialog
	 * dialog = new ScupDialog(this);
	 * 
	 * // Color array which will be the buttons, in order to align the order of 
	 * // (normal - push - select - disable)
	 * int[] colors = new int[] { Color.RED, Color.BLUE, Color.YELLOW, Color.CYAN };
	 * 
	 * // Give Dialog the bottom button color
	 * dialog.setActionButtonBackgroundColor(colors);
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @param color
	 *            The IntArray of Color
	 */
	private void setActionButtonBackgroundColor(int[] color) {
		setActionButtonBackgroundColor(color, false);
	}

	private void setActionButtonBackgroundColor(int[] color, boolean bRecovery) {
		// Exactly four colors are required, indexed by BUTTON_STATE_NORMAL, PUSH, SELECT and
		// DISABLE.
		if((color == null) || (color != null && color.length != BUTTON_STATE_MAX)){
			throw new IllegalArgumentException("Array size of color must be "+BUTTON_STATE_MAX);
		}

		if ((mActionButtonBgColor[0] != color[0]) || (mActionButtonBgColor[1] != color[1])
				|| (mActionButtonBgColor[2] != color[2]) || (mActionButtonBgColor[3] != color[3]) || bRecovery){
			// The colors are copied, so later changes to the caller's array do not touch the
			// stored state.
			System.arraycopy(color, 0, mActionButtonBgColor, 0, BUTTON_STATE_MAX);
			ScupCommunicator com = getCommunicator();
			
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_SUBMIT_BUTTON_BACKGROUND_COLOR);
				com.packIntArrayParam(color, false);
				com.send();
			}
		}
	}

	/**
	 * Get the background color of the bottom button.
	 * 
	 * @return The background colors of the bottom button
	 */
	private int[] getActionButtonBackgroundColor() {
		// Returns a copy, so callers cannot alter the stored colors.
		return mActionButtonBgColor.clone();
	}

	private void setActionButtonBackgroundImage(Bitmap image[]) {
		setActionButtonBackgroundImage(image, false);
	}
	
	private void setActionButtonBackgroundImage(Bitmap image[], boolean bRecovery) {
		if((image == null) || (image != null && image.length != BUTTON_STATE_MAX)){
			throw new IllegalArgumentException("Array size of image must be "+BUTTON_STATE_MAX);
		} else {
			boolean same = true;
			
			ScupCommunicator	com = getCommunicator();
			int id[] = new int[image.length];
			int width[] = new int[image.length];
			int height[] = new int[image.length];
			int alpha[] = new int[image.length];
			
			for (int i = 0; i < image.length; i++) {
				// Ids are cut to int for the array command. The low 32 bits survive, and
				// updateImage() masks them back: 0xF0000001L becomes -268435455 and returns as
				// 0xF0000001.
				id[i] = (int)getBitmapId(image[i]);
				// TODO : Width, Height is unusual
				if( image[i] != null ){
					width[i] = image[i].getWidth();
					height[i] = image[i].getHeight();
					alpha[i] = (image[i].hasAlpha()==true)?1:0;
				} else {
					width[i] = height[i] = alpha[i] = 0;
				}
				// Only the ids are compared. Images with identical encoded content count as
				// unchanged.
				if (mActionButtonBgImageId[i] != id[i]) {
					same = false;
				}
			}
			
			if (bRecovery || !same) {
				for (int i = 0; i < image.length; i++) {
					mActionButtonBgImageId[i] = id[i];
					mActionButtonBgImage[i] = image[i]; 
				}
				
				// Register the images again when they are resent unchanged.
				if(bRecovery){
					for (int i = 0; i < image.length; i++) {
						if( id[i] == mActionButtonBgImageId[i] ) {
							id[i] = (int)getBitmapId(image[i]);
							mActionButtonBgImageId[i] = id[i];
						}
					}
				}					
				
				if (com != null) {
					com.packCommand(mId, mId, CLASS_ID, FUNC_SET_SUBMIT_BUTTON_BACKGROUND_IMAGE);
					com.packBitmapArrayParam(id, image, false);
					com.send();
				}
			}
		}
	}

	private void setActionButtonBackgroundImage(int resourceId[]) {
		if((resourceId == null) || (resourceId != null && resourceId.length != BUTTON_STATE_MAX)){
			throw new IllegalArgumentException("Array size of imageResId must be "+BUTTON_STATE_MAX);
		} else {
			Bitmap[] image = new Bitmap[resourceId.length];
			
			for (int i = 0; i < resourceId.length; i++) {
				image[i] = getBitmap(resourceId[i]);
			}
			setActionButtonBackgroundImage(image);
		}
	}

	/**
	 * Set the dialog button listener. This listener is before calling the
	 * command.
	 * 
	 * @param listener
	 *            The button listener
	 */
	public void setActionButtonClickListener(ActionButtonClickListener listener) {
		mActionButtonClickListenet = listener;
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_SET_SUBMIT_BUTTON_LISTENER);
			if (listener != null) {
				com.packIntParam(listener.hashCode(), false);
			} else {
				com.packIntParam(0, false);
			}
			com.send();
			// Old devices receive the widget gap in points, and percent2Point() depends on whether
			// a click listener is set. Changing this listener therefore resends the gap for the
			// dialog and every widget.
			if (mDeviceVersionCode < 2){
				for (ScupWidgetBase widget : mWidgetList) {
					widget.updatePercentValue();
				}
				updatePercentValue();
			}
		}
	}

	/**
	 * Set the dialog button listener. This listener is before calling the
	 * command.
	 * 
	 * @param listener
	 *            The button listener
	 */
	public void setTitleButtonClickListener(TitleButtonClickListener listener) {
		mTitleButtonClickListenet = listener;
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BUTTON_LISTENER);
			if (listener != null) {
				com.packIntParam(listener.hashCode(), false);
			} else {
				com.packIntParam(0, false);
			}
			com.send();
		}
	}
	
	public void setUpdateCompleteListener(UpdateCompleteListener listener){
		mUpdateCompleteListener = listener;
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_SET_UPDATE_COMPLETE_LISTENER);
			if (listener != null) {
				com.packIntParam(listener.hashCode(), false);
			} else {
				com.packIntParam(0, false);
			}
			com.send();
		}
	}

	private void updateImage(long imageId) {
		int type, transferLen, remainingLen;

		ScupCommunicator com = getCommunicator();
		if (com != null) {
			// The id arrives as a signed int, but the keys in mBitmapArray are CRC32 values from 0
			// to 2^32-1. Masking restores the unsigned value, so -1 becomes 0xffffffffL
			// (4294967295).
			imageId = imageId & 0xffffffffL;
			int index = mBitmapArray.indexOfKey(imageId);
			if (index != -1) {
				BitmapPair bitmapPair = mBitmapArray.get(imageId);
				if (bitmapPair != null) {
					type = bitmapPair.getType();
					Bitmap bitmap = bitmapPair.getBitmap();
					byte[] data = bitmapPair.getBuffer();
					Log.d(TAG, String.format("SSM Send bitmap %8x", imageId));
					com.packCommand(mId, mId, CLASS_ID, FUNC_SEND_BITMAP_HEADER);
					com.packIntParam((int) imageId, true);
					com.packByteParam((byte) type, true);
					com.packIntParam(bitmap.getWidth(), true);
					com.packIntParam(bitmap.getHeight(), true);
					// This is the row stride at 2 bytes per pixel: a 100-pixel-wide bitmap gives
					// 200.
					com.packIntParam(bitmap.getWidth() * 2, true);
					com.packIntParam(data.length, true);
					com.packByteParam((byte) 0, false);
					com.send();
					// The data is sent in chunks of at most 0x7F80 bytes.
					remainingLen = data.length;
					// The data goes out in chunks of at most 0x7F80 (32640) bytes, each chunk
					// tagged with the image id. A 70000-byte image is sent as 32640, 32640 and
					// 4720.
					while (remainingLen > 0) {
						com.packCommand(mId, mId, CLASS_ID, FUNC_SEND_BITMAP_DATA);
						com.packIntParam((int) imageId, true);
						transferLen = ((remainingLen <= 0x7F80) ? remainingLen : 0x7F80);
						com.packIntParam(transferLen, true);
						com.packByteArrayParam(data, data.length - remainingLen, transferLen);
						com.send();
						remainingLen -= transferLen;
					}
					// The entry is dropped once it has been sent. A later request for the same id
					// sends nothing unless getBitmapId() has registered the image again.
					mBitmapArray.remove(imageId);
				}
			}
		}
	}

	/**
	 * Return the bitmap ID. Current implementation use the CRC32 algorithm with
	 * the SPI encoded image as input.
	 * 
	 * @param img
	 *            bitmap to convert to ID
	 * @return The 32bit expression of the image.
	 */
	 long getBitmapId(Bitmap img) {
		// Every non-null call encodes the image and registers it in mBitmapArray under its CRC32,
		// so it is ready when the remote side asks for it. A null image maps to id 0 and registers
		// nothing.
		if (img == null) {
			return 0;
		} else {
			return getBitmapId_SPI(img);
		}
	}
	
	static ArrayList<ScupDialog> getDialogArray(boolean createdDialogOnly){
		ArrayList<ScupDialog> list = new ArrayList<ScupDialog>();
		if(createdDialogOnly){
			for( int idx = 0; idx < mDialogArray.size(); idx++){
				ScupDialog dialog = mDialogArray.get(idx);
				if(dialog.isCreated()){
					list.add(dialog);
				}
			}
		} else {
			// This returns the shared static list itself, not a copy, so changes to it affect
			// every dialog.
			list = mDialogArray;
		}
		return list;
	}
	
	boolean isCreated(){
		return mIsCreated;
	}

	private long getBitmapId_PNG(Bitmap img) {
		long id;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		img.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] data = stream.toByteArray();
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		id = crc32.getValue();
		mBitmapArray.put(id, new BitmapPair(IMAGE_TYPE_PNG, img, data));
		return id;
	}

	private long getBitmapId_RAW(Bitmap img) {
		long id;
		Bitmap bitmapRgb565;
		Bitmap bitmapAlpha;
		int bufSize;
		ByteBuffer buffer;

		// The pixels are converted to RGB_565 unless they already are, and the original bitmap
		// stays untouched.
		if (img.getConfig() != Bitmap.Config.RGB_565) {
			bitmapRgb565 = img.copy(Bitmap.Config.RGB_565, img.isMutable());
		} else {
			bitmapRgb565 = img;
		}

		if (img.hasAlpha()) {
			bitmapAlpha = img.extractAlpha();
		} else {
			bitmapAlpha = null;
		}

		bufSize = bitmapRgb565.getByteCount();
		if (bitmapAlpha != null) {
			bufSize += bitmapAlpha.getByteCount();
		}

		buffer = ByteBuffer.allocate(bufSize);
		bitmapRgb565.copyPixelsToBuffer(buffer);

		if (bitmapAlpha != null) {
			int width, height, bytePerLine;
			ByteBuffer alphaBuf = ByteBuffer.allocate(bitmapAlpha.getByteCount());
			bitmapAlpha.copyPixelsToBuffer(alphaBuf);
			width = bitmapAlpha.getWidth();
			height = bitmapAlpha.getHeight();
			bytePerLine = bitmapAlpha.getRowBytes();

			// Each alpha row is copied at width bytes from a stride of getRowBytes(), which leaves
			// out any row padding.
			for (int y = 0; y < height; y++) {
				buffer.put(alphaBuf.array(), (y * bytePerLine), width);
			}
		}

		byte[] data = buffer.array();
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		id = crc32.getValue();
		mBitmapArray.put(id, new BitmapPair(IMAGE_TYPE_RAW_BITMAP, img, buffer.array()));
		return id;
	}

	private long getBitmapId_SPI(Bitmap img) {
		long id;
		byte[] data;
		
		ScupSpiCodec spiCodec = new ScupSpiCodec() ;
		// A null result means the encode failed. The image then gets id 0 and is not registered.
		data = spiCodec.encode(img, 28);

		if (data == null) {
			Log.e(TAG, "Fail to convert Bitmap to internal format");
			return 0;
		} else {
			CRC32 crc32 = new CRC32();
			crc32.update(data);
			id = crc32.getValue();
			mBitmapArray.put(id, new BitmapPair(IMAGE_TYPE_SPI, img, data));
			return id;
		}
	}
	
	/**
	 * Receive command and execute appropriate method.
	 * 
	 * @param instanceID
	 *            The instance number
	 * @param classID
	 *            The module ID
	 * @param methodID
	 *            The method ID
	 * @param buf
	 *            Packet data
	 * @param parserRet
	 *            The current packet parsing location
	 * @return Next packet parsing location
	 */
	int onCommand(int instanceID, int classID, int methodID, ByteBuffer buf, int parserRet) {
		// Data type tags: 1 byte, 3 int, 5 float, 7 string.
		if ((instanceID != this.getId()) || (classID != CLASS_ID)) {
			ScupWidgetBase widget = findWidget(instanceID);
			if (widget != null) {
				parserRet = widget.onCommand(instanceID, classID, methodID, buf, parserRet);
			}
			return parserRet;
		} else {
			// Every parameter is preceded by a one-byte type tag. On a tag mismatch the index
			// moves past that one tag byte and the rest of the packet is abandoned.
			switch (methodID) {
			case RECV_SUBMIT_BUTTON_LISTENER:
				if (mActionButtonClickListenet == null) {
					Log.e(TAG, "Invalid command. Dialog button listener is not set.");
				} else {
					// TODO Need to find the way what the listener belong to
					// intNo.
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					int listenerId = ScupCommunicator.unpackIntParam(buf, parserRet);
					parserRet += 4;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_BYTE) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					int buttonType = ScupCommunicator.unpackByteParam(buf, parserRet);
					parserRet++;

					// A click counts only when the echoed id matches the current listener's hash
					// and the type byte is 0.
					if ((mActionButtonClickListenet.hashCode() == listenerId) && (buttonType == 0)) {
						mActionButtonClickListenet.onClick(this);
					} else {
						Log.i(TAG, "ScupDialog : Button Click Listener : Id isn't equal. "
								+ mActionButtonClickListenet.hashCode() + "/" + listenerId);
					}
				}
				break;
			case RECV_GESTURE_LISTENER:
				if (mGestureListener == null) {
					Log.e(TAG, "Invalid command. Dialog state listener is not set.");
				} else {
					int listenerId, buttonType;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					listenerId = ScupCommunicator.unpackIntParam(buf, parserRet);
					parserRet += 4;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_BYTE) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					buttonType = ScupCommunicator.unpackByteParam(buf, parserRet);
					parserRet++;

					// For type 0 the two ints are read and thrown away only so that the parse
					// index stays aligned. Type 1 is a single tap and type 2 a double tap, each
					// carrying float x and y.
					if ((mGestureListener.hashCode() == listenerId) && (buttonType == 0)) {
						if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
							Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
							parserRet++;
							break;
						}
						parserRet++;
						//Full touch called.
						ScupCommunicator.unpackIntParam(buf, parserRet);
						parserRet += 4;
						if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
							Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
							parserRet++;
							break;
						}
						parserRet++;
						//Gesture type.
						ScupCommunicator.unpackIntParam(buf, parserRet);
						parserRet += 4;
					} else if ((mGestureListener.hashCode() == listenerId) && (buttonType == 1)) {
						float fX,fY;
						if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_FLOAT) {
							Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
							parserRet++;
							break;
						}
						parserRet++;
						fX = ScupCommunicator.unpackFloatParam(buf, parserRet);
						parserRet += 4;
						if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_FLOAT) {
							Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
							parserRet++;
							break;
						}
						parserRet++;
						fY = ScupCommunicator.unpackFloatParam(buf, parserRet);
						parserRet += 4;
						mGestureListener.onSingleTap(this, fX, fY);
					} else if((mGestureListener.hashCode() == listenerId) && (buttonType == 2)){
						float fX,fY;
						if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_FLOAT) {
							Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
							parserRet++;
							break;
						}
						parserRet++;
						fX = ScupCommunicator.unpackFloatParam(buf, parserRet);
						parserRet += 4;
						if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_FLOAT) {
							Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
							parserRet++;
							break;
						}
						parserRet++;
						fY = ScupCommunicator.unpackFloatParam(buf, parserRet);
						parserRet += 4;
						mGestureListener.onDoubleTap(this, fX, fY);
					} else {
						Log.i(TAG, "ScupDialog : Gesture Listener : Id isn't equal. "
								+ mGestureListener.hashCode() + "/" + listenerId);
					}
				}
				break;
			case RECV_STATE_LISTENER:
				{
					int listenerId, buttonType;
					// The id and type are always consumed first, so the index advances even when
					// finish() runs instead of a listener.
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					listenerId = ScupCommunicator.unpackIntParam(buf, parserRet);
					parserRet += 4;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_BYTE) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					buttonType = ScupCommunicator.unpackByteParam(buf, parserRet);
					parserRet++;

					// Without a back listener the dialog is finished.
					if (mBackPressedListener == null) {
						finish();
					} else if ((mBackPressedListener.hashCode() == listenerId) && (buttonType == 0)) {
						mBackPressedListener.onBackPressed(this);
					} else {
						Log.i(TAG, "ScupDialog : State Back Listener : Id isn't equal. "
								+ mBackPressedListener.hashCode() + "/" + listenerId);
					}
				}
				break;
			case RECV_TITLE_BUTTON_LISTENER:
				if (mTitleButtonClickListenet == null) {
					Log.e(TAG, "Invalid command. Dialog button listener is not set.");
				} else {
					// TODO Need to find the way what the listener belong to
					// intNo.
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					int listenerId = ScupCommunicator.unpackIntParam(buf, parserRet);
					parserRet += 4;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_BYTE) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					int buttonType = ScupCommunicator.unpackByteParam(buf, parserRet);
					parserRet++;

					if ((mTitleButtonClickListenet.hashCode() == listenerId) && (buttonType == 0))
						mTitleButtonClickListenet.onClick(this);
					else
						Log.i(TAG, "ScupDialog : Button Click Listener : Id isn't equal. "
								+ mTitleButtonClickListenet.hashCode() + "/" + listenerId);
				}
				break;
			case RECV_UPDATE_IMAGE:
				if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
					Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
					parserRet++;
					break;
				}
				parserRet++;
				int imageId = ScupCommunicator.unpackIntParam(buf, parserRet);
				parserRet += 4;
				updateImage(imageId);
				break;

			case RECV_CAPTURE:
				/* Receive order
				 * 1. Remaining length (INT)
				 * 2. Image data length (INT)
				 * 3. Image data (Byte *)
				 */
				if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
					Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
					parserRet++;
					break;
				}
				parserRet++;
				int remainSize = ScupCommunicator.unpackIntParam(buf, parserRet);
				parserRet += 4;
				if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
					Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
					parserRet++;
					break;
				}
				parserRet++;
				int dataSize = ScupCommunicator.unpackIntParam(buf, parserRet);
				parserRet += 4;
				
				/*
				 * If a packet is missed, the bitmap can be corrupted. 
				 * Therefore the remaining length must be the same as the
				 * remaining capacity of mImageByte.
				 */
				if (dataSize < 0 || remainSize < 0 || dataSize > buf.limit() - parserRet
						|| mImageByte.remaining() != (dataSize + remainSize)) {
					((Buffer) mImageByte).rewind();
					break;
				}
				
				// The chunk is accepted only when its data plus the announced remainder exactly
				// fills what is left of mImageByte. For example, a first chunk of 32640 bytes must
				// announce 77952 remaining (110592 in total). Any mismatch rewinds the buffer and
				// drops the whole capture.
				mImageByte.put(buf.array(), parserRet, dataSize);
				
				// Remaining size is only 0 in the last packet of the image.
				if(remainSize == 0){
					((Buffer) mImageByte).flip();
					// The pixel size here is fixed and matches the capacity of mImageByte. flip()
					// runs only once the buffer is exactly full, so after rewind() the limit is
					// back at full capacity for the next capture.
					final Bitmap bitmap = Bitmap.createBitmap( 432, 128, Bitmap.Config.RGB_565);
					bitmap.copyPixelsFromBuffer(mImageByte);
					((Buffer) mImageByte).rewind();
					
					// The listener fires once for one finished capture and is then cleared. Every
					// capture needs its own requestCapture().
					if( mCaptureListener != null ){
						mCaptureListener.onCapture(this, bitmap);
						mCaptureListener = null;
					}
				}				
				parserRet += dataSize;
				
				break;
			case RECV_DEBUG_MESSAGE:
				try {
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_BYTE) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					int logLevel = ScupCommunicator.unpackByteParam(buf, parserRet);
					parserRet++;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_STRING) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					String logTag = ScupCommunicator.unpackStringParam(buf, parserRet);
					// Each character takes two bytes, plus two bytes after the string: "abc"
					// advances the index by 8.
					parserRet += logTag.length() * 2 + 2;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_STRING) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					String message = ScupCommunicator.unpackStringParam(buf, parserRet);
					parserRet += message.length() * 2 + 2;
					
					// Level 0 is error, 1 is warning, others are debug.
					if(logLevel == 0){
						Log.e(logTag, message);
					} else if( logLevel == 1){
						Log.w(logTag, message);
					} else {
						Log.d(logTag, message);
					}
				} catch (Exception e){
					Log.d(TAG, "Error while printing received log");
					e.printStackTrace();
				}
				break;
				
			case RECV_SCREEN_CONFIG_CHANGE:
				// A tag mismatch breaks out of the switch and skips onScreenChanged(). An
				// exception is caught and still reaches it, carrying whatever fields had already
				// been updated.
				try {
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_FLOAT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					mWidth = ScupCommunicator.unpackFloatParam(buf, parserRet);
					parserRet += 4;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_FLOAT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					mHeight = ScupCommunicator.unpackFloatParam(buf, parserRet);
					parserRet += 4;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_FLOAT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					mDensity = ScupCommunicator.unpackFloatParam(buf, parserRet);
					parserRet += 4;
					
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					mWidthPixel = ScupCommunicator.unpackIntParam(buf, parserRet);
					parserRet += 4;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					mHeightPixel = ScupCommunicator.unpackIntParam(buf, parserRet);
					parserRet += 4;
				} catch (Exception e) {
					Log.d(TAG, "Error while printing received log");
					e.printStackTrace();
				}
				if(mIsCreated)
					onScreenChanged(mWidth, mHeight, mWidthPixel, mHeightPixel);
				break;
				
			case RECV_LCD_STATE_LISTENER:
				if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
					Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
					parserRet++;
					break;
				}
				parserRet++;
				// The id and state are consumed before the listener check, so the index is correct
				// even when no LCD listener is set.
				int listenerId = ScupCommunicator.unpackIntParam(buf, parserRet);
				parserRet += 4;
				if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_BYTE) {
					Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
					parserRet++;
					break;
				}
				parserRet++;
				int idType = ScupCommunicator.unpackByteParam(buf, parserRet);
				parserRet++;
								
				if(mLcdStateChangedListener == null){
					break;
				} else if(mLcdStateChangedListener.hashCode() == listenerId){
					mLcdStateChangedListener.onLcdStateChanged(this, (idType!=0));
				} else {
					Log.i(TAG, "ScupDialog : Lcd State Listener : Id isn't equal. "
							+ mLcdStateChangedListener.hashCode() + "/" + listenerId);
				}				
				break;
				
			case RECV_UPDATE_COMPLETE_LISTENER:
				// TODO Need to find the way what the listener belong to
				// intNo.
				if(mUpdateCompleteListener == null){
					Log.e(TAG, "Invalid command. Dialog state listener is not set.");
				} else {
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					int updateListenerId = ScupCommunicator.unpackIntParam(buf, parserRet);
					parserRet += 4;
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_BYTE) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					int resultType = ScupCommunicator.unpackByteParam(buf, parserRet);
					parserRet++;
	
					if ((mUpdateCompleteListener.hashCode() == updateListenerId)
							&& (resultType == 0)) {
						// The id string is read only when the listener id matches and the result
						// is 0. Otherwise it is left unread and the returned index stops before
						// it.
						if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_STRING) {
							Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
							parserRet++;
							break;
						}
						parserRet++;
						String id = ScupCommunicator.unpackStringParam(buf, parserRet);
						parserRet += id.length() * 2 + 2;
						
						mUpdateCompleteListener.onUpdateComplete(this, id );
					} else {
						Log.i(TAG, "ScupDialog : Update Complete Listener : Id isn't equal. "
								+ mUpdateCompleteListener.hashCode() + "/" + updateListenerId);
					}
					
				}				
				break;
			
			case RECV_DEBUG_COMMAND:
				try {
					if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_BYTE) {
						Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
						parserRet++;
						break;
					}
					parserRet++;
					int debugType = ScupCommunicator.unpackByteParam(buf, parserRet);
					parserRet++;
					switch( debugType ){
					case 0:
						// Back button position
						if (ScupCommunicator.unpackDataType(buf, parserRet) != ScupCommunicator.DATA_TYPE_BYTE) {
							Log.e(TAG, "Command interpreter error. " + classID + ", " + methodID);
							parserRet++;
							break;
						}
						parserRet++;
						boolean isLeft = ( ScupCommunicator.unpackByteParam(buf, parserRet)!=0);
						parserRet++;
						if( isLeft ){
							Log.d(TAG, "Debug Command : Back button oosition is LEFT");
						} else {
							Log.d(TAG, "Debug Command : Back button oosition is RIGHT");
						}
						break;
					}
				} catch (Exception e){
					Log.d(TAG, "Error while printing received log");
					e.printStackTrace();
				}
				break;
			}
		}
		return parserRet;
	}

	ScupWidgetBase findWidget(int widgetId) {
		ScupWidgetBase widget = null;
		
		// Only this dialog's own widgets are searched. The first one with a matching id wins.
		Iterator<ScupWidgetBase> iterator = mWidgetList.iterator();
		while (iterator.hasNext()) {
			ScupWidgetBase w = iterator.next();
			if (w.getId() == widgetId) {
				widget = w;
				break;
			}
		}
		
		return widget;
	}

	 void addWidget(ScupWidgetBase widget) {
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			// If parameter set before add, update parameter
			if (mWidgetList.indexOf(widget) == -1) {
				mWidgetList.add(widget);
			}
			
			// The add command is sent even for a widget already in the list, so a widget whose
			// parameters were set earlier is announced again.
			com.packCommand(mId, mId, CLASS_ID, FUNC_ADD_WIDGET);
			com.packIntParam(widget.getClassId(), true);
			com.packShortParam(widget.getId(), false);
			com.send();
		}
	}

	 void removeWidget(ScupWidgetBase widget) {
		// The widget leaves the local list before getCommunicator(), so it is removed even if
		// sending throws.
		mWidgetList.remove(widget);
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_REMOVE_WIDGET);
			com.packShortParam(widget.getId(), false);
			com.send();
		}
	}

	/**
	 * Set the titlebar transparent. If this is set, the titlebar is used just
	 * information view.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * // Set title transparent of dialog.
	 * dialog.setTitleTransparencyEnabled(true);
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @param enable
	 *            The new transparency to set true to enable.
	 */
	public void setTitleTransparencyEnabled(boolean enable) {
		setTitleTransparencyEnabled(enable, false);
	}

	private void setTitleTransparencyEnabled(boolean enable, boolean bRecovery){
		if (bRecovery || (mTitleTransparency != enable)) {
			mTitleTransparency = enable;
			byte titleTransparency = (byte) (enable ? 1 : 0);
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_TRANSPARENCY);
				com.packByteParam(titleTransparency, false);
				com.send();
			}
		}
	}

	/**
	 * Return the titlebar is transparent.
	 * 
	 * @return title transparency
	 */
	public boolean isTitleTransparencyEnabled() {
		return mTitleTransparency;
	}

	/**
	 * Set the text size of title. If the text size is higher than title bar, it
	 * is truncated.
	 * <p>
	 * <blockquote>
	 * 
	 * <pre>
	 * // Set the title text default size to 4.56
	 * dialog.setTitleTextSize(4.56);
	 * </pre>
	 * 
	 * </blockquote>
	 * <p>
	 * 
	 * @param size
	 *            The new title text size.
	 */
	public void setTitleTextSize(float size) {
		setTitleTextSize(size, false);
	}

	private void setTitleTextSize(float size, boolean bRecovery) {
		// The accepted range is greater than 0 and up to 12.5 inclusive.
		if (size <= 0 || size > TITLE_TEXT_SIZE_MAX) {
			throw new IllegalArgumentException("size should be 0.1 ~ ScupDialog.TITLE_TEXT_SIZE_MAX value.");
		}

		if (bRecovery || (mTitleTextSize != size)) {
			mTitleTextSize = size;
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				float sizePixel;
				if (mDeviceVersionCode < 2) {
					com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_TEXT_SIZE);
					// Old devices take the size scaled by 1.2666197: the default 4.63 is sent as
					// about 5.8644.
					sizePixel = mTitleTextSize * 1.2666197f;
					com.packFloatParam(sizePixel, false);	
				} else {					
					com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_TEXT_SIZE_PERCENT);					
					com.packFloatParam(mTitleTextSize, false);
				}
				com.send();
			}
		}
	}

	/**
	 * Return the size of title text.
	 * 
	 * @return title text size
	 */
	public float getTitleTextSize() {
		return mTitleTextSize;
	}

	/**
	 * Set the background color of title bar.
	 * <p>
	 * 
	 * @param color
	 *            color The color of title bar.
	 */
	public void setTitleBackgroundColor(int color) {
		setTitleBackgroundColor(color, false);
	}

	private void setTitleBackgroundColor(int color, boolean bRecovery){
		if (mTitleBgColor != color || bRecovery) {
			mTitleBgColor = color;
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BACKGROUND_COLOR);
				com.packIntParam(color, false);
				com.send();
			}
		}
	}

	/**
	 * Return the background color of title bar.
	 * 
	 * @return the background color of title bar.
	 */
	public int getTitleBackgroundColor() {
		return mTitleBgColor;
	}

	/**
	 * 	Control the value of distance between widgets.
	 * @param gap value in percent, from 0 to 100.
	 */
	/*
	 * Old devices receive percent2Point(mWidgetGap), newer devices receive
	 * mWidgetGap as percent.
	 */
	public void setWidgetGap(float gap) {
		setWidgetGap(gap, false);
	}

	void setWidgetGap(float gap, boolean bRecovery){
		// The gap must be between 0 and 100 inclusive. New devices take the percentage as is.
		if (gap < 0) {
			throw new IllegalArgumentException("gap can not be negative.");
		} else if (gap > 100) {
			throw new IllegalArgumentException("gap can not be over 100%");
		} else {
			float widgetGap;
			if (mWidgetGap != gap || bRecovery) {
				mWidgetGap = gap;
				ScupCommunicator com = getCommunicator();
				if (com != null) {
					if (mDeviceVersionCode < 2) {
						com.packCommand(mId, mId, CLASS_ID, FUNC_SET_WIDGET_GAP);
						widgetGap = percent2Point(mWidgetGap);
						com.packFloatParam(widgetGap, false);
					} else {					
						com.packCommand(mId, mId, CLASS_ID, FUNC_SET_WIDGET_GAP_PERCENT);	
						com.packFloatParam(mWidgetGap, false);
					}
					com.send();
				}
			}
		}
	}

	/**
	 * Return gap between widgets
	 * 
	 * @return The widget gap
	 */
	public float getWidgetGap() {
		return mWidgetGap;
	}

	/**
	 * Sets the type of animation to run when a dialog is open or close.
	 * 
	 * @param type The type of animation
	 * 	 
	 * Default type is {@link #ANIMATION_NONE}.
	 * 
	 */
	private void setAnimationType(int type){
		// The high bits may be at most ANIMATION_WITHOUT_BUTTON and the low byte 0 to
		// ANIMATION_TRANSLATE_REVERSE. For example, 0x103 is accepted and 0x200 rejected.
		if((type & 0xFFFFFF00) > ANIMATION_WITHOUT_BUTTON || (type & 0x000000FF)<0 || (type & 0x000000FF) >ANIMATION_TRANSLATE_REVERSE){
			throw new IllegalArgumentException("type is invalid.");
		}
	
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_SET_ANIMATION);
			com.packIntParam(type, false);
			com.send();
		}

	}
	/**
	 * Set device back-key listener
	 * 
	 * @param listener
	 *            The state listener
	 */
	public void setBackPressedListener(BackPressedListener listener) {
		mBackPressedListener = listener;
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_SET_STATE_LISTENER);
			if (listener != null) {
				// Listeners are identified on the remote side by hashCode(), and 0 clears them. A
				// reply that carries an old listener's hash is logged and ignored.
				com.packIntParam(listener.hashCode(), false);
			} else {
				com.packIntParam(0, false);
			}
			com.send();
		}
	}
	
	/**
	 * Set LCD state listener
	 * 
	 * @param listener
	 *            The state listener
	 */
	public void setLcdStateChangedListener(LcdStateChangedListener listener){
		mLcdStateChangedListener = listener;
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_SET_LCD_STATE_LISTENER);
			if (listener != null) {
				com.packIntParam(listener.hashCode(), false);
			} else {
				com.packIntParam(0, false);
			}
			com.send();
		}
	}
	
	/**
	 * Gesture using is available, if the Gesture Listener is set up.
	 * 
	 */
	public void setGestureListener(GestureListener listener){
		mGestureListener = listener;
		ScupCommunicator com = getCommunicator();
		if ( com != null ) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_SET_GESTURE_LISTENER);
			if(listener != null){
				com.packIntParam(listener.hashCode(), false);
			} else{
				com.packIntParam(0, false);
			}
			com.send();
		}
	}

	/**
	 * Set the availability for device back-key, The back-key system is
	 * {@link #finish()} method or device backkey invoker.
	 * 
	 * @param back
	 *            True to be back-key available.
	 */
	public void setBackEnabled(boolean back) {
		setBackEnabled(back, false);
	}
	
	private void setBackEnabled(boolean back, boolean bRecovery){
		if (bRecovery || mBackEnabled != back) {
			mBackEnabled = back;
			ScupCommunicator com = getCommunicator();

			if (com != null) {
				byte value = (byte) (back ? 0x01 : 0x00);
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_BACK_ENABLED);
				com.packByteParam(value, false);
				com.send();
			}
			// The back button counts toward percent2Point(), so on old devices toggling it resends
			// every gap value.
			if (mDeviceVersionCode < 2){
				for (ScupWidgetBase widget : mWidgetList) {
					widget.updatePercentValue();
				}
				updatePercentValue();
			}
		}
	}

	/**
	 * Return back-key state
	 * 
	 * @return back-key state
	 */
	public boolean isBackEnabled() {
		return mBackEnabled;
	}

	/**
	 * Set the desktop border to specified color. Border width is set by
	 * {@link #setTitleBorderWidth(float)}, and border style is set by
	 * {@link #setTitleBorderStyle(int)}.
	 * 
	 * @param color
	 *            The color of border.
	 */
	public void setTitleBorderColor(int color) {
		setTitleBorderColor(color, false);
	}
	
	private void setTitleBorderColor(int color, boolean bRecovery){
		if (bRecovery || mTitleBorderColor != color) {
			mTitleBorderColor = color;

			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BORDER_COLOR);
				com.packIntParam(color, false);
				com.send();
			}
		}
	}

	/**
	 * Get the color of border.
	 * 
	 * @return the desktop border color.
	 */
	public int getTitleBorderColor() {
		return mTitleBorderColor;
	}

	/**
	 * Set width of border. The color of border is set by
	 * {@link #setTitleBorderColor(int)}.
	 * 
	 * @param width
	 *            The new width of border.
	 * 
	 */
	public void setTitleBorderWidth(float width) {
		setTitleBorderWidth(width, false);
	}

	private void setTitleBorderWidth(float width, boolean bRecovery) {
		// The accepted range is 0 to 50 inclusive.
		if (width < 0 || width > 50) {
			throw new IllegalArgumentException("width can not be negative or greater than 50.");
		}
		if (bRecovery || mTitleBorderWidth != width) {
			mTitleBorderWidth = width;
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				float widthPixel;
				if (mDeviceVersionCode < 2) {
					// Old devices take the width scaled by 1.2666197: the default 0.24 is sent as
					// about 0.30399.
					widthPixel = mTitleBorderWidth * 1.2666197f;
					com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BORDER_WIDTH);
					com.packFloatParam(widthPixel, false);
				} else {
					com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BORDER_WIDTH_PERCENT);
					com.packFloatParam(mTitleBorderWidth, false);
				}
				com.send();
			}
		}
	}

	/**
	 * Get the border width.
	 * 
	 * @return The width of border.
	 */
	public float getTitleBorderWidth() {
		return mTitleBorderWidth;
	}

	/**
	 * Set the style of the title border.
	 * 
	 * @param style
	 *            The border style
	 */
	public void setTitleBorderStyle(int style) {
		setTitleBorderStyle(style, false);
	}
	
	private void setTitleBorderStyle(int style, boolean bRecovery){
		// Styles 0 through 4 are accepted. TITLE_BORDER_MAX itself is rejected.
		if (style < TITLE_BORDER_NONE || style >= TITLE_BORDER_MAX) {
			throw new IllegalArgumentException("Not support style type - " + style);
		}
		
		if (bRecovery || mTitleBorderStyle != style) {
			mTitleBorderStyle = style;
			ScupCommunicator com = getCommunicator();
			
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_TITLE_BORDER_STYLE);
				com.packIntParam(style, false);
				com.send();
			}
		}
	}

	/**
	 * Get the style of border.
	 * 
	 * @return The border style, from {@link #TITLE_BORDER_NONE} to
	 *         {@link #TITLE_BORDER_UNDERLINE}
	 */
	public int getTitleBorderStyle() {
		return mTitleBorderStyle;
	}

	/**
	 * Show message using toast API.
	 * 
	 * @param message display message
	 * @param duration indicates how long the toast should be displayed. Either
	 *            {@link #TOAST_DURATION_SHORT} or {@link #TOAST_DURATION_LONG}.
	 */
	public void showToast(String message, int duration) {
		// Only the two toast durations are accepted, and the message must not be null.
		if ((duration != TOAST_DURATION_LONG) && (duration != TOAST_DURATION_SHORT))
			throw new IllegalArgumentException(
					"duration is not either TOAST_DURATION_LONG or TOAST_DURATION_SHOW");

		if (message == null)
			throw new IllegalArgumentException("Toast message can not be null");

		ScupCommunicator com = getCommunicator();
		
		if (com != null) {
			com.packCommand(mId, mId, CLASS_ID, FUNC_SHOW_TOAST);
			com.packStringParam(message, true);
			com.packByteParam((byte) duration, false);
			com.send();
		}
	}

	/**
	 * Align widgets from top or bottom line of the dialog.
	 * 
	 * @param align
	 *            One of {@link #WIDGET_ALIGN_NONE},
	 *            {@link #WIDGET_ALIGN_HORIZONTAL_CENTER},
	 *            {@link #WIDGET_ALIGN_VERTICAL_CENTER} or both centers combined.
	 * 
	 */
	public void setWidgetAlignment(int align) {
		setWidgetAlignment(align, false);
	}
	
	private void setWidgetAlignment(int align, boolean bRecovery) {
		// Accepts 0, 1, 2, or 3 for both centers combined.
		if ((align != WIDGET_ALIGN_HORIZONTAL_CENTER) && (align != WIDGET_ALIGN_VERTICAL_CENTER) &&
				(align != (WIDGET_ALIGN_HORIZONTAL_CENTER | WIDGET_ALIGN_VERTICAL_CENTER)) && 
				(align != WIDGET_ALIGN_NONE)) {
			throw new IllegalArgumentException("align is invalid.");
		}
		
		// Fetched before the change check, so this throws after destruction even when the value is
		// unchanged.
		ScupCommunicator com = getCommunicator();
		
		if ((mAlign != align) || bRecovery) {
			mAlign = align;
			if (com != null) {
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_WIDGET_ALIGN);
				com.packIntParam(align, false);
				com.send();
			}
		}
	}

	/**
	 * Get widget alignment.
	 * 
	 * @return its value may be one of {@link #WIDGET_ALIGN_HORIZONTAL_CENTER},
	 *         {@link #WIDGET_ALIGN_VERTICAL_CENTER}, and
	 *         {@link #WIDGET_ALIGN_NONE}.
	 */
	public int getWidgetAlignment() {
		return mAlign;
	}

	/**
	 * Recovery dialog. The dialog recovers whole datas that is not received
	 * from Smart Watch.
	 */
	void onRecovery() {
		// Resends the full state with bRecovery set, so the unchanged-value checks do not suppress
		// anything. Widgets recover afterwards, and the completion command goes last.
		if( mIsCreated ) {
			setTitleTransparencyEnabled(mTitleTransparency, true);
			setTitleTextSize(mTitleTextSize, true);
			setBackgroundColor(mBgColor, true);
			setBackgroundImage(mBgImage, true);
			// The two-argument setTitle has no change check and always resends the title and icon.
			setTitle(mTitleStr, mTitleIconImage);
			setTitleTextColor(mTitleColor, true);
			setWidgetGap(mWidgetGap, true);
			setActionButton(mActionButtonImage, true);
			setTitleButton(mTitleButtonImage, true);
			setActionButtonBackgroundColor(mActionButtonBgColor, true);
			setActionButtonBackgroundImage(mActionButtonBgImage, true);
			setActionButtonClickListener(mActionButtonClickListenet);
			setTitleButtonClickListener(mTitleButtonClickListenet);
			setBackPressedListener(mBackPressedListener);
			setGestureListener(mGestureListener);
			setUpdateCompleteListener(mUpdateCompleteListener);
			setLcdStateChangedListener(mLcdStateChangedListener);
			setBackEnabled(mBackEnabled, true);
			setTitleBorderColor(mTitleBorderColor, true);
			setTitleBorderWidth(mTitleBorderWidth, true);
			setTitleBorderStyle(mTitleBorderStyle, true);
			setWidgetAlignment(mAlign, true);
			setTitleBackgroundColor(mTitleBgColor, true);
		
			for (ScupWidgetBase widget : mWidgetList) {
				widget.onRecovery();
			}
	
			Log.i(TAG, "Dialog recovery is completed");
			mCom.packCommand(mId, mId, CLASS_ID, FUNC_RECOVERY_COMPLETE);
			mCom.send();
		}
	}
	
	
	/**
	 * Return the width of the screen.
	 */	
	public float getScreenWidth() {
		return mWidth;
	}
	
	/**
	 * Return the height of the screen.
	 */	
	public float getScreenHeight() {
		return mHeight;
	}
	/**
	 * Return Screen Density.
	 */	
	private float getScreenDensity() {
		return mDensity;
	}
	
	public int getScreenWidthPixel() {
		return mWidthPixel;
	}
	
	public int getScreenHeightPixel() {
		return mHeightPixel;
	}
	
	/**
	 * Called when the screen configuration of the device changes.
	 */	
	protected void onScreenChanged(float width, float height, int widthPixel, int heightPixel) {
	}
	
	/**
	 * Counts the visible buttons (back and action) and scales the percentage for old devices. With
	 * gap 10, no buttons gives 12.402318, one button 10.584484, and two buttons 8.76665.
	 */
	float percent2Point(float percent) {
		int buttonCount = 0;
		float resultGap = 0;
		
		if (mBackEnabled) {
			buttonCount++;
		}
		if (mActionButtonClickListenet != null) {
			buttonCount++;			
		}
		
		switch(buttonCount){
			case 0 :
				resultGap = (percent * BUTTON_ADAPTATION_EXTRA) ;
				break;
			case 2 :
				resultGap = (percent * ACTION_BUTTON_ADAPTATION) ;
				break;
			default :
				resultGap = (percent * BUTTON_ADAPTATION_NORMAL) ;
				break;
		}
		return resultGap;
	}
	
	void updatePercentValue(){
		float widgetGap;
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			{
				// This always sends the point-based command. Callers invoke it only when
				// mDeviceVersionCode is below 2.
				com.packCommand(mId, mId, CLASS_ID, FUNC_SET_WIDGET_GAP);
				widgetGap = percent2Point(mWidgetGap);
				com.packFloatParam(widgetGap, false);
				com.send();
			}
		}
	}
	
	void deselectRadioButton(ScupWidgetBase widget) {
		// Selecting a radio button unchecks every other checked radio button that shares its group
		// id.
		if (widget instanceof ScupRadioButton) {
			ScupRadioButton selectRadio = (ScupRadioButton)widget;
			int groupId = selectRadio.getGroupId();
			for (ScupWidgetBase w : mWidgetList) {
				if (w instanceof ScupRadioButton && w != widget) {
					ScupRadioButton radio = (ScupRadioButton)w;
					if (radio.getGroupId() == groupId &&
							radio.isChecked()) {
						radio.setUnchecked();
					}
				}
			}
		}
	}
	
	int getDeviceVersionCode(){
		return mDeviceVersionCode;
	}
}
