/*
 * Feeds raw reply strings straight to the canvas's reply handlers, with no network, and checks the
 * state each handler sets and the notice it raises. Fields in a reply are separated by "[$%^]",
 * and the first field is the result code. The Midlet subclass catches errorMessage as "code text",
 * so each assertion can read both the screen code and the wording. Before each test, clear resets
 * the notice and internalState to 0, so any state seen afterwards was set by the handler under
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

/** How the canvas reads the API's replies for matches, search, profiles, pictures and friend requests, codes included. */
public class MemberRepliesTest {

    /**
     * Records errorMessage instead of showing it. All tests share one instance.
     */
    static class Midlet extends ChatMidlet {
        String notice;

        public void errorMessage(String text, short code) {
            // For example, code 23 with "Sorry, no matches available." gives "23 Sorry, no matches
            // available.".
            notice = code + " " + text;
        }
    }

    static Midlet midlet;
    static AvatarScreen screen;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        midlet = new Midlet();
        midlet.createObjeck();
        screen = midlet.chatCanvas;
    }

    @Before
    public void clear() {
        midlet.notice = null;
        // Zero is a state no handler here sets, so an assertion on 65, 63 or 27 proves the handler
        // moved it.
        screen.internalState = 0;
    }

    @Test
    public void aMatchListNamesItsKindAndTellsEmptyUnknownAndUnreadableReplies() {
        // A 400 reply with counts and one name opens the match list (65), and "NEARBY" sets the
        // list's title.
        screen.handleMatchResponse("400[$%^]4[$%^]1[$%^]2[$%^]2[$%^]KellyOng", "NEARBY");
        assertEquals(65, screen.internalState);
        assertEquals("Nearby Matches", Assets.matchesLabel);
        // Zero counts and a 402 reply give different texts under the same code 23.
        screen.handleMatchResponse("400[$%^]0[$%^]0[$%^]0[$%^]0", "POPULAR");
        assertEquals("23 Sorry, no matches available. Please try again.", midlet.notice);
        screen.handleMatchResponse("402", "POPULAR");
        assertEquals("23 Sorry, no matches available.", midlet.notice);
        // A count that is not a number leaves the app on the matches menu (63).
        screen.handleMatchResponse("400[$%^]two", "POPULAR");
        assertEquals(63, screen.internalState);
    }

    @Test
    public void searchAndPendingRepliesTellTheirOwnNotices() {
        // Both handlers receive "401", but each shows its own text and code (16 and 19).
        AvatarScreen.handleSearchResponse(screen, "401");
        assertEquals("16 There are no users available for chat at the moment. Try again in a few minutes.", midlet.notice);
        AvatarScreen.handlePendingRequestsResponse(screen, "401");
        assertEquals("19 Ohoh! The JuzFrens server is a little busy. Please try again.", midlet.notice);
        AvatarScreen.handlePendingRequestsResponse(screen, "400[$%^]2[$%^]2[$%^]1[$%^]1[$%^]AliceTan");
        assertEquals(27, screen.internalState); // fewer names than the count: back to the menu
    }

    @Test
    public void friendRequestCodesMatchWholeAndEachShowsItsOwnNotice() throws Exception {
        // "504" is matched and gives a notice. "5000" starts with "500" but is matched as a whole
        // string, so no notice is raised.
        AvatarScreen.handleFriendRequestResponse(screen, "504", (short) 24);
        assertEquals("24 Sorry, this nickname doesn't exist.", midlet.notice);
        midlet.notice = null;
        AvatarScreen.handleFriendRequestResponse(screen, "5000", (short) 24);
        assertEquals(null, midlet.notice);

        // handleFriendRequestReply uses code 19 for both the true and the false call.
        AvatarScreen.handleFriendRequestReply(screen, "501", true);
        assertEquals("19 Sorry you cannot add yourself.", midlet.notice);
        AvatarScreen.handleFriendRequestReply(screen, "503", false);
        assertEquals("19 Sorry user account not found.", midlet.notice);
    }

    @Test
    public void anUnknownNicknameOrPictureGetsTheProfileScreensNotices() {
        // The same 401 gives the same text from both profile handlers, under codes 4 and 24.
        AvatarScreen.handleFriendProfileResponse(screen, "401");
        assertEquals("4 Sorry, you may only view the profiles of JuzFrens users!", midlet.notice);
        AvatarScreen.handleProfileDetailsResponse(screen, "401");
        assertEquals("24 Sorry, you may only view the profiles of JuzFrens users!", midlet.notice);
        AvatarScreen.handleBannerResponse(screen, "402");
        assertEquals("17 Something is wrong. We are unable to find user account. Please try again", midlet.notice);
        // A picture URL whose scheme is ftp gets the download notice (25) instead of a fetch.
        AvatarScreen.handleThumbnailResponse(screen, "400[$%^]ftp://api.chatapp.example/x.png");
        assertEquals("25 Oops we can't download the image. Please try again.", midlet.notice);
    }
}
