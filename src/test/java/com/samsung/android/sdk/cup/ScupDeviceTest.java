/*
 * Follows one ScupDevice through its states. Constructing it before Scup.initialize fails. Once
 * the SDK is initialised, the device moves from disabled to disconnected when Phone.idle runs.
 * Connect and disconnect control commands from the host then move the device and its listener in
 * step. Registration, versions and the dialog size limit are also read from the host.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scup and ScupDevice through the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScupDeviceTest {

    private final Phone phone = new Phone(); // a new process: the SDK is not initialised yet
    private final Context app = RuntimeEnvironment.getApplication();

    private final List<String> calls = new ArrayList<String>();
    /**
     * Records listener callbacks in order, so the test can check that ready comes before connect
     * and disconnect.
     */
    private final ScupDevice.ConnectionListener listener = new ScupDevice.ConnectionListener() {
        public void onConnect() { calls.add("connect"); }
        public void onDisconnect() { calls.add("disconnect"); }
        public void onReady() { calls.add("ready"); }
    };

    @Test
    public void aDeviceFollowsTheHostOnceScupIsInitialised() throws Exception {
        try {
            new ScupDevice(app, listener);
            fail("ScupDevice before Scup.initialize");
        } catch (IllegalStateException expected) {
            // The failed construction must leave the flag unset.
            assertFalse(Scup.isInitialized());
        }
        new Scup().initialize(app);
        assertTrue(Scup.isInitialized());

        ScupDevice device = new ScupDevice(app, listener);
        // Until Phone.idle runs, the device stays in STATE_DISABLE and register returns false.
        assertEquals(ScupDevice.STATE_DISABLE, device.isConnected());
        assertFalse(device.register());
        Phone.idle();
        assertEquals(ScupDevice.STATE_DISCONNECTED, device.isConnected());
        // Host control commands for connect and disconnect switch the state directly.
        phone.host.toApp(ScupCommunicator.CTRLCMD_CONNECTED_SPP, new byte[0]);
        assertEquals(ScupDevice.STATE_CONNECTED, device.isConnected());
        phone.host.toApp(ScupCommunicator.CTRLCMD_DISCONNECTED_SPP, new byte[0]);
        assertEquals(ScupDevice.STATE_DISCONNECTED, device.isConnected());
        assertEquals(Arrays.asList("ready", "connect", "disconnect"), calls);

        // After the refused register the device is unregistered; register and unregister then each
        // succeed once.
        assertFalse(device.isRegistered());
        assertTrue(device.register());
        assertTrue(device.isRegistered());
        assertTrue(device.unregister());
        assertFalse(device.isRegistered());

        assertEquals(2, device.getVersionCode());
        assertEquals("1.0.0", device.getVersionName());
        assertEquals(20, device.getDialogResourceLimitSize());
        phone.host.features.put("DIALOGSIZELIMIT", "none");
        // A limit value that isn't a number reads as 0.
        assertEquals(0, device.getDialogResourceLimitSize());
    }
}
