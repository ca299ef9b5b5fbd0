package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import chatstub.ApiServer;

/**
 * Jobs 4, 6, 17 and 22 as a user does them, against the API stand-in and ejabberd: help and about from
 * the login options; on the main menu the ad ticker, the Photos / Videos / Topup credit pages and the
 * gateway logins. The URLs the app asks the host to open (platformRequest) are recorded.
 */
public class MainMenuJobTest {
    static ApiServer api;
    static AvatarScreen menu;
    /**
     * Vector is synchronized: the proxy adds from the app's thread while the tests take from the
     * test thread.
     */
    static final Vector opened = new Vector();

    @BeforeClass
    public static void servers() throws Exception {
        Phone.start();
        // Phone.start must come first, so that there is a host to wrap.
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // Every call reaches the real host, and platformRequest records its URL before that.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            opened.addElement(a[0]);
                        }
                        return m.invoke(host, a);
                    }
                }));
        File seed = Files.createTempDirectory("seed").toFile();
        // The one seed member, I11Amy with password secret1, is the login mainMenu uses.
        Files.write(new File(seed, "members.tsv").toPath(), "I11Amy\tsecret1\t60123456711\tF\n".getBytes());
        Files.copy(Paths.get("stubs/api/ads.tsv"), new File(seed, "ads.tsv").toPath());
        // The property is cleared as soon as the server has started, so only this start sees the
        // seed.
        System.setProperty("api.seed", seed.getPath());
        api = ApiServer.start(8080, Files.createTempDirectory("api").toFile());
        System.clearProperty("api.seed");
        // The XMPP account is in lower case, while the API login below uses I11Amy.
        Phone.xmpp("register", "i11amy", "secret1");
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    /** The main menu (S27) of one logged-in member, its cursor back on the first item. */
    static AvatarScreen mainMenu() throws Exception {
        // All tests in the class share one login; only the first call logs in.
        if (menu == null) {
            menu = Phone.login("I11Amy", "secret1");
            Phone.waitFor(menu, 2);
            menu.keyPressed(-3); // LEFT: the Menu tab
        }
        Phone.waitFor(menu, 27);
        // 14 UPs cover the deepest position used here, 13, which is the ad below Settings at 12.
        for (int i = 0; i < 14; i++) {
            menu.keyPressed(-1);
        }
        // Drops URLs left by earlier tests, so nextOpened returns only this test's URLs.
        opened.removeAllElements();
        return menu;
    }

    static void keys(AvatarScreen screen, int key, int times) {
        for (int i = 0; i < times; i++) {
            screen.keyPressed(key);
        }
    }

    static String nextOpened() throws Exception {
        // Polls for up to 10 s; if nothing was opened, firstElement throws NoSuchElementException.
        for (int i = 0; i < 100 && opened.isEmpty(); i++) {
            Thread.sleep(100);
        }
        String url = (String) opened.firstElement();
        opened.removeElementAt(0);
        return url;
    }

    @Test
    public void helpScrollsAndAboutShowsFromTheLoginOptions() throws Exception {
        ChatMidlet midlet = new ChatMidlet();
        midlet.createObjeck();
        AvatarScreen screen = midlet.chatCanvas;
        Phone.waitFor(screen, 1);
        screen.keyPressed(-6); // the login options
        Phone.waitFor(screen, 34);
        // Three DOWNs from the first option reach Help, and four reach About.
        keys(screen, -2, 3);
        screen.pointerPressed(5, 310); // Select, tapped: Help
        Phone.waitFor(screen, 41);
        assertTrue((Integer) Phone.field(screen, "lastHelpLine") > (Integer) Phone.field(screen, "helpLineCount"));
        keys(screen, -2, 2);
        assertEquals(2, Phone.field(screen, "firstHelpLine"));
        screen.pointerPressed(235, 310); // Back, tapped
        Phone.waitFor(screen, 1);
        screen.keyPressed(-6);
        Phone.waitFor(screen, 34);
        keys(screen, -2, 4);
        screen.keyPressed(-5); // About
        Phone.waitFor(screen, 42);
        screen.keyPressed(-7);
        Phone.waitFor(screen, 1);
    }

    @Test
    public void theTickerShowsTheAdAndFireBelowTheLastItemOpensIt() throws Exception {
        AvatarScreen screen = mainMenu();
        Object ticker = Phone.field(screen, "painter");
        String text = "Invite your frens to ChatApp and chat for free!";
        // The ad arrives after the menu shows, so this polls for up to 10 s.
        for (int i = 0; i < 100 && !text.equals(Phone.field(ticker, "adText")); i++) {
            Thread.sleep(100);
        }
        assertEquals(text, Phone.field(ticker, "adText"));
        keys(screen, -2, 13); // past Settings, the last item listed
        screen.keyPressed(-5);
        assertEquals("http://m.chatapp.example/download.php?TYPE=IM&TC=ADV1", nextOpened());
    }

    /** DOWN from Profile to Settings keeps the selection on a drawn row (0 to menuRows), and a tap on that row opens it. */
    @Test
    public void downToSettingsKeepsTheSelectionOnADrawnRowThatATapOpens() throws Exception {
        AvatarScreen screen = mainMenu();
        keys(screen, -2, 12);
        assertEquals("Settings", screen.menuLabels[(Short) Phone.field(screen, "menuIndex")]);
        short row = (Short) Phone.field(screen, "menuScroll");
        assertTrue(row <= Assets.menuRows);
        // Rows are 24 pixels high and the tap lands mid-row: with listTop 40 and row 3, y = 40 +
        // 72 + 12 = 124.
        screen.pointerPressed(100, (Short) Phone.field(screen, "listTop") + 24 * row + 12);
        Phone.waitFor(screen, 17);
        screen.keyPressed(-7);
    }

    @Test
    public void photosVideosAndTopupOpenTheirPagesWithASessionOfTheServer() throws Exception {
        AvatarScreen screen = mainMenu();
        String[] pages = {"photo.php", "video.php", "purchase_credit.php"};
        // The moves add up, since the cursor stays where it was after each FIRE: Photos at 4,
        // Videos at 5, Topup at 11.
        int[] downs = {4, 1, 6};
        for (int i = 0; i < pages.length; i++) {
            keys(screen, -2, downs[i]);
            screen.keyPressed(-5);
            String url = nextOpened();
            assertTrue(url, url.startsWith("http://m.chatapp.example/" + pages[i] + "?ORIGIN=CHATAPP&session_id="));
            HttpURLConnection page = (HttpURLConnection) new URL(url.replace("m.chatapp.example", "127.0.0.1:8080"))
                    .openConnection();
            assertEquals(200, page.getResponseCode()); // a session the stand-in issued for this page
        }
        // FIRE on Topup again with a changed password; Assets.password is static, so it is set
        // back for the later tests.
        Assets.password = "changed"; // the password no longer holds: 303
        screen.keyPressed(-5);
        for (int i = 0; i < 50 && !(screen.midlet.display.getCurrent() instanceof Alert); i++) {
            Thread.sleep(100);
        }
        assertTrue(((Alert) screen.midlet.display.getCurrent()).getString().startsWith("303 - INVALID LOGIN"));
        Assets.password = "secret1";
        // The Alert is replaced by the canvas, so the next test's waitFor sees the menu.
        screen.midlet.display.setCurrent(screen);
    }

    @Test
    public void eachGatewayLoginShowsItsMaintenanceNotice() throws Exception {
        AvatarScreen screen = mainMenu();
        String[] services = {"MSN", "Yahoo chat", "GTalk"};
        // Five DOWNs here and one more in each pass put the cursor on items 6, 7 and 8 in turn.
        keys(screen, -2, 5);
        for (int i = 0; i < services.length; i++) {
            screen.keyPressed(-2);
            screen.keyPressed(-5);
            Phone.waitFor(screen, -2);
            assertTrue(Phone.field(Phone.field(screen, "dialog"), "text").toString()
                    .startsWith("Sorry, we could not sign you in to the " + services[i] + " service."));
            screen.keyPressed(-6);
            Phone.waitFor(screen, 27);
        }
    }

    /**
     * Login MSN by a tap: its notice returns to the main menu on the left soft key, the session open,
     * also after the search form's notice saved that form as the screen to return to.
     */
    @Test
    public void aGatewayNoticeOpenedByATapReturnsToTheMainMenu() throws Exception {
        AvatarScreen screen = mainMenu();
        keys(screen, -2, 3);
        screen.keyPressed(-5); // Search
        Phone.waitFor(screen, 48);
        keys(screen, -2, 4);
        // Four DOWNs reach the form's Search button.
        screen.keyPressed(-5); // Search, nothing chosen: its notice, then the form again
        Phone.waitFor(screen, -2);
        screen.keyPressed(-6);
        Phone.waitFor(screen, 48);
        screen.keyPressed(-7);
        Phone.waitFor(screen, 27);
        // menuIndex minus menuScroll is the first drawn item, and Login MSN is item 6: with
        // menuIndex 3 and menuScroll 3, row = 6 - 0 = 6.
        int row = 6 - ((Short) Phone.field(screen, "menuIndex") - (Short) Phone.field(screen, "menuScroll"));
        screen.pointerPressed(100, (Short) Phone.field(screen, "listTop") + 24 * row + 12); // Login MSN
        Phone.waitFor(screen, -2);
        screen.keyPressed(-6);
        Phone.waitFor(screen, 27);
        assertTrue(screen.midlet.communicationManager != null);
    }
}
