/*
 * Holds hour, minute, the 24-hour flag, padding and a change listener locally, and pushes changes
 * to the device through the communicator. Listener registration depends on the device version
 * code. At 1 or lower, the hashCode of a built-in no-op default listener is registered and the
 * user listener is only kept locally; above 1, the user listener's hashCode is sent. onCommand
 * parses two inbound functions: listener events, which update the time and call the listener, and
 * data sync, which updates the time silently. onRecovery re-sends the time and the listener
 * registration.
 */
package com.samsung.android.sdk.cup;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * A widget for picking a time of day.
 */
public class ScupTimePicker extends ScupWidgetBase {
    private final static String TAG = ScupTimePicker.class.getSimpleName();

    private final static int CLASS_ID = 14;

    /**
     * Inbound function ids handled in onCommand.
     */
    private final static byte RECV_LISTENER = 2;
    private final static byte RECV_DATA_SYNC = 3;

    /**
     * Outbound function ids passed to packCommand.
     */
    private final static byte FUNC_SET_STYLE = 16;
    private final static byte FUNC_SET_TIME = 17;
    private final static byte FUNC_SET_LISTENER = 18;
    private final static byte FUNC_SET_PADDING = 19;

    private TimeChangeListener mListener = null;
    /**
     * Its hashCode is the id registered on devices with version code 1 or lower. After destroy
     * nulls it, setDefaultListener sends 0 and no incoming event matches it.
     */
    private TimeChangeListener mDefaultListener = new TimeChangeListener() {
        @Override
        public void onChanged(ScupTimePicker picker, int hour, int minute) {
            // Nothing to do.
        }
    };

    /**
     * Last time known locally, from setCurrentTime or from the device.
     */
    private int mHour = 0;
    private int mMinute = 0;
    private boolean m24hourStyle = false;

    /**
     * Padding is changed only through the private setters below.
     */
    private float mPaddingLeft = 0;
    private float mPaddingRight = 0;
    private float mPaddingTop = 0;
    private float mPaddingBottom = 0;

    public ScupTimePicker(ScupDialog d) {
        super(d, CLASS_ID);

        // setTimeChangeListener sends nothing on these devices, so the default listener is
        // registered here instead.
        if (getDeviceVersionCode() <= 1) {
            setDefaultListener();
        }
    }

    @Override
    public void destroy() {
        // Cleared before the base destroy, so events on older devices stop matching.
        mDefaultListener = null;
        super.destroy();
    }

    @Override
    int getClassId() {
        return CLASS_ID;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#onCommand(int, int, int,
     * java.nio.ByteBuffer, int)
     */
    @Override
    int onCommand(int instanceId, int classId, int funcId, ByteBuffer in, int offset) {
        if (classId != CLASS_ID) {
            Log.e("CUIP", "Dispatch failed. classId = " + CLASS_ID + ", dispatch classId = " + classId);
        } else if (instanceId != getId()) {
            Log.e("CUIP", "Dispatch failed. instanceId = " + (int) getId() + ", dispatch classId = " + instanceId);
        } else {
            switch (funcId) {
                case RECV_LISTENER:
                case RECV_DATA_SYNC:
                    if (funcId == RECV_LISTENER) {
                        // A listener event is laid out as a type byte and a 4-byte listener id, a
                        // type byte and a 1-byte value, then type byte plus byte for the hour and
                        // for the minute. Byte.SIZE / Byte.SIZE is 1.
                        ++offset; // skip the data type of the int param
                        int id = ScupCommunicator.unpackIntParam(in, offset);
                        offset += Integer.SIZE / Byte.SIZE;

                        // On a type mismatch the code logs, skips one byte and stops parsing this
                        // command.
                        if (ScupCommunicator.unpackDataType(in, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
                            Log.e("CUIP", "Command interpreter error. " + classId + ", " + funcId);
                            ++offset;
                        } else {
                            ++offset;
                            int unpackedValue = ScupCommunicator.unpackByteParam(in, offset);
                            offset += Byte.SIZE / Byte.SIZE;

                            // Older devices match against the default listener's hashCode and
                            // newer ones against the user listener's.
                            if ((getDeviceVersionCode() <= 1 && mDefaultListener != null && mDefaultListener.hashCode() == id)
                                    || (getDeviceVersionCode() > 1 && mListener != null && mListener.hashCode() == id)) {
                                if (unpackedValue == 0) {
                                    if (ScupCommunicator.unpackDataType(in, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
                                        Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                                        ++offset;
                                    } else {
                                        ++offset;
                                        mHour = ScupCommunicator.unpackByteParam(in, offset);
                                        offset += Byte.SIZE / Byte.SIZE;

                                        if (ScupCommunicator.unpackDataType(in, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
                                            Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                                            ++offset;
                                        } else {
                                            ++offset; // skip the data type byte
                                            mMinute = ScupCommunicator.unpackByteParam(in, offset);
                                            offset += Byte.SIZE / Byte.SIZE;

                                            // On older devices the user listener is stored only
                                            // locally, so it is still called here after the
                                            // default listener matched.
                                            if (mListener != null) {
                                                mListener.onChanged(this, mHour, mMinute);
                                            }
                                        }
                                    }
                                } else {
                                    Log.w("CUIP", "Cannot found the listener type");
                                }
                            } else {
                                Log.w("CUIP", "Cannot found the listener id");
                            }
                        }
                    } else { // RECV_DATA_SYNC
                        // Data sync carries no listener id: hour and minute are stored without a
                        // callback, and the type byte is read at the incoming offset directly.
                        if (ScupCommunicator.unpackDataType(in, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
                            Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                            ++offset;
                        } else {
                            ++offset; // skip the data type byte
                            mHour = ScupCommunicator.unpackByteParam(in, offset);
                            offset += Byte.SIZE / Byte.SIZE;

                            if (ScupCommunicator.unpackDataType(in, offset) != ScupCommunicator.DATA_TYPE_BYTE) {
                                Log.e(TAG, "Command interpreter error. " + classId + ", " + funcId);
                                ++offset;
                            } else {
                                ++offset; // skip the data type byte
                                mMinute = ScupCommunicator.unpackByteParam(in, offset);
                                offset += Byte.SIZE / Byte.SIZE;
                            }
                        }
                    }

                    break;
            }
        }
        // Returns the offset just past the parameters consumed, or where parsing stopped.
        return offset;
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.android.sdk.cup.ScupWidgetBase#onRecovery()
     */
    @Override
    void onRecovery() {
        super.onRecovery();

        // The recovery flag forces the send even though the stored values are unchanged.
        setCurrentTime(mHour, mMinute, m24hourStyle, true);
        if (getDeviceVersionCode() <= 1) {
            setDefaultListener();
        } else {
            setTimeChangeListener(mListener);
        }
    }

    public void setCurrentTime(int hour, int minute, boolean is24HourMode) {
        setCurrentTime(hour, minute, is24HourMode, false);
    }

    private void setCurrentTime(int hour, int minute, boolean is24HourMode, boolean isRecovery) {
        // For example 23:59 is accepted, while 24:00 or 12:60 throw before any state changes.
        if(hour < 0 || hour >= 24 || minute < 0 || minute >= 60) {
            throw new IllegalArgumentException(" The time data is invalid.");
            
        }
        
        // Nothing is sent when hour, minute and the mode are all unchanged, unless recovering.
        if (mHour != hour || mMinute != minute || m24hourStyle != is24HourMode || isRecovery) {
            mHour = hour;
            mMinute = minute;
            m24hourStyle = is24HourMode;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_TIME);
                // Each value is packed as one byte; the mode is 1 for 24-hour and 0 otherwise.
                communicator.packByteParam((byte)hour , true);
                communicator.packByteParam((byte)minute , true);
                communicator.packByteParam((byte)(is24HourMode ? 1 : 0) , false);
                communicator.send();
            }
        }
    }

    public int getCurrentHour() {
        return mHour;
    }

    public int getCurrentMinute() {
        return mMinute;
    }

    public void setTimeChangeListener(TimeChangeListener listener) {
        // On older devices the listener is only stored, and the device keeps the default
        // listener's id. On newer devices a null listener is sent as 0.
        if (getDeviceVersionCode() <= 1) {
            mListener = listener;
        } else {
            mListener = listener;
            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
                communicator.packIntParam(listener != null ? listener.hashCode() : 0 , false);
                communicator.send();
            }
        }
    }

    private void setDefaultListener(){
        ScupCommunicator communicator = getCommunicator();
        if (communicator != null) {
            communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_LISTENER);
            communicator.packIntParam((mDefaultListener != null ? mDefaultListener.hashCode() : 0) , false);
            communicator.send();
        }
    }

    private void setPadding(float left, float top, float right, float bottom) {
        setPadding(left, top, right, bottom, false);
    }

    /**
     * Negative values throw before any change; otherwise the padding is sent only when a side
     * changes, unless recovering.
     */
    private void setPadding(float left, float top, float right, float bottom, boolean isRecovery) {
        if (left < 0.0f || top < 0.0f || right < 0.0f || bottom < 0.0f) {
            throw new IllegalArgumentException("padding value can not be negative");
        }

        if (isRecovery ||
                (mPaddingLeft != left || mPaddingTop != top || mPaddingRight != right || mPaddingBottom != bottom)) {
            mPaddingLeft = left;
            mPaddingTop = top;
            mPaddingRight = right;
            mPaddingBottom = bottom;

            ScupCommunicator communicator = getCommunicator();
            if (communicator != null) {
                communicator.packCommand(getDialogId(), getId(), CLASS_ID, FUNC_SET_PADDING);
                communicator.packFloatParam(mPaddingLeft , true);
                communicator.packFloatParam(mPaddingTop , true);
                communicator.packFloatParam(mPaddingRight , true);
                communicator.packFloatParam(mPaddingBottom , false);
                communicator.send();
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
     * Called with the hour and minute parsed from a matching device event.
     */
    public interface TimeChangeListener {
        public void onChanged(ScupTimePicker picker, int hour, int minute);
    }
}
