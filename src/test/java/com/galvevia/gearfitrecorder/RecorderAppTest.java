/*
 * Drives the recorder service end to end under Robolectric. Each test acts through the watch
 * object as a user would, with taps, list items, media buttons, the spinner and back. It then
 * checks the packets the watch received and the shadows of the phone's MediaRecorder or
 * MediaPlayer. Dialog ids are read from watch.top() because the running code hands them out.
 */
package com.galvevia.gearfitrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import host.Phone;
import host.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The app at work, from the service's start through the host and watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecorderAppTest {

    /**
     * Function and class codes as the assertions match them in packets. Several share a value:
     * SHOW and LIST_BOX are 5, and SET_ICON, LABEL_TEXT and SUB_TEXT are 22. The filters therefore
     * also pin the class, dialog or widget.
     */
    private static final int LIST_BOX = 5, ADD_WIDGET = 0x20, SHOW = 5, SET_ICON = 22, TOAST = 0x1e,
            SET_TITLE = 0x12, LABEL_TEXT = 22, SUB_TEXT = 0x16, MEDIA_STATE = 0x14,
            SPINNER_ITEM = 0x1d, REMOVE_DIALOG = 1;
    private static final int PREVIOUS = 0, PLAY = 1, PAUSE = 2, NEXT = 3;
    private Phone phone;
    private Watch watch;
    private ServiceController<GearFitRecorderService> controller;
    private GearFitRecorderService service;

    @Before
    public void start() {
        phone = new Phone();
        watch = phone.watch;
        controller = Robolectric.buildService(GearFitRecorderService.class).create();
        service = controller.get();
        // Idling after create lets the recorder dialog reach the watch before any test reads
        // watch.dialogs or watch.top().
        Phone.idle();
    }

    @Test
    public void startShowsTheRecorderScreenWithItsTwoButtons() {
        assertEquals(1, watch.dialogs.size());
        int dialog = watch.top();
        // A dialog's own packets carry the dialog id as the widget id too, so the last packet
        // starts with the id twice and names onCreate.
        assertEquals(dialog + " " + dialog + " Dialog(2) 56 s:\"onCreate\"",
                watch.packets.get(watch.packets.size() - 1).toString());
        assertEquals(Arrays.asList("4 10001", "4 10002"), watch.packets.stream()
                .filter(p -> p.dialog == dialog && p.func == ADD_WIDGET)
                .map(p -> p.param(0) + " " + p.param(1)).collect(Collectors.toList()));
        // Both buttons must have been shown and given an icon: 10001, which the tests tap to
        // record, and 10002, which opens the list.
        for (int widget : new int[] {10001, 10002}) {
            assertNotNull(watch.last(dialog, widget, SHOW));
            assertNotNull(watch.last(dialog, widget, SET_ICON));
        }
    }

    /**
     * Returns the icon last sent to a widget, so tests can compare on and off states without
     * knowing the image values.
     */
    private Object icon(int dialog, int widget) {
        return watch.last(dialog, widget, SET_ICON).param(0);
    }

    @Test
    public void recordStartsAndStopsTheMicrophoneRecording() {
        int dialog = watch.top();
        Object off = icon(dialog, 10001);
        watch.tap(dialog, 10001);
        MediaRecorder recorder = Phone.recorder(service);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        // The file goes straight into Phone.folder(), named voice_ plus two six-digit groups, such
        // as voice_261201_000000.mp3.
        assertTrue(shadowOf(recorder).getOutputPath(), shadowOf(recorder).getOutputPath()
                .matches(Pattern.quote(Phone.folder().getPath()) + "/voice_\\d{6}_\\d{6}\\.mp3"));
        assertNotEquals(off, icon(dialog, 10001));

        // A second tap stops recording: the service drops its recorder, the recorder is released,
        // the icon returns to the off one and a toast says Stopped.
        watch.tap(dialog, 10001);
        assertNull(Phone.recorder(service));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(off, icon(dialog, 10001));
        assertEquals(Arrays.asList("Stopped", (byte) 0), watch.last(dialog, dialog, TOAST).params);

        watch.tap(dialog, 10001);
        recorder = Phone.recorder(service);
        // Destroying the service while it records must release the recorder as well.
        controller.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /** A microphone that another app holds: start() fails, as it does on a phone. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recordThatCannotStartLeavesTheIconOff() {
        int dialog = watch.top();
        Object off = icon(dialog, 10001);
        // Because start() throws, the tap must leave the icon as it was instead of showing a
        // recording.
        watch.tap(dialog, 10001);
        assertEquals(off, icon(dialog, 10001));
    }

    /** The list rows ("id mm:ss") sent to a dialog since packet number from. */
    private List<String> rows(int from, int dialog) {
        // Counting from a packet index lets a test see only what one refresh sent; the class
        // filter keeps other widgets' 22-coded packets out.
        return watch.packets.subList(from, watch.packets.size()).stream()
                .filter(p -> p.dialog == dialog && p.cls == LIST_BOX && p.func == SUB_TEXT)
                .map(p -> p.param(0) + " " + p.param(1)).collect(Collectors.toList());
    }

    @Test
    public void listShowsTheNewestFiftyRecordingsAndRefreshesOnUpdate() throws Exception {
        int recorder = watch.top();
        watch.tap(recorder, 10002);
        int empty = watch.top();
        assertEquals("No record files available.", watch.last(empty, 10001, LABEL_TEXT).param(0));
        watch.back(empty);
        assertEquals(Arrays.asList(recorder), watch.dialogs);

        for (int i = 0; i <= 50; i++) {
            // Durations are i * 61 s. Recording 50 lasts 3050 s, shown as 50:50, and recording 1
            // lasts 61 s, shown as 01:01.
            phone.addRecording(String.format("voice_261201_%06d.mp3", i), i * 61000L);
        }
        // A recording still being written has no duration yet: it is left out.
        new File(Phone.folder(), "voice_261201_999999.mp3").createNewFile();
        watch.tap(recorder, 10002);
        int list = watch.top();
        List<String> rows = rows(0, list);
        // Rows run newest first: 50 of the 51 timed files appear, the top row is i = 50 and the
        // last, row 49, is i = 1.
        assertEquals(50, rows.size());
        assertEquals(Arrays.asList("0 50:50", "1 49:49"), rows.subList(0, 2));
        assertEquals("49 01:01", rows.get(49));

        // 3725000 ms is 3725 s, shown as 62:05, because minutes are not folded into hours.
        phone.addRecording("voice_261202_000000.mp3", 3725000L);
        int before = watch.packets.size();
        // The update broadcast makes the open list resend its rows. Counting from before isolates
        // them: there are still 50, with the new file on top.
        phone.broadcastUpdate();
        rows = rows(before, list);
        assertEquals(50, rows.size());
        assertEquals(Arrays.asList("0 62:05", "1 50:50"), rows.subList(0, 2));
    }

    /** Opens the list with three recordings and the player on its first row. */
    private int openPlayer() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Three files whose names sort in date order, lasting 1, 2 and 3 minutes; row 0 is the
            // newest, voice_261203.
            phone.addRecording("voice_26120" + i + "_000000.mp3", 60000L * i);
        }
        watch.tap(watch.top(), 10002);
        watch.item(watch.top(), 10001, 0);
        return watch.top();
    }

    private Object title(int player) {
        return watch.last(player, player, SET_TITLE).param(0);
    }

    @Test
    public void playPausesAndMovesThroughTheList() throws Exception {
        int player = openPlayer();
        assertEquals("voice_261203_000000", title(player));
        watch.media(player, 10002, PLAY);
        assertTrue(service.isPlaying());
        watch.media(player, 10002, PAUSE);
        assertFalse(service.isPlaying());
        MediaPlayer paused = phone.player();

        // Next moves to the older file and ends the paused MediaPlayer, so each song gets a player
        // of its own.
        watch.media(player, 10002, NEXT);
        assertEquals("voice_261202_000000", title(player));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        watch.media(player, 10002, NEXT);
        assertEquals("voice_261201_000000", title(player));
        assertEquals("voice_261201_000000", service.getCurrentSong().getTitle());
        watch.media(player, 10002, PREVIOUS);
        assertEquals("voice_261202_000000", title(player));
        watch.media(player, 10002, PREVIOUS);
        assertEquals("voice_261203_000000", title(player));

        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(phone.player()).getState());
    }

    @Test
    public void theEndOfASongShowsPlayAndTheNextPlayStartsAtZero() throws Exception {
        int player = openPlayer();
        watch.media(player, 10002, PLAY);
        // Twenty seconds of playback, then pause and play again, so the song's position is well
        // past zero before it completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        watch.media(player, 10002, PAUSE);
        watch.media(player, 10002, PLAY);
        phone.completeSong();
        assertFalse(service.isPlaying());
        // After completion, playback stops and the last media state sent to the controller is 1.
        assertEquals((short) 1, watch.last(player, 10002, MEDIA_STATE).param(0));

        watch.media(player, 10002, PLAY);
        assertTrue(service.isPlaying());
        // The next play restarts the finished song from zero, not from where the earlier pause
        // left it.
        assertEquals(0, service.getCurrentPosistion());
    }

    @Test
    public void volumeFollowsTheSpinnerAndThePhone() throws Exception {
        int player = openPlayer();
        // The volume spinner and the phone's volume follow each other in both directions.
        watch.spin(player, 10001, 5);
        assertEquals(5, phone.getVolume());
        phone.setVolume(9);
        assertEquals(9, watch.last(player, 10001, SPINNER_ITEM).param(0));
    }

    @Test
    public void backOnTheListStopsPlaybackAndClosesIt() throws Exception {
        int player = openPlayer();
        // Relies on dialog ids being handed out in order, so the list opened just before the
        // player is one below it.
        int list = player - 1;
        watch.media(player, 10002, PLAY);
        // Back on the list, not the player, stops playback, clears the current song and removes
        // the list dialog.
        watch.back(list);
        assertFalse(service.isPlaying());
        assertNull(service.getCurrentSong());
        assertNotNull(watch.last(list, list, REMOVE_DIALOG));
        assertFalse(watch.dialogs.contains(list));
    }
}
