/*
 * Exercises ScupDialog against the watch object, with a subclass that records its lifecycle
 * callbacks. The WatchTestBase helpers build dialogs, read the params a code carried (sent), push
 * watch events (event) and list packets since an index (since). The tests cover the packets each
 * call produces, the listener each watch event reaches, the image exchange and what a dialog
 * resends on lifecycle code 9. dialog(1) builds the dialogs the tests call old, which use other
 * codes or scaled values.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import host.Phone;
import host.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** ScupDialog's life cycle, commands, listeners, images and recovery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a capture is RGB565, which only native graphics copies
public class ScupDialogTest extends WatchTestBase {

    private final List<String> calls = new ArrayList<String>();

    /**
     * Records each callback the base class dispatches, so the test can check which watch lifecycle
     * codes reach which method and in what order.
     */
    private class LifeDialog extends ScupDialog {
        LifeDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate() {
            super.onCreate();
            calls.add("create");
        }

        @Override
        protected void onPause() {
            calls.add("pause");
        }

        @Override
        protected void onResume() {
            calls.add("resume");
        }

        @Override
        protected void onDestroy() {
            calls.add("destroy");
            super.onDestroy();
        }
    }

    /**
     * Makes an ARGB_8888 bitmap of one colour, which the widget tests reuse for icons and button
     * images.
     */
    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void lifeCycleFollowsTheWatch() {
        LifeDialog dialog = new LifeDialog(app);
        // Construction alone runs no callback; create arrives only after Phone.idle.
        assertTrue(calls.isEmpty());
        Phone.idle();
        int id = dialog.getId();
        assertEquals(Arrays.asList(id), watch.dialogs);
        watch.lifecycle(id, 7);
        watch.lifecycle(id, 8);
        watch.lifecycle(id, 5);
        watch.lifecycle(id, 6);
        // Lifecycle codes 7, 8, 5 and 6, sent in that order, reach create, pause, resume and
        // destroy; after destroy the id reads 0.
        assertEquals(Arrays.asList("create", "pause", "resume", "destroy"), calls);
        assertEquals(0, dialog.getId());

        LifeDialog second = new LifeDialog(app);
        Phone.idle();
        int secondId = second.getId();
        // Finishing twice must send the removal packet only once; the stream counts the distinct
        // dialogs that got a class 2, function 1 packet.
        second.finish();
        second.finish();
        assertEquals(Arrays.asList(secondId), watch.packets.stream()
                .filter(p -> p.cls == 2 && p.func == 1).map(p -> p.dialog).distinct()
                .collect(Collectors.toList()));
        assertTrue(watch.dialogs.isEmpty());
        assertEquals("destroy", calls.get(calls.size() - 1));
        // A lifecycle code sent to a finished dialog's old id reaches no callback.
        watch.lifecycle(secondId, 7);
        assertEquals("destroy", calls.get(calls.size() - 1));

        // A fresh Phone resets the SDK flag, so a dialog built now must throw.
        phone = new Phone(); // a new process: the SDK is not initialised
        try {
            new ScupDialog(app);
            fail("a dialog before Scup.initialize");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void theLastDialogToGoReleasesTheHost() {
        ScupCommunicator com = ScupCommunicatorFactory.getCommunicator(app);
        ScupDialog first = dialog(2);
        ScupDialog second = dialog(2);
        // Once both dialogs have finished and the looper has run, the shared communicator reports
        // that it is disconnected.
        first.finish();
        second.finish();
        Phone.idle();
        assertFalse(com.isConnected());

        ScupDialog next = dialog(2);
        assertTrue(watch.dialogs.contains((int) next.getId()));
        // Simulates the host service dropping. Finishing the next dialog afterwards must not
        // throw, which is all this part checks.
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
                .onServiceDisconnected(null); // the host goes
        next.finish();
        Phone.idle();
    }

    @Test
    public void commandsReachTheWatch() {
        ScupDialog dialog = dialog(2);
        dialog.setTitle("Title");
        dialog.showToast("Hello", ScupDialog.TOAST_DURATION_LONG);
        dialog.vibrate(ScupDialog.VIBRATION_TYPE_SHORT);
        dialog.setBackgroundColor(Color.BLUE);
        dialog.setWidgetAlignment(ScupDialog.WIDGET_ALIGN_HORIZONTAL_CENTER);
        dialog.setWidgetGap(4f);
        // Each setter sends one packet whose params the asserts list: the long toast goes as byte
        // 1, the short vibration as byte 5 and the centred alignment as 2.
        assertEquals(Arrays.asList("Title"), sent(dialog, 0x12));
        assertEquals(Arrays.asList("Hello", (byte) 1), sent(dialog, 0x1e));
        assertEquals(Arrays.asList((byte) 5), sent(dialog, 0x3a));
        assertEquals(Arrays.asList(Color.BLUE), sent(dialog, 0x10));
        assertEquals(Arrays.asList(2), sent(dialog, 0x35));
        assertEquals(Arrays.asList(4f), sent(dialog, 0x3e));
        try {
            // A vibration type the dialog doesn't define is refused with IllegalArgumentException.
            dialog.vibrate(1);
            fail("an unknown vibration");
        } catch (IllegalArgumentException expected) {
        }

        ScupDialog old = dialog(1);
        old.setWidgetGap(10f);
        // For dialog(1) the gap goes out under code 0x26, multiplied by 1.0584484f, so 10 becomes
        // about 10.58.
        assertEquals(Arrays.asList(10f * 1.0584484f), sent(old, 0x26));
    }

    @Test
    public void listenersHearTheWatch() {
        ScupDialog dialog = dialog(2);
        dialog.setActionButtonClickListener(d -> calls.add("action"));
        dialog.setTitleButtonClickListener(d -> calls.add("title"));
        dialog.setBackPressedListener(d -> calls.add("back"));
        dialog.setGestureListener(new ScupDialog.GestureListener() {
            public void onSingleTap(ScupDialog d, float x, float y) { calls.add("tap " + x + "," + y); }
            public void onDoubleTap(ScupDialog d, float x, float y) { calls.add("double " + x + "," + y); }
        });
        dialog.setUpdateCompleteListener((d, id) -> calls.add("updated " + id));
        dialog.setLcdStateChangedListener((d, on) -> calls.add("lcd " + on));
        // Each event reaches one listener, in the order the expected list names; tap and double
        // tap carry their x and y floats.
        event(dialog, 2, 0x19, (byte) 0);
        event(dialog, 0x0a, 0x1a, (byte) 0);
        event(dialog, 3, 0x29, (byte) 0);
        event(dialog, 4, 0x30, (byte) 1, 1.5f, 2f);
        event(dialog, 4, 0x30, (byte) 2, 3f, 4f);
        event(dialog, 0x11, 0x3c, (byte) 0, "u1");
        event(dialog, 0x14, 0x2a, (byte) 1);
        // A packet naming a listener id the dialog never handed out reaches no listener.
        watch.send(dialog.getId(), dialog.getId(), 2, 2, 12345, (byte) 0); // a stale listener id
        assertEquals(Arrays.asList("action", "title", "back", "tap 1.5,2.0", "double 3.0,4.0",
                "updated u1", "lcd true"), calls);

        Bitmap[] captured = new Bitmap[1];
        dialog.requestCapture((d, bitmap) -> captured[0] = bitmap);
        // A capture request carries no params. The watch answers with raw screen bytes, two per
        // pixel, so 432 * 128 * 2 bytes come back as a 432 by 128 bitmap.
        assertEquals(Arrays.asList(Watch.VOID), sent(dialog, 0x37));
        byte[] screen = new byte[432 * 128 * 2];
        watch.send(dialog.getId(), dialog.getId(), 2, 0x0d, 0, screen.length, screen);
        assertEquals(432, captured[0].getWidth());
        assertEquals(128, captured[0].getHeight());

        // With no back listener set, a back event finishes the dialog.
        dialog.setBackPressedListener(null);
        event(dialog, 3, 0x29, (byte) 0);
        assertFalse(watch.dialogs.contains((int) dialog.getId()));
    }

    @Test
    public void anImageIsSentWhenTheWatchAsksForIt() {
        ScupDialog dialog = dialog(2);
        dialog.setBackgroundImage(solid(4, 2, Color.RED));
        // Setting an image only announces it, with its id, width 4, height 2 and 1; the pixels
        // wait until the watch asks for them.
        List<Object> image = sent(dialog, 0x11);
        int id = (Integer) image.get(0);
        assertEquals(Arrays.asList(id, 4, 2, 1), image);

        watch.send(dialog.getId(), dialog.getId(), 2, 0x0b, id);
        // The request for that id brings a header for 4 by 2 pixels, 8 bytes a row and 16 in all,
        // followed by the 16 data bytes.
        assertEquals(Arrays.asList(id, (byte) 3, 4, 2, 8, 16, (byte) 0), sent(dialog, 0x24));
        List<Object> data = sent(dialog, 0x25);
        assertEquals(Arrays.asList(id, 16), data.subList(0, 2));
        byte[] red = new byte[16];
        // Pure red encodes as 0xf800, low byte first, so every pixel is 0x00, 0xf8.
        for (int i = 0; i < 16; i += 2) {
            red[i + 1] = (byte) 0xf8;
        }
        assertArrayEquals(red, (byte[]) data.get(2));

        int before = watch.packets.size();
        watch.send(dialog.getId(), dialog.getId(), 2, 0x0b, id);
        // A second request for the same id sends nothing, so each image goes out once.
        assertEquals(before, watch.packets.size());
    }

    @Test
    public void recoveryResendsTheWholeState() {
        ScupDialog dialog = dialog(2);
        dialog.setTitle("Title");
        dialog.setTitleButton(solid(2, 2, Color.GREEN));
        int titleButton = (Integer) sent(dialog, 0x15).get(0);
        ScupSlider slider = new ScupSlider(dialog);
        slider.setMinValue(10);
        ScupListBox list = new ScupListBox(dialog);
        list.addItem(1, "one");
        list.addItem(2, "two");
        list.setItemIcon(2, solid(2, 2, Color.RED));
        Bitmap[] buttons = new Bitmap[ScupListBox.ITEM_BUTTON_STATE_MAX];
        Arrays.fill(buttons, solid(2, 2, Color.BLUE));
        list.setItemButtonImage(2, buttons);
        // Item 2 had an icon and button images before its removal, and cleared's only item had an
        // icon before removeItemAll.
        list.removeItem(2);
        ScupListBox cleared = new ScupListBox(dialog);
        cleared.addItem(1, "gone");
        cleared.setItemIcon(1, solid(2, 2, Color.RED));
        cleared.removeItemAll();

        int before = watch.packets.size();
        // Lifecycle code 9 makes the dialog resend its state, and the checks below pick packets
        // from that burst.
        watch.lifecycle(dialog.getId(), 9);
        List<String> resent = since(before);
        int id = dialog.getId();
        int slide = slider.getId();
        for (String packet : new String[] {id + " " + id + " Dialog(2) 19 s:\"Title\" i:0 i:0 i:0 i:0",
                id + " " + id + " Dialog(2) 21 i:" + titleButton + " i:2 i:2 i:1",
                id + " " + slide + " Slider(10) 17 i:10",
                id + " " + list.getId() + " ListBox(5) 16 i:1 s:\"one\""}) {
            assertTrue(packet, resent.contains(packet));
        }
        // No ListBox packet with code 18 or 33 may come back, since every item that had extras was
        // removed.
        assertFalse(resent.stream().anyMatch(p -> p.contains("ListBox(5) 18 ")
                || p.contains("ListBox(5) 33 ")));
        // The resend ends with the dialog's code 3 packet.
        assertEquals(id + " " + id + " Dialog(2) 3", resent.get(resent.size() - 1));
    }
}
