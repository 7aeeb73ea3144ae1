/*
 * STAND-IN, not part of the app: the host app's service on the phone, which the SDK binds by the
 * action com.samsung.android.sdk.cup.ScupService and which relays packets to and from the watch
 * (see Watch). Compiled for the tests and the start command only.
 */
package host;

import android.os.RemoteException;

import com.samsung.android.sdk.cup.IcupIPCCallback;
import com.samsung.android.sdk.cup.IcupIPCInterface;
import com.samsung.android.sdk.cup.ScupIPCCommand;

import java.util.HashMap;
import java.util.Map;

public class HostService extends IcupIPCInterface.Stub {

    /** The watch's properties that getRemoteDeviceFeature answers; a test may change them. */
    public final Map<String, String> features = new HashMap<String, String>();
    public final Watch watch = new Watch(this);
    private IcupIPCCallback mCallback;
    private boolean mRegistered;

    public HostService() {
        features.put("VERSIONCODE", "2");
        features.put("WIDTH", "288");
        features.put("HEIGHT", "85");
        features.put("DPI", "245");
        features.put("WIDTHPIXEL", "432");
        features.put("HEIGHTPIXEL", "128");
        features.put("MAJORVERSION", "1");
        features.put("MINORVERSION", "0");
        features.put("PATCHVERSION", "0");
        features.put("DIALOGSIZELIMIT", "20");
    }

    @Override
    public int sendCommand(ScupIPCCommand command) {
        switch (command.getCommand()) {
            case 0: // a packet for the watch
                watch.receive(command.getData());
                return 1;
            case 2: // show
            case 4: // hide
                mRegistered = command.getCommand() == 2;
                return 1;
            case 10: // is registered?
                return mRegistered ? 1 : 0;
            default:
                return 0;
        }
    }

    @Override
    public void setCallback(IcupIPCCallback callback, String packageName) {
        mCallback = callback;
    }

    @Override
    public String getRemoteDeviceFeature(String feature) {
        String value = features.get(feature);
        return value != null ? value : "";
    }

    /** Hands a command to the app, as the host does; returns the app's answer. */
    public ScupIPCCommand toApp(int command, byte[] data) {
        if (mCallback == null) {
            throw new IllegalStateException("the app has set no callback");
        }
        try {
            return mCallback.onCommandReceive(new ScupIPCCommand(command, data, data.length));
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
