/*
 * Starts the service on phones that Scup.initialize refuses. For each refusal type it checks the
 * toast the user sees and that the service stops itself instead of running on.
 */
package com.galvevia.gearfitrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** A refused start: Scup.initialize says why, the service toasts it and stops itself. */
@RunWith(RobolectricTestRunner.class)
public class StartRefusedTest {

    private GearFitRecorderService start() {
        return Robolectric.buildService(GearFitRecorderService.class).create().get();
    }

    @Test
    public void anotherMakersPhoneIsRefused() {
        // Any maker other than samsung takes the type 0 branch, before the host service is looked
        // up.
        ShadowBuild.setManufacturer("Google");
        GearFitRecorderService service = start();
        assertEquals("Your device is not Samsung device.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aPhoneWithoutTheHostAppIsRefused() {
        // The maker check passes, but no installed service answers the host action here, so
        // initialize throws type 2.
        ShadowBuild.setManufacturer("samsung");
        GearFitRecorderService service = start();
        assertEquals("You should install Gear Fit Manager application first.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
