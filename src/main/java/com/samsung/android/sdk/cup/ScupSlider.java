package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Cup SDK Slider class
 *
 */
public class ScupSlider extends ScupWidgetBase{
	/**
	 * Sent with every command and checked in onCommand before a signal is handled.
	 */
	static final int CLASS_ID = 10;
	private static final String TAG = ScupSlider.class.getSimpleName();

	//Slot
	private static final byte FUNC_SET_MAX_VALUE = 0x10;
	private static final byte FUNC_SET_MIN_VALUE = 0x11;
	private static final byte FUNC_SET_STEP = 0x12;
	private static final byte FUNC_SET_VALUE = 0x13;
	private static final byte FUNC_SET_DIRECTION = 0x14;
	private static final byte FUNC_SET_BG_IMAGE = 0x15;
	private static final byte FUNC_SET_SLIDER_IMAGE = 0x16;
	private static final byte FUNC_SET_THUMB_IMAGE = 0x17;
	private static final byte FUNC_SET_LISTENER = 0x18;
	private static final byte FUNC_SET_PADDING = 0x19;

	//Signal
	private static final byte RECV_LISTENER = 0x2;

	private static final byte RECV_SYNC_DATA = 0x3;
	
	/**
	 * Image sets have three slots; slot 1 is the middle image and must not be null.
	 */
	private static final int SLIDER_BG_MAX = 3;
	private static final int SLIDER_DIRECTION_MAX = 3;

	private ChangeListener mDefaultListener = new ChangeListener() {
		@Override
		public void onChanged(final ScupSlider arg0, final int arg1) {}
	};

	private ChangeListener mListener;
	private int mMaxValue = 100;
	private int mMinValue = 0;
	private int mStep = 1;
	private int mValue = 0;
    private int mDirection = 0;

    private long mThumbImageId = 0;
    private Bitmap mThumbImage = null;
    
    private float mPaddingLeft = 0;
    private float mPaddingTop = 0;
    private float mPaddingRight = 0;
    private float mPaddingBottom = 0;

	/**
	 * Ids are kept beside the bitmaps so an unchanged image set is not sent again.
	 */
	private final long[] mBgImageIds = new long[SLIDER_BG_MAX];
    private final Bitmap[] mBgImages = new Bitmap[SLIDER_BG_MAX];

    private final long[] mSliderImageIds = new long[SLIDER_BG_MAX];
    private final Bitmap[] mSliderImages = new Bitmap[SLIDER_BG_MAX];

    public interface ChangeListener {
        void onChanged(ScupSlider progress, int percent);
    }

    /**
     * Constructor
	 * @param dialog The dialog to add the view
     */
    public ScupSlider(final ScupDialog dialog) {
    	super(dialog, CLASS_ID);
    	super.setBackgroundColorValue(0);
	setDirection(0);

	// Devices with version code 1 or lower get a fixed default listener registered on the remote
	// side. The user's listener is then only stored and is called when an event carries the
	// default listener's hash.
	if(getDeviceVersionCode() <= 1){
	    setDefaultListener();
	}
    }

    @Override
    public void destroy(){
        for(int index = 0; index < SLIDER_BG_MAX; index++) {
            mBgImages[index] = null;
            mSliderImages[index] = null;
        }
	// Once this is null, the old-device event path in onCommand no longer matches any hash.
	mDefaultListener = null;
        super.destroy();
    }

    @Override
    int getClassId() {
		return CLASS_ID;
	}

    private int getDirecction() {
        return mDirection;
    }

    /**
	 * Sets a ChangeListener <br>
	 * Sets a listener to receive the change events.
	 * @param listener The change listener
	 */
    public void setChangeListener(final ChangeListener listener) {

		if (getDeviceVersionCode() <= 1) {
			this.mListener = listener;

		} else {
			this.mListener = listener;
			ScupCommunicator comm = getCommunicator();
			if (comm != null) {
				comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
				// The remote side knows the listener only by its hashCode, or 0 for null.
				// onCommand matches incoming events by comparing against this hash.
				comm.packIntParam(listener != null ? listener.hashCode() : 0, false);
				comm.send();
			}
		}
    }

    private void setDefaultListener(){
	ScupCommunicator comm = getCommunicator();
	if(comm != null){
	    comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
	    comm.packIntParam(mDefaultListener != null ? mDefaultListener.hashCode() : 0, false);
	    comm.send();
	}
    }

    /**
	 * Sets the maximum value of slider
	 * @param maxValue The maximum value of the slider
	 * @throws IllegalArgumentException if maxValue is not greater than minimum value.<br>
	 *         IllegalArgumentException if the difference between maximum value and minimum value
	 *         is  less than step.
	 */
    public void setMaxValue(final int maxValue) {
        setMaxValue(maxValue, false);
    }

    /**
     * Keeps min < max and max - min >= step. For example, with min 0 and step 10, a max of 5 is
     * rejected.
     */
    private void setMaxValue(final int maxValue, final boolean force) {
        if (maxValue <= mMinValue) {
            throw new IllegalArgumentException("Maxium value has to greater than minValue");
        }

        if (maxValue - mMinValue < mStep) {
            throw new IllegalArgumentException("the minumum value to maximum value is smaller than step");
        }

        // Force resends the value even when unchanged; onRecovery relies on this.
        if (force || mMaxValue != maxValue) {
            mMaxValue = maxValue;
            // Clamps the current value locally into the new range; the clamped value itself is not
            // sent.
            if(maxValue < mValue) {
                mValue = maxValue;
            }

            ScupCommunicator comm = getCommunicator();
            if(comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_MAX_VALUE);
                comm.packIntParam(maxValue, false);
                comm.send();
            }
        }
    }

    /**
	 * Gets the maximum value of slider
	 * @return The maximum value of the slider
	 */
    public int getMaxValue() {
        return mMaxValue;
    }

    /**
	 * Sets the minimum value of slider
	 * @param minValue The min value of the slider
	 * @throws IllegalArgumentException if minValue is not less than maximum value. <br>
	 *         IllegalArgumentException if the difference between maximum value and
	 *         minimum value is less than step.
	 */
    public void setMinValue(final int minValue) {
        setMinValue(minValue, false);
    }

    private void setMinValue(final int minValue, final boolean force) {
        if (minValue >= mMaxValue) {
            throw new IllegalArgumentException("Minimum value has to less than maxium value");
        }

        // Same range rule as setMaxValue, checked from the minimum side.
        if (mMaxValue - minValue < mStep) {
            throw new IllegalArgumentException("the minumum value to maximum value is smaller than step");
        }

        if (force || mMinValue != minValue) {
            mMinValue = minValue;
            // Raises the current value to the new minimum if it falls below it.
            if(minValue > mValue) {
                mValue = minValue;
            }

            ScupCommunicator comm = getCommunicator();
            if(comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_MIN_VALUE);
                comm.packIntParam(minValue, false);
                comm.send();
            }
        }
    }

    /**
	 * Gets the minimum value of slider
	 * @return The minimum value of the slider
	 */
    public int getMinValue() {
        return mMinValue;
    }

	/**
	 * Sets a value as of the difference between two progressive steps
	 * @param step The step of the slider
	 * @throws IllegalArgumentException if step is out of range (not positive or 
	 *         exceeds the difference between maximum value and minimum value)
	 */
	public void setStep(final int step) {
		setStep(step, false);
	}

	private void setStep(final int step, final boolean force) {
        // The step must lie in 1..(max - min).
        if (step <= 0 || step > mMaxValue - mMinValue) {
			throw new IllegalArgumentException(" The slider step is not invalid."
					+ "(" + step + ").");
		}

        if (mStep != step || force) {
			mStep = step;

            // Snaps the current value to the nearest step counted from the minimum, rounding half
            // up. With min 0 and step 10, a value of 25 gives progress 2 and residue 5; 5 >= 5.0
            // makes progress 3, so the value becomes 30.
            int progress = (mValue - mMinValue) / mStep;
            int residue = (mValue - mMinValue) % mStep;
            // Float division keeps odd steps exact. With step 5 the threshold is 2.5, so a residue
            // of 2 rounds down and 3 rounds up.
            if (residue >= (mStep / 2.f)) {
                progress += 1;
            }

            mValue = (progress * mStep) + mMinValue;

            // Rounding up can pass the maximum. With min 0, max 95, step 10 and value 95, snapping
            // gives 100, which is clamped back to 95.
            if (mValue > mMaxValue) {
                mValue = mMaxValue;
            }

			ScupCommunicator comm = getCommunicator();
			if (comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_STEP);
                comm.packIntParam(step, false);
				comm.send();
			}
		}
	}
	/**
	 * Gets the step of the SlideBar
	 * @return step The step for the sliding
	 */
	public int getStep() {
		return this.mStep;
    }

    /**
     * Sets current value of slider
     * @param value The current value of the slider
     * @throws IllegalArgumentException if value is out of range (less than minimum value or exceeds maximum value)
     */
    public void setCurrentValue(final int value) {
        setCurrentValue(value, false);
    }

    private void setCurrentValue(final int value, final boolean force) {
        if (value < mMinValue || value > mMaxValue) {
            throw new IllegalArgumentException("value is invalid.");
        }

        if (force || mValue != value) {
            // Forced calls from onRecovery skip snapping and keep mValue as it is.
            if (!force && mValue != value) {
                int progress = (value - mMinValue) / mStep;
                int residue = (value - mMinValue) % mStep;
                if (residue >= (mStep / 2.f)) {
                    progress += 1;
                }

                mValue = (progress * mStep) + mMinValue;

                if (mValue > mMaxValue) {
                    mValue = mMaxValue;
                }
            }

            ScupCommunicator comm = getCommunicator();
            if(comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_VALUE);
                comm.packIntParam(value, false);
                comm.send();
            }
        }
    }

    /**
     * Get current value of slider
     * return The current value of the slider
     */
    public int getCurrentValue() {
        return mValue;
    }

    /**
	 * Sets background images of slider
	 * @param images The background images of the slider
	 * @throws IllegalArgumentException if images is null, or the length of array is not 3,<br>
	 *         or the element images[1] of array is null.
	 */
    private void setBackgroundImage(final Bitmap[] images) {
        setBackgroundImage(images, false);
    }

    private void setBackgroundImage(final Bitmap[] images, final boolean forced) {
	if (images == null ||
	    images.length != SLIDER_BG_MAX) {
	    throw new IllegalArgumentException("Invalid Parameter");
	}

	if(images[1] == null) {
		throw new IllegalArgumentException("The middle image can not be null");
	}
	
	if(forced && images[0] == null && images[1] == null && images[2] == null) {
	    return;
    }

	// Sends only when some slot's bitmap id differs from the stored one, or when forced.
	boolean same = true;
    int [] ids = new int[SLIDER_BG_MAX];
	for(int index = 0; index < SLIDER_BG_MAX; index++) {
	    // Ids are narrowed to int for packing, and the stored ids are compared against these
	    // narrowed values.
	    ids[index] = (int) getBitmapId(images[index]);
	    if(mBgImageIds[index] != ids[index])  {
		same = false;
	    }
	}

	if(!same ||forced) {
	    for(int index = 0; index < SLIDER_BG_MAX; index++) {
		mBgImageIds[index] = ids[index];
		mBgImages[index] = images[index];
	    }

	    ScupCommunicator comm = getCommunicator();
	    if (comm != null) {
		comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_BG_IMAGE);
		comm.packBitmapArrayParam(ids, images, false);
		comm.send();
	    }
	}
    }

    /**
        * Sets background images of slider
        * @param imgResIds The background image ids of the slider
        * @throws IllegalArgumentException if images is null<br>
        *         or the length of images is not 3
        */
    private void setBackgroundImage(final int[] imgResIds) {
	if (imgResIds == null ||
	    imgResIds.length != SLIDER_BG_MAX) {
	    throw new IllegalArgumentException("Invalid Parameter");
	}

	Bitmap[] images = new Bitmap[SLIDER_BG_MAX];
	for(int index = 0 ; index < imgResIds.length; index++) {
	    images[index] = getBitmap(imgResIds[index]);
	}
	setBackgroundImage(images);
    }

   

    /**
	 * Sets progress images of slider
	 * @param images The progress image of the slider
	 * @throws IllegalArgumentException if images is null, or the length of array is not 3,<br>
	 *         or the element images[1] of array is null.
	 */
    private void setProgressImage(final Bitmap[] images) {
        setProgressImage(images, false);
    }

    private void setProgressImage(final Bitmap[] images, final boolean forced) {
	if (images == null ||
	    images.length != SLIDER_BG_MAX) {
	    throw new IllegalArgumentException("Invalid Parameter");
	}

	if(images[1] == null) {
	    throw new IllegalArgumentException("The middle image can not be null");
	}
    if(forced && images[0] == null && images[1] == null && images[2] == null) {
        return;
    }

	boolean same = true;
    int [] ids = new int[SLIDER_BG_MAX];
	for(int index = 0; index < SLIDER_BG_MAX; index++) {
	    ids[index] = (int) getBitmapId(images[index]);
	    if(mSliderImageIds[index] != ids[index])  {
            same = false;
	    }
	}

	if(!same ||forced) {
	    for(int index = 0; index < SLIDER_BG_MAX; index++) {
		mSliderImageIds[index] = ids[index];
		mSliderImages[index] = images[index];
	    }

	    ScupCommunicator comm = getCommunicator();
	    if (comm != null) {
		comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_SLIDER_IMAGE);
		comm.packBitmapArrayParam(ids, images, false);
		comm.send();
	    }
	}
    }

    /**
        * Sets progress images of slider
        * @param imgResIds The progress image ids of the slider
        * @throws IllegalArgumentException if images is null<br>
        *         or the length of images is not 3
        */
    private void setProgressImage(final int[] imgResIds) {
	if (imgResIds == null
	    || imgResIds.length != SLIDER_BG_MAX) {
        	throw new IllegalArgumentException("Invalid Parameter");
	}

	Bitmap[] images = new Bitmap[SLIDER_BG_MAX];
	for(int index = 0 ; index < imgResIds.length; index++) {
	    images[index] = getBitmap(imgResIds[index]);
	}
	setProgressImage(images);
    }


    /**
	 * Sets the image of thumb for slider
	 * @param image The thumb image of the slider
    */
    public void setThumbImage(final Bitmap image) {
        setThumbImage(image, false);
    }

    private void setThumbImage(final Bitmap image, final boolean forced) {
        // Callers get an exception for null, but the forced path returns silently.
        if(image == null) {
            if(!forced) {
                throw new IllegalArgumentException("Invalid Parameter");
            }
        } else {
            int id = (int) getBitmapId(image);
            // Resends only when the bitmap id changed, so setting the same bitmap again costs no
            // message.
            if(forced || id != mThumbImageId) {
                mThumbImageId = id;
                mThumbImage = image;

                ScupCommunicator comm = getCommunicator();
                if(comm != null) {
                    comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_THUMB_IMAGE);
                    comm.packBitmapParam(id, image, false);
                    comm.send();
                }

            }
        }
    }

    /**
        * Sets the image of thumb for slider
        * @param imgResId The thumb image resource id of the slider
        */
    public void setThumbImage(final int imgResId) {
	Bitmap image = getBitmap(imgResId);
	setThumbImage(image);
    }

    /**
     * Sets the padding of slidebar
     * @param paddingLeft Padding value for the left side
     * @param paddingTop Padding value for the top side
     * @param paddingRight Padding value for the right side
     * @param paddingBottom Padding value for the bottom side
     */
    private void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom,  false);
    }

    private void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom, final boolean forced) {
        if(paddingLeft < 0 || paddingTop < 0 || paddingRight < 0 || paddingBottom < 0) {
            throw new IllegalArgumentException("padding value can not be negative");
        }

        // Resends only if some side changed, or when forced. Negative values were rejected before
        // this point.
        if(mPaddingLeft != paddingLeft ||
                mPaddingTop != paddingTop ||
                mPaddingRight != paddingRight ||
                mPaddingBottom != paddingBottom ||
                forced) {
            
            mPaddingLeft = paddingLeft;
            mPaddingTop = paddingTop;
            mPaddingRight = paddingRight;
            mPaddingBottom = paddingBottom;

            ScupCommunicator comm = getCommunicator();
            if(comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING);
                // Every parameter but the last is packed with true, matching the other
                // multi-parameter commands.
                comm.packFloatParam(mPaddingLeft, true);
                comm.packFloatParam(mPaddingTop, true);
                comm.packFloatParam(mPaddingRight, true);
                comm.packFloatParam(mPaddingBottom, false);
                comm.send();
            }
        }
    }
    
    /**
     * Gets the padding value of left of ScupSlidebar
     * @return Padding value of left
     */
    private float getPaddingLeft() {
        return mPaddingLeft;
    }
    
    /**
     * Gets the padding value of top of ScupSlidebar
     * @return Padding value of top
     */
    private float getPaddingTop() {
        return mPaddingTop;
    }
    
    /**
     * Gets the padding value of right of ScupSlidebar
     * @return Padding value of right
     */
    private float getPaddingRight() {
        return mPaddingRight;
    }
    
    /**
     * Gets the padding value of bottom of ScupSlidebar
     * @return Padding value of bottom
     */
    private float getPaddingBottom() {
        return mPaddingBottom;
    }

    @Override
    int onCommand(int dialogId, int classId, int funcId, ByteBuffer command, int commandOffset) {
        switch(classId){
            case CLASS_ID:
                if(dialogId != getId()) {
                    Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + dialogId);
                    return commandOffset;
                }

                switch(funcId){
                case RECV_LISTENER:
                    // data type 3: int
                    int dataType  = ScupCommunicator.unpackDataType(command, commandOffset++);
                    if(dataType != ScupCommunicator.DATA_TYPE_INT) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                        return commandOffset;
                    }
                    
                    int listenerHashCode = ScupCommunicator.unpackIntParam(command, commandOffset);
                    commandOffset +=4;
                    
                    // data type 1: byte
                    dataType  = ScupCommunicator.unpackDataType(command, commandOffset++);
                    if(dataType != ScupCommunicator.DATA_TYPE_BYTE) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                        return commandOffset;
                    }
                    int callbackId = ScupCommunicator.unpackByteParam(command, commandOffset);
                    // The byte field takes two bytes of the buffer here, so the value int that
                    // follows starts after them.
                    commandOffset +=2;
                    
                    if(getDeviceVersionCode() <= 1) {
                        // On old devices an event is accepted when it carries the default
                        // listener's hash. mValue is updated even if no user listener is set.
                        if(mDefaultListener != null && mDefaultListener.hashCode() == listenerHashCode ){
                            if(callbackId == 0){
                                int value = ScupCommunicator.unpackIntParam(command, commandOffset);
                                commandOffset +=4;
                                mValue = value;
                                if(mListener != null) {
                                    mListener.onChanged(this, value);
                                }
                            }else{
                                Log.i(TAG, "Slider value chaned listener : invalid callback id." +
                                        callbackId + "/");
                            }
                        }
                    } else {
                        if(mListener != null && mListener.hashCode() == listenerHashCode ){
                            if(callbackId == 0){
                                int value = ScupCommunicator.unpackIntParam(command, commandOffset);
                                commandOffset +=4;
                                mValue = value;
                                mListener.onChanged(this, value);
                            }else{
                                Log.i(TAG, "Slider value chaned listener : invalid callback id." +
                                        callbackId + "/");
                            }
                        }
                    }
                    break;
                    
                case RECV_SYNC_DATA:
                    dataType  = ScupCommunicator.unpackDataType(command, commandOffset++);
                    if(dataType != ScupCommunicator.DATA_TYPE_INT) {
                        Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                        return commandOffset;
                    }
                    
                    int value = ScupCommunicator.unpackIntParam(command, commandOffset);
                    commandOffset +=4;
                    // Sync data only updates the local value; no listener is called.
                    mValue = value;
                    break;
                
                default:
                    break;
                }
                break;
            default :
                Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
                break;
        }
        
        // Returns the offset past the consumed fields so the caller can keep parsing. On a type
        // mismatch it is the offset just after the bad type byte.
        return commandOffset;
    }

    /**
     * Sets the direction of slide bar
     * @param directionType int The direction type of slide bar
     */
    private void setDirection(final int directionType) {
        setDirection(directionType, false);
    }

    private void setDirection(final int directionType, final boolean forced) {
        if(forced || mDirection != directionType) {
            mDirection = directionType;
            ScupCommunicator comm = getCommunicator();
            if (comm != null) {
                comm.packCommand(getDialogId(), getId(), CLASS_ID,
                                 FUNC_SET_DIRECTION);
                comm.packByteParam((byte) directionType, false);
                comm.send();
            }
        }
    }

    /**
     * Replays every property with force, so the remote side receives state that is unchanged
     * locally. Old devices get the default listener again, newer ones the user's listener hash.
     */
    @Override
    void onRecovery() {
        super.onRecovery();

        if(getDeviceVersionCode() <= 1) {
	    setDefaultListener();
        }else{
            setChangeListener(mListener);
        }

        setMinValue(mMinValue, true);
        setMaxValue(mMaxValue, true);
        setCurrentValue(mValue, true);
        
        // Image sets are replayed only when the middle slot is set, because the setters reject a
        // null middle image.
        if(mBgImages != null && mBgImages[1] != null){
            setBackgroundImage(mBgImages, true); 
        }
        if(mSliderImages != null && mSliderImages[1] != null){
            setProgressImage(mSliderImages,true);
        }

        // A null thumb is ignored here instead of throwing, because the forced path accepts null.
        setThumbImage(mThumbImage, true);
        setDirection(mDirection, true);
        // Forced setStep re-snaps mValue to the step grid after the other properties are restored.
        setStep(mStep, true);
    }
}
