package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tallerex.chat.ChatMidlet;

import chatstub.ApiServer;

/** Job 3 as a user does it: S1 Register, the form, register.php on the API stand-in (and ejabberd), then login. */
public class RegisterFormTest {
    static ApiServer api;
    static ChatMidlet midlet;

    @BeforeClass
    public static void servers() throws Exception {
        Phone.start();
        api = ApiServer.start(8080, Files.createTempDirectory("api").toFile());
        // One app serves both tests, so the form's state carries from one test to the next.
        midlet = new ChatMidlet();
        midlet.createObjeck();
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    /** Then, after a logout, which leaves no session, the form's Login command and a registration go back to S1. */
    @Test
    public void aNewMemberRegistersFromS1AndLogsInAtOnceAndAfterALogoutTheFormStillReturnsToS1() throws Exception {
        AvatarScreen screen = midlet.chatCanvas;
        openTheForm(screen);
        // Unique for each run, because ejabberd keeps accounts: millis 1234567 gives "i9u34567".
        String nick = "i9u" + System.currentTimeMillis() % 100000;
        assertEquals("Registration with Chatbuddy completed successfully.", submit("60123456789", nick, 20));
        // A successful registration empties the form's nickname.
        assertEquals("", midlet.register.nicknameField.getString());
        assertEquals(1, screen.internalState); // under the notice, which the user dismisses
        midlet.display.setCurrent(screen);

        screen.usernameField.setText(nick);
        screen.passwordField.setText("secret9");
        screen.keyPressed(-2); // DOWN, DOWN to Login
        screen.keyPressed(-2);
        screen.keyPressed(-5);
        Phone.waitFor(screen, 2);

        // The same nickname again, with the form still filled in, gets the server's
        // already-registered notice.
        assertEquals("NICKNAME ALREADY REGISTERED. Please use other nickname", submit("60123456789", nick, 20));

        midlet.display.setCurrent(screen);
        screen.keyPressed(-3); // the main menu, Back, and the logout confirmed
        Phone.waitFor(screen, 27);
        screen.keyPressed(-7);
        Phone.waitFor(screen, 19);
        screen.keyPressed(-5);
        Phone.waitFor(screen, 1);
        openTheForm(screen);
        // Login is run as the form's own command, with the form as the displayable.
        midlet.register.commandAction((Command) Phone.field(midlet.register, "LOGIN_COMMAND"), midlet.register);
        waitFor(screen);
        assertEquals(1, screen.internalState);
        openTheForm(screen);
        // A new phone number and a new nickname, so this registration succeeds too.
        assertEquals("Registration with Chatbuddy completed successfully.", submit("60129998877", nick + "b", 20));
        assertEquals(1, screen.internalState);
    }

    /** S1's left soft key, Register in its options (S34): the form over S34. */
    private static void openTheForm(AvatarScreen screen) throws Exception {
        screen.keyPressed(-6);
        Phone.waitFor(screen, 34);
        screen.keyPressed(-2);
        screen.keyPressed(-2);
        screen.keyPressed(-5);
        waitFor(midlet.register);
        // The form shows over S34, and the canvas stays in state 34.
        assertEquals(34, screen.internalState);
    }

    @Test
    public void theFormsChecksAndTheServersCodesShowTheirOwnText() throws Exception {
        // submit makes the form current itself, so this test does not need openTheForm.
        assertEquals("Please enter nickname", submit("60123456789", "", 20));
        assertEquals("INVALID MSISDN LENGTH. Please re-enter phone number", submit("60123", "i9short", 20));
        assertEquals("Sorry, you do not meet the age requirement to use this application.",
                submit("60123456789", "i9young", 12));
        waitFor(midlet.register); // the notice goes, and the form is back
    }

    /** Fills the form as a user would, presses Register and returns the text the user then sees. */
    private static String submit(String phone, String nick, int age) throws Exception {
        RegisterForm form = midlet.register;
        midlet.display.setCurrent(form);
        waitFor(form);
        form.phoneField.setString(phone);
        form.nicknameField.setString(nick);
        form.passwordField.setString("secret9");
        ((TextField) form.get(5)).setString("secret9");
        ((DateField) form.get(6)).setDate(new Date(System.currentTimeMillis() - age * 365L * 86400000L));
        form.commandAction((Command) Phone.field(form, "REGISTER_COMMAND"), form);
        // Polls for up to 15 s, passing over the "Please wait" alert; returns null if no other
        // alert appears.
        for (int i = 0; i < 150; i++, Thread.sleep(100)) {
            Displayable d = midlet.display.getCurrent();
            if (d instanceof Alert && !((Alert) d).getString().startsWith("Please wait")) {
                return ((Alert) d).getString();
            }
        }
        return null;
    }

    private static void waitFor(Displayable d) throws Exception {
        for (int i = 0; i < 50 && midlet.display.getCurrent() != d; i++) {
            Thread.sleep(100);
        }
        assertSame(d, midlet.display.getCurrent());
    }
}
