package com.galvevia.gearfitrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import host.Phone;
import host.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.stream.Collectors;

/** The app's jobs, from the service's start through the host and watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecorderAppTest {

    private static final int ADD_WIDGET = 0x20, SHOW = 5, SET_ICON = 22;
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
        Phone.idle();
    }

    @Test
    public void startShowsTheRecorderScreenWithItsTwoButtons() {
        assertEquals(1, watch.dialogs.size());
        int dialog = watch.top();
        assertEquals(dialog + " " + dialog + " Dialog(2) 56 s:\"onCreate\"",
                watch.packets.get(watch.packets.size() - 1).toString());
        assertEquals(Arrays.asList("4 10001", "4 10002"), watch.packets.stream()
                .filter(p -> p.dialog == dialog && p.func == ADD_WIDGET)
                .map(p -> p.param(0) + " " + p.param(1)).collect(Collectors.toList()));
        for (int widget : new int[] {10001, 10002}) {
            assertNotNull(watch.last(dialog, widget, SHOW));
            assertNotNull(watch.last(dialog, widget, SET_ICON));
        }
    }
}
