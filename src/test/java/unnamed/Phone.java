package unnamed;

import java.util.ArrayList;
import java.util.List;

/** MicroEmulator's default device without a window, for the fonts, canvas and record stores the code uses. */
final class Phone {
    private static boolean started;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        org.microemu.app.Headless headless = new org.microemu.app.Headless();
        java.lang.reflect.Field field = headless.getClass().getDeclaredField("emulator");
        field.setAccessible(true);
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        ((org.microemu.app.Common) field.get(headless)).initParams(params, new org.microemu.app.util.DeviceEntry(
                "Default device", null, "org/microemu/device/default/device.xml", true, false),
                org.microemu.device.j2se.J2SEDevice.class);
        started = true;
    }
}
