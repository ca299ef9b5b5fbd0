/*
 * Drives the phone client end to end as i6amy through key presses, pointer taps and form commands
 * on the AvatarScreen, while the API server and ejabberd serve it and Peer sockets act as the
 * other users. servers() runs once: it starts the phone and the API server on a temporary store,
 * and registers three accounts. Before each test, friends() rewrites the member files and roster
 * items, then logs in; logout() leaves through the menu afterwards. The tests read the screen's
 * private fields through Phone.field and poll them, up to 50 times 100 ms, because roster pushes
 * and presence arrive asynchronously.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tallerex.chat.Assets;

import chatstub.ApiServer;

/**
 * Jobs 7 to 10 as a user does them, as i6amy against ejabberd and the API stand-in, with i6bob and i6cat
 * on raw XMPP sockets as the other side: the Frens list and presence, the contact menu's actions, the
 * status screen and auto-away, and a friend request by presence.
 */
public class FrensJobTest {
    static final String HOST = "chatpal.example";
    static ApiServer api;
    static File store;
    AvatarScreen screen;
    Peer bob;

    @BeforeClass
    public static void servers() throws Exception {
        Phone.start();
        // A new temporary store on each run keeps member files and reports.tsv from earlier runs
        // out; members/ must exist before member() writes into it.
        store = Files.createTempDirectory("api").toFile();
        new File(store, "members").mkdirs();
        api = ApiServer.start(8080, store);
        // Accounts are registered only once per class; the per-test setup resets rosters and
        // member files, not the accounts.
        for (String user : new String[] {"i6amy", "i6bob", "i6cat"}) {
            Phone.xmpp("register", user, "secret1");
        }
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    /** i6amy and i6bob are friends (store and ejabberd, group General), i6cat is no one's; i6bob is online. */
    @Before
    public void friends() throws Exception {
        // The friends= line is the store's side of each friendship; i6cat's is empty, so i6cat
        // starts as no one's friend.
        member("i6amy", "i6bob");
        member("i6bob", "i6amy");
        member("i6cat", "");
        // Both directions of each pair are deleted, so a renamed, regrouped or accepted roster
        // item from an earlier test cannot carry over.
        for (String[] pair : new String[][] {{"i6amy", "i6bob"}, {"i6bob", "i6amy"}, {"i6amy", "i6cat"}, {"i6cat", "i6amy"}}) {
            Phone.xmpp("ctl", "delete_rosteritem", pair[0], HOST, pair[1], HOST);
        }
        // Items that only some tests add (zed of another domain, the three recent frens) are
        // removed too, so the tests do not depend on their order.
        Phone.xmpp("ctl", "delete_rosteritem", "i6amy", HOST, "zed", "other.example");
        for (String fren : new String[] {"i6dan", "i6eve", "i6fay"}) {
            Phone.xmpp("ctl", "delete_rosteritem", "i6amy", HOST, fren, HOST);
        }
        // Only after the cleanup is the one friendship added back, so each test starts with i6bob
        // alone in the General group.
        Phone.xmpp("friends", "i6amy", "i6bob");
        // i6bob logs in before i6amy, so job 7 can expect him online as soon as the group opens.
        bob = new Peer("i6bob");
        screen = Phone.login("i6amy", "secret1");
        Phone.waitFor(screen, 2);
    }

    @After
    public void logout() throws Exception {
        // close() skips an already closed socket, so tests that closed bob themselves do not fail
        // here.
        bob.close();
        screen.keyPressed(-3); // LEFT: the Menu tab, Back, FIRE: logged out
        Phone.waitFor(screen, 27);
        screen.keyPressed(-7);
        screen.keyPressed(-5);
        Phone.waitFor(screen, 1);
    }

    @Test
    public void job7TheFrensListFollowsPresenceAndHidesOffline() throws Exception {
        tapRow(0); // the General group opens
        JabberId friend = (JabberId) ContactRegistry.contactsById.get("i6bob@" + HOST);
        assertTrue(rows().contains(friend));
        assertEquals("online", friend.getPresence());
        menu(1); // on the group's row: Hide Offline
        Phone.waitFor(screen, 2);
        // The refresh timer may not exist yet when the menu action returns, so the test waits for
        // it before keeping a reference.
        for (int i = 0; i < 50 && Phone.field(screen, "refreshTimer") == null; i++) {
            Thread.sleep(100);
        }
        java.util.Timer timer = (java.util.Timer) Phone.field(screen, "refreshTimer");
        bob.close();
        waitUntil(friend, false);
        assertEquals("offline", friend.getPresence());
        // A different Timer object in the field shows that the list was painted anew after bob
        // went offline.
        for (int i = 0; i < 50 && Phone.field(screen, "refreshTimer") == timer; i++) {
            Thread.sleep(100);
        }
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so a schedule
        // that succeeds means the old timer was never stopped.
        try { // the list painted anew stopped the earlier timer before it started its own
            timer.schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 100000);
            org.junit.Assert.fail("the earlier timer still runs");
        } catch (IllegalStateException cancelled) {
        }
        // Hide Offline is still on, so the group comes back closed; the loop waits for its label
        // before tapRow(0) opens it.
        bob = new Peer("i6bob"); // back online: the group is listed again, closed
        for (int i = 0; i < 50 && !rows().contains("General"); i++) {
            Thread.sleep(100);
        }
        tapRow(0);
        waitUntil(friend, true);
        menu(1); // Show Offline: an offline contact stays listed
        Phone.waitFor(screen, 2);
        bob.close();
        // The test waits on presence rather than on the rows, because with Show Offline the
        // contact is expected to stay listed either way.
        for (int i = 0; i < 50 && !friend.getPresence().equals("offline"); i++) {
            Thread.sleep(100);
        }
        assertEquals("offline", friend.getPresence());
        assertTrue(rows().contains(friend));
    }

    @Test
    public void job8ContactActionsChangeTheRosterAndTheStore() throws Exception {
        tapRow(0);
        screen.keyPressed(-2); // the friend's row
        menu(2); // Change Nickname
        // form types into the midlet's shared input field and calls okCommand directly, as the
        // soft key would.
        form("Bobby", screen.midlet.formHandle, "okCommand");
        menu(3); // Change Group: DOWN to the last entry, New Group
        Phone.waitFor(screen, 11);
        screen.keyPressed(-2);
        screen.keyPressed(-5);
        form("Pals", screen.midlet.formHandle, "okCommand");
        // The change reaches ejabberd asynchronously, so get_roster is polled; the check that
        // follows pins the whole tab-separated item, with the new nickname, subscription both and
        // group Pals.
        for (int i = 0; i < 50 && !Phone.xmpp("ctl", "get_roster", "i6amy", HOST).contains("Pals"); i++) {
            Thread.sleep(100);
        }
        assertTrue(Phone.xmpp("ctl", "get_roster", "i6amy", HOST).contains("i6bob@chatpal.example\tBobby\tboth\tundefined\tPals"));

        // The new group's row is found by its label, because the test does not fix where it is
        // listed.
        tapRow(rows().indexOf("Pals")); // the new group is listed closed: open it, select the friend
        select(ContactRegistry.contactsById.get("i6bob@" + HOST));
        menu(1); // View Profile: member_profile.php, S46
        Phone.waitFor(screen, 46);
        screen.keyPressed(-7);
        Phone.waitFor(screen, 2);
        menu(5); // Report Abuse: report_abuse.php stores it
        ReportAbuseForm report = (ReportAbuseForm) current(ReportAbuseForm.class);
        ((javax.microedition.lcdui.TextField) Phone.field(report, "detailsField")).setString("spam");
        // A null text leaves the shared input field alone, because the details were already typed
        // into the report's own field.
        form(null, report, "reportCommand");
        for (int i = 0; i < 50 && !new File(store, "reports.tsv").isFile(); i++) {
            Thread.sleep(100);
        }
        // endsWith ignores earlier lines and any leading columns; the last line must name the
        // reporter, the reported user and the text.
        assertTrue(new String(Files.readAllBytes(new File(store, "reports.tsv").toPath()), "UTF-8").endsWith("\ti6amy\ti6bob\tspam\n"));

        Phone.waitFor(screen, 2);
        Object friend = ContactRegistry.contactsById.get("i6bob@" + HOST);
        menu(4); // Remove User: remove_friend.php drops both roster items, the roster push the row
        // The screen's dialog field holds the result text once state -2 is reached.
        Phone.waitFor(screen, -2);
        assertEquals("User has been removed..!", Phone.field(Phone.field(screen, "dialog"), "text").toString());
        assertFalse(Phone.xmpp("ctl", "get_roster", "i6amy", HOST).contains("i6bob"));
        assertFalse(Phone.xmpp("ctl", "get_roster", "i6bob", HOST).contains("i6amy"));
        assertTrue(new String(Files.readAllBytes(new File(store, "members/i6amy.properties").toPath())).contains("friends=\n"));
        // Only after the notice is dismissed and the list is back are the contact's entry and row
        // expected to be gone.
        screen.keyPressed(-6);
        Phone.waitFor(screen, 2);
        assertFalse(ContactRegistry.contactsById.containsKey("i6bob@" + HOST));
        assertFalse(rows().contains(friend));
    }

    @Test
    public void contactsOfAnotherDomainGetTheNoticeInsteadOfTheService() throws Exception {
        // The item is added on the server side, so the phone learns of zed only through a roster
        // push; hence the wait on contactsById.
        Phone.xmpp("ctl", "add_rosteritem", "i6amy", HOST, "zed", "other.example", "zed", "General", "both");
        for (int i = 0; i < 50 && !ContactRegistry.contactsById.containsKey("zed@other.example"); i++) {
            Thread.sleep(100);
        }
        tapRow(0);
        select(ContactRegistry.contactsById.get("zed@other.example"));
        menu(4); // Remove User
        Phone.waitFor(screen, -2);
        assertEquals("Sorry, you may only remove ChatPals users!", Phone.field(Phone.field(screen, "dialog"), "text").toString());
        screen.keyPressed(-6);
        Phone.waitFor(screen, 2);
    }

    @Test
    public void aFrenAddedBelowTheSelectionLeavesItOnTheSameFren() throws Exception {
        tapRow(0);
        Object friend = ContactRegistry.contactsById.get("i6bob@" + HOST);
        select(friend);
        // i6cat is added while bob is selected; the assertions need cat's row directly below bob's
        // and selectedRow still on bob's index.
        Phone.xmpp("ctl", "add_rosteritem", "i6amy", HOST, "i6cat", HOST, "i6cat", "General", "both");
        for (int i = 0; i < 50 && !rows().contains(ContactRegistry.contactsById.get("i6cat@" + HOST)); i++) {
            Thread.sleep(100);
        }
        assertEquals(rows().indexOf(friend) + 1, rows().indexOf(ContactRegistry.contactsById.get("i6cat@" + HOST)));
        assertEquals(rows().indexOf(friend), ((Short) Phone.field(screen, "selectedRow")).intValue());
    }

    /** Three frens write: Recent Frens opens on them, and a second tap closes it on all three. */
    @Test
    public void recentFrensCloseOnAllOfThem() throws Exception {
        for (String fren : new String[] {"i6dan", "i6eve", "i6fay"}) {
            Phone.xmpp("ctl", "add_rosteritem", "i6amy", HOST, fren, HOST, fren, "General", "both");
        }
        for (int i = 0; i < 50 && !ContactRegistry.contactsById.containsKey("i6fay@" + HOST); i++) {
            Thread.sleep(100);
        }
        for (String fren : new String[] {"i6dan", "i6eve", "i6fay"}) {
            Phone.xmpp("ctl", "send_message", "chat", fren + "@" + HOST, "i6amy@" + HOST + "/Mobile", "", "hi");
            // Each message must reach contactMap before the next is sent, so all three frens are
            // recorded as recent.
            for (int i = 0; i < 50 && (screen.contactMap == null || !screen.contactMap.containsKey(fren + "@" + HOST)); i++) {
                Thread.sleep(100);
            }
        }
        Phone.waitFor(screen, 2);
        // A second tap on row 0 closes Recent Frens again, after which General is expected at row
        // 1.
        tapRow(0);
        assertEquals(5, rows().size());
        tapRow(0);
        assertEquals("General", rows().elementAt(1));
    }

    @Test
    public void job9StatusAndAutoAwayReachTheOtherSide() throws Exception {
        // The idleTask objects are compared by identity: a new object after a key press shows that
        // the countdown was restarted.
        Object countdown = Phone.field(screen, "idleTask"); // the auto-away countdown, started at login
        screen.keyPressed(-2);
        assertTrue(countdown != Phone.field(screen, "idleTask")); // a key starts it again
        menu(0); // on the group's row: Change Status, Busy with a message
        Phone.waitFor(screen, 4);
        screen.keyPressed(-2);
        screen.keyPressed(-5);
        form("In a meeting", screen.midlet.formHandle, "okCommand");
        bob.await("<show>dnd</show><status>In a meeting</status>");
        menu(0); // Offline
        Phone.waitFor(screen, 4);
        // Three DOWN presses reach Offline, which bob receives as an unavailable presence.
        for (int i = 0; i < 3; i++) {
            screen.keyPressed(-2);
        }
        screen.keyPressed(-5);
        bob.await("type='unavailable'");
        menu(0); // Online, no message: an available presence without show
        Phone.waitFor(screen, 4);
        screen.keyPressed(-5);
        // The buffer is cleared so that the match on a self-closing presence cannot hit a stanza
        // that arrived earlier.
        bob.got.setLength(0);
        form("", screen.midlet.formHandle, "okCommand");
        bob.await("from='i6amy@chatpal.example/Mobile'/>");

        Assets.autoAwayMinutes = 5;
        // Running UnlockTask directly fires auto-away at once instead of after the 5 minutes; bob
        // then sees show xa.
        new UnlockTask(screen).run(); // the minutes set in Settings have passed
        bob.await("<show>xa</show>");
        bob.got.setLength(0);
        screen.keyPressed(-2); // the user is back
        bob.await("from='i6amy@chatpal.example/Mobile'/>");
    }

    @Test
    public void job10AFriendRequestByPresenceIsAcceptedOrDeclined() throws Exception {
        Peer cat = new Peer("i6cat");
        cat.send("<presence to='i6amy@chatpal.example' type='subscribe'/>");
        Phone.waitFor(screen, 9);
        // Accepting sends subscribed and a subscribe back; cat's own subscribed completes both
        // directions, which get_roster must show as both.
        screen.keyPressed(-5); // accept: subscribed, and a request back
        cat.await("type='subscribed'");
        cat.await("type='subscribe'");
        cat.send("<presence to='i6amy@chatpal.example' type='subscribed'/>");
        Phone.waitFor(screen, 2);
        for (int i = 0; i < 50 && !ContactRegistry.contactsById.containsKey("i6cat@" + HOST); i++) {
            Thread.sleep(100);
        }
        tapRow(0);
        assertTrue(rows().contains(ContactRegistry.contactsById.get("i6cat@" + HOST)));
        // (?s) lets .* cross the newlines of the roster listing, and the nickname column is left
        // free.
        assertTrue(Phone.xmpp("ctl", "get_roster", "i6amy", HOST).matches("(?s).*i6cat@chatpal.example\t[^\n]*\tboth\t.*"));

        Phone.xmpp("ctl", "delete_rosteritem", "i6amy", HOST, "i6cat", HOST);
        Phone.xmpp("ctl", "delete_rosteritem", "i6cat", HOST, "i6amy", HOST);
        // Clearing got keeps the unsubscribed check from matching stanzas of the first request.
        cat.got.setLength(0);
        cat.send("<presence to='i6amy@chatpal.example' type='subscribe'/>");
        Phone.waitFor(screen, 9);
        screen.keyPressed(-7); // decline
        cat.await("type='unsubscribed'");
        Phone.waitFor(screen, 2);
        assertFalse(Phone.xmpp("ctl", "get_roster", "i6amy", HOST).contains("i6cat"));
        cat.close();
    }

    @Test
    public void anAcceptanceFromSomeoneNotListedAsksToShareThePresenceBackOnly() throws Exception {
        // notifyPresence is called directly with a subscribed from a JID that is on no roster, so
        // the request never goes over the network.
        screen.midlet.notifyPresence(new JabberId("i6cat@" + HOST + "/Mobile"), "subscribed");
        Phone.waitFor(screen, 9);
        // The session's writer is swapped for one that writes to a buffer, so the stanza FIRE
        // sends can be read; it is put back before the assertion, so a failed assertion still
        // leaves the session writer in place.
        Roster session = ContactRegistry.writer;
        ByteArrayOutputStream sent = new ByteArrayOutputStream(); // what FIRE sends, read here
        ContactRegistry.writer = new Roster(sent, null);
        ContactRegistry.writer.start();
        screen.keyPressed(-5);
        Phone.waitFor(screen, 2);
        for (int i = 0; i < 50 && sent.size() == 0; i++) {
            Thread.sleep(100);
        }
        ContactRegistry.writer = session;
        assertEquals("<presence from='i6amy@chatpal.example/Mobile' to='i6cat@chatpal.example' type='subscribed'/>", sent.toString("UTF-8"));
    }

    // ---- the user's gestures ----

    /** Opens the contact menu on the selected row (left soft key) and runs entry n. */
    private void menu(int n) throws Exception {
        // After the left soft key, the test waits for state -3 so that the DOWN presses land in
        // the open menu.
        screen.keyPressed(-6);
        Phone.waitFor(screen, -3);
        for (int i = 0; i < n; i++) {
            screen.keyPressed(-2);
        }
        screen.keyPressed(-5);
    }

    private void select(Object row) throws Exception {
        // Each pass moves one row (DOWN if the target is below, -1 otherwise), for at most 50
        // presses; the assertion fails if the row was never reached.
        for (int i = 0; i < 50 && (Short) Phone.field(screen, "selectedRow") != rows().indexOf(row); i++) {
            screen.keyPressed((Short) Phone.field(screen, "selectedRow") < rows().indexOf(row) ? -2 : -1);
        }
        assertEquals(rows().indexOf(row), ((Short) Phone.field(screen, "selectedRow")).intValue());
    }

    /** Taps row n of the Frens list: a tap selects a row, a tap on the selected row opens its group. */
    private void tapRow(int n) throws Exception {
        // Rows are 24 pixels high from listTop, and y aims at the middle of row n: with listTop
        // 40, row 2 gives 40 + 48 + 12 = 100.
        int y = ((Short) Phone.field(screen, "listTop")) + n * 24 + 12;
        // A tap on an unselected row only selects it, so such a row gets a second tap to open.
        if ((Short) Phone.field(screen, "selectedRow") != n) {
            screen.pointerPressed(120, y);
        }
        screen.pointerPressed(120, y);
    }

    private void form(String text, Object form, String command) throws Exception {
        // The test waits until this form is shown, but the text always goes to formHandle's
        // inputField, whichever form is passed.
        current(form.getClass());
        if (text != null) {
            screen.midlet.formHandle.inputField.setString(text);
        }
        ((CommandListener) form).commandAction((Command) Phone.field(form, command), (Displayable) form);
    }

    private Vector rows() throws Exception {
        return (Vector) Phone.field(screen, "menuItems");
    }

    private void waitUntil(JabberId contact, boolean listed) throws Exception {
        // Polls up to five seconds for the contact to appear or vanish, then asserts, so a timeout
        // fails with the expected state.
        for (int i = 0; i < 50 && rows().contains(contact) != listed; i++) {
            Thread.sleep(100);
        }
        assertEquals(listed, rows().contains(contact));
    }

    private Displayable current(Class<?> type) throws Exception {
        // After five seconds whatever is current is returned, even another type; a caller's cast
        // then fails.
        for (int i = 0; i < 50 && !type.isInstance(screen.midlet.display.getCurrent()); i++) {
            Thread.sleep(100);
        }
        return screen.midlet.display.getCurrent();
    }

    private static void member(String nickname, String friends) throws Exception {
        // Writes the member file that remove_friend.php rewrites; friends holds one nickname or
        // nothing.
        Files.write(new File(store, "members/" + nickname + ".properties").toPath(),
                ("nickname=" + nickname + "\npassword=secret1\ngender=F\ndob=1-2-2000\nfriends=" + friends + "\n").getBytes());
    }

    /** Another user on a raw socket: legacy login, roster, presence; all it receives collects in got. */
    static final class Peer extends Thread {
        /**
         * A StringBuffer, because run() appends on the reader thread while await and setLength use
         * it from the test thread.
         */
        final StringBuffer got = new StringBuffer();
        final Socket socket;

        Peer(String user) throws Exception {
            socket = new Socket("127.0.0.1", 5222);
            // The reader starts before the stream header goes out, so no reply from the server is
            // missed.
            start();
            send("<?xml version='1.0'?><stream:stream to='" + HOST + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
            await(" id='");
            // The stream id is cut from the first id='...' attribute; legacy jabber:iq:auth takes
            // the digest of the id followed by the password.
            String id = got.substring(got.indexOf(" id='") + 5, got.indexOf("'", got.indexOf(" id='") + 5));
            send("<iq type='set' id='a1'><query xmlns='jabber:iq:auth'><username>" + user + "</username><digest>"
                    + XmlParser.hexDigest(id + "secret1") + "</digest><resource>Mobile</resource></query></iq>");
            await("id='a1'");
            // The roster request and the initial presence go out in one write; once the roster
            // result arrives, the peer is online.
            send("<iq type='get' id='r1'><query xmlns='jabber:iq:roster'/></iq><presence/>");
            await("id='r1'");
        }

        public void run() {
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream and ends the loop; an exception, such as the
                // one after close(), ends the thread silently.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    got.append(new String(buffer, 0, n, "UTF-8"));
                }
            } catch (Exception e) {
            }
        }

        void send(String xml) throws Exception {
            socket.getOutputStream().write(xml.getBytes("UTF-8"));
        }

        void await(String text) throws Exception {
            // Waits up to ten seconds; on failure, the message shows everything received.
            for (int i = 0; i < 100 && got.indexOf(text) < 0; i++) {
                Thread.sleep(100);
            }
            assertTrue(got.toString(), got.indexOf(text) >= 0);
        }

        void close() throws Exception {
            if (!socket.isClosed()) {
                send("</stream:stream>");
                socket.close();
            }
        }
    }
}
