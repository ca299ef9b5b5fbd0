package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.tallerex.chat.Assets;

import chatstub.ApiServer;

/**
 * Job 11 as a user does it: i7amy in the app chats with i7bob and i7cat, two small XMPP clients,
 * on ejabberd; a message to a fren whose account is gone brings the server's error.
 */
public class ChatJobTest {
    /**
     * Mixes markup characters, quotes, non-ASCII and an emoticon, and is long enough to wrap. That
     * checks escaping, UTF-8 and wrapping at once.
     */
    static final String TEXT = "<b>Hi</b> & 'you' \"there\" Gr\u00fc\u00dfe \u4f60\u597d :) this line is long enough"
            + " to wrap on the phone";

    @Test
    public void twoFrensAndMeChatBothWaysInTwoTabsWithEmoticons() throws Exception {
        // A temporary store for the API server; only i7amy gets a member file.
        File store = Files.createTempDirectory("api").toFile();
        new File(store, "members").mkdirs();
        Properties amy = new Properties();
        amy.setProperty("nickname", "i7amy");
        amy.setProperty("password", "secret1");
        amy.setProperty("gender", "F");
        OutputStream file = new FileOutputStream(new File(store, "members/i7amy.properties"));
        amy.store(file, null);
        file.close();
        for (String name : new String[] {"i7amy", "i7bob", "i7cat"}) {
            // The password must be the "secret1" that Peer hard-codes in its digest.
            Phone.xmpp("register", name, "secret1");
        }
        Phone.xmpp("friends", "i7amy", "i7bob");
        Phone.xmpp("friends", "i7amy", "i7cat");
        // i7ghost is on i7amy's roster but was never registered, so messages to it bring the
        // server's error.
        Phone.xmpp("ctl", "add_rosteritem", "i7amy", "chatpal.example", "i7ghost", "chatpal.example", "i7ghost", "General", "both");
        ApiServer api = ApiServer.start(8080, store);
        try {
            Peer bob = new Peer("i7bob"), cat = new Peer("i7cat");
            AvatarScreen screen = Phone.login("i7amy", "secret1");
            Phone.waitFor(screen, 2);

            // a fren whose account is gone: the server's error is shown, then the tab again
            tap(screen, 0); // opens the group
            tap(screen, row(screen, "i7ghost"));
            tap(screen, row(screen, "i7ghost")); // a tap on the selected row opens the chat
            Phone.waitFor(screen, 3);
            send(screen, "are you there?", -2);
            screen.keyPressed(-6);
            Phone.waitFor(screen, 3);
            screen.keyPressed(-7); // Back closes the tab
            assertTrue(!Assets.tabTitles.contains("i7ghost"));

            // contact menu Chat, two messages in a row
            screen.keyPressed(-3);
            Phone.waitFor(screen, 2);
            tap(screen, row(screen, "i7bob"));
            screen.keyPressed(-6);
            screen.keyPressed(-5);
            Phone.waitFor(screen, 3);
            send(screen, TEXT, 3);
            send(screen, "again :-D", 3);
            // The user's own messages are stored with the nick "me".
            assertEquals("me", ((ChatMessage) pane(screen).messages.elementAt(0)).nick);
            // Bob receives the text escaped, just as the app sends it.
            bob.await(XmlParser.escapeXml(TEXT) + "</body>");
            bob.await("again :-D</body>");

            // replies show in the open tab at once; another fren gets a second tab, marked unread
            for (int i = 1; i <= 3; i++) {
                // The body goes out escaped: "&lt;3" must show as "<3".
                bob.say("reply " + i + " &lt;3 :-D \u00e9");
            }
            cat.say("hello ;)");
            // Read by reflection; it runs parallel to Assets.tabTitles by index.
            Vector tags = (Vector) Phone.field(screen, "activeTags");
            // Waits up to 50 × 100 ms = 5 s, since the two peers' messages may arrive in either
            // order.
            for (int i = 0; i < 50 && !(Assets.tabTitles.contains("i7cat") // the two frens' messages in either order
                    && ((ChatMessage) pane(screen).messages.lastElement()).body.startsWith("reply 3")); i++) {
                Thread.sleep(100);
            }
            assertEquals("message", tags.elementAt(Assets.tabTitles.indexOf("i7cat")));
            Vector rows = pane(screen).messages;
            assertEquals("reply 3 <3 :-D \u00e9", ((ChatMessage) rows.lastElement()).body);
            // Gives the canvas time to repaint before its pixels are read.
            Thread.sleep(300);
            // Reads 200 pixels from x 20 at the last message's line. With listTop 40, 4 rows and
            // lineHeight 20, y = 40 + 8 + 60 + 6 = 114.
            int[] line = new int[200];
            ((Image) Phone.field(screen, "frameBuffer")).getRGB(line, 0, 200, 20,
                    ((Number) Phone.field(screen, "listTop")).intValue() + 8 + (rows.size() - 1) * Assets.lineHeight + 6, 200, 1);
            int dark = 0;
            for (int i = 0; i < line.length; i++) {
                // Only pure black counts; the alpha byte is masked off.
                dark += (line[i] & 0xffffff) == 0 ? 1 : 0;
            }
            assertTrue("the last reply is drawn", dark > 0);

            // RIGHT to cat's tab; options, Emoticon, the second one, OK to send it
            screen.keyPressed(-4);
            // The pane's contact is the bare JID as a string.
            assertEquals("i7cat@chatpal.example", pane(screen).contact);
            screen.keyPressed(-6);
            screen.keyPressed(-2);
            screen.keyPressed(-2);
            screen.keyPressed(-5);
            Phone.waitFor(screen, 40);
            screen.keyPressed(-4);
            screen.keyPressed(-5);
            // The emoticon is already in the box, so only OK is pressed.
            send(screen, null, 3);
            cat.await("<body>:((</body>");
            screen.keyPressed(-3); // LEFT: back to bob; options, Clear
            assertEquals("i7bob@chatpal.example", pane(screen).contact);
            screen.keyPressed(-6);
            for (int i = 0; i < 3; i++) {
                screen.keyPressed(-2);
            }
            screen.keyPressed(-5);
            // Clear must empty the pane.
            assertTrue(pane(screen).messages.isEmpty());
            for (int i = 0; i < 3; i++) {
                screen.keyPressed(-3); // LEFT to the Menu tab, then log out
            }
            Phone.waitFor(screen, 27);
            screen.keyPressed(-7);
            screen.keyPressed(-5);
            Phone.waitFor(screen, 1);
        } finally {
            // Stopped even when an assertion fails, so the port is free for the next test.
            api.stop();
        }
    }

    private static ChatPane pane(AvatarScreen screen) throws Exception {
        return (ChatPane) Phone.field(screen, "chatRoom");
    }

    private static int row(AvatarScreen screen, String node) throws Exception {
        Vector items = (Vector) Phone.field(screen, "menuItems");
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof JabberId && ((JabberId) items.elementAt(i)).getNode().equals(node)) {
                return i;
            }
        }
        return -1;
    }

    /** A tap on the list row of that index. */
    private static void tap(AvatarScreen screen, int index) throws Exception {
        // The first visible row is selectedRow minus editRow. Rows are 24 px high, and the tap
        // lands 12 px into a row. With listTop 40, first 3 and index 4, y = 76.
        int first = ((Number) Phone.field(screen, "selectedRow")).intValue() - ((Number) Phone.field(screen, "editRow")).intValue();
        screen.pointerPressed(120, ((Number) Phone.field(screen, "listTop")).intValue() + 12 + 24 * (index - first));
    }

    /** S3: a key opens the message box; the text (if any) is typed and OK pressed; then the screen of that state. */
    private static void send(AvatarScreen screen, String text, int state) throws Exception {
        ChatInputForm form = Assets.midlet.formHandle;
        if (text != null) {
            screen.keyPressed(-5);
            form.messageBox.setString(text);
        }
        // Waits up to 5 s for the message box to become current.
        for (int i = 0; i < 50 && Assets.midlet.display.getCurrent() != form.messageBox; i++) {
            Thread.sleep(100);
        }
        // The OK command is run directly, not through a key.
        form.commandAction((Command) Phone.field(form, "okCommand"), form.messageBox);
        Phone.waitFor(screen, state);
    }

    /** A small XMPP client: logs in like the app (legacy auth, digest) and keeps what the server sends. */
    private static final class Peer {
        final StringBuffer in = new StringBuffer();
        final OutputStream out;

        Peer(String name) throws Exception {
            final Socket socket = new Socket("127.0.0.1", 5222);
            out = socket.getOutputStream();
            // Every character received is appended to in, which await polls.
            new Thread() {
                public void run() {
                    try {
                        Reader reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
                        for (int c; (c = reader.read()) != -1; ) {
                            in.append((char) c);
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
            send("<stream:stream to='chatpal.example' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
            String header = await("'>"); // the whole stream header, read a character at a time
            // The +4 skips "id='", so "id='abc'>" yields "abc".
            int at = header.indexOf("id='") + 4;
            // The same hexDigest over stream id and password that ConnectionHandler sends.
            String digest = XmlParser.hexDigest(header.substring(at, header.indexOf('\'', at)) + "secret1");
            send("<iq type='set' id='a'><query xmlns='jabber:iq:auth'><username>" + name + "</username><digest>" + digest
                    + "</digest><resource>Mobile</resource></query></iq>");
            // Waits for the answer's id, whether result or error.
            await("id='a'");
            // Available presence, so the server delivers chats to this resource.
            send("<presence/>");
        }

        void send(String xml) throws Exception {
            out.write(xml.getBytes("UTF-8"));
            out.flush();
        }

        void say(String body) throws Exception {
            // The body is inserted raw, so callers pass text that is already escaped.
            send("<message to='i7amy@chatpal.example' type='chat'><body>" + body + "</body></message>");
        }

        String await(String text) throws Exception {
            // Waits up to 100 × 100 ms = 10 s.
            for (int i = 0; i < 100 && in.indexOf(text) == -1; i++) {
                Thread.sleep(100);
            }
            // On failure, the message shows everything received.
            assertTrue(in.toString(), in.indexOf(text) != -1);
            return in.toString();
        }
    }
}
