package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tallerex.chat.ChatMidlet;

import chatstub.ApiServer;

/**
 * Job 2 and 5 as a user does them, against the API stand-in and ejabberd (scripts/test.sh starts it):
 * S1 name, password, Login; the Frens list; the login filled in at the next start; log out.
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
        Phone.waitFor(screen, -2);
        screen.keyPressed(-6);
        Phone.waitFor(screen, 1);
    }

    @Test
    public void aMemberLogsInSeesHisFrensIsRememberedAndLogsOut() throws Exception {
        AvatarScreen screen = Phone.login("alicetan", "secret1");
        Phone.waitFor(screen, 2);
        JabberId benny = (JabberId) ContactRegistry.contactsById.get("bennylim@chatpal.example");
        assertEquals("offline", benny.getDisplayName());
        String users = Phone.xmpp("ctl", "connected_users");
        assertTrue(users, users.contains("alicetan@chatpal.example/Mobile"));

        ChatMidlet next = new ChatMidlet();
        next.createObjeck();
        assertEquals("alicetan", next.chatCanvas.usernameField.getText());

        screen.keyPressed(-3); // LEFT: the Menu tab
        Phone.waitFor(screen, 27);
        screen.keyPressed(-7); // Back: are you sure?
        Phone.waitFor(screen, 19);
        screen.keyPressed(-5); // FIRE: unavailable presence, disconnect
        Phone.waitFor(screen, 1);
        for (int i = 0; i < 50 && Phone.xmpp("ctl", "connected_users").contains("alicetan@"); i++) {
            Thread.sleep(100);
        }
        assertFalse(Phone.xmpp("ctl", "connected_users").contains("alicetan@"));
    }
}
