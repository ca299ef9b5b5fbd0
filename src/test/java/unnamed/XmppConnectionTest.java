/*
 * Runs the client's XMPP login and stanza handling with the test writing the server's side into a
 * pipe and reading the client's bytes from a ByteArrayOutputStream. Before each test, connect
 * resets ContactRegistry, clears the recorded events and runs the legacy jabber:iq:auth exchange
 * up to the client's digest, so every test begins by answering iq s2. The Midlet subclass turns
 * callbacks into strings; waitFor polls those and expect polls the sent bytes, each for about five
 * seconds. One Midlet and canvas serve all tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

/**
 * The XMPP session over in-memory streams: the test plays the server, the client is XmppConnection
 * with its reader, parser, handler and writer threads, on a ChatMidlet that notes what it is told.
 */
public class XmppConnectionTest {

    /**
     * Each override records a fixed-format string instead of updating screens; waitFor compares
     * against these strings exactly, so their format is part of the assertions.
     */
    static class Midlet extends ChatMidlet {
        final List<String> events = new ArrayList<String>();

        /**
         * Synchronized because the callbacks may run on the connection's threads while the test
         * thread reads the list.
         */
        synchronized void note(String event) {
            events.add(event);
        }

        public void notifyRoster() { note("roster"); }
        public void notifyPresence(JabberId jid, String type) { note("presence " + jid.getFullJid() + " " + type + " " + jid.statusMessage); }
        public void newConversationEvent(ChatPane p) { note("conversation " + p.contact); }
        public void newMessageEvent(ChatPane p) { note("message " + p.contact); }
        public void unauthorizedEvent(String text) { note("unauthorized " + text); }
        public void errorMessage(String text, short code) { note("error " + code + " " + text); }
    }

    static Midlet midlet;
    PipedOutputStream server;
    ByteArrayOutputStream client;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Assets.loginTimeoutMs = 1000000000L; // the splash does not move on to the app
        midlet = new Midlet();
        Assets.setMidlet(midlet);
        midlet.chatCanvas = new AvatarScreen(midlet);
    }

    @Before
    public void connect() throws Exception {
        ContactRegistry.init();
        ContactRegistry.ownJid = new JabberId("amy@chatpal.example/Mobile");
        Assets.username = "amy";
        Assets.password = "s3cret";
        midlet.events.clear();
        server = new PipedOutputStream();
        client = new ByteArrayOutputStream();
        // The pipe holds 64 KiB, so the test's writes do not block until that much is unread by
        // the client.
        new XmppConnection(midlet).onConnect(null, new PipedInputStream(server, 65536), client);
        expect("<stream:stream to='chatpal.example' xmlns='jabber:client'");
        // The XML declaration's version is removed first; the stream header itself must carry no
        // version attribute.
        assertFalse(client.toString().replace("<?xml version='1.0'?>", "").contains("version"));
        // The id 3915 sent here is the stream id the client's digest is computed from below.
        send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='3915' from='chatpal.example'>");
        expect("<iq id='s1' type='get'><query xmlns='jabber:iq:auth'><username>amy</username></query></iq>");
        send("<iq type='result' id='s1'><query xmlns='jabber:iq:auth'><username/><password/><digest/><resource/></query></iq>");
        // The digest is hexDigest of stream id followed by password: "3915" + "s3cret" gives
        // hexDigest("3915s3cret").
        expect("<username>amy</username><digest>" + XmlParser.hexDigest("3915s3cret") + "</digest><resource>Mobile</resource>");
    }

    @Test
    public void presenceShowsAsItsStatusAFrenHasOnePaneForAllResourcesAndPingsAreAnswered() throws Exception {
        // A result for s2 accepts the login; initial presence is expected to follow.
        send("<iq type='result' id='s2'/>");
        expect("<presence/>");
        JabberId bob = new JabberId("bob@chatpal.example");
        bob.nickname = "Bob";
        // Added straight to the registry, in place of a roster push, so bob counts as a known
        // contact.
        ContactRegistry.addContact(bob); // a fren of the roster

        send("<presence from='bob@chatpal.example/home'><show>away</show><status>out &amp; about</status></presence>");
        // The server's show "away" must arrive as type "xa", and &amp; unescaped to a plain &.
        waitFor("presence bob@chatpal.example/home xa out & about");
        send("<presence from='bob@chatpal.example/home' type='unavailable'/>");
        // The trailing space shows the status message is an empty string here, since null would
        // print "null".
        waitFor("presence bob@chatpal.example/home unavailable ");

        send("<message from='bob@chatpal.example/home' type='chat'><body>hi</body></message>");
        waitFor("conversation bob@chatpal.example");
        // A second resource of bob: the event is a message on the existing pane, not a new
        // conversation, so one conversation remains.
        send("<message from='bob@chatpal.example/work' type='chat'><body>again</body></message>");
        waitFor("message bob@chatpal.example");
        assertEquals(1, ContactRegistry.conversations.size());

        send("<iq from='chatpal.example' id='p1' type='get'><ping xmlns='urn:xmpp:ping'/></iq>");
        // A ping is answered with an empty result carrying the same id, addressed back to the
        // sender.
        expect("<iq id='p1' to='chatpal.example' type='result'/>");
        send("<iq from='chatpal.example' id='v1' type='get'><query xmlns='jabber:iq:last'/></iq>");
        // An unsupported query such as jabber:iq:last gets a service-unavailable error of type
        // cancel.
        expect("<iq id='v1' to='chatpal.example' type='error'><error type='cancel'><service-unavailable");
    }

    @Test
    public void aRefusedPasswordShowsTheServersNotice() throws Exception {
        send("<iq type='error' id='s2'><error code='401' type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>"
                + "<text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'>Legacy authentication failed</text></error></iq>");
        // The error's text element is what reaches unauthorizedEvent.
        waitFor("unauthorized Legacy authentication failed");
        // After a refused login the client must not go on to request the roster.
        assertFalse(client.toString().contains("jabber:iq:roster"));
    }

    private void send(String xml) throws Exception {
        server.write(xml.getBytes("UTF-8"));
        // Flush wakes a reader blocked on the piped input.
        server.flush();
    }

    private void expect(String xml) throws Exception {
        // Up to 100 rounds of 50 ms; all bytes sent so far are decoded as UTF-8 each round, so a
        // match may span several writes.
        for (int i = 0; i < 100 && !new String(client.toByteArray(), "UTF-8").contains(xml); i++) {
            Thread.sleep(50);
        }
        assertTrue("sent " + client.toString("UTF-8"), new String(client.toByteArray(), "UTF-8").contains(xml));
    }

    private void waitFor(String event) throws Exception {
        // Same five-second budget; contains matches a whole event string, not part of one.
        for (int i = 0; i < 100 && !midlet.events.contains(event); i++) {
            Thread.sleep(50);
        }
        assertTrue("events " + midlet.events, midlet.events.contains(event));
    }
}
