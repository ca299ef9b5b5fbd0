package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a conversation rests on: a message stanza in and out (markup, non-ASCII, emoticons)
 * and the wrapping of a long message into rows under its sender.
 */
public class ChatStanzaTest {
    static final String TEXT = "Gr\u00fc\u00dfe & <b>bold</b> 'q' \"dq\" \u4f60\u597d :) a long line of text that"
            + " must wrap over several rows of the screen :-D end";
    static JabberId bob;

    @BeforeClass
    public static void session() throws Exception {
        Phone.start();
        ContactRegistry.init();
        ContactRegistry.currentContact = new JabberId("amy@chatpal.example/Mobile");
        bob = new JabberId("bob@chatpal.example");
        bob.presence = "bob";
        ContactRegistry.addContact(bob);
    }

    /** The stanza elements the parser completes right under the stream root. */
    static Vector parse(byte[] stream) {
        final Vector stanzas = new Vector();
        XmlParser parser = new XmlParser(new MessageListener() {
            public void messageReceived(ChatMessage2 m) {
            }

            public void messageSent(ChatMessage2 m) {
                if (m.parent != null && m.parent.parent == null) {
                    stanzas.addElement(m);
                }
            }

            public void finished() {
            }
        }, null);
        for (int i = 0; i < stream.length; i++) {
            parser.feed(stream[i] & 0xff);
        }
        return stanzas;
    }

    /** The rows' text joined; each row fits the screen and only the first names the sender. */
    static String rows(ChatPane pane) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < pane.messages.size(); i++) {
            ChatMessage row = (ChatMessage) pane.messages.elementAt(i);
            assertTrue(i == 0 || row.nick.equals(""));
            assertFalse(row.body, pane.exceedsWidth(225, row.body));
            text.append(row.body);
        }
        return text.toString();
    }

    @Test
    public void aReceivedMessageArrivesIntactAndWrapsUnderItsSender() throws Exception {
        String stanza = "<stream:stream id='1'><message from='bob@chatpal.example/Mobile' type='chat'><body>"
                + XmlParser.escapeXml(TEXT) + "</body></message>";
        ChatMessage message = new ChatMessage((ChatMessage2) parse(stanza.getBytes("UTF-8")).elementAt(0));
        assertEquals(TEXT, message.body);

        ChatPane pane = new MessageStanza(bob, "chat", "");
        pane.addWrapped(message);
        assertTrue(pane.messages.size() > 2);
        assertEquals("bob", ((ChatMessage) pane.messages.elementAt(0)).nick);
        assertEquals(TEXT, rows(pane));
    }

    @Test
    public void aSentMessageGoesOutAsOneEscapedStanzaAndWrapsUnderMe() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ContactRegistry.roster = new Roster(out, null);
        ContactRegistry.roster.start();
        ChatView pane = new MessageStanza(bob, "chat", "");
        pane.appendMessage(new ChatMessage(false, "", TEXT, ContactRegistry.currentContact.getResource()));
        for (int i = 0; i < 50 && out.size() == 0; i++) {
            Thread.sleep(100);
        }

        ChatMessage2 stanza = (ChatMessage2) parse(("<s>" + out.toString("UTF-8")).getBytes("UTF-8")).elementAt(0);
        assertEquals("bob@chatpal.example", stanza.getAttribute("to"));
        assertEquals("chat", stanza.getAttribute("type"));
        assertEquals(TEXT, stanza.findChild("body").text);
        assertEquals("me", ((ChatMessage) pane.messages.elementAt(0)).nick);
        assertEquals(TEXT.replace(" ", ""), rows(pane).replace(" ", ""));
    }
}
