/*
 * Binds to a service by intent action and exchanges ScupIPCCommand objects with it, tagging each
 * outgoing command with this app's package name. A non-null mService is the connection state: it
 * is set in onServiceConnected and cleared on disconnect, and the command methods call
 * onDisconnect and report failure while it is null. Incoming commands arrive on mIPCCallback,
 * which the service gets once the binding completes. That callback relays link state, posts data
 * to the main thread, and answers dialog queries with a reply command.
 */
package com.samsung.android.sdk.cup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

class ScupServiceCommunicator extends ScupCommunicator {
	
	private static final String TAG = ScupServiceCommunicator.class.getSimpleName();
	private static final boolean D = false;
	
	String mPackageName;
	Context mContext;
	
	IcupIPCInterface mService;
	ArrayList<byte[]> mCommandBuffer = new ArrayList<byte[]>();
	
	ScupServiceCommunicator(Context context) {
		super(context);
		mContext = context;
		mPackageName = context.getPackageName();
	}

	public void setListener(OnCommandListener listener) {

	}

	@Override
	public boolean connect(Object dest) {
		Intent intent = new Intent("com.samsung.android.sdk.cup.ScupService");
		// Binding is asynchronous, so true only means the request was accepted; mService stays
		// null, and isConnected false, until onServiceConnected runs.
		return this.mContext.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void disconnect() {
		try {
			// The service may already have dropped the binding.
			if (this.mService != null)
				this.mService.setCallback(null,this.mPackageName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Android's unbindService throws IllegalArgumentException if this connection was never
		// bound.
		this.mContext.getApplicationContext().unbindService(mConnection);
		// Unbinding does not call onServiceDisconnected, so the state is cleared here as it does.
		mBinded = false;
		this.mService = null;
	}

	@Override
	public boolean isConnected() {
		// Connected means the service proxy has arrived, not merely that a bind was requested.
		if(this.mService != null)
			return true;
		return false;
	}
	
	public boolean setVisibility(boolean visibility){
		ScupIPCCommand command = new ScupIPCCommand();
		// Registering shows the app on the watch, unregistering hides it
		if(visibility ==  true)
		command.setCommand(COMMAND_REQ_REGISTER);
		else
			command.setCommand(COMMAND_REQ_UNREGISTER);
		
		command.setPackageName(this.mPackageName);
		try {
			if(this.mService != null){
				// Only a return code of 1 counts as success; any other code, or a null service,
				// yields false.
				if(this.mService.sendCommand(command) == 1)
					return true;
			} else {
				onDisconnect();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isRegistered(){
		ScupIPCCommand command = new ScupIPCCommand();
		command.setCommand(COMMAND_REQ_ISREGISTERED_APP);
		command.setPackageName(this.mPackageName);
		try {
			if(this.mService != null){
				if(this.mService.sendCommand(command) == 1)
					return true;
			} else {
				onDisconnect();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override	
	int send(int command, byte[] data, int length) {
		// Stays -1 when there is no service or the remote call throws.
		int retcode = -1;
		byte[] newdata = new byte[length];
		// Copies just the first length bytes, so the command carries exactly length bytes; a
		// length above data.length throws.
		System.arraycopy(data, 0 , newdata, 0, length);
		ScupIPCCommand dataCommand = new ScupIPCCommand(COMMAND_DATA, newdata, newdata.length);
		dataCommand.setPackageName(this.mPackageName);
		
		try {
			if(this.mService != null){
				retcode = this.mService.sendCommand(dataCommand);
			} else {
				onDisconnect();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
		return retcode;
	}	
	

	IcupIPCCallback.Stub mIPCCallback = new IcupIPCCallback.Stub() {
		
		@Override
		public ScupIPCCommand onCommandReceive(ScupIPCCommand command) throws RemoteException {
			ScupIPCCommand retCommand = null;
			ScupServiceCommunicator communicator = ScupServiceCommunicator.this;
			switch(command.getCommand()){
				case CTRLCMD_CONNECTED_SPP:		communicator.onConnect();		break;
				case CTRLCMD_DISCONNECTED_SPP:    communicator.onDisconnect();	break;
				// command data, handled on the main thread
				case COMMAND_DATA:
					byte[] data = command.getData();
					// The callback runs on a binder thread, so data is handed to the main looper
					// and onCommand runs on the UI thread.
					Looper mainLooper = Looper.getMainLooper();
					Handler handler = new Handler(mainLooper);
					handler.post(new RunnableArg(data));
				break;
				
				// has-dialog query
				case CTRLCMD_REQ_ECHO:
				     ArrayList<ScupDialog> array = ScupDialog.getDialogArray(false);
				     byte [] hasDialog = new byte[1];
				     // One-byte reply: 1 if any dialog exists, else 0.
				     hasDialog[0] = (byte)(array.size() > 0? 1 : 0 );
				     retCommand = new ScupIPCCommand(CTRLCMD_RES_ECHO,hasDialog,1);
					break;
				case CTRLCMD_REQ_DIALOG_ID_LIST:
					ArrayList<ScupDialog> darray = ScupDialog.getDialogArray(false);
					// Layout is a 2-byte count followed by 2 bytes per id, little-endian; ids 5
					// and 7 give 02 00 05 00 07 00, six bytes.
					ByteBuffer buffer = ByteBuffer.allocate(2 + darray.size() * 2);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					buffer.putShort((short) darray.size());
					for(int i = 0; i < darray.size(); i++){
						buffer.putShort(darray.get(i).getId());	
					}
					// After all puts, position equals the buffer's capacity, so the whole array is
					// sent.
					retCommand = new ScupIPCCommand(CTRLCMD_RES_DIALOG_ID_LIST,buffer.array(),buffer.position());
				    break;
			}
			return retCommand;
		}
	};
	
	/**
	 * Carries one received payload into the main-thread call to onCommand.
	 */
	class RunnableArg implements Runnable{
		byte[] mData;
        public RunnableArg(byte[] data){
        	this.mData = data;
		}

		@Override
		public void run() {
			 onCommand(this.mData);
		}
	}
	
	ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the same state disconnect clears, so isConnected turns false.
			mBinded = false;
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IcupIPCInterface.Stub.asInterface(service);
			try {
				mService.setCallback(mIPCCallback,mPackageName);
				// onBind runs only if registering the callback did not throw.
				onBind();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public String getRemoteDeviceFeature(String feature) {
		// An empty string is returned when not connected or when the remote call fails.
		String ret = "";
		if (this.mService != null) {
			try {
				ret = this.mService.getRemoteDeviceFeature(feature);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
