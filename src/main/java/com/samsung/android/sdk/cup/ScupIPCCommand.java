/*
 * Moves a command between processes as a Parcelable. writeToParcel writes the command, the data
 * and the package name in that order. The Parcel constructor, reached through CREATOR, reads them
 * back in the same order, so the two must change together.
 */
package com.samsung.android.sdk.cup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One command crossing the Binder to or from the host service: a command code, its data bytes and
 * the sending app's package name.
 */
public class ScupIPCCommand implements Parcelable {

	private int mCommand;
	private byte[] mData;
	private String mPackageName;

	public ScupIPCCommand() {
	}

	/** Takes the first length bytes of data. */
	public ScupIPCCommand(int command, byte[] data, int length) {
		mCommand = command;
		mData = new byte[length];
		// Copies rather than keeps the caller's array, so a reused buffer can't change the command
		// later; a length above data.length makes arraycopy throw, and a negative one fails at the
		// allocation.
		System.arraycopy(data, 0, mData, 0, length);
	}

	private ScupIPCCommand(Parcel in) {
		mCommand = in.readInt();
		mData = in.createByteArray();
		mPackageName = in.readString();
	}

	public int getCommand() {
		return mCommand;
	}

	public void setCommand(int command) {
		mCommand = command;
	}

	public byte[] getData() {
		return mData;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCommand);
		dest.writeByteArray(mData);
		dest.writeString(mPackageName);
	}

	public static final Creator<ScupIPCCommand> CREATOR = new Creator<ScupIPCCommand>() {
		@Override
		public ScupIPCCommand createFromParcel(Parcel in) {
			return new ScupIPCCommand(in);
		}

		@Override
		public ScupIPCCommand[] newArray(int size) {
			return new ScupIPCCommand[size];
		}
	};
}
