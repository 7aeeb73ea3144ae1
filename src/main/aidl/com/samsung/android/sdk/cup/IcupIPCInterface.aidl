package com.samsung.android.sdk.cup;

import com.samsung.android.sdk.cup.IcupIPCCallback;
import com.samsung.android.sdk.cup.ScupIPCCommand;

/** The host service, bound by the action com.samsung.android.sdk.cup.ScupService. */
interface IcupIPCInterface {
	int sendCommand(in ScupIPCCommand command);
	void setCallback(IcupIPCCallback callback, String packageName);
	String getRemoteDeviceFeature(String feature);
}
