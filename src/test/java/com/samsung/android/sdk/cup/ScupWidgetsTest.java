/*
 * Checks each widget class the same way. Setters produce packets with the listed params, and watch
 * events reach the widget's listener and update its state. A twin on a dialog(1) dialog, which the
 * tests call old, shows the codes or behaviour that differ there. Events are pushed through
 * event(widget, cls, ...) or watch.send. sent(widget, code) reads the params a code carried, or
 * returns null when the code was never sent.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What each widget sends reaches the watch, and each of its events its listener. */
@RunWith(RobolectricTestRunner.class)
public class ScupWidgetsTest extends WatchTestBase {

    private final List<String> calls = new ArrayList<String>();

    private static Bitmap solid(int color) {
        return ScupDialogTest.solid(2, 2, color);
    }

    /**
     * Gives the main looper 100 ms, so any work the old-dialog cases post has run before the
     * assertions.
     */
    private void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void button() {
        ScupButton button = new ScupButton(dialog(2));
        button.setText("Go");
        button.setTextSize(5f);
        button.setClickListener(b -> calls.add("click"));
        // Text goes out as 18 and size as 30. The click event through the helper fires the
        // listener, but the raw send with listener id 7 does not.
        assertEquals(Arrays.asList("Go"), sent(button, 18));
        assertEquals(Arrays.asList(5f), sent(button, 30));
        event(button, 4, 2, 21, (byte) 0);
        watch.send(button.getDialogId(), button.getId(), 4, 2, 7, (byte) 0); // an old listener
        assertEquals(Arrays.asList("click"), calls);

        ScupButton old = new ScupButton(dialog(1));
        old.setTextSize(5f);
        // On dialog(1), text size goes out as 20 and never as 30.
        assertNotNull(sent(old, 20));
        assertNull(sent(old, 30));
    }

    @Test
    public void checkButton() {
        ScupCheckButton check = new ScupCheckButton(dialog(2));
        check.setText("Loud");
        check.setChecked(true);
        check.setCheckedChangeListener((b, on) -> calls.add("checked " + on));
        assertEquals(Arrays.asList("Loud"), sent(check, 0x12));
        assertEquals(Arrays.asList((byte) 1), sent(check, 0x16));
        // The event's last byte is the new state: 0 unchecks the box, and the listener hears
        // false.
        event(check, 0x12, 2, 0x15, (byte) 0, (byte) 0);
        assertFalse(check.isChecked());

        ScupDialog oldDialog = dialog(1);
        ScupCheckButton old = new ScupCheckButton(oldDialog);
        // The old box takes its state from an event even with no listener set.
        event(old, 0x12, 2, 0x15, (byte) 0, (byte) 1);
        assertTrue(old.isChecked());
        int before = watch.packets.size();
        watch.lifecycle(oldDialog.getId(), 9);
        later();
        // After the resend, the check button's code 21 packet carries the id that watch.listener
        // reports for 0x15, so events keep reaching the widget.
        assertTrue(since(before).contains(oldDialog.getId() + " " + old.getId() + " CheckButton(18) 21 i:"
                + watch.listener(old.getDialogId(), old.getId(), 0x15)));
        old.setCheckedChangeListener((b, on) -> calls.add("old " + on));
        event(old, 0x12, 2, 0x15, (byte) 0, (byte) 0);
        assertFalse(old.isChecked());
        assertEquals(Arrays.asList("checked false", "old false"), calls);
    }

    @Test
    public void radioButtonsOfAGroup() {
        ScupDialog dialog = dialog(2);
        ScupRadioButton first = new ScupRadioButton(dialog);
        ScupRadioButton second = new ScupRadioButton(dialog);
        first.setGroupId(2);
        second.setGroupId(2);
        first.setChecked(true);
        // Both buttons share group 2, so checking the second unchecks the first.
        second.setChecked(true);
        assertFalse(first.isChecked());
        assertEquals(Arrays.asList(2), sent(second, 0x1c));
        first.setCheckedChangeListener((r, on) -> calls.add("first " + on));
        event(first, 19, 2, 0x15, (byte) 0, (byte) 1);
        assertTrue(first.isChecked());

        ScupRadioButton old = new ScupRadioButton(dialog(1));
        old.setCheckedChangeListener((r, on) -> calls.add("old " + on));
        event(old, 19, 2, 0x15, (byte) 0, (byte) 1);
        // The assertion follows later(), giving any work the old dialog posts time to run.
        later();
        assertTrue(old.isChecked());
        assertEquals(Arrays.asList("first true", "old true"), calls);
    }

    @Test
    public void labelTap() {
        ScupLabel label = new ScupLabel(dialog(2));
        label.setText("Hi");
        label.setTextSize(6f);
        label.setTapListener((l, x, y) -> calls.add("tap " + x + "," + y));
        assertEquals(Arrays.asList("Hi"), sent(label, 22));
        assertEquals(Arrays.asList(6f), sent(label, 29));
        // The listener hears only the event whose flag byte is 1, with its x and y.
        event(label, 3, 2, 25, (byte) 1, 1f, 2f);
        event(label, 3, 2, 25, (byte) 0, 1f, 2f); // a flick is not a tap
        assertEquals(Arrays.asList("tap 1.0,2.0"), calls);

        ScupLabel old = new ScupLabel(dialog(1));
        old.setTextSize(6f);
        // On dialog(1), label size goes out as 24 instead of 29.
        assertNotNull(sent(old, 24));
    }

    @Test
    public void separatorAndTextClock() {
        ScupDialog dialog = dialog(2);
        ScupSeparator separator = new ScupSeparator(dialog);
        separator.setLineColor(Color.RED);
        separator.setLineThickness(3f);
        // Colours travel as their int, thickness as a float, and 24-hour mode as byte 1.
        assertEquals(Arrays.asList(Color.RED), sent(separator, 0x11));
        assertEquals(Arrays.asList(3f), sent(separator, 0x12));
        ScupTextClock clock = new ScupTextClock(dialog);
        clock.set24HourModeEnabled(true);
        clock.setTextColor(Color.GREEN);
        assertEquals(Arrays.asList((byte) 1), sent(clock, 0x10));
        assertEquals(Arrays.asList(Color.GREEN), sent(clock, 0x11));

        ScupSeparator old = new ScupSeparator(dialog(1));
        old.setLineThickness(3f);
        // On dialog(1), thickness goes out under 0x10.
        assertNotNull(sent(old, 0x10));
    }

    @Test
    public void listBoxItemsAndTheirButtons() {
        ScupListBox list = new ScupListBox(dialog(2));
        list.addItem(1, "one");
        list.setItemSubText(1, "sub");
        list.setItemButtonType(1, ScupListBox.ITEM_BUTTON_CHECK);
        list.setItemClickListener((l, item, group, state) -> calls.add("click " + item));
        list.setItemButtonStateChangeListener((l, item, group, state) -> calls.add("state " + item + " " + state));
        assertEquals(Arrays.asList(1, "one"), sent(list, 0x10));
        assertEquals(Arrays.asList(1, "sub"), sent(list, 0x16));
        // A watch item tap on id 1 fires the click listener. The state event with final byte 1
        // selects that item's button and fires the state listener with true.
        watch.item(list.getDialogId(), list.getId(), 1);
        event(list, 5, 0x30, 0x30, (byte) 1, 1, 0, (byte) 1);
        assertTrue(list.isItemButtonSelected(1));
        assertEquals(Arrays.asList("click 1", "state 1 true"), calls);

        ScupListBox old = new ScupListBox(dialog(1));
        old.addItem(2, "two");
        old.setItemButtonStateChangeListener((l, item, group, state) -> calls.add("old " + item));
        // On dialog(1), the same state event reaches the old listener with item 2.
        event(old, 5, 0x30, 0x30, (byte) 1, 2, 0, (byte) 1);
        assertEquals("old 2", calls.get(calls.size() - 1));
    }

    @Test
    public void thumbnailListBox() {
        ScupThumbnailListBox thumbnails = new ScupThumbnailListBox(dialog(2));
        thumbnails.addItem(1, solid(Color.RED));
        thumbnails.addItem(2, solid(Color.BLUE));
        thumbnails.setFocusItem(2);
        thumbnails.setClickListener((t, id) -> calls.add("click " + id));
        // addItem sends code 16 with the item id first, and setFocusItem sends the id under 22.
        assertEquals(2, sent(thumbnails, 16).get(0));
        assertEquals(Arrays.asList(2), sent(thumbnails, 22));
        // A click event carries the item id, 1 here, as its last param.
        event(thumbnails, 7, 2, 21, (byte) 0, 1);
        assertEquals(Arrays.asList("click 1"), calls);

        ScupThumbnailListBox old = new ScupThumbnailListBox(dialog(1));
        // With nothing focused, getFocusItem returns 0; the old box's code 23 packet is checked
        // only for presence.
        assertEquals(0, old.getFocusItem());
        assertNotNull(sent(old, 23));
    }

    @Test
    public void spinner() {
        ScupSpinner spinner = new ScupSpinner(dialog(2), 2);
        spinner.addTextItem(0, "zero");
        spinner.addTextItem(1, "one");
        spinner.setCurrentItem(1);
        spinner.setChangeListener((s, id) -> calls.add("changed " + id));
        // addTextItem sends the id and text under 0x10, and setCurrentItem sends the id under
        // 0x1d.
        assertEquals(Arrays.asList(1, "one"), sent(spinner, 0x10));
        assertEquals(Arrays.asList(1), sent(spinner, 0x1d));
        // Spinning to item 0 updates getCurrentItemId and fires the change listener with 0.
        watch.spin(spinner.getDialogId(), spinner.getId(), 0);
        assertEquals(0, spinner.getCurrentItemId());

        ScupSpinner old = new ScupSpinner(dialog(1), 2);
        old.addTextItem(3, "three");
        old.setChangeListener((s, id) -> calls.add("old " + id));
        // The old spinner reports the id it was spun to, 3, in the same way.
        watch.spin(old.getDialogId(), old.getId(), 3);
        assertEquals(Arrays.asList("changed 0", "old 3"), calls);
    }

    @Test
    public void mediaController() {
        ScupMediaController media = new ScupMediaController(dialog(2));
        media.setMediaState(0);
        media.setButtonImage(1, new Bitmap[] {solid(Color.RED), solid(Color.GREEN)});
        media.setClickListener((m, type) -> calls.add("press " + type));
        // The media state goes as a short.
        assertEquals(Arrays.asList((short) 0), sent(media, 20));
        List<Object> images = sent(media, 16);
        // setButtonImage with two bitmaps sends five params: the button type 1 first, then an int
        // array with one entry per bitmap.
        assertEquals(5, images.size());
        assertEquals(1, images.get(0));
        assertEquals(2, ((int[]) images.get(1)).length);
        // A press of type 3 reaches the listener with that type.
        watch.media(media.getDialogId(), media.getId(), 3);
        assertEquals(Arrays.asList("press 3"), calls);
    }

    @Test
    public void slider() {
        ScupSlider slider = new ScupSlider(dialog(2));
        slider.setMinValue(10);
        slider.setCurrentValue(40);
        slider.setChangeListener((s, value) -> calls.add("value " + value));
        assertEquals(Arrays.asList(10), sent(slider, 0x11));
        assertEquals(Arrays.asList(40), sent(slider, 0x13));
        // The change event's int becomes the current value and is passed to the listener.
        event(slider, 10, 2, 0x18, (byte) 0, 60);
        assertEquals(60, slider.getCurrentValue());

        ScupSlider old = new ScupSlider(dialog(1));
        old.setChangeListener((s, value) -> calls.add("old " + value));
        event(old, 10, 2, 0x18, (byte) 0, 70);
        // The old slider's event reaches its listener in the same way.
        assertEquals(Arrays.asList("value 60", "old 70"), calls);
    }

    @Test
    public void progressBarAndGraph() {
        ScupDialog dialog = dialog(2);
        ScupProgressBar progress = new ScupProgressBar(dialog, 0);
        // Max and progress go as plain ints under 17 and 18.
        progress.setMax(200);
        progress.setProgress(50);
        assertEquals(Arrays.asList(200), sent(progress, 17));
        assertEquals(Arrays.asList(50), sent(progress, 18));
        ScupGraph graph = new ScupGraph(dialog);
        graph.setYAxisRange(0, 100, 10);
        graph.addData(1, 42, Color.RED, "Mon", "42");
        assertEquals(Arrays.asList(0, 100, 10), sent(graph, 0x14));
        // A data point goes out as its five arguments in the order given.
        assertEquals(Arrays.asList(1, 42, Color.RED, "Mon", "42"), sent(graph, 0x16));

        graph.hideYAxis();
        int before = watch.packets.size();
        // After hideYAxis, the resend includes a byte 0 under 19, the stored range under 20 and
        // four 3.0 floats under 18, so these settings survive recovery.
        watch.lifecycle(dialog.getId(), 9);
        List<String> resent = since(before);
        String prefix = dialog.getId() + " " + graph.getId() + " Graph(11) ";
        assertTrue(resent.toString(), resent.contains(prefix + "19 b:0"));
        assertTrue(resent.contains(prefix + "20 i:0 i:100 i:10"));
        assertTrue(resent.contains(prefix + "18 f:3.0 f:3.0 f:3.0 f:3.0"));
    }

    @Test
    public void dateAndTimePickers() {
        ScupDialog dialog = dialog(2);
        ScupDatePicker date = new ScupDatePicker(dialog);
        date.setCurrentDate(3, 14, 2026);
        date.setDateChangeListener((p, month, day, year) -> calls.add(month + "/" + day + "/" + year));
        // Month and day go as bytes, the year as an int.
        assertEquals(Arrays.asList((byte) 3, (byte) 14, 2026), sent(date, 17));
        // A date event reaches the listener as month, day and year: 12/25/2027.
        event(date, 12, 2, 21, (byte) 0, (byte) 12, (byte) 25, 2027);
        ScupTimePicker time = new ScupTimePicker(dialog);
        time.setCurrentTime(9, 30, true);
        time.setTimeChangeListener((p, hour, minute) -> calls.add(hour + ":" + minute));
        assertEquals(Arrays.asList((byte) 9, (byte) 30, (byte) 1), sent(time, 17));
        // A time event changes getCurrentHour to 22 and calls the listener with 22 and 5.
        event(time, 14, 2, 18, (byte) 0, (byte) 22, (byte) 5);
        assertEquals(22, time.getCurrentHour());
        try {
            // Hour 25 is refused with IllegalArgumentException, and the dialog gets no 0x27
            // packet.
            time.setCurrentTime(25, 0, true);
            fail("a refused time");
        } catch (IllegalArgumentException expected) {
        }
        assertNull(sent(dialog, 0x27));
        // The third argument goes as byte 1 for true and 0 for false.
        time.setCurrentTime(23, 45, false);
        assertEquals(Arrays.asList((byte) 23, (byte) 45, (byte) 0), sent(time, 17));
        date.setMinDate(1, 1, 2028); // above the current date, which stays as it is
        int before = watch.packets.size();
        // The resend keeps the date from the event, 12/25/2027, even though setMinDate set a later
        // minimum, and it includes a code 21 packet.
        watch.lifecycle(dialog.getId(), 9);
        String prefix = dialog.getId() + " " + date.getId() + " DatePicker(12) ";
        assertTrue(since(before).contains(prefix + "17 b:12 b:25 i:2027"));
        assertTrue(since(before).stream().anyMatch(p -> p.startsWith(prefix + "21 ")));

        ScupDialog oldDialog = dialog(1);
        ScupDatePicker oldDate = new ScupDatePicker(oldDialog);
        oldDate.setDateChangeListener((p, month, day, year) -> calls.add("old " + year));
        event(oldDate, 12, 2, 21, (byte) 0, (byte) 1, (byte) 2, 2028);
        ScupTimePicker oldTime = new ScupTimePicker(oldDialog);
        oldTime.setTimeChangeListener((p, hour, minute) -> calls.add("old " + hour));
        event(oldTime, 14, 2, 18, (byte) 0, (byte) 7, (byte) 0);
        // The old pickers deliver their events to their listeners too, after the dialog(2) ones.
        assertEquals(Arrays.asList("12/25/2027", "22:5", "old 2028", "old 7"), calls);
    }
}
