package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A rule a conversation rests on: the wrapping of a long message (markup, non-ASCII, emoticons)
 * into rows under its sender.
 */
public class ChatStanzaTest {
    /**
     * The text mixes markup characters, quotes, non-ASCII letters and emoticons, so the rows
     * joined in order must give back every one of them unchanged.
     */
    static final String TEXT = "Gr\u00fc\u00dfe & <b>bold</b> 'q' \"dq\" \u4f60\u597d :) a long line of text that"
            + " must wrap over several rows of the screen :-D end";
    static JabberId bob;

    @BeforeClass
    public static void session() throws Exception {
        Phone.start();
        ContactRegistry.init();
        ContactRegistry.ownJid = new JabberId("amy@chatpal.example/Mobile");
        bob = new JabberId("bob@chatpal.example");
        bob.nickname = "bob";
        ContactRegistry.addContact(bob);
    }

    /** The rows' text joined; each row fits the screen and only the first names the sender. */
    static String rows(ChatPane pane) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < pane.messages.size(); i++) {
            ChatMessage row = (ChatMessage) pane.messages.elementAt(i);
            // Only the first row carries the sender's nick; every continuation row has an empty
            // nick.
            assertTrue(i == 0 || row.nick.equals(""));
            // 225 is the width each row must fit; a failure reports the row's text.
            assertFalse(row.body, pane.exceedsWidth(225, row.body));
            text.append(row.body);
        }
        return text.toString();
    }

    @Test
    public void aLongMessageWrapsIntoRowsUnderItsSender() throws Exception {
        ChatPane pane = new MessageStanza(bob, "chat", "");
        pane.addWrapped(new ChatMessage("", TEXT, "bob@chatpal.example/Mobile"));
        // More than two rows shows the text really wrapped rather than being split once.
        assertTrue(pane.messages.size() > 2);
        assertEquals("bob", ((ChatMessage) pane.messages.elementAt(0)).nick);
        assertEquals(TEXT, rows(pane));
    }
}
