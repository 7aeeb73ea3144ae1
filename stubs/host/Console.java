/*
 * STAND-IN, not part of the app: the start command. It starts GearFitRecorderService as the host
 * would, on a Robolectric phone with the host stand-in (Phone, HostService, Watch), then reads
 * standard input, one event a line, prints every packet that the app sends to the watch, decoded,
 * and every toast that the phone shows, and ends the service at the end of input. Lines:
 *   tap D W | item D W ID | media D W TYPE | spin D W ID | back D
 *   send D W CLASS FUNC PARAMS   (params like i:5 b:0 f:1.5 s:text)
 *   file NAME.mp3 MILLIS | volume N | update | complete | status
 * A # starts a comment.
 */
package host;

import com.galvevia.gearfitrecorder.GearFitRecorderService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Console {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private int mToasts;

    private void printToasts() {
        int count = ShadowToast.shownToastCount();
        if (count > mToasts) {
            System.out.println("phone toast: " + ShadowToast.getTextOfLatestToast());
        }
        mToasts = count;
    }

    @Test
    public void session() throws Exception {
        Phone phone = new Phone();
        Watch watch = phone.watch;
        watch.out = System.out;
        ServiceController<GearFitRecorderService> controller =
                Robolectric.buildService(GearFitRecorderService.class).create();
        GearFitRecorderService service = controller.get();
        Phone.idle();
        printToasts();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.replaceFirst("#.*", "").trim();
            String[] w = line.split("\\s+");
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(w, phone, watch, service);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            printToasts();
        }
        controller.destroy();
        Phone.idle();
    }

    private static void run(String[] w, Phone phone, Watch watch, GearFitRecorderService service)
            throws Exception {
        switch (w[0]) {
            case "tap": watch.tap(num(w[1]), num(w[2])); break;
            case "item": watch.item(num(w[1]), num(w[2]), num(w[3])); break;
            case "media": watch.media(num(w[1]), num(w[2]), num(w[3])); break;
            case "spin": watch.spin(num(w[1]), num(w[2]), num(w[3])); break;
            case "back": watch.back(num(w[1])); break;
            case "send": {
                List<Object> params = new ArrayList<Object>();
                for (int i = 5; i < w.length; i++) {
                    String v = w[i].substring(2);
                    switch (w[i].charAt(0)) {
                        case 'b': params.add(Byte.valueOf(v)); break;
                        case 'h': params.add(Short.valueOf(v)); break;
                        case 'i': params.add(num(v)); break;
                        case 'l': params.add(Long.valueOf(v)); break;
                        case 'f': params.add(Float.valueOf(v)); break;
                        case 'd': params.add(Double.valueOf(v)); break;
                        default: params.add(v); break;
                    }
                }
                watch.send(num(w[1]), num(w[2]), num(w[3]), num(w[4]), params.toArray());
                break;
            }
            case "file": phone.addRecording(w[1], Long.parseLong(w[2])); break;
            case "volume": phone.setVolume(num(w[1])); break;
            case "update": phone.broadcastUpdate(); break;
            case "complete": phone.completeSong(); break;
            case "status": System.out.println(phone.status(service)); break;
            default: System.out.println("unknown: " + w[0]);
        }
    }

    private static int num(String s) {
        return Integer.decode(s);
    }
}
