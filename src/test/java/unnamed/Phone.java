package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.tallerex.chat.ChatMidlet;

/** MicroEmulator's default device without a window, for the fonts, canvas and record stores the code uses. */
final class Phone {
    private static boolean started;

    /**
     * Synchronized and guarded by started, so the emulator is set up once per JVM across all test
     * classes.
     */
    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        org.microemu.app.Headless headless = new org.microemu.app.Headless();
        List<String> params = new ArrayList<String>();
        // Record stores live in memory, so nothing carries over from one JVM run to the next, and
        // the tests create what they read.
        params.add("--rms");
        params.add("memory");
        ((org.microemu.app.Common) field(headless, "emulator")).initParams(params, new org.microemu.app.util.DeviceEntry(
                "Default device", null, "org/microemu/device/default/device.xml", true, false),
                org.microemu.device.j2se.J2SEDevice.class);
        started = true;
    }

    private static AvatarScreen last;

    /**
     * The app as it starts, logging in from S1 with the given name and password (DOWN, DOWN, FIRE). One app at a
     * time, as on the phone: the earlier one's session ends first through the app's own logout, and its reader with
     * it, so neither its timers nor its stream report through the new app.
     */
    static AvatarScreen login(String name, String password) throws Exception {
        start();
        // logout is private, so it is called through reflection.
        if (last != null && last.midlet.communicationManager != null) {
            Thread reader = (Thread) field(last.midlet.communicationManager, "readerThread");
            java.lang.reflect.Method logout = AvatarScreen.class.getDeclaredMethod("logout");
            logout.setAccessible(true);
            logout.invoke(last);
            if (reader != null) {
                reader.join(5000);
            }
        }
        com.tallerex.chat.Assets.groups = null; // a new start lists no groups of an earlier canvas in this JVM
        ChatMidlet midlet = new ChatMidlet();
        midlet.createObjeck();
        AvatarScreen screen = midlet.chatCanvas;
        screen.usernameField.setText(name);
        screen.passwordField.setText(password);
        // Two DOWNs go from the name field to Login.
        screen.keyPressed(-2);
        screen.keyPressed(-2);
        screen.keyPressed(-5);
        return last = screen;
    }

    static void waitFor(AvatarScreen screen, int state) throws Exception {
        // Polls for up to 10 s; on a timeout, assertEquals reports the state that was reached.
        for (int i = 0; i < 100 && screen.internalState != state; i++) {
            Thread.sleep(100);
        }
        org.junit.Assert.assertEquals(state, screen.internalState);
    }

    /** The value of a field the app keeps to itself, read as the tests need it. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the owner's own class; a field inherited
        // from a superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs scripts/ejabberd.sh with these arguments and returns what it printed. */
    static String xmpp(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add("bash");
        command.add("scripts/ejabberd.sh");
        for (String arg : args) {
            command.add(arg);
        }
        // stderr is merged into the output, which is read to the end before waitFor, so a full
        // pipe cannot stall the script; the exit status is not checked.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        process.waitFor();
        return out.toString("UTF-8");
    }
}
