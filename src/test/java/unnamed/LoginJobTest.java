package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import chatstub.ApiServer;

/**
 * Jobs 1, 2, 5 and 23 as a user meets them, against the API stand-in and ejabberd (scripts/test.sh
 * starts it): the start; S1 name, password, Login; the Frens list; log out; the keep-alive ping.
 */
public class LoginJobTest {
    static ApiServer api;

    @BeforeClass
    public static void servers() throws Exception {
        Phone.start();
        api = ApiServer.start(8080, Files.createTempDirectory("api").toFile());
        Phone.xmpp("register", "alicetan", "secret1");
        Phone.xmpp("register", "bennylim", "secret1");
        Phone.xmpp("friends", "alicetan", "bennylim");
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    @Test
    public void aWrongPasswordShowsTheServersNoticeAndReturnsToTheLoginScreen() throws Exception {
        AvatarScreen screen = Phone.login("alicetan", "wrong");
        // A wrong password ends in the notice state (-2), not in S2, and the notice's text is read
        // from its dialog.
        Phone.waitFor(screen, -2);
        assertEquals("Please check your nickname and password and try again.", Phone.field(Phone.field(screen, "dialog"), "text").toString());
        screen.keyPressed(-6);
        Phone.waitFor(screen, 1);
    }

    /** Job 1: the phone starts the MIDlet; the splash shows, then the login screen with the last login filled in. */
    @Test
    public void theStartShowsTheSplashThenTheLoginScreenWithTheSavedLoginFilledIn() throws Exception {
        // Any store left by another test is removed, and a missing store only throws, so the two
        // records below are records 1 and 2.
        try {
            RecordStore.deleteRecordStore("login");
        } catch (RecordStoreException e) {
        }
        RecordStore logins = RecordStore.openRecordStore("login", true); // as an earlier session left it
        // The lengths must match the byte counts: "secret1" is 7 bytes and "bennylim" is 8.
        logins.addRecord("secret1".getBytes(), 0, 7);
        logins.addRecord("bennylim".getBytes(), 0, 8);
        logins.closeRecordStore();
        ChatMidlet midlet = new ChatMidlet();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // Polls for up to 2 s (20 × 100 ms) for the splash, then up to 10 s for the canvas to
        // reach S1.
        for (int i = 0; i < 20 && !(midlet.display.getCurrent() instanceof SplashCanvas); i++) {
            Thread.sleep(100);
        }
        assertTrue(midlet.display.getCurrent() instanceof SplashCanvas);
        for (int i = 0; i < 100 && (midlet.chatCanvas == null || midlet.chatCanvas.internalState != 1); i++) {
            Thread.sleep(100);
        }
        assertTrue("the splash moved on", midlet.chatCanvas != null);
        assertEquals(1, midlet.chatCanvas.internalState);
        assertEquals("bennylim", midlet.chatCanvas.usernameField.getText());
    }

    /** Job 23: the app's keep-alive ping, run as its timer runs it, is answered by the server and the session stays. */
    @Test
    public void theKeepAlivePingIsAnsweredAndTheSessionStays() throws Exception {
        ChatMidlet midlet = new ChatMidlet();
        midlet.createObjeck();
        Assets.username = "bennylim";
        Assets.password = "secret1";
        ContactRegistry.ownJid = new JabberId("bennylim@chatpal.example/Mobile");
        // The test opens the connection itself so it can copy what the server sends.
        final Socket socket = new Socket("im.chathub.example", 5222);
        // StringBuffer is synchronized: the app's reader appends while this thread searches it.
        final StringBuffer received = new StringBuffer();
        midlet.communicationManager.onConnect(null, new FilterInputStream(socket.getInputStream()) {
            // Only bytes the app reads one at a time pass through here; bulk reads on a
            // FilterInputStream go straight to the socket stream.
            public int read() throws IOException { // what the server sends reaches the app, and the test reads it too
                int b = super.read();
                if (b != -1) {
                    received.append((char) b);
                }
                return b;
            }
        }, socket.getOutputStream());
        Phone.waitFor(midlet.chatCanvas, 2);
        new PingTask(midlet.chatCanvas).run();
        // Waits up to 5 s for the reply carrying id c2s1, the ping's own id.
        for (int i = 0; i < 50 && received.indexOf("id='c2s1'") == -1; i++) {
            Thread.sleep(100);
        }
        // Each lookahead checks one attribute within a single iq start tag, in any order; (?s)
        // lets .* run across line breaks.
        assertTrue(received.toString(), received.toString()
                .matches("(?s).*<iq(?=[^>]*id='c2s1')(?=[^>]*type='result')(?=[^>]*from='chathub.example')[^>]*>.*"));
        assertTrue(Phone.xmpp("ctl", "connected_users").contains("bennylim@chatpal.example/Mobile"));
        // closed as the app's logout closes it, and its reader ended, so it reports nothing to the next test's app
        Thread reader = (Thread) Phone.field(midlet.communicationManager, "readerThread");
        midlet.chatCanvas.loggedOut = true;
        midlet.communicationManager.disconnect();
        // Waits at most 5 s; the test goes on even if the reader is still running then.
        reader.join(5000);
    }

    @Test
    public void aMemberLogsInSeesHisFrensAndLogsOut() throws Exception {
        AvatarScreen screen = Phone.login("alicetan", "secret1");
        Phone.waitFor(screen, 2);
        String users = Phone.xmpp("ctl", "connected_users");
        assertTrue(users, users.contains("alicetan@chatpal.example/Mobile"));

        screen.keyPressed(-3); // LEFT: the Menu tab
        Phone.waitFor(screen, 27);
        screen.keyPressed(-7); // Back: are you sure?
        Phone.waitFor(screen, 19);
        screen.keyPressed(-5); // FIRE: unavailable presence, disconnect
        Phone.waitFor(screen, 1);
        // The server drops the session after the app's disconnect, so this polls for up to 5 s.
        for (int i = 0; i < 50 && Phone.xmpp("ctl", "connected_users").contains("alicetan@"); i++) {
            Thread.sleep(100);
        }
        assertFalse(Phone.xmpp("ctl", "connected_users").contains("alicetan@"));
    }
}
