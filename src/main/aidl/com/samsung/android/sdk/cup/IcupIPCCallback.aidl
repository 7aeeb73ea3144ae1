package com.samsung.android.sdk.cup;

import com.samsung.android.sdk.cup.ScupIPCCommand;

/** Commands from the host service to the app. */
interface IcupIPCCallback {
	ScupIPCCommand onCommandReceive(in ScupIPCCommand command);
}
