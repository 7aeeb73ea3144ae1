/*
 * Guards the SDK with one process-wide flag. initialize first checks the phone's maker, then
 * checks that some installed service answers the host action. Only when both checks pass does it
 * set the flag that isInitialized reports.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Entry point of the SDK. initialize() must succeed before any ScupDialog or ScupDevice is built.
 */
public class Scup {

	private static boolean sInitialized = false;

	/**
	 * Checks that this is a Samsung phone with the host service installed.
	 * @exception SsdkUnsupportedException of type 0 on another maker's phone, of type 2 when no
	 * installed service answers the host action.
	 */
	public void initialize(Context context) throws SsdkUnsupportedException {
		// The maker check runs first and ignores case, so another maker's phone gets type 0 even
		// when the service is installed.
		if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not supported.", 0);
		}
		Intent intent = new Intent("com.samsung.android.sdk.cup.ScupService");
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			throw new SsdkUnsupportedException("The host service is not installed.", 2);
		}
		sInitialized = true;
	}

	public static boolean isInitialized() {
		return sInitialized;
	}
}
