/*
 * Builds the communicator on the first call and returns that same instance afterwards; the method
 * is synchronized so two threads can't each build one.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;

/**
 * Hands out the one communicator that every dialog and ScupDevice of the process share.
 */
class ScupCommunicatorFactory {

	private static ScupServiceCommunicator sCommunicator;

	static synchronized ScupCommunicator getCommunicator(Context context) {
		if (sCommunicator == null) {
			sCommunicator = new ScupServiceCommunicator(context.getApplicationContext());
		}
		return sCommunicator;
	}
}
