/*
 * Gives Robolectric tests of the SDK's dialogs and widgets a fresh Phone and its Watch before each
 * test, then initialises Scup on the application. Tests get a ScupDialog from dialog, read what
 * the app sent with sent or since, and inject watch events with event. The sent helpers look up
 * the last packet by dialog id, widget id and function, and event puts first the listener id that
 * the app registered with setFunc, so the app must have set that listener beforehand.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;

import host.Phone;
import host.Watch;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A Samsung phone with the host stand-in, the SDK initialised, and helpers to reach the watch. */
public abstract class WatchTestBase {

    protected Phone phone;
    protected Watch watch;
    protected Context app;

    @Before
    public void initialise() throws Exception {
        // The Phone constructor resets the SDK's static state, including Scup's initialised flag,
        // so it must run before initialize below.
        phone = new Phone();
        watch = phone.watch;
        app = RuntimeEnvironment.getApplication();
        new Scup().initialize(app);
    }

    /** A dialog that the watch has created, on a watch of this version code. */
    protected ScupDialog dialog(int versionCode) {
        phone.host.features.put("VERSIONCODE", "" + versionCode);
        ScupDialog dialog = new ScupDialog(app);
        // Lets the main thread run what was posted, so the exchange with the watch finishes before
        // the dialog is returned.
        Phone.idle();
        return dialog;
    }

    /** The parameters of the last packet sent with this function to the widget. */
    protected List<Object> sent(ScupWidgetBase widget, int func) {
        return sent(widget.getDialogId(), widget.getId(), func);
    }

    /** The parameters of the last packet sent with this function to the dialog. */
    protected List<Object> sent(ScupDialog dialog, int func) {
        // A dialog is addressed with its own id as both dialog and widget id, as Watch records
        // dialog packets.
        return sent(dialog.getId(), dialog.getId(), func);
    }

    private List<Object> sent(int dialog, int widget, int func) {
        Watch.Packet p = watch.last(dialog, widget, func);
        // Gives null, not an empty list, when no such packet was sent.
        return p == null ? null : p.params;
    }

    /** The packets sent since packet number from, as text. */
    protected List<String> since(int from) {
        List<String> texts = new ArrayList<String>();
        // from indexes the watch's whole packet list: with 5 packets, since(3) gives the 4th and
        // 5th, and a from greater than the size throws.
        for (Watch.Packet p : watch.packets.subList(from, watch.packets.size())) {
            texts.add(p.toString());
        }
        return texts;
    }

    /** An event of the widget, with the listener id that the app set with setFunc, type byte first. */
    protected void event(ScupWidgetBase widget, int cls, int recv, int setFunc, Object... values) {
        event(widget.getDialogId(), widget.getId(), cls, recv, setFunc, values);
    }

    /** An event of the dialog, with the listener id that the app set with setFunc. */
    protected void event(ScupDialog dialog, int recv, int setFunc, Object... values) {
        // Class 2 is the dialog class, and the dialog id also stands for the widget id.
        event(dialog.getId(), dialog.getId(), 2, recv, setFunc, values);
    }

    private void event(int dialog, int widget, int cls, int recv, int setFunc, Object... values) {
        Object[] params = new Object[values.length + 1];
        // Watch.listener gives 0 when the app sent nothing with setFunc, so the event then carries
        // listener id 0.
        params[0] = watch.listener(dialog, widget, setFunc);
        System.arraycopy(values, 0, params, 1, values.length);
        watch.send(dialog, widget, cls, recv, params);
    }
}
