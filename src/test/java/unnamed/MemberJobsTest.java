/*
 * Drives the app through member jobs as a user would: each test logs in afresh through
 * Phone.login, presses keys and waits for the canvas's internalState to reach each expected screen
 * number. It then checks the lists the canvas holds (read by reflection), the record stores the
 * app wrote, the notices it shows and the rosters on the XMPP server. The class setup starts the
 * emulated phone and the API server on port 8080, then registers i10amy and i10bob again so every
 * run starts from the same two members. Every test ends with logout, which brings the app back to
 * S1 before the next login.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


import chatstub.ApiServer;

/**
 * Jobs 13 to 16 as a user does them from the main menu, against the API stand-in (its 12 seed members) and
 * ejabberd: own profile and picture, matches, search, pending friend requests. i10amy and i10bob are made
 * afresh through register.php.
 */
public class MemberJobsTest {
    static ApiServer api;

    @BeforeClass
    public static void servers() throws Exception {
        Phone.start();
        api = ApiServer.start(8080, Files.createTempDirectory("api").toFile());
        // Each row is nickname, gender and MSISDN, in the order the register.php body below uses
        // them.
        String[][] users = {{"i10amy", "F", "60123410001"}, {"i10bob", "M", "60123410002"}};
        for (String[] user : users) {
            // Removes any XMPP account left by an earlier run, so that the register.php call that
            // follows can answer "200".
            Phone.xmpp("ctl", "unregister", user[0], "chatpal.example");
            // The password is sent hex-encoded with ENC=0. Any reply other than "200" fails the
            // whole class before a test runs.
            assertEquals("200", post("register.php", "MSISDN=" + user[2] + "&NICKNAME=" + user[0] + "&ENC=0&PASSWORD="
                    + new String(HexEncoder.encode("secret1".getBytes())) + "&GENDER=" + user[1] + "&DOB=1-1-2000"));
        }
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    @Test
    public void job13OwnProfileFromTheLoginAndOwnPicture() throws Exception {
        // The first menu item, with no DOWN, opens state 45. The app has then saved her profile in
        // the "userprofile" store, where record 1 is the nickname and record 2 the gender.
        AvatarScreen screen = menu("i10amy", 0, 45);
        assertEquals("i10amy", record("userprofile", 1));
        assertEquals("Female", record("userprofile", 2));
        // The left soft key opens her picture (55), and Back returns to the profile (45).
        press(screen, -6, 55);
        press(screen, -7, 45);
        logout(screen);
    }

    @Test
    public void job14PopularMatchesPagedProfilePicturesAndAddFriend() throws Exception {
        AvatarScreen screen = menu("i10bob", 1, 63);
        // The seed members come back three to a page, ordered by friend count.
        press(screen, -5, 65); // Popular: most friends first
        assertEquals("[AliceTan, DavidKoh, BennyLim]", names(screen, "matchNicknames"));
        // Next pages forward and stays in state 65, so the assertion below sees the second page.
        pick(screen, 0, 65); // Next
        assertEquals("[CindyWong, EmilyNg, FaridAziz]", names(screen, "matchNicknames"));
        // One DOWN moves the row cursor to EmilyNg before her row's menu is opened.
        screen.keyPressed(-2);
        pick(screen, 1, 66); // View Profile of EmilyNg
        // Record 7 of "frndprofile" is the field that holds her location.
        assertEquals("Singapore", record("frndprofile", 7));
        press(screen, -6, 68); // her picture
        press(screen, -7, 66);
        press(screen, -7, 65);
        pick(screen, 2, 70); // View Pic of CindyWong
        press(screen, -7, 65);
        // Add Friend ends on a notice (state -2) rather than on a list state.
        pick(screen, 3, -2); // Add Friend
        assertEquals("Your friend request has been sent.", notice(screen));
        // Ok closes the notice and returns to the list (65). Back then goes to the matches menu
        // (63).
        press(screen, -6, 65);
        press(screen, -7, 63);
        logout(screen);
    }

    @Test
    public void job15SearchPagedProfilePicturesAndNoResult() throws Exception {
        AvatarScreen screen = menu("i10bob", 3, 48);
        // All four fields are filled, and state 50 is the result list.
        search(screen, "Girls & Guys", "All Ages", "Friendship", 50);
        assertEquals("[AliceTan, DavidKoh, HafizRahman]", names(screen, "searchResults"));
        pick(screen, 0, 50); // Next
        // The second page holds one name, so these choices match four seed members in all.
        assertEquals("[KellyOng]", names(screen, "searchResults"));
        pick(screen, 1, 51); // View Profile
        assertEquals("KellyOng", record("frndprofile", 1));
        press(screen, -6, 59); // her picture
        press(screen, -7, 51);
        press(screen, -7, 50);
        pick(screen, 2, 61); // View Pic
        press(screen, -7, 50);
        press(screen, -7, 48);
        // With no match, the app shows a notice (-2) instead of a result list.
        search(screen, "Girls", "18 - 22", "Marriage", -2);
        assertEquals("Sorry there are no matches for your search. Please try again.", notice(screen));
        press(screen, -6, 48);
        logout(screen);
    }

    @Test
    public void job16PendingFrensApprovedBecomeContactsAndRejectedGo() throws Exception {
        // Two requests are sent to i10amy before she logs in. "500" is the code add_friend.php
        // returns for a request it accepts.
        assertEquals("500", post("add_friend.php", "USER_NICKNAME=i10bob&USER_NICK_ENC=0&FRIEND_NICKNAME=i10amy&FRIEND_NICK_ENC=0"));
        assertEquals("500", post("add_friend.php", "USER_NICKNAME=AliceTan&USER_NICK_ENC=0&FRIEND_NICKNAME=i10amy&FRIEND_NICK_ENC=0"));
        // Item 2 lists her pending requests (35). Both requesters appear in the order they were
        // sent.
        AvatarScreen screen = menu("i10amy", 2, 35);
        assertEquals("2", record("pendingFrndCount", 1));
        assertEquals("[i10bob, AliceTan]", screen.frens.toString());
        // FIRE on the first row, i10bob, opens its options (38). A second FIRE picks the first
        // option, Approve.
        press(screen, -5, 38);
        press(screen, -5, -2); // Approve
        assertTrue(notice(screen).startsWith("Successfully accepted."));
        assertEquals("1", record("pendingFrndCount", 1));
        // Ok returns to the main menu (27). FIRE there loads the list again, and it now holds only
        // AliceTan.
        press(screen, -6, 27);
        press(screen, -5, 35);
        assertEquals("[AliceTan]", screen.frens.toString());
        press(screen, -5, 38);
        // One DOWN moves from Approve to Reject in the options.
        screen.keyPressed(-2);
        press(screen, -5, -2); // Reject
        assertEquals("Successfully rejected.", notice(screen));
        assertEquals("0", record("pendingFrndCount", 1));
        press(screen, -6, 27);
        // With no requests left, FIRE on the item shows a notice instead of state 35.
        press(screen, -5, -2);
        assertEquals("Sorry there are no add friend request available.", notice(screen));
        // After the approve, i10bob must be in her contacts and i10amy on his server roster. The
        // rejected AliceTan must not be on hers.
        assertTrue(ContactRegistry.contactsById.containsKey("i10bob@chatpal.example")); // in her Frens list
        assertTrue(Phone.xmpp("ctl", "get_roster", "i10bob", "chatpal.example").contains("i10amy@chatpal.example"));
        assertFalse(Phone.xmpp("ctl", "get_roster", "i10amy", "chatpal.example").contains("alicetan"));
        logout(screen);
    }

    /** Starts the app afresh, logs in, LEFT to the main menu, DOWN to the item, FIRE. */
    private static AvatarScreen menu(String nick, int item, int state) throws Exception {
        AvatarScreen screen = Phone.login(nick, "secret1");
        Phone.waitFor(screen, 2);
        press(screen, -3, 27);
        // With item 0 no DOWN is pressed, so FIRE opens the first item.
        for (int i = 0; i < item; i++) {
            screen.keyPressed(-2);
        }
        press(screen, -5, state);
        return screen;
    }

    /** FIRE on a list row opens its menu (Next, View Profile, View Pic, Add Friend): DOWN to the item, FIRE. */
    private static void pick(AvatarScreen screen, int item, int state) throws Exception {
        // The first FIRE opens the row's menu, and each DOWN moves one option. For example,
        // pick(screen, 2, 70) presses FIRE, DOWN, DOWN, FIRE and waits for state 70.
        screen.keyPressed(-5);
        for (int i = 0; i < item; i++) {
            screen.keyPressed(-2);
        }
        press(screen, -5, state);
    }

    /** S48 with the choices the picker forms put in the fields (status All), DOWN to the Search button, FIRE. */
    private static void search(AvatarScreen screen, String interest, String age, String lookingFor, int state)
            throws Exception {
        // The text is set straight into the fields, so the picker forms are never opened.
        screen.interestField.setText(interest);
        screen.ageField.setText(age);
        screen.lookingForField.setText(lookingFor);
        screen.onlineField.setText("All");
        // Four DOWN presses move from the first field to the Search button.
        for (int i = 0; i < 4; i++) {
            screen.keyPressed(-2);
        }
        press(screen, -5, state);
    }

    private static void press(AvatarScreen screen, int key, int state) throws Exception {
        screen.keyPressed(key);
        // If the state never arrives, waitFor fails after 100 polls of 100 ms each.
        Phone.waitFor(screen, state);
    }

    /** Back to the main menu (Ok on a notice), Back, yes. */
    private static void logout(AvatarScreen screen) throws Exception {
        // On a notice (state -2) the left soft key is Ok; on any other screen Back is used. Either
        // one must reach the main menu (27). Back then asks for confirmation (19), and FIRE
        // confirms it (1).
        press(screen, screen.internalState == -2 ? -6 : -7, 27);
        press(screen, -7, 19);
        press(screen, -5, 1);
    }

    private static String post(String endpoint, String body) {
        HttpRequest request = new HttpRequest("http://api.chatapp.example:8080/api/im/" + endpoint);
        request.setBody(new StringBuffer(body));
        // Returns the reply body, which the caller compares with a result code such as "200".
        return request.send();
    }

    private static String names(AvatarScreen screen, String list) throws Exception {
        // Arrays.toString gives the "[a, b, c]" form that the assertions compare.
        return Arrays.toString((String[]) Phone.field(screen, list));
    }

    private static String record(String store, int id) throws Exception {
        // The store is opened with false, so an absent store throws RecordStoreNotFoundException
        // instead of being created. Record ids start at 1.
        RecordStore records = RecordStore.openRecordStore(store, false);
        String value = new String(records.getRecord(id));
        records.closeRecordStore();
        return value;
    }

    private static String notice(AvatarScreen screen) throws Exception {
        // The text shown by the canvas's current dialog, the one behind state -2.
        return Phone.field(Phone.field(screen, "dialog"), "text").toString();
    }
}
