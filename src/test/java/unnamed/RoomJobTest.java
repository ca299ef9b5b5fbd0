package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import chatstub.ApiServer;

/**
 * Job 12 as a user does it on ejabberd's room service: i8amy (the app) joins the lobby, creates a
 * room, invites her friend i8bob (a second XMPP client), who joins; messages go both ways; bob is
 * kicked and i8cat banned; bob declines the next invitation and amy reads his reason; Logout Room.
 * Then the guest's side with the test in the server's place: accept, decline, a refused join.
 */
public class RoomJobTest {
    /**
     * ejabberd reports this room as party8, lower case, though the form in the first test types
     * Party8.
     */
    static final String ROOM = "party8@conference.chatpal.example";
    static ApiServer api;

    @BeforeClass
    public static void servers() throws Exception {
        Phone.start();
        File data = Files.createTempDirectory("api").toFile();
        // With the members folder already there, ApiServer skips seeding, so its store holds only
        // amy and eve, each with password secret1.
        new File(data, "members").mkdirs();
        for (String user : new String[] {"i8amy", "i8eve"}) { // their members of the API stand-in
            Files.write(new File(data, "members/" + user + ".properties").toPath(),
                    ("nickname=" + user + "\npassword=secret1\ngender=F\n").getBytes());
        }
        api = ApiServer.start(8080, data);
        // All five need XMPP accounts: bob, cat and dan log in through peer() with secret1, and
        // amy and eve through the app.
        for (String user : new String[] {"i8amy", "i8bob", "i8cat", "i8eve", "i8dan"}) {
            Phone.xmpp("register", user, "secret1");
        }
        // Makes bob amy's only friend, so the invite list below has him at index 0.
        Phone.xmpp("friends", "i8amy", "i8bob");
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    @Test
    public void aMemberCreatesARoomInvitesChatsKicksBansAndLeaves() throws Exception {
        // Bob connects before amy logs in, so his buffer catches her first presence.
        StringBuffer bob = peer("i8bob");
        AvatarScreen screen = Phone.login("i8amy", "secret1");
        Phone.waitFor(screen, 2);
        until(bob, "from='i8amy@chatpal.example/Mobile'");
        screen.keyPressed(-4); // RIGHT: Chat rooms
        Phone.waitFor(screen, 22);
        screen.keyPressed(-5); // FIRE: join the lobby under her login name
        Phone.waitFor(screen, 3);
        // ejabberdctl lists an occupant as full JID, tab, nickname; this nickname is the login
        // name.
        assertTrue(await("get_room_occupants", "lobby", "i8amy@chatpal.example/Mobile\ti8amy"));
        keys(screen, -3, -6, -2, -2, -5); // LEFT: the room list; the room menu: Join Room, Logout Room, Create Room
        // The room name goes in the input field and "amy" in the password field.
        ok(form(screen, "Party8", "amy"));
        Phone.waitFor(screen, 3);
        // The creator must be the room's owner, and the room must not be public.
        assertTrue(await("get_room_affiliations", "party8", "i8amy\tchatpal.example\towner"));
        assertTrue(Phone.xmpp("ctl", "get_room_options", "party8", "conference.chatpal.example").contains("public\tfalse"));

        keys(screen, -3, -3); // past the lobby's tab to the room list, the new room selected
        Phone.waitFor(screen, 22);
        screen.keyPressed(-6); // Join Room, Logout Room, Create Room, Invite Frens
        keys(screen, -2, -2, -2, -5);
        List frens = (List) Phone.field(screen.midlet.formHandle, "frensList");
        assertEquals("i8bob", frens.getString(0));
        frens.setSelectedIndex(0, true);
        ok(frens);
        ok(form(screen, "come in", null));
        until(bob, "<reason>come in</reason></invite>");
        // Bob joins by his own MUC presence under the nickname bobby, not the one the invitation
        // suggests.
        send(bob, "<presence to='" + ROOM + "/bobby'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        assertTrue(await("get_room_occupants", "party8", "bobby"));

        screen.keyPressed(-5); // open the room
        send(bob, "<message to='" + ROOM + "' type='groupchat'><body>hi amy</body></message>");
        screen.keyPressed(-5); // the message box
        screen.midlet.formHandle.messageBox.setString("hi bob");
        ok(screen.midlet.formHandle.messageBox);
        until(bob, "<body>hi bob</body>");
        assertTrue(shows(screen, "bobby>hi amy"));

        StringBuffer cat = peer("i8cat");
        send(cat, "<presence to='" + ROOM + "/kitty'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        assertTrue(await("get_room_occupants", "party8", "kitty"));
        keys(screen, -3, -3);
        Phone.waitFor(screen, 22);
        // Rows are 24 px high, and +12 hits a row's middle: for example, listTop 40 and
        // scrollOffset2 2 give 40 + 48 + 12 = 100.
        int row = (Short) Phone.field(screen, "listTop") + 24 * (Short) Phone.field(screen, "scrollOffset2") + 12;
        screen.pointerPressed(100, row); // a tap on the selected room lists its occupants
        keys(screen, -2, -2, -6, -2, -2, -5); // bobby (under amy); the left soft key: Create Room, Ban User, Kick User
        ok(form(screen, "too loud", null));
        assertTrue(shows(screen, "bobby has been kicked by admin"));
        keys(screen, -2, -6, -2, -5); // kitty: Ban User
        ok(form(screen, "spam", null));
        // The ban reason shows as a fourth column of the outcast affiliation.
        assertTrue(await("get_room_affiliations", "party8", "i8cat\tchatpal.example\toutcast\tspam"));

        keys(screen, -1, -6, -2, -2, -2, -5); // the room again: Invite Frens
        frens.setSelectedIndex(0, true);
        ok(frens);
        ok(form(screen, "second try", null));
        until(bob, "<reason>second try</reason></invite>");
        // The decline goes through the room to amy's bare JID; the app shows it with its reason.
        send(bob, "<message to='" + ROOM + "'><x xmlns='http://jabber.org/protocol/muc#user'>"
                + "<decline to='i8amy@chatpal.example'><reason>busy tonight</reason></decline></x></message>");
        Phone.waitFor(screen, 44);
        assertTrue(text(screen).endsWith("Reason : busy tonight"));

        screen.keyPressed(-6);
        Phone.waitFor(screen, 22);
        keys(screen, -6, -2, -5); // Logout Room
        // Once its last occupant leaves, the room is gone, and ejabberdctl answers room_not_found.
        assertTrue(await("get_room_occupants", "party8", "room_not_found"));

        // a ban from the lobby closes the lobby's tab, though the room list still has the gone room selected
        try {
            Phone.xmpp("ctl", "set_room_affiliation", "lobby", "conference.chatpal.example", "i8amy@chatpal.example", "outcast");
            // Polls for up to 50 x 100 ms = 5 s.
            for (int i = 0; i < 50 && Assets.tabTitles.contains("lobby"); i++) {
                Thread.sleep(100);
            }
            assertFalse(Assets.tabTitles.contains("lobby"));
        } finally {
            // Lifts the ban so amy can join the lobby again in later runs on the same server.
            Phone.xmpp("ctl", "set_room_affiliation", "lobby", "conference.chatpal.example", "i8amy@chatpal.example", "none");
        }
    }

    /**
     * A member who saw the room list, logged out and in again, joins the lobby: one tab, the
     * occupants counted in the list, another occupant's message drawn at once.
     */
    @Test
    public void aRoomJoinedAfterALogoutAndALoginHasOneTabCountsItsOccupantsAndDrawsAMessageAtOnce() throws Exception {
        AvatarScreen screen = Phone.login("i8eve", "secret1");
        Phone.waitFor(screen, 2);
        screen.keyPressed(-4); // the room list, the lobby not joined
        Phone.waitFor(screen, 22);
        keys(screen, -3, -3, -7); // the main menu, Back
        Phone.waitFor(screen, 19);
        screen.keyPressed(-5); // log out
        Phone.waitFor(screen, 1);
        keys(screen, -2, -2, -5); // log in again, the login filled in
        Phone.waitFor(screen, 2);
        screen.keyPressed(-4);
        Phone.waitFor(screen, 22);
        screen.keyPressed(-5); // join the lobby
        Phone.waitFor(screen, 3);
        StringBuffer dan = peer("i8dan");
        send(dan, "<presence to='lobby@conference.chatpal.example/dan'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        assertTrue(await("get_room_occupants", "lobby", "i8dan@chatpal.example"));
        // Gives the app time to count dan before the occupant count is compared.
        Thread.sleep(500);
        String occupants = Phone.xmpp("ctl", "get_room_occupants", "lobby", "conference.chatpal.example").trim();
        int index = screen.contacts.indexOf(ContactRegistry.rooms.get("lobby@conference.chatpal.example"));
        // contactNotes holds each contact's note at its index in contacts; for a room, that note
        // is the occupant count. It must equal the number of lines from ejabberdctl.
        assertEquals(String.valueOf(occupants.split("\n").length), ((Vector) Phone.field(screen, "contactNotes")).elementAt(index));

        send(dan, "<message to='lobby@conference.chatpal.example' type='groupchat'><body>hi all</body></message>");
        assertTrue(shows(screen, "dan>hi all"));
        Thread.sleep(1000);
        assertTrue((Boolean) Phone.field(screen, "caretMode")); // the room was painted again
        // Equal first and last indexes mean the re-login left no second lobby tab.
        assertEquals(Assets.tabTitles.indexOf("lobby"), Assets.tabTitles.lastIndexOf("lobby"));
        screen.clearSession();
    }

    /**
     * The test in ejabberd's place: a guest accepts an invitation under a nickname, declines another
     * with a reason, and is refused the first room.
     */
    @Test
    public void aGuestAcceptsUnderANicknameDeclinesWithAReasonAndSeesARefusal() throws Exception {
        ChatMidlet midlet = new ChatMidlet();
        midlet.createObjeck();
        AvatarScreen screen = midlet.chatCanvas;
        ContactRegistry.ownJid = new JabberId("i8amy@chatpal.example/Mobile");
        PipedOutputStream server = new PipedOutputStream();
        final StringBuffer client = new StringBuffer();
        // A 64 KiB pipe holds everything the test writes below without blocking. Each byte the
        // client sends is appended as one char, which is enough for the ASCII checked here.
        new XmppConnection(midlet).onConnect(null, new PipedInputStream(server, 65536), new OutputStream() {
            public void write(int b) {
                client.append((char) b);
            }
        });
        // One write carries the stream header, an empty room list for the id 'rooms' query, and
        // two invitations. The second invitation's reason is long enough to wrap.
        server.write(("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='1'>"
                + "<iq type='result' id='rooms' from='conference.chatpal.example'>"
                + "<query xmlns='http://jabber.org/protocol/disco#items'/></iq>"
                + invite("party8", "come") + invite("quiz8", "see http://m.chatpal.example/rooms/quiz8/rules-and-prizes.html")).getBytes("UTF-8"));
        Phone.waitFor(screen, 30);
        screen.keyPressed(-5); // accept: a nickname
        ok(form(screen, "amynick", null));
        // Accepting joins under the typed nickname, then sends the iq with id hide_room.
        until(client, "<presence to='party8@conference.chatpal.example/amynick'></presence><iq from='i8amy@chatpal.example/Mobile'"
                + " id='hide_room'");
        // A 403 on hide_room must not raise a notice: the state stays on the second invitation.
        server.write(("<iq from='party8@conference.chatpal.example' type='error' id='hide_room'><error code='403' type='auth'>"
                + "<forbidden xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>").getBytes("UTF-8"));
        Thread.sleep(500);
        assertEquals(30, screen.internalState); // the second invitation, and no notice of the refused owner's form
        // Joined together, the wrapped lines must equal the text without its newlines, so no
        // character is lost or repeated at a break.
        StringBuilder shown = new StringBuilder(); // its long address wrapped, each character once
        for (Object line : (Vector) Phone.field(Phone.field(screen, "dialog"), "lines")) {
            shown.append(line);
        }
        assertEquals(Phone.field(Phone.field(screen, "dialog"), "text").toString().replace("\n", ""), shown.toString());
        screen.keyPressed(-7); // decline: a reason
        ok(form(screen, "busy", null));
        // The decline goes to the inviter's bare JID, without the /Mobile resource of the invite.
        until(client, "to='quiz8@conference.chatpal.example'><x xmlns='http://jabber.org/protocol/muc#user'>"
                + "<decline to='bob@chatpal.example'><reason>busy</reason>");
        Phone.waitFor(screen, 3);
        // A nickname conflict on the first room's join shows the server's text in notice state -2.
        server.write(("<presence from='party8@conference.chatpal.example/amynick' type='error'><error type='cancel'>"
                + "<conflict xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/><text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'>"
                + "That nickname is already in use by another occupant</text></error></presence>").getBytes("UTF-8"));
        Phone.waitFor(screen, -2);
        assertEquals("That nickname is already in use by another occupant", text(screen));
        screen.clearSession(); // the tabs are the app's, not the next test's
    }

    private static String invite(String room, String reason) {
        return "<message from='" + room + "@conference.chatpal.example'><x xmlns='http://jabber.org/protocol/muc#user'>"
                + "<invite from='bob@chatpal.example/Mobile'><reason>" + reason + "</reason></invite></x></message>";
    }

    /**
     * The 200 ms pause between keys gives the app time to act on each key.
     */
    private static void keys(AvatarScreen screen, int... codes) throws Exception {
        for (int code : codes) {
            screen.keyPressed(code);
            Thread.sleep(200);
        }
    }

    private static Displayable form(AvatarScreen screen, String text, String second) throws Exception {
        ChatInputForm form = screen.midlet.formHandle;
        form.inputField.setString(text);
        if (second != null) {
            ((TextField) Phone.field(form, "passwordField")).setString(second);
        }
        return form;
    }

    /** The form's Ok, as the user presses it. */
    private static void ok(Displayable shown) throws Exception {
        ChatInputForm form = Assets.midlet.formHandle;
        form.commandAction((Command) Phone.field(form, "okCommand"), shown);
        // The 300 ms pause gives the app time to act on the command.
        Thread.sleep(300);
    }

    /** What the dialog of a notice (S-2, S44) or else the room's pane shows. */
    private static String text(AvatarScreen screen) throws Exception {
        if (screen.internalState == -2 || screen.internalState == 44) {
            return Phone.field(Phone.field(screen, "dialog"), "text").toString();
        }
        StringBuilder all = new StringBuilder();
        // Each message's format() gives one line of the result.
        for (Object message : new Vector(((ChatPane) Phone.field(screen, "chatRoom")).messages)) { // a copy: messages come in meanwhile
            all.append(((ChatMessage) message).format()).append('\n');
        }
        return all.toString();
    }

    private static boolean shows(AvatarScreen screen, String text) throws Exception {
        // Polls for up to 5 s, 100 ms at a time.
        for (int i = 0; i < 50 && text(screen).indexOf(text) == -1; i++) {
            Thread.sleep(100);
        }
        return text(screen).indexOf(text) != -1;
    }

    /** Waits until ejabberd's room state (ejabberdctl COMMAND ROOM conference.chatpal.example) shows the text. */
    private static boolean await(String command, String room, String text) throws Exception {
        // Polls for up to 50 x 200 ms = 10 s.
        for (int i = 0; i < 50; i++) {
            if (Phone.xmpp("ctl", command, room, "conference.chatpal.example").contains(text)) {
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }

    /** Another member on his own connection (legacy digest login); what the server sends him collects in the buffer. */
    private static StringBuffer peer(String user) throws Exception {
        // The peer logs in with its own socket, independent of the app.
        final Socket socket = new Socket("im.chathub.example", 5222);
        final StringBuffer seen = new StringBuffer();
        // The reader thread ends silently at end of stream or on any error; the buffer keeps what
        // came before.
        new Thread() {
            public void run() {
                try {
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        seen.append(new String(buffer, 0, n, "UTF-8"));
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        // StringBuffer does not override equals or hashCode, so each peer's buffer is its key by
        // identity.
        peers.put(seen, socket.getOutputStream());
        send(seen, "<?xml version='1.0'?><stream:stream to='chatpal.example' xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams'>");
        // Takes the id attribute of the server's stream header, which the digest needs.
        String id = until(seen, "id='").replaceFirst("(?s).*?<stream:stream[^>]* id='([^']*)'.*", "$1");
        // Legacy digest login: the SHA-1 hex of the stream id followed by the password.
        send(seen, "<iq type='set' id='a1'><query xmlns='jabber:iq:auth'><username>" + user + "</username><digest>"
                + XmlParser.hexDigest(id + "secret1") + "</digest><resource>Mobile</resource></query></iq>");
        until(seen, "id='a1'");
        // Without an initial presence, bob would be unavailable and would not receive the
        // invitations and messages the test waits for.
        send(seen, "<presence/>");
        return seen;
    }

    private static final Map<StringBuffer, OutputStream> peers = new HashMap<StringBuffer, OutputStream>();

    private static void send(StringBuffer peer, String xml) throws Exception {
        peers.get(peer).write(xml.getBytes("UTF-8"));
    }

    private static String until(StringBuffer seen, String text) throws Exception {
        // Polls for up to 100 x 100 ms = 10 s; a failed assertion shows everything the peer
        // received.
        for (int i = 0; i < 100 && seen.indexOf(text) == -1; i++) {
            Thread.sleep(100);
        }
        assertTrue(seen.toString(), seen.indexOf(text) != -1);
        return seen.toString();
    }
}
