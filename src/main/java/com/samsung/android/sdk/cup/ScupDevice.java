package com.samsung.android.sdk.cup;

import android.content.Context;

import java.net.BindException;

/**
 * A class for Scup service connection which can detect remote device, get remote device feature like OS version.
 * <p>Registering and unregistering event listeners are important to provide service efficiently.
 * For more information, refer to {@link com.samsung.android.sdk.cup.ScupDevice#register() register} and {@link com.samsung.android.sdk.cup.ScupDevice#unregister() unregister}.
 */
public class ScupDevice {
	
	/**
	 * Connected status of remote device. This uses when Scup ND(Scup communicate library) binded and connected. 
	 * @see #isConnected()
	 */
	public static final int STATE_CONNECTED		= 0;
	
	/**
	 * Disconnected status of remote device. This uses when Scup ND(Scup communicate library) binded but not connected. 
	 * @see #isConnected()
	 */
	public static final int STATE_DISCONNECTED	= 1;
	
	/**
	 * Disable status of remote device. This uses when Scup ND(Scup communicate library) not binded. 
	 * @see #isConnected()
	 */
	public static final int STATE_DISABLE		= 2;
	
	private static final String TAG = ScupDevice.class.getSimpleName();
	@SuppressWarnings("unused")
	private final Context mContext;
	private final ScupCommunicator mCom;
	private boolean mConnected;

	/**
	 * mDeviceListener is notified before mConnected changes. A call to isConnected inside
	 * onConnect or onDisconnect therefore still reports the previous state.
	 */
	private final ScupCommunicator.OnDeviceListener mCommunicatorListener = new ScupCommunicator.OnDeviceListener() {
		public int onDisconnect() {
			if (mDeviceListener != null) {
				mDeviceListener.onDisconnect();
			}
			mConnected = false;
			return 0;
		}
		
		public int onConnect() {
			if (mDeviceListener != null) {
				mDeviceListener.onConnect();
			}
			mConnected = true;
			return 0;
		}
		
		// Binding only signals readiness. mConnected stays false until onConnect.
		public int onBind() {
			if (mDeviceListener != null) {
				mDeviceListener.onReady();
			}
			return 0;
		}
	};
	
	// attributes for device listener
	private final ConnectionListener mDeviceListener;
	
	/**
	 * Constructor of ScupDevice class. Via ConnectionListener can find out the status of remote device: registered, connected or disabled.
	 * @param context Context in which the application is working.
	 * @param listener Listener to find out the status of ScupDevice class, which is one of registered, connected and disabled.
	 * @exception IllegalStateException If Scup initialization is not ready.
	 * @see ConnectionListener
	 * @see #isConnected() 
	 */	
	public ScupDevice(Context context, ConnectionListener listener) {
		if (!Scup.isInitialized()) {
			throw new IllegalStateException("Scup is not initialized");
		}
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		if (listener == null) {
			throw new IllegalArgumentException("listener can not be null");
		}

		mContext = context;
		mConnected = false;
		// The communicator listener is set before mDeviceListener is assigned. Its null checks
		// drop any callback that arrives in between.
		mCom = ScupCommunicatorFactory.getCommunicator(mContext);
		mCom.setOnDeviceListener(mCommunicatorListener);
		mDeviceListener = listener;
		
		// If the communicator is already bound, onReady runs inside this constructor. Otherwise it
		// comes later through onBind. A failed connect is only printed, so the constructor still
		// returns normally and isConnected reports STATE_DISABLE.
		if (mCom.isBinded()) {
			mDeviceListener.onReady();
		} else {
			if(!mCom.connect("")) {
				try {
					throw new BindException("cannot bind service.");
				} catch (BindException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Checks current status of remote device. This can return one of those: STATE_CONNECTED, STATE_DISCONNECTED and STATE_DISABLE.
	 * @return int Status of remote device when this method is called.
	 */
	public int isConnected() {
		// Without a binding this is STATE_DISABLE, whatever mConnected holds.
		return mCom.isBinded() ? (mConnected ? STATE_CONNECTED : STATE_DISCONNECTED) : STATE_DISABLE;
	}
	
	/**
	 * Registers this device to Scup service. It make <code>this</code>, ScupDevice class of NonUI designer, registered in Scup service.
	 * If it's not registered, Scup service will not work on communication interface with local and remote devices, which means event listeners will not work. 
	 * @return <code>true</code> to be registered and next step is to be connected or <code>false</code> to fail registeration
	 * which may be caused by ill communicator to Scup.
	 * @see #unregister()
	 * @see #isRegistered()
	 */	
	public boolean register() {
		// When unbound this returns false without calling the service. The cast here and in the
		// methods below requires the factory to return a ScupServiceCommunicator.
		return mCom.isBinded() ? ((ScupServiceCommunicator)mCom).setVisibility(true) : false;
	}
	
	/**
	 * Unregisters this device to Scup service. It make <code>this</code>, ScupDevice class of NonUI designer, unregistered in Scup service.
	 * If it's not unregistered for a long time, Scup service will work on communication interface with local and remote devices, which may affect processing speed for UI. 
	 * It's important to register device expressly or to unregister explicitly according to the need of NonUI designer.
	 * @return <code>true</code> to be unregistered and next step is to be disconnected or <code>false</code> to fail unregistration
	 * which may be caused by being already unregistered or ill communicator to Scup.	 
	 * @see #register()
	 * @see #isRegistered()
	 */
	public boolean unregister() {
		return mCom.isBinded() ? ((ScupServiceCommunicator)mCom).setVisibility(false) : false;
	}
	
	/**
	 * Checks current status of whether this device is registered to Scup service. This can return one of those: registered or not.
	 * @return <code>true</code> to be registered or <code>false</code> not to be registered.
	 * @see #register()
	 * @see #unregister()
	 */
	public boolean isRegistered() {
		return mCom.isBinded() ? ((ScupServiceCommunicator)mCom).isRegistered() : false;
	}
	

	
	/**
	 * Gets current limited size of displaying of this device.
	 * @return Integer limited size, or 0 if the reported value is not a number.
	 * @exception IllegalStateException If NonUI device has no binded connection.
	 * @see #getVersionCode() 
	 * @see #getVersionName()
	 */
	public int getDialogResourceLimitSize() {
		if(!mCom.isBinded()) {
			throw new IllegalStateException("not binded");
		}
		// Stays 0 when the feature is null or not a number, because Integer.parseInt throws
		// NumberFormatException for both.
		int limitSize = 0;
		try {
			String s = ((ScupServiceCommunicator)mCom).getRemoteDeviceFeature("DIALOGSIZELIMIT");
			limitSize = Integer.parseInt(s);
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return limitSize;
	}
	/**
	 * Gets current version code of remote device (UI designer), closely linked to Scup version.
	 * @return Integer version code of remote device.
	 * @exception IllegalStateException If NonUI device has no binded connection.
	 * @see #getVersionName()
	 */
	public int getVersionCode() {
		if(!mCom.isBinded()) {
			throw new IllegalStateException("not binded");
		}
		int ver = 0;
		try {
			String s = ((ScupServiceCommunicator)mCom).getRemoteDeviceFeature("VERSIONCODE");
			ver = Integer.parseInt(s);
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return ver;
	}
	
	/**
	 * Gets current version name of remote device (UI designer), closely linked to Scup version.
	 * @return String version name of remote device.
	 * @exception IllegalStateException If NonUI device has no binded connection.
	 * @see #getVersionCode()
	 */
	public String getVersionName() {
		if(!mCom.isBinded()) {
			throw new IllegalStateException("not binded");
		}
		// The result is the three features joined with dots: 2, 1 and 0 give "2.1.0". A null
		// feature appears as "null".
		String ver = "";
		try {
			ver = ((ScupServiceCommunicator)mCom).getRemoteDeviceFeature("MAJORVERSION") + "."
				+ ((ScupServiceCommunicator)mCom).getRemoteDeviceFeature("MINORVERSION") + "."
				+ ((ScupServiceCommunicator)mCom).getRemoteDeviceFeature("PATCHVERSION");
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return ver;
	}
	
	/**
	 *  Minimal interface implemented to be notified of the result of status of remote device.
	 * @see #ScupDevice(Context, ConnectionListener)
	 * @see #isConnected()
	 */
	public interface ConnectionListener {
		/** Called when the device is established between local device and remote device.*/
		public void onConnect();
		/** Called when the device is closed between local device and remote device.*/
		public void onDisconnect();
		/** Called when the device is ready to provide service of Scup between local device and remote device.*/
		public void onReady();
	}
	
}
