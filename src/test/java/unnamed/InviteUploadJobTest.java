package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import chatstub.ApiServer;

/**
 * Jobs 20 and 21 as a user does them, logged in against the API stand-in and ejabberd: the menu's
 * Invite Friends (the SMS stand-in records what is sent), and Image/Video upload from the phone's
 * file system (JSR-75) to mms_upload.php.
 */
public class InviteUploadJobTest {
    static ApiServer api;
    static File apiDir, sms, root;
    static AvatarScreen screen;
    static org.microemu.cldc.file.FileSystem files;

    @BeforeClass
    public static void login() throws Exception {
        Phone.start();
        apiDir = Files.createTempDirectory("api").toFile();
        api = ApiServer.start(8080, apiDir);
        File phone = Files.createTempDirectory("phone").toFile();
        sms = new File(phone, "sms-sent.txt");
        // The phone's SMS sending records each message in the file this property names.
        System.setProperty("sms.log", sms.getPath());
        root = new File(phone, "root1");
        root.mkdir();
        (files = new org.microemu.cldc.file.FileSystem()).registerImplementation(Collections.singletonMap("fsRoot", phone.getPath()));
        Phone.xmpp("register", "lucaschen", "secret1");
        // The login name is mixed case, but the account and the upload folder are lowercase
        // lucaschen.
        screen = Phone.login("LucasChen", "secret1");
        Phone.waitFor(screen, 2);
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    @Test
    public void anInviteIsTextedToAValidNumberOnly() throws Exception {
        menu("Invite Friends");
        ChatInputForm form = screen.midlet.formHandle;
        ((TextField) form.get(0)).setString("0123");
        command(form, "Ok");
        // The short number is refused; the single logged line proves nothing was texted for it.
        shown("Please enter a correct phone number");
        ((TextField) form.get(0)).setString("60123456789");
        command(form, "Ok");
        assertEquals(Arrays.asList("60123456789\tHi, I'm using a fun chat app called ChatPal Messenger & I'd like you"
                + " to join too. You can get it at http://m.chatpal.example/download.php?TYPE=IM&TC=IMV"),
                Files.readAllLines(sms.toPath()));
    }

    @Test
    public void anImageAndAVideoPickedInTheBrowserArriveByteForByte() throws Exception {
        byte[] image = new byte[150000], video = new byte[90000];
        // Fixed seeds give different, repeatable contents for the two files.
        new Random(1).nextBytes(image);
        new Random(2).nextBytes(video);
        Files.write(new File(root, "photo.png").toPath(), image);
        Files.write(new File(root, "clip.3gp").toPath(), video);
        menu("Image/Video upload");
        // The browser starts at "/", listing the roots.
        pick(shown("/"), "root1/");
        upload("photo.png");
        assertArrayEquals(image, Files.readAllBytes(new File(apiDir, "uploads/lucaschen/photo.png").toPath()));
        menu("Image/Video upload"); // the browser opens where it was left
        upload("clip.3gp");
        assertArrayEquals(video, Files.readAllBytes(new File(apiDir, "uploads/lucaschen/clip.3gp").toPath()));
        File gone = new File(root, "gone.png"); // listed, then no longer there to read: Error1
        Files.write(gone.toPath(), image);
        menu("Image/Video upload");
        Displayable list = shown("root1/");
        // Deleted after the listing is shown, so the file is picked but cannot be read.
        gone.delete();
        pick(list, "gone.png");
        command(shown("The following file will be uploaded:\ngone.png"), "Yes");
        shown("Error");
        assertFalse(new File(apiDir, "uploads/lucaschen/gone.png").exists());
        // Reads the emulator's list of open file connections; empty means the failed read closed
        // its file too.
        assertTrue("each file read is closed again", ((java.util.List<?>) Phone.field(Phone.field(files, "impl"), "openConnection")).isEmpty());
    }

    /** In root1/ the user selects the file and answers Yes; the phone shows the success notice. */
    private static void upload(String name) throws Exception {
        pick(shown("root1/"), name);
        command(shown("The following file will be uploaded:\n" + name), "Yes");
        shown("File successfully Uploaded");
    }

    /** The Menu tab (LEFT from the Frens list), the cursor moved to that item, FIRE. */
    private static void menu(String label) throws Exception {
        screen.keyPressed(-3);
        Phone.waitFor(screen, 27);
        Thread.sleep(500); // the menu is drawn, with its ticker, before a user presses a key
        // As many UP presses as there are items, then DOWN up to the label's index.
        for (int i = 0; i < screen.menuLabels.length; i++) {
            screen.keyPressed(-1);
        }
        for (int i = Arrays.asList(screen.menuLabels).indexOf(label); i > 0; i--) {
            screen.keyPressed(-2);
        }
        screen.keyPressed(-5);
    }

    private static void pick(Displayable list, String entry) throws Exception {
        for (int i = 0; i < ((List) list).size(); i++) {
            if (((List) list).getString(i).equals(entry)) {
                ((List) list).setSelectedIndex(i, true);
                phone().keyPressed(-5);
                return;
            }
        }
        fail(entry + " not listed");
    }

    /** The command of that label on this screen, as its soft key gives it. */
    private static void command(Displayable d, String label) throws Exception {
        // getCommands is not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                phone().commandAction((Command) c, d);
                return;
            }
        }
        fail(label + " not on " + d);
    }

    private static org.microemu.DisplayAccess phone() {
        return org.microemu.MIDletBridge.getMIDletAccess(screen.midlet).getDisplayAccess();
    }

    /** Waits until the phone shows a screen of this title, or an alert of this text. */
    private static Displayable shown(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            Displayable d = screen.midlet.display.getCurrent();
            // Alerts are matched by their text, all other screens by their title.
            if (d != null && text.equals(d instanceof Alert ? ((Alert) d).getString() : d.getTitle())) {
                return d;
            }
            Thread.sleep(100);
        }
        fail(text + " not shown");
        // Never reached, since fail throws.
        return null;
    }
}
