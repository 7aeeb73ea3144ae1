/*
 * Carries, beside its message, an int code fixed at construction, which a caller reads with
 * getType to tell why the phone is unsupported.
 */
package com.samsung.android.sdk;

/**
 * Thrown when the SDK can't run on this phone. The type tells why: 0 the phone is not Samsung's,
 * 2 the host app is not installed, 3 the host app needs an update.
 */
public class SsdkUnsupportedException extends Exception {
	private final int mType;

	public SsdkUnsupportedException(String message, int type) {
		super(message);
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
