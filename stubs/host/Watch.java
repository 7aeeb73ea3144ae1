/*
 * STAND-IN, not part of the app: the watch behind the host service. It decodes every packet that
 * the app sends (header and tagged parameters, as in shared/GUIDE.md), keeps them for tests and
 * the console, answers a dialog's announcement with its create event and sends events back to the
 * app, among them the five gestures that the app uses. Compiled for the tests and the start only.
 */
package host;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Watch {

    /** A parameter that carries no value (the void tag). */
    public static final Object VOID = "void";
    private static final String[] CLASS_NAMES = {null, null, "Dialog", "Label", "Button",
            "ListBox", "Spinner", "ThumbnailListBox", "ProgressBar", "MediaController", "Slider",
            "Graph", "DatePicker", "Separator", "TimePicker", "TextClock", null, null,
            "CheckButton", "RadioButton"};

    /** One packet: dialog id, widget id, class, function and its parameters. */
    public static class Packet {
        public final int dialog, widget, cls, func;
        public final List<Object> params;

        Packet(int dialog, int widget, int cls, int func, List<Object> params) {
            this.dialog = dialog;
            this.widget = widget;
            this.cls = cls;
            this.func = func;
            this.params = params;
        }

        public Object param(int index) {
            return params.get(index);
        }

        @Override
        public String toString() {
            String name = cls < CLASS_NAMES.length && CLASS_NAMES[cls] != null ? CLASS_NAMES[cls] : "class";
            StringBuilder s = new StringBuilder(dialog + " " + widget + " " + name + "(" + cls + ") "
                    + func);
            for (Object p : params) {
                s.append(' ').append(format(p));
            }
            return s.toString();
        }
    }

    private final HostService mHost;
    /** Every packet the app sent, in order. */
    public final List<Packet> packets = new ArrayList<Packet>();
    /** The dialogs announced and not removed, oldest first. */
    public final LinkedList<Integer> dialogs = new LinkedList<Integer>();
    private final Map<String, Packet> mLast = new HashMap<String, Packet>();
    /** Where the console prints what the watch is told; null prints nothing. */
    public PrintStream out;

    Watch(HostService host) {
        mHost = host;
    }

    void receive(byte[] data) {
        if (data.length < 6) {
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int cls = b.get(4) & 0x7f, func = b.get(5) & 0x3f;
        List<Object> params;
        if (cls == 2 && func == 0x25 && data.length >= 16) {
            // image data: the image id, the chunk's length, then the bytes with no tag
            params = new ArrayList<Object>(Arrays.asList(b.getInt(7), b.getInt(12),
                    Arrays.copyOfRange(data, 16, data.length)));
        } else {
            params = parse(b, 6, false);
            if (params == null) {
                params = parse(b, 6, true);
            }
        }
        Packet p = new Packet(b.getShort(0), b.getShort(2), cls, func, params);
        packets.add(p);
        mLast.put(p.dialog + "/" + p.widget + "/" + p.func, p);
        if (out != null) {
            out.println("watch <- " + p);
        }
        if (p.cls == 2 && p.dialog == p.widget) {
            if (p.func == 0 || p.func == 4) { // ADD_DIALOG: the watch creates it
                dialogs.add(p.dialog);
                post(p.dialog, p.dialog, 2, 5);
            } else if (p.func == 1) { // REMOVE_DIALOG
                dialogs.remove((Integer) p.dialog);
            }
        }
    }

    /**
     * Reads the tagged parameters from offset on. An int or string tag may hold one value or an
     * array; the reading that fits the packet wins. With raw set, bytes that carry no tag are kept
     * as one byte[] (image data); the end of the packet ends the parameters whatever the last tag
     * says.
     */
    private static List<Object> parse(ByteBuffer b, int off, boolean raw) {
        int end = b.limit();
        if (off >= end) {
            return new ArrayList<Object>();
        }
        int tag = b.get(off) & 0xff;
        if ((tag & 0xe0) != 0xc0) {
            if (!raw) {
                return null;
            }
            List<Object> rest = new ArrayList<Object>();
            rest.add(Arrays.copyOfRange(b.array(), off, end));
            return rest;
        }
        boolean next = (tag & 0x10) != 0;
        int at = off + 1;
        List<Object> values = new ArrayList<Object>();
        List<Integer> ends = new ArrayList<Integer>();
        try {
            switch (tag & 7) {
                case 0: values.add(VOID); ends.add(at); break;
                case 1: values.add(b.get(at)); ends.add(at + 1); break;
                case 2: values.add(b.getShort(at)); ends.add(at + 2); break;
                case 3:
                    if (at + 4 <= end) { values.add(b.getInt(at)); ends.add(at + 4); }
                    if (at < end) {
                        int[] ints = new int[b.get(at) & 0xff];
                        for (int i = 0; i < ints.length && at + 5 + 4 * i <= end; i++) {
                            ints[i] = b.getInt(at + 1 + 4 * i);
                        }
                        values.add(ints); ends.add(at + 1 + 4 * ints.length);
                    }
                    break;
                case 4: values.add(b.getLong(at)); ends.add(at + 8); break;
                case 5: values.add(b.getFloat(at)); ends.add(at + 4); break;
                case 6: values.add(b.getDouble(at)); ends.add(at + 8); break;
                case 7:
                    if (at + 2 <= end) {
                        int n = b.getShort(at);
                        if (n >= 0 && at + 2 + 2 * n <= end) {
                            values.add(text(b, at + 2, n)); ends.add(at + 2 + 2 * n);
                        }
                    }
                    if (at < end) {
                        String[] texts = new String[b.get(at) & 0xff];
                        int pos = at + 1 + 2 * texts.length;
                        for (int i = 0; i < texts.length && pos <= end; i++) {
                            int n = b.getShort(at + 1 + 2 * i);
                            texts[i] = pos + 2 * n <= end && n >= 0 ? text(b, pos, n) : "";
                            pos += 2 * Math.max(n, 0);
                        }
                        values.add(texts); ends.add(pos);
                    }
                    break;
                default: return null;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        for (int i = 0; i < values.size(); i++) {
            int to = ends.get(i);
            List<Object> rest = null;
            if (to == end || (!next && to < end && raw)) {
                rest = new ArrayList<Object>();
            } else if (next && to < end) {
                rest = parse(b, to, raw);
            }
            if (rest != null) {
                rest.add(0, values.get(i));
                return rest;
            }
        }
        return null;
    }

    private static String text(ByteBuffer b, int at, int chars) {
        return new String(b.array(), at, chars * 2, StandardCharsets.UTF_16LE);
    }

    static String format(Object p) {
        if (p == VOID) return "v";
        if (p instanceof Byte) return "b:" + p;
        if (p instanceof Short) return "h:" + p;
        if (p instanceof Integer) return "i:" + p;
        if (p instanceof Long) return "l:" + p;
        if (p instanceof Float) return "f:" + p;
        if (p instanceof Double) return "d:" + p;
        if (p instanceof String) return "s:\"" + p + "\"";
        if (p instanceof int[]) return "i:" + Arrays.toString((int[]) p).replace(" ", "");
        if (p instanceof String[]) return "s:" + Arrays.toString((String[]) p);
        return "bytes:" + ((byte[]) p).length;
    }

    /** The last packet the app sent to this dialog and widget with this function, or null. */
    public Packet last(int dialog, int widget, int func) {
        return mLast.get(dialog + "/" + widget + "/" + func);
    }

    /** The listener id that the app last set with this function (its first parameter), or 0. */
    public int listener(int dialog, int widget, int func) {
        Packet p = last(dialog, widget, func);
        return p != null && !p.params.isEmpty() && p.param(0) instanceof Integer ? (Integer) p.param(0) : 0;
    }

    /** The newest dialog on the watch. */
    public int top() {
        return dialogs.getLast();
    }

    /** Sends an event packet to the app and lets the phone's main thread handle it. */
    public void send(int dialog, int widget, int cls, int func, Object... params) {
        if (cls == 2 && func == 6) { // the watch destroys that dialog
            dialogs.remove((Integer) dialog);
        }
        post(dialog, widget, cls, func, params);
        Phone.idle();
    }

    private void post(int dialog, int widget, int cls, int func, Object... params) {
        ByteBuffer b = ByteBuffer.allocate(1 << 18).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) dialog).putShort((short) widget).put((byte) cls).put((byte) func);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            int tag = 0xc0 | (i < params.length - 1 ? 0x10 : 0);
            if (p instanceof Byte) b.put((byte) (tag | 1)).put((Byte) p);
            else if (p instanceof Short) b.put((byte) (tag | 2)).putShort((Short) p);
            else if (p instanceof Integer) b.put((byte) (tag | 3)).putInt((Integer) p);
            else if (p instanceof Long) b.put((byte) (tag | 4)).putLong((Long) p);
            else if (p instanceof Float) b.put((byte) (tag | 5)).putFloat((Float) p);
            else if (p instanceof Double) b.put((byte) (tag | 6)).putDouble((Double) p);
            else if (p instanceof String) {
                String s = (String) p;
                b.put((byte) (tag | 7)).putShort((short) s.length());
                b.put(s.getBytes(StandardCharsets.UTF_16LE));
            } else if (p instanceof byte[]) { // raw bytes, no tag (image data)
                b.put((byte[]) p);
            } else {
                b.put((byte) tag);
            }
        }
        mHost.toApp(0, Arrays.copyOf(b.array(), b.position()));
    }

    /** A dialog life-cycle event: 5 create, 6 destroy, 7 pause, 8 resume, 9 recovery. */
    public void lifecycle(int dialog, int event) {
        send(dialog, dialog, 2, event);
    }

    /** Taps a button. */
    public void tap(int dialog, int widget) {
        send(dialog, widget, 4, 2, listener(dialog, widget, 21), (byte) 0);
    }

    /** Clicks a list box item. */
    public void item(int dialog, int widget, int id) {
        send(dialog, widget, 5, 0x29, listener(dialog, widget, 0x28), (byte) 0, id, 0, (byte) 0);
    }

    /** Presses a media controller button: 0 previous, 1 play, 2 pause, 3 next. */
    public void media(int dialog, int widget, int type) {
        send(dialog, widget, 9, 2, listener(dialog, widget, 18), (byte) 0, type);
    }

    /** Chooses a spinner item. */
    public void spin(int dialog, int widget, int id) {
        send(dialog, widget, 6, 2, listener(dialog, widget, 0x1a), (byte) 0, id);
    }

    /** Presses back on a dialog. */
    public void back(int dialog) {
        send(dialog, dialog, 2, 3, listener(dialog, dialog, 0x29), (byte) 0);
    }
}
