/*
 * Packs outgoing messages into one reusable 32 KB little-endian buffer and dispatches incoming
 * ones to dialogs. A packet starts with packCommand's 6-byte header, or with setCommandType, which
 * empties the buffer. It continues with pack*Param calls, each appending a tag byte and a value at
 * mDataSize. It ends with send(), which passes the buffer, its size and the command type to
 * send(int, byte[], int) and then resets the size. Incoming data takes the reverse path: onCommand
 * reads the same header, finds dialogs by id, and either drives their lifecycle or hands them the
 * parameters at DATA_INDEX, which the static unpack helpers can decode. onConnect, onDisconnect
 * and onBind update the connection flags and notify the registered listeners.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

class ScupCommunicator {

	/** ScupCommunicator 생성자 
	 * @param context 애플리케이션 컨텍스트
	 * */
	ScupCommunicator(Context context) {
		// The field initializer has already wrapped mData, and ByteBuffer defaults to big-endian;
		// without this call, putShort, putInt and the other typed writes would disagree with the
		// little-endian bytes that packCommand and packStringParam write by hand.
		mDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**  외부 등록 리스너 */
	private OnCommandListener mListener;
	
	/** 장치 등록 리스너 */
	private OnDeviceListener mDeviceListener;
	
	public void setOnCommandListener(OnCommandListener listener) {
		mListener = listener;
	}

	/** 연결상태 */
	private boolean mConnected = false;

	/** 커멘드 수신 리스너 **/
	public abstract static class OnCommandListener {		
		/**
		 * The return values of these callbacks are ignored by every caller in this class.
		 */
		public abstract int onConnect();
		public abstract int onDisconnect();
		public abstract int onBind();
		public abstract int onCommand(byte[] data, int size);
		public abstract int onControlCommand(int cmd, byte[] data, int size);
	}

	/**
	 * Receives only connect, disconnect and bind notifications; control commands reach
	 * OnCommandListener alone.
	 */
	public abstract static class OnDeviceListener {
		public abstract int onConnect();
		public abstract int onDisconnect();
		public abstract int onBind();
	}
	
	public void setOnDeviceListener(OnDeviceListener listener) {
		mDeviceListener = listener;
	}
	
	/** 장치 연결하다 
	 * @param arg 연결 대상
	 * @return 연결 성공 여부 (기본 구현은 항상 false)
	 * */
	public boolean connect(Object arg) {
		// Base behaviour reports failure and changes no state, so mConnected stays false until
		// onConnect is called.
		return false;
	}

	/** 연결 끊다 */
	public void disconnect() {
	}

	/** 연결 여부를 가져오다 
	 * @return 연결 성공
	 * */
	public boolean isConnected() {
		return mConnected;
	}

	/** 바인딩 여부 */
	protected boolean mBinded = false;

	/** 바인딩 여부를 가져오다
	 * @return 바인딩 성공
	 * */
	public boolean isBinded() {
		return mBinded;
	}

	/**
	 * 패킷 데이터를 전송하다. 기본 구현은 실제로 전송하지 않는다.
	 * @return 보낼 데이터가 있으면 1 이외에는 0
	 */
	int send(int cmdType, byte[] data, int size) {
		// The result depends on the internal packet size, not on the size argument, and nothing is
		// transmitted; an empty packet yields 0.
		if (mDataSize == 0)
			return 0;
		return 1;
	}

	/** Data buffer */
	protected static final int BUFFER_SIZE = 32 * 1024;
	/** 패킷 데이터 */
	private final byte[] mData = new byte[BUFFER_SIZE];
	/** 패킷 데이터 크기 */
	private int mDataSize = 0;
	/** 패킷 데이터를 보내다 
	 * @return 데이터를 보냈으면 1 이외에는 0
	 * */
	public int send() {
		// The size is reset whatever send returns, so a failed packet is dropped rather than kept,
		// and the next packet must pack its header again.
		int nRet = send(mCommandType, mData, mDataSize);
		mDataSize = 0;
		return nRet;		
	}

	public String getRemoteDeviceFeature(String key) {
		// Base behaviour knows no features and returns null for every key.
		return null;
	}

	/** 커멘드 타입 */
	static final int COMMAND_DATA = 0;
	/**
	 * Request and response pairs use consecutive values: the request is even and the response is
	 * one higher.
	 */
	static final int COMMAND_REQ_REGISTER = 2;
	static final int COMMAND_RES_REGISTER = 3;
	static final int COMMAND_REQ_UNREGISTER = 4;
	static final int COMMAND_RES_UNREGISTER = 5;
	static final int COMMAND_REQ_ISREGISTERED_APP = 10;
	static final int COMMAND_RES_ISREGISTERED_APP = 11;
	/**
	 * Control commands start just above Integer.MIN_VALUE, so they cannot collide with the small
	 * non-negative command types above.
	 */
	static final int CTRLCMD_CONNECTED_SPP = Integer.MIN_VALUE + 1;
	static final int CTRLCMD_DISCONNECTED_SPP = Integer.MIN_VALUE + 2;
	static final int CTRLCMD_REQ_DIALOG_ID_LIST = Integer.MIN_VALUE + 3;
	static final int CTRLCMD_RES_DIALOG_ID_LIST = Integer.MIN_VALUE + 4;
	static final int CTRLCMD_REQ_ECHO = Integer.MIN_VALUE + 5;
	static final int CTRLCMD_RES_ECHO = Integer.MIN_VALUE + 6;

	/**
	 * Sent with each packet by send(); packCommand forces it back to COMMAND_DATA.
	 */
	private int mCommandType = COMMAND_DATA;

	/** 최대 데이터 문자열 길이 */
	private static final int TEXT_LENGTH_LIMIT = 1000;

	/**
	 * 커멘드타입을 설정하다 
	 * @param cmdType 커멘드 타입{@link #COMMAND_DATA}, {@link #COMMAND_REQ_REGISTER}, {@link #COMMAND_RES_REGISTER}, 
	 * {@link #COMMAND_REQ_UNREGISTER}, {@link #COMMAND_RES_UNREGISTER}
	 * */
	public void setCommandType(int cmdType) {
		// Any partly packed parameters are discarded, so the type must be set before packing
		// starts, not between parameters.
		mDataSize = 0;
		mCommandType = cmdType;
	}

	/** 데이터 타입 정의 */	
	static final int DATA_TYPE_NONE = 0;
	/**
	 * Only the low three bits of a tag carry the type, which is why the values stop at 7 and
	 * unpackDataType masks with 0x07.
	 */
	static final int DATA_TYPE_BYTE = 1;
	static final int DATA_TYPE_SHORT = 2;
	static final int DATA_TYPE_INT = 3;
	static final int DATA_TYPE_LONG = 4;
	static final int DATA_TYPE_FLOAT = 5;
	static final int DATA_TYPE_DOUBLE = 6;
	static final int DATA_TYPE_STRING = 7;

	/** 대화상자 아이디, 코드 정의하다 */
	public void packCommand(short dialog, short widget, int moduleId, int eventId) {
		// Writes the 6-byte header that every packet starts with: dialog and widget as
		// little-endian shorts, then module cut to 7 bits and event cut to 6. For example, dialog
		// 0x0102 becomes bytes 0x02, 0x01, and a moduleId of 0x85 is stored as 0x05.
		mDataSize = 0;
		mCommandType = COMMAND_DATA;
		mData[mDataSize++] = (byte) ((dialog & 0xff));
		mData[mDataSize++] = (byte) ((dialog & 0xff00) >> 8);
		mData[mDataSize++] = (byte) ((widget & 0xff));
		mData[mDataSize++] = (byte) ((widget & 0xff00) >> 8);
		mData[mDataSize++] = (byte) ((moduleId & 0x7f));
		mData[mDataSize++] = (byte) ((eventId & 0x3f));
	}

	/** 데이터 버퍼*/
	private final ByteBuffer mDataBuffer = ByteBuffer.wrap(mData);


	public void packVoidParam() {
		// Each parameter tag is 0xc0 plus optional flags plus the data type; a void parameter is
		// the bare tag 0xc0, with no value bytes and no next-parameter flag.
		mDataBuffer.put(mDataSize, (byte) (0xc0 | DATA_TYPE_NONE));
		mDataSize += 1;
	}

	void packByteParam(byte param, boolean nextParam) {
		// Bit 0x10 tells the reader that another parameter follows; with nextParam true this tag
		// is 0xd1.
		mDataBuffer.put(mDataSize, (byte) (0xc0 | ((nextParam) ? 0x10 : 0x00) | DATA_TYPE_BYTE));
		mDataSize += 1;
		mDataBuffer.put(mDataSize, param);
		mDataSize += 1;
	}

	void packByteArrayParam(byte[] param, boolean nextParam) {
		// 0x08 marks a byte array parameter
		mData[mDataSize++] = (byte) (0xc0 | ((nextParam) ? 0x18 : 0x08) | DATA_TYPE_BYTE);
		send();
		send(mCommandType, param, param.length);
	}

	void packByteArrayParam(byte[] param, int offset, int count) {
		// Copies raw bytes with no tag or length; System.arraycopy throws if offset and count fall
		// outside param, or if the data would pass the end of the 32 KB buffer.
		System.arraycopy(param, offset, mData, mDataSize, count);
		mDataSize += count;
	}

	void packShortParam(short param, boolean nextParam) {
		mDataBuffer.put(mDataSize, (byte) (0xc0 | ((nextParam) ? 0x10 : 0x00) | DATA_TYPE_SHORT));
		mDataSize += 1;
		// Two bytes, little-endian because of the order set in the constructor. Like every pack
		// method here, no check is made against BUFFER_SIZE, so running past it throws
		// IndexOutOfBoundsException.
		mDataBuffer.putShort(mDataSize, param);
		mDataSize += 2;
	}

	void packIntParam(int param, boolean nextParam) {
		// An int takes a tag plus four bytes; with nextParam true the tag is 0xd3 and mDataSize
		// grows by 5.
		mDataBuffer.put(mDataSize, (byte) (0xc0 | ((nextParam) ? 0x10 : 0x00) | DATA_TYPE_INT));
		mDataSize += 1;
		mDataBuffer.putInt(mDataSize, param);
		mDataSize += 4;
	}

	void packIntArrayParam(int param[], boolean nextParam) {
		// Arrays reuse the plain int tag with no array bit, so the reader must expect a count byte
		// next; an array of n ints takes 2 + 4n bytes.
		mDataBuffer.put(mDataSize, (byte) (0xc0 | ((nextParam) ? 0x10 : 0x00) | DATA_TYPE_INT));
		mDataSize += 1;
		// The count is a single byte, so only lengths up to 255 are represented; a length of 300
		// is written as 44.
		mDataBuffer.put(mDataSize, (byte) param.length);
		mDataSize += 1;
		for (int i = 0; i < param.length; i++) {
			mDataBuffer.putInt(mDataSize, param[i]);
			mDataSize += 4;
		}
	}

	void packFloatParam(float param, boolean nextParam) {
		mDataBuffer.put(mDataSize, (byte) (0xc0 | ((nextParam) ? 0x10 : 0x00) | DATA_TYPE_FLOAT));
		mDataSize += 1;
		mDataBuffer.putFloat(mDataSize, param);
		mDataSize += 4;
	}

	void packDoubleParam(double param, boolean nextParam) {
		mDataBuffer.put(mDataSize, (byte) (0xc0 | ((nextParam) ? 0x10 : 0x00) | DATA_TYPE_DOUBLE));
		mDataSize += 1;
		mDataBuffer.putDouble(mDataSize, param);
		mDataSize += 8;
	}

	void packLongParam(long param, boolean nextParam) {
		// A long takes the tag plus eight bytes, so mDataSize grows by 9.
		mDataBuffer.put(mDataSize, (byte) (0xc0 | ((nextParam) ? 0x10 : 0x00) | DATA_TYPE_LONG));
		mDataSize += 1;
		mDataBuffer.putLong(mDataSize, param);
		mDataSize += 8;
	}

	void packStringParam(String param, boolean nextParam) {
		// The check runs before anything is written, so a rejected string leaves the buffer
		// untouched; the limit counts UTF-16 code units, not bytes.
		if (param.length() > TEXT_LENGTH_LIMIT) {
			throw new IllegalArgumentException("String Length is too long : " + param.length());
		}
		mData[mDataSize++] = (byte) (0xc0 | ((nextParam) ? 0x10 : 0x00) | DATA_TYPE_STRING);
		if (param.length() > Short.MAX_VALUE) {
			mData[mDataSize++] = (byte) (Short.MAX_VALUE & 0xff);
			mData[mDataSize++] = (byte) (Short.MAX_VALUE >> 8);
		} else {
			// The length field is the char count, and the body that follows is twice that many
			// bytes. For "Hi" with nextParam false, the bytes are tag 0xc7, then 0x02, 0x00, then
			// four bytes of UTF-16LE text, seven bytes in all.
			mData[mDataSize++] = (byte) (param.length() & 0xff);
			mData[mDataSize++] = (byte) ((param.length() & 0xff00) >> 8);
		}

		try {
			byte[] text = param.getBytes("UTF-16LE");
			for (int i = 0; i < text.length; i++)
				mData[mDataSize++] = text[i];
		} catch (UnsupportedEncodingException e) {
			// UTF-16LE is a charset every Java platform must support, so this branch is not
			// expected to run.
			e.printStackTrace();
		}
	}

	void packStringArrayParam(String[] param, boolean nextParam) {
		// The layout is tag, one count byte, all length fields, then all string bodies in the same
		// order, rather than each length followed by its body.
		mData[mDataSize++] = (byte) (0xc0 | ((nextParam) ? 0x10 : 0x00) | DATA_TYPE_STRING);
		mDataBuffer.put(mDataSize, (byte) param.length);
		mDataSize += 1;
		for (int i = 0; i < param.length; i++) {
			// Checked inside the loop, so a string over the limit throws after the tag, the count
			// and the earlier lengths have already been written and mDataSize has advanced.
			if (param[i].length() > TEXT_LENGTH_LIMIT) {
				throw new IllegalArgumentException("String Length is too long : " + param[i].length());
			}
			if (param[i].length() > Short.MAX_VALUE) {
				mData[mDataSize++] = (byte) (Short.MAX_VALUE & 0xff);
				mData[mDataSize++] = (byte) (Short.MAX_VALUE >> 8);
			} else {
				mData[mDataSize++] = (byte) (param[i].length() & 0xff);
				mData[mDataSize++] = (byte) ((param[i].length() & 0xff00) >> 8);
			}
		}

		for (int i = 0; i < param.length; i++) {
			try {
				byte[] paramByte = param[i].getBytes("UTF-16LE");
				for (int j = 0; j < paramByte.length; j++) {
					mData[mDataSize++] = paramByte[j];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	void packBitmapParam(long key, Bitmap param, boolean nextParam) {
		int width = 0;
		int height = 0;
		int alpha = 0;

		// No pixel data is packed; a null bitmap is described as 0 by 0 without alpha.
		if (param != null) {
			width = param.getWidth();
			height = param.getHeight();
			alpha = (param.hasAlpha()) ? 1 : 0;
		}

		// Four int parameters in a row: the first three are always flagged as followed, so only
		// the last carries the caller's nextParam. The long key keeps only its low 32 bits.
		packIntParam((int) key, true);
		packIntParam(width, true);
		packIntParam(height, true);
		packIntParam(alpha, nextParam);
	}

	void packBitmapArrayParam(int[] key, Bitmap[] param, boolean nextParam) {
		// The arrays are sized from key, so param needs at least key.length entries; each of the
		// four int arrays is packed with its own tag and count.
		int[] width = new int[key.length];
		int[] height = new int[key.length];
		int[] alpha = new int[key.length];

		for (int i = 0; i < key.length; i++) {
			if (param[i] == null) {
				width[i] = 0;
				height[i] = 0;
				alpha[i] = 0;
			} else {
				width[i] = param[i].getWidth();
				height[i] = param[i].getHeight();
				alpha[i] = (param[i].hasAlpha()) ? 1 : 0;
			}
		}

		packIntArrayParam(key, true);
		packIntArrayParam(width, true);
		packIntArrayParam(height, true);
		packIntArrayParam(alpha, nextParam);
	}

	static int unpackDataType(ByteBuffer data, int offset) {
		// Every unpack helper takes an absolute offset and reads with the buffer's own byte order,
		// so the buffer must be little-endian, like the one onCommand builds.
		return data.get(offset) & 0x07;
	}

	static boolean unpackNextParamFlag(ByteBuffer data, int offset) {
		return (data.get(offset) & 0x10) == 0x10;
	}

	static byte unpackByteParam(ByteBuffer data, int offset) {
		return data.get(offset);
	}

	static short unpackShortParam(ByteBuffer data, int offset) {
		return data.getShort(offset);
	}
	
	static int unpackIntParam(ByteBuffer data, int offset) {
		return data.getInt(offset);
	}

	static long unpackLongParam(ByteBuffer data, int offset) {
		return data.getLong(offset);
	}

	static float unpackFloatParam(ByteBuffer data, int offset) {
		return data.getFloat(offset);
	}

	static double unpackDoubleParam(ByteBuffer data, int offset) {
		return data.getDouble(offset);
	}

	static String unpackStringParam(ByteBuffer data, int offset) {
		// The offset points at the 2-byte length field that follows the tag; null is returned when
		// that field would not fit before the limit.
		if (offset < 0 || offset > data.limit() - 2) {
			return null;
		}
		int length = (int) data.getShort(offset);
		String strParam = null;
		// The length is read as a signed short, so values from 0x8000 up are negative and
		// rejected. For example, with limit 10, offset 2 and length 3, the body needs 6 bytes,
		// exactly 6 remain, and the check passes.
		if (length < 0 || length * 2 > data.limit() - (offset + 2)) {
			return null;
		}
		try {
			// Reads straight from the backing array at offset + 2, which matches buffer positions
			// only when the array starts at index 0, as it does with ByteBuffer.wrap.
			strParam = new String(data.array(), offset + 2, length * 2, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return strParam;
	}

	/**
	 * API to implement callbacks after command receiving.
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	void onCommand(byte[] data) {
		ArrayList<ScupDialog> list=ScupDialog.getDialogArray(false);
		if (list == null) {
			return;
		}
		// The 6-byte header must be present; anything shorter is dropped without notice.
		if (data == null || data.length < DATA_INDEX) {
			return;
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		short dialog = bb.getShort(0);
		short widget = bb.getShort(2);
		// Uses the same masks as packCommand, so module and event read back exactly as they were
		// written.
		int module = (int) bb.get(4) & 0x7f;
		int event = (int) bb.get(5) & 0x3f;

		// Iterating over a copy keeps callbacks that add or remove dialogs from disturbing this
		// loop.
		ArrayList<ScupDialog> dialogList = (ArrayList<ScupDialog>) list.clone();
		for (ScupDialog scupDialog : dialogList) {
			if (scupDialog.getId() != dialog)
				continue;

			// module 2: dialog life cycle events
			if (module == 2) {
				// Module 2 events return after the first dialog with a matching id, while other
				// modules fall through to the end of the loop and reach every dialog with that id.
				// Example: module 2, event 5 runs the create path.
				switch (event) {
				case RECV_CREATE:
					// Ignore command after dialog destroy
					if (!scupDialog.isDestroyed()) {
						// A create for an already created dialog is only logged; a destroyed
						// dialog gets onCreateFailed instead.
						if (!scupDialog.isCreated()) {
							scupDialog.onCreate();
							scupDialog.update("onCreate");
						} else {
							Log.i("Communicator", "onCreate() is ignored because the dialog is alread created. (" + scupDialog.getId() + ")");
						}
					} else {
						scupDialog.onCreateFailed("ALREADY_FINISHED");
					}
					return;
				case RECV_DESTROY:
					// Ignore command after dialog destroy
					if (!scupDialog.isDestroyed()) {
						scupDialog.onDestroy();
					} // No message. Destroyed dialog doesn't receive onDestroy
					return;
				case RECV_RECOVERY:
					// Ignore command after dialog destroy
					if (!scupDialog.isDestroyed()) {
						// onCreate() is called first before onRecovery()
						if (!scupDialog.isCreated()) {
							scupDialog.onCreate();
							scupDialog.update("onCreate");
						}
						
						scupDialog.onRecovery();
					} else {
						Log.i("Communicator", "onRecovery() is ignored because the dialog is alread finished. (" + scupDialog.getId() + ")");
					}
					return;
				case RECV_PAUSE:
					// Ignore command after dialog destroy
					if (!scupDialog.isDestroyed()) {
						// marked as pausing only while onPause() runs
						scupDialog.setPausing(true);
						
						// setPausing brackets onPause, so the dialog can tell that a pause is in
						// progress while the callback runs.
						scupDialog.onPause();
						
						scupDialog.setPausing(false);
					} else {
						Log.i("Communicator", "onPause() is ignored because the dialog is alread finished. (" + scupDialog.getId() + ")");
					}
					return;
				case RECV_RESUME:
					// Ignore command after dialog destroy
					if (!scupDialog.isDestroyed()) {
						scupDialog.onResume();
					} else {
						Log.i("Communicator", "onResume() is ignored because the dialog is alread finished. (" + scupDialog.getId() + ")");
					}
					return;
				default:
					// Ignore command after dialog destroy
					if (!scupDialog.isDestroyed()) {
						// Module 2 events outside the lifecycle set are treated as ordinary
						// commands, with parameters starting at DATA_INDEX.
						scupDialog.onCommand(widget, module, event, bb, DATA_INDEX);
					} else {
						Log.i("Communicator", "onCommand() is ignored because the dialog is alread finished. (" + scupDialog.getId() + ")");
					}
					return;
				}
			}

			// Ignore command after dialog destroy
			if (!scupDialog.isDestroyed()) {
				scupDialog.onCommand(widget, module, event, bb, DATA_INDEX);
			} else {
				Log.i("Communicator", "onCommand() is ignored because the dialog is alread finished. (" + scupDialog.getId() + ")");
			}
		}
	}

	/** 커멘드 헤더 다음 파라미터 시작 위치 */
	private static final int DATA_INDEX = 0x06;

	void onConnect() {
		// The state is set before the listeners run, so they already see isConnected() as true;
		// the command listener is told before the device listener.
		mConnected = true;
		if(mListener!=null) mListener.onConnect();
		if(mDeviceListener!=null) mDeviceListener.onConnect();
	}

	void onDisconnect() {
		mConnected = false;
		if(mListener!=null) mListener.onDisconnect();
		if(mDeviceListener!=null) mDeviceListener.onDisconnect();
	}

	void onControlCommand(int cmd, byte[] data, int size) {
		// Only the command listener receives control commands.
		if(mListener!=null) mListener.onControlCommand(cmd, data, size);
	}

	void onBind() {
		// Once set, mBinded stays true; onDisconnect leaves it unchanged.
		mBinded=true;
		if(mListener!=null) mListener.onBind();
		if(mDeviceListener!=null) mDeviceListener.onBind();
	}

	/** 대화상자 생성 이벤트 */
	public static final byte RECV_CREATE = 5;
	/** 대화상자 소멸 이벤트 */
	private static final byte RECV_DESTROY = 6;
	/** 대화상자 일시정지 이벤트 */
	private static final byte RECV_PAUSE = 7;
	/** 대화상자 재개 이벤트 */
	private static final byte RECV_RESUME = 8;
	/** 대화상자 복구 이벤트 */
	private static final byte RECV_RECOVERY = 9;
}
