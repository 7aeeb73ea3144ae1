package com.samsung.android.sdk.cup;

import android.util.Log;

import java.nio.ByteBuffer;

/** &nbsp; The class related to date information, which requests remote device to display date picker when it's rendered on surface. 
 */

public class ScupDatePicker extends ScupWidgetBase {
	/** Last day of certain month, being used on {@link com.samsung.android.sdk.cup.ScupDatePicker#setCurrentDate(int,int,int) setCurrentDate}, 
	 * {@link com.samsung.android.sdk.cup.ScupDatePicker#setMinDate(int,int,int) setMinDate} and
	 * {@link com.samsung.android.sdk.cup.ScupDatePicker#setMaxDate(int,int,int) setMaxDate} as the parameter of day.
	 */
	public static final int LAST_DAY = -1;
	
	private static final String TAG = ScupDatePicker.class.getSimpleName();
	private static final int CLASS_ID = 12;
	private static final byte FUNC_SET_DATE = 17;
	private static final byte FUNC_SET_MIN_DAY = 18;
	private static final byte FUNC_SET_MAX_DAY = 19;
	private static final byte FUNC_SET_MONTH_TEXT = 20;
	private static final byte FUNC_SET_LISTENER = 21;
	private static final byte FUNC_SET_PADDING = 22;
	
	private static final byte FUNC_SET_STYLE = 16;
	private static final byte RECV_LISTENER = 2;
	private static final byte RECV_DATA_SYNC = 3;
	private int mMinMonth = 1;
	private int mMinDay = 1;
	private int mMinYear = 1950;
	private int mMaxMonth = 12;
	private int mMaxDay = 31;	
	private int mMaxYear = 2050;
	
	private ScupDatePicker.DateChangeListener mListener = null;
	/**
	 * Does nothing on its own. Its hashCode is the listener id that devices with version code 1 or
	 * below receive, and onCommand matches incoming events against it.
	 */
	private ScupDatePicker.DateChangeListener mDefaultListener = new ScupDatePicker.DateChangeListener() {
		public void onChanged(ScupDatePicker picker, int month, int day,
				int year) {
		}
	};
	private byte mDay = 31;
	private byte mMonth = 12;
	private int mYear = 2013;
	private float mPaddingLeft = 0.0f;
	private float mPaddingRight = 0.0f;
	private float mPaddingTop = 0.0f;
	private float mPaddingBottom = 0.0f;

	public ScupDatePicker(ScupDialog parent) {
		super(parent, CLASS_ID);
		// Older devices get a listener id at construction. Newer ones get one only through
		// setDateChangeListener.
		if(getDeviceVersionCode() <= 1)
			setDefaultListener();
	}
	
	@Override
	/** Releases resources. */
	public void destroy()	{
		// Once this is null, events from older devices no longer match in onCommand, and
		// setDefaultListener sends id 0.
		mDefaultListener	=	null;
		super.destroy();	
	}
	
	@Override
	int getClassId() {
		return CLASS_ID;
	}
	
	/**
	 * Sets current date represented by certain year, month and day of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}. 
	 * <p> The valid month is from 1 to 12 (from January to December) and can be added: if month is 3, March is the actual date set;
	 * if day is 1, the first day is the actual date set; also if day is {@link com.samsung.android.sdk.cup.ScupDatePicker#LAST_DAY LAST_DAY}, it will set day of 
	 * this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker} as the last day of current month. 
	 * @param month The month of date set.
	 * @param day The day of date set.
	 * @param year The year of date set.
	 * @exception IllegalArgumentException If the date is invalid or it's out of range set of minimum and maximum date.
	 * @see #getYear()
	 * @see #getMonth()
	 * @see #getDay()
	*/
	public void setCurrentDate(int month, int day, int year) {
		setCurrentDate(month, day, year, false);
	}
	
	/**
	 * The range is checked only after LAST_DAY becomes a real day, so LAST_DAY for February 2024
	 * is checked as the 29th. The fields are stored even when there is no communicator, so
	 * onRecovery can send them later. When synchronize is true the command is sent even if nothing
	 * changed, and the stored date is not checked against a range that may since have moved past
	 * it.
	 */
	private void setCurrentDate(int month, int day, int year, boolean synchronize) {
		if(day == LAST_DAY) day = lastDay(month, year);
		if(!isValid(month, day, year))
			throw new IllegalArgumentException(" The date is invalid.");
		if(!synchronize && (isHigherThanMax(month, day, year) || isLowerThanMin(month, day, year)))
			throw new IllegalArgumentException(" The date should be in the valid date range.");
		// mDay and mMonth are bytes, compared here with int arguments. Days 1..31 and months 1..12
		// fit in a byte, so the comparison is exact for any value that passed isValid.
		if(synchronize || mDay != day || mMonth != month || mYear != year) {
			mDay = (byte) day;
			mMonth = (byte) month;
			mYear = year;	
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_DATE);
				// Command layout is month byte, day byte, then a 4-byte int year. The flag is true
				// on every parameter except the last one in the command.
				com.packByteParam((byte) month, true);
				com.packByteParam((byte) day, true);
				com.packIntParam(year, false);
				com.send();
			}
		}
	}
	
	/**
	 * Gets current year represented by integer of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}.
	 * <p> The year is set by {@link com.samsung.android.sdk.cup.ScupDatePicker#setCurrentDate(int,int,int) setCurrentDate}.
	 * @return Year of current date.
	 * @see #setCurrentDate(int, int, int)
	 * @see #getMonth()
	 * @see #getDay()
	 */
	public int getYear() {
		return mYear;
	}
	
	/**
	 * Gets current month represented by integer of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}. 
	 * <p> The valid month is from 1 to 12 and is set by {@link com.samsung.android.sdk.cup.ScupDatePicker#setCurrentDate(int,int,int) setCurrentDate}.
	 * @return Month of current date.
	 * @see #setCurrentDate(int, int, int)
	 * @see #getYear()
	 * @see #getDay()
	 */
	public int getMonth() {
		return mMonth;
	}
	
	/**
	 * Gets current day represented by integer of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}.
	 * @return Day of current date.
	 * @see #setCurrentDate(int, int, int)
	 * @see #getYear()
	 * @see #getMonth()
	 */
	public int getDay() {
		return mDay;
	}
	
	
	/** Sets minimum date represented by certain year, month and day of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}.
	 * <p> This {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker} sets minimum date by default year "1950", month "January", and day "1".
	 * <p> The valid month is from 1 to 12 and the allowed day from 1 to last day of the year and month set.
	 * @param month The month of minimum date set.
	 * @param day The day of minimum date set.
	 * @param year The year of minimum date set.
 	 * @see #getMinYear()
 	 * @see #getMinMonth()
 	 * @see #getMinDay()
	 */
	public void setMinDate(int month, int day, int year) {
		// LAST_DAY is resolved only in this public overload. The private overload gets stored days
		// from onRecovery, and those are always real days.
		if(day == LAST_DAY) day = lastDay(month, year);
		setMinDate(month, day, year, false);
	}
	
	/**
	 * Only the maximum is checked here. A minimum set above the current date is accepted, and the
	 * current date is left as it is.
	 */
	private void setMinDate(int month, int day, int year, boolean synchronize) {
		if(!isValid(month, day, year))
			throw new IllegalArgumentException(" The date is invalid.");		
		if(isHigherThanMax(month, day, year))
			throw new IllegalArgumentException(" The date can not be higher than maximum date.");
		if(synchronize || mMinMonth != month || mMinDay != day || mMinYear != year) {
			mMinMonth = month;
			mMinDay = day;
			mMinYear = year;	
			ScupCommunicator com = getCommunicator();		
			if (com != null) {
				com.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_MIN_DAY);
				com.packByteParam((byte) month, true);
				com.packByteParam((byte) day, true);
				// The year goes out as a 2-byte short here and in setMaxDate, not the 4-byte int
				// that setCurrentDate sends.
				com.packShortParam((short) year, false);
				com.send();
			}
		}
	}
	
	/**
	 * Gets month of minimum date represented by integer of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}. 
	 * <p> The valid month which is set on {@link com.samsung.android.sdk.cup.ScupDatePicker#setMinDate(int,int,int) setMinDate} is from 1 to 12.
	 * @return Month of minimum date.
	 * @see #setMinDate(int, int, int)
	 * @see #getMinYear()
	 * @see #getMinDay()
	 */
	public int getMinMonth() {
		return mMinMonth;
	}
	
	/**
	 * Gets day of minimum date represented by integer of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}. 
	 * <p> The valid day which is set on {@link com.samsung.android.sdk.cup.ScupDatePicker#setMinDate(int,int,int) setMinDate} is from 1 to last day of the year and month set.
	 * @return Day of minimum date.
	 * @see #setMinDate(int, int, int)
	 * @see #getMinYear()
	 * @see #getMinMonth()
	 */
	public int getMinDay() {
		return mMinDay;
	}
	
	/**
	 * Gets year of minimum date represented by integer of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}. 
	 * <p> The year is set by {@link com.samsung.android.sdk.cup.ScupDatePicker#setMinDate(int,int,int) setMinDate}.
	 * @return Year of minimum date.
	 * @see #setMinDate(int, int, int)
	 * @see #getMinMonth()
	 * @see #getMinDay()
	 */
	public int getMinYear() {
		return mMinYear;
	}	
	
	/** Sets maximum date represented by certain year, month and day of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}.
	 * <p> This {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker} sets maximum date by default year "2050", month "December", and day "31".
	 * <p> The valid month is from 1 to 12 and the allowed day from 1 to last day of the year and month set.
	 * @param month The month of maximum date set.
	 * @param day The day of maximum date set.
	 * @param year The year of maximum date set.
	 * @see #getMaxYear()
	 * @see #getMaxMonth()
	 * @see #getMaxDay()
	*/	
	public void setMaxDate(int month, int day, int year) {
		if(day == LAST_DAY) day = lastDay(month, year);
		setMaxDate(month, day, year, false);
	}
	
	/**
	 * Only the minimum is checked here. A maximum set below the current date is accepted, and the
	 * current date is left as it is.
	 */
	private void setMaxDate(int month, int day, int year, boolean synchronize) {
		if(!isValid(month, day, year))
			throw new IllegalArgumentException(" The date is invalid.");
		if(isLowerThanMin(month, day, year))
			throw new IllegalArgumentException(" The date can not be lower than minimum date.");
		if(synchronize || mMaxMonth != month || mMaxDay != day || mMaxYear != year) {
			mMaxMonth = month;
			mMaxDay = day;
			mMaxYear = year;
			ScupCommunicator com = getCommunicator();	
			if (com != null) {
				com.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_MAX_DAY);
				com.packByteParam((byte) month, true);
				com.packByteParam((byte) day, true);
				com.packShortParam((short) year, false);
				com.send();
			}
		}
	}	
	
	/**
	 * Gets month of maximum date represented by integer of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}. 
	 * <p> The valid month which is set on {@link com.samsung.android.sdk.cup.ScupDatePicker#setMaxDate(int,int,int) setMaxDate} is from 1 to 12.
	 * @return Month of maximum date.
	 * @see #setMaxDate(int, int, int)
	 * @see #getMaxYear()
	 * @see #getMaxDay()
	 */
	public int getMaxMonth() {
		return mMaxMonth;
	}
	
	/**
	 * Gets day of maximum date represented by integer of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}. 
	 * <p> The valid day which is set on {@link com.samsung.android.sdk.cup.ScupDatePicker#setMaxDate(int,int,int) setMaxDate} is from 1 to last day of the year and month set.
	 * @return Day of maximum date.
	 * @see #setMaxDate(int, int, int)
	 * @see #getMaxYear()
	 * @see #getMaxMonth()
	 */
	public int getMaxDay() {
		return mMaxDay;
	}
	
	/**
	 * Gets year of maximum date represented by integer of this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}. 
	 * <p> The year is set by {@link com.samsung.android.sdk.cup.ScupDatePicker#setMaxDate(int,int,int) setMaxDate}.
	 * @return Year of maximum date.
	 * @see #setMaxDate(int, int, int)
	 * @see #getMaxMonth()
	 * @see #getMaxDay()
	 */
	public int getMaxYear() {
		return mMaxYear;
	}
	
	/** Sets a listener to find out and handle information related to change of month and day on this {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}.
	 * <p>After setting DateChangeListener, it will receive DATE_CHANGE event at the moment of changing date by user action.
	 * @param listener The listener to be notified, or <code>null</code> to remove it.
	*/
	public void setDateChangeListener(ScupDatePicker.DateChangeListener listener) {
		// Both branches keep the listener, because onCommand always delivers to mListener. Only
		// newer devices are told its id. Older ones keep matching the default listener registered
		// in the constructor.
		if (getDeviceVersionCode() <= 1) { /* older devices use the default listener registered in the constructor */
			mListener = listener;
		} else {
			mListener = listener;
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
				// The listener is identified on the wire by its hashCode, and 0 is sent for null.
				// onCommand matches incoming events against this same hashCode.
				com.packIntParam(listener != null ? listener.hashCode() : 0, false);
				com.send();
			}
		}
	}
	
	private void setDefaultListener() {
		ScupCommunicator com = getCommunicator();
		if (com != null) {
			com.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
			com.packIntParam(mDefaultListener != null ? mDefaultListener.hashCode() : 0, false);
			com.send();
		}
	}
	
	@Override
	int onCommand(int instanceId, int classId, int funcId, ByteBuffer buf, int offset) {		
		if (classId != CLASS_ID) {
			Log.e(TAG, "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
			return offset;
		} else if (instanceId != getId()) {
			Log.e(TAG, "Dispatch failed. instanceId = " + getId() + ", dispatch classId = " + instanceId);
			return offset;
		}
		switch (funcId) {
		case RECV_LISTENER:	{
			// A full date event is 16 bytes: [3][id:4][1][interval][1][month][1][day][3][year:4].
			if(ScupCommunicator.unpackDataType(buf, offset) != ScupCommunicator.DATA_TYPE_INT) {
				Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
				return offset + 1;
			}
			offset += 1;
			int listenerId = ScupCommunicator.unpackIntParam(buf, offset);
			offset += 4;
			if(ScupCommunicator.unpackDataType(buf, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
				Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
				return offset + 1;
			}
			offset += 1;
			int interval = ScupCommunicator.unpackByteParam(buf, offset);
			offset += 1;
			// Devices with version code 1 or below match against the default listener's id, newer
			// devices against mListener's. In both cases the callback goes to mListener, which may
			// be null.
			if((getDeviceVersionCode() <= 1 && mDefaultListener != null && mDefaultListener.hashCode() == listenerId) 
					|| (getDeviceVersionCode() > 1 && mListener != null && mListener.hashCode() == listenerId)) {
				// Only interval 0 carries a date; any other value is logged and left unread.
				if(interval == 0) {
					if(ScupCommunicator.unpackDataType(buf, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
						Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
						return offset + 1;
					}
					offset += 1;
					byte month = ScupCommunicator.unpackByteParam(buf, offset);
					offset += 1;
					if(ScupCommunicator.unpackDataType(buf, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
						Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
						return offset + 1;
					}
					offset += 1;
					byte day = ScupCommunicator.unpackByteParam(buf, offset);
					offset += 1;
					if(ScupCommunicator.unpackDataType(buf, offset) != ScupCommunicator.DATA_TYPE_INT) {
						Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
						return offset + 1;
					}
					offset += 1;
					int year = ScupCommunicator.unpackIntParam(buf, offset);
					offset += 4;
					// The fields are set before the callback, so the getters return the new date
					// inside onChanged. No validity or range check is applied to received values.
					mMonth = month;
					mDay = day;
					mYear = year;
					if(mListener != null) {
						mListener.onChanged(this, month, day, year);
					}
				} else {
					Log.w(TAG, "Cannot found the listener type");
					return offset;
				}
			} else {
				Log.w(TAG, "Cannot found the listener id");
				return offset;
			}
		} break;		
		// Updates the stored date from the remote side without calling any listener.
		case RECV_DATA_SYNC: {
			if(ScupCommunicator.unpackDataType(buf, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
				Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
				return offset + 1;
			}
			offset += 1;
			mMonth = ScupCommunicator.unpackByteParam(buf, offset);
			offset += 1;
			if(ScupCommunicator.unpackDataType(buf, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
				Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
				return offset + 1;
			}
			offset += 1;
			mDay = ScupCommunicator.unpackByteParam(buf, offset);
			offset += 1;
			if(ScupCommunicator.unpackDataType(buf, offset) != ScupCommunicator.DATA_TYPE_INT) {
				Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
				return offset + 1;
			}
			offset += 1;
			mYear = ScupCommunicator.unpackIntParam(buf, offset);
			offset += 4;
		} break;
		default:
		}
		return offset;
	}
	
	private void setPadding(float left, float top, float right, float bottom) {
		setPadding(left, top, right, bottom, false);
	}
	
	private void setPadding(float left, float top, float right, float bottom, boolean synchronize) {
		if(left < 0 || top < 0 || right < 0 || bottom < 0)
			throw new IllegalArgumentException("padding value can not be negative");
		if(synchronize || mPaddingLeft != left || mPaddingTop != top || mPaddingRight != right || mPaddingBottom != bottom) {
			mPaddingLeft = left;
			mPaddingTop = top;
			mPaddingRight = right;
			mPaddingBottom = bottom;
			ScupCommunicator com = getCommunicator();
			if (com != null) {
				com.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING);
				com.packFloatParam(mPaddingLeft, true);
				com.packFloatParam(mPaddingTop, true);
				com.packFloatParam(mPaddingRight, true);
				com.packFloatParam(mPaddingBottom, false);
				com.send();
			}
		}
	}
	
	private float getPaddingLeft() {
		return mPaddingLeft;
	}
	
	private float getPaddingTop() {
		return mPaddingTop;
	}
	
	private float getPaddingRight() {
		return mPaddingRight;
	}
	
	private float getPaddingBottom() {
		return mPaddingBottom;
	}
	
	/**
	 * Replays all stored state with synchronize true so that every value is resent, even though it
	 * is unchanged. The range goes first, then the current date as it is stored.
	 */
	@Override
	void onRecovery() {
		super.onRecovery();
		setMinDate(mMinMonth, mMinDay, mMinYear, true);
		setMaxDate(mMaxMonth, mMaxDay, mMaxYear, true);
		setCurrentDate(mMonth, mDay, mYear, true);
		if(getDeviceVersionCode() <= 1)
			setDefaultListener();
		else
			setDateChangeListener(mListener);	
		
	}
	
	/**
	 * lastDay is reached only once the month is within 1..12.
	 */
	private boolean isValid(int month, int day, int year) {
		boolean valid = true;
		if(month < 1 || month > 12)
			valid = false;
		else if(day < 1 || day > lastDay(month, year))
			valid = false;
		return valid;
	}
	
	/**
	 * lastDay(2, 2024) is 29, lastDay(2, 1900) is 28 and lastDay(4, y) is 30. Any other month
	 * number gives 31.
	 */
	private int lastDay(int month, int year) {
		int lastDay = 31;
		if(month == 2) {
			if(isLeapYear(year)) lastDay = 29;
			else lastDay = 28;
		} else if(month == 4 || month == 6 || month == 9 || month == 11) {
			lastDay = 30;
		}
		return lastDay;
	}
	
	/**
	 * Gregorian rule: 2000 and 2024 are leap years, 1900 and 2023 are not.
	 */
	private boolean isLeapYear(int year) {
		boolean leap = true;
		if(year % 400 == 0)
			leap = true;
		else if(year % 100 == 0)
			leap = false;		
		else if(year % 4 == 0)
			leap = true;
		else 
			leap = false;
	    return leap;
	}
	
	/**
	 * Compares year, then month, then day. A date equal to the maximum is not higher, so the bound
	 * is inclusive; isLowerThanMin works the same way.
	 */
	private boolean isHigherThanMax(int month, int day, int year) {
		return (mMaxYear < year || (mMaxYear == year && mMaxMonth < month) || (mMaxYear == year && mMaxMonth == month && mMaxDay < day));
	}
	
	private boolean isLowerThanMin(int month, int day, int year) {
		return (mMinYear > year || (mMinYear == year && mMinMonth > month)|| (mMinYear == year && mMinMonth == month && mMinDay > day));
	}
	
	
	/**  Minimal interface for event of change of month and day in {@link com.samsung.android.sdk.cup.ScupDatePicker   ScupDatePicker}. */
	public interface DateChangeListener {
		/** Called when the date is changed by user action. 
		 * @param picker The picker associated with the DateChangeListener.
		 * @param month The month of date changed.
		 * @param day The day of date changed.
		 * @param year The year of date changed.
		 */
		public void onChanged(ScupDatePicker picker, int month, int day, int year);
	}
	
	

}
