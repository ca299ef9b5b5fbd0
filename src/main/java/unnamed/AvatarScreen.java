package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import java.util.Enumeration;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import javax.microedition.io.ConnectionNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class AvatarScreen extends GameCanvas implements Runnable {

    private ScrollingTicker ticker = null;
    /**
     * Reference to the main application instance.
     */
    public ChatMidlet midlet;
    private Image backImage = null;
    private Image offscreenImage = null;
    private Graphics offscreenGraphics;
    public boolean needsRedraw = true;
    private boolean running;
    public boolean rowMode = false;
    private boolean caretMode = false;
    private boolean visible = true;
    private int tickCount = 0;
    private boolean caretOn = true;
    public boolean locked = false;
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    private int refreshCount = 0;
    public Vector messages = new Vector();
    private Vector chatLog = new Vector();
    public Vector items = new Vector();
    private byte mode = 0;
    public byte activeState = 1;
    private byte nextState = 2;
    private Timer busyTimer = null;
    private TimerTask busyTask = null;
    public boolean tickerMode = false;
    private boolean dirty = false;
    private int counter = 0;
    private String currentMessage = "";
    private boolean tickerPending = false;
    private int tickerX = 235;
    private boolean scrolledDown = true;
    public boolean loggedOut = false;
    public boolean busy2 = false;
    boolean idleAway = false;
    private Thread thread;
    private int bottomOffset = 0;
    private JabberId currentContact = null;
    private short arrowHeight;
    private short arrowWidth;
    private short contentTop;
    private short listTop;
    private short prefixWidth = 0;
    public String statusText = null;
    private String rowText;
    private String title;
    private String currentName = null;
    private short margin;
    private String currentGroup = null;
    public short pendingAction = 0;
    private Vector chatHistory = null;
    private Vector chatQueue = null;
    public short screenState = 0;
    public short cursorY = 0;
    private short scrollOffset = 0;
    private short maxIndex = 0;
    private short groupScrollOffset = 0;
    public short leftSoftkey = 0;
    public short rightSoftkey = 0;
    private short rowCount;
    private short boxHeight;
    private short bottomEdge;
    private ScrollingBanner header = null;
    private MessageList menu;
    private TextWrapper dialog = null;
    private Vector friendList;
    private Vector onlineFriends;
    private Vector offlineFriends;
    private Vector searchResultList;
    private Hashtable friendTable;
    public Vector matchList;
    private Vector pendingFriends;
    private Vector photoList;
    public Vector videoList;
    private Vector uploadQueue;
    public Hashtable imageCache;
    private String recentExpanded;
    public short recentOnlineCount = 0;
    private short recentCount;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private short lastIndex = -1;
    private short settingIndex = 0;
    private short settingRow = 0;
    // settings defaults
    private static boolean defaultSoundOn = true;
    private static boolean defaultVibrateOn = true;
    private static boolean autoLoginMsnOn = true;
    private static boolean autoLoginYahooOn = true;
    private static boolean autoLoginYahoo = true;
    private static boolean autoLoginGTalkOn = true;

    private static short defaultAwayMinutes = 5;
    private static short ROW_HEIGHT = 30;
    private static short ROW_HEIGHT2 = 30;
    private static short imageQuality = 2;
    private static String[] settingLabels = {"Sound : ", "Vibrate : ", "Auto away : ", "Automatic login MSN : ", "Automatic login Yahoo : ", "Automatic Login GTalk : "};
    private static String[] qualityLabels = {"Low (160x120)", "Medium (320x240)", "High (640x480)"};
    public String[] menuLabels = {"Profile", "Matches", "Pending Frens", "Search", "Photos", "Videos", "Login MSN", "Login Yahoo", "Login GTalk", "Invite Friends", "Image/Video upload", "Topup credit", "Settings", "Login Facebook"};
    private Timer idleTimer = null;
    private TimerTask idleTask = null;
    private short rowScrollOffset = 0;
    private short focusRow = 0;
    private short selectedIndex = 0;
    private short maxVal = 0;
    private short drawIndex = 0;
    private short resultScroll = 0;
    public Vector savedLogins = new Vector();
    public Vector frens;
    public Vector chatItems;
    private short cursorPos = 0;
    private short anchorPos = 0;
    private short cursorMax = 0;
    private int themeOnEntry = 0;
    private JabberId probeContact = null;
    private String selectedName = null;
    private String newName = null;
    private int rowIndex = 0;
    private Vector menuItems;
    private Vector allFriends;
    private short friendOffset = 0;
    private short friendCursor = 0;
    private short friendTotal = 0;
    private Vector tabKeys;
    private Vector tabGroups;
    private short matchScroll = 0;
    private ChatPane chatRoom = null;
    public JabberId selectedContact = null;
    private JabberId pendingItem = null;
    private JabberId inviter = null;
    private JabberId invitedRoom = null;
    private boolean isRecentFrens;
    private boolean roomSelected;
    private boolean roomNotJoined;
    private short rowOffset = 0;
    private short focusMax = 2;
    private short lastMessageIndex;
    private short startChatIndex;
    public short hideOffline = 0;
    private static int leftSoftkeyCode = StatusCodes.LEFT_SOFTKEY;
    private static int rightSoftkeyCode = StatusCodes.RIGHT_SOFTKEY;
    public short internalState = 0;
    public InputField usernameField = null;
    public InputField passwordField = null;
    public InputField interestField = null;
    public InputField ageField = null;
    public InputField lookingForField = null;
    public InputField onlineField = null;
    private int[] colorTable = {32768, 8421376, 8388736, 51400};
    private Timer pingTimer = null;
    private TimerTask pingTask = null;
    private Player player = null;
    private int emoticonColumn = 0;
    private int emoticonRow = 0;
    private Vector helpLines = new Vector();
    private int firstHelpLine = 0;
    private int lastHelpLine = -1;
    private int helpLineCount = 0;
    private String[] searchResults;
    private String searchGender;
    private String searchAge;
    private String helpText;
    private String noticeText;
    private String searchLookingFor;
    private String promptText;
    private Image photoImage;
    private Image thumbImage;
    private Image previewImage;
    private Image avatarImage;
    private Image iconImage;
    private Image bannerImage;
    private String selectedPath;
    private String[] pathItems;
    private String uploadType;

    /**
     * Constructor - initializes the entire screen
     * Computes the list layout, loads the shared images, initializes data vectors,
     * loads the background image and the notification sound, and loads saved user settings
     *
     * @param midlet reference to main application midlet
     */
    public AvatarScreen(ChatMidlet midlet) {
        // Passing false keeps key events flowing to the key handlers instead of only to
        // getKeyStates.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;

        // Row counts derived from the tab bar and selection images
        if (Assets.selectedImage == null) Assets.loadSelected();
        if (Assets.tabPlayerImage == null) Assets.loadTabPlayer();
        // Half of the extra height the selection image has over a 24-pixel row. For example, an
        // image 30 high gives (30 - 24) / 2 = 3.
        int listGap = (Assets.selectedImage.getHeight() - 24) / 2;
        // Rows of 24 pixels that fit in a 320-high screen after the fixed top block, the tab bar
        // and the padding. For example, a tab bar 20 high and a gap of 3 give 320 - (47 + 20 + 3 +
        // 31) = 219, and 219 / 24 = 9 rows, with integer division dropping the remainder.
        Assets.listRows = (short) ((320 - (47 + Assets.tabPlayerImage.getHeight() + listGap + (listGap + 28))) / 24);

        if (Assets.selectedImage == null) Assets.loadSelected();
        if (Assets.tabPlayerImage == null) Assets.loadTabPlayer();
        int chatGap = (Assets.selectedImage.getHeight() - 24) / 2;
        // Same space as listRows, but divided by the font line height and one row shorter.
        Assets.chatRows = (short) ((320 - (47 + Assets.tabPlayerImage.getHeight() + chatGap + (chatGap + 28))) / Assets.lineHeight - 1);

        if (Assets.selectedImage == null) Assets.loadSelected();
        if (Assets.tabPlayerImage == null) Assets.loadTabPlayer();
        int barHeight = (Assets.selectedImage.getHeight() - 24) / 2 + 28;
        // The bar height is taken off twice, once at the top and once at the bottom. For example,
        // a gap of 3 gives a bar of 31, and (320 - 62) / 24 = 10 rows.
        Assets.gridRows = (short) ((320 - (barHeight + barHeight)) / 24);
        Assets.menuRows = 7;

        if (Assets.selectedImage == null) Assets.loadSelected();
        if (Assets.tabPlayerImage == null) Assets.loadTabPlayer();
        int shortGap = (Assets.selectedImage.getHeight() - 24) / 2;
        // Two rows fewer than listRows for the same screen space.
        Assets.shortListRows = (short) ((320 - (47 + Assets.tabPlayerImage.getHeight() + shortGap + (shortGap + 28))) / 24 - 2);

        // Initialize all core data vectors and collections
        ContactRegistry.init();

        if (frens == null) frens = new Vector();
        if (chatItems == null) chatItems = new Vector();
        if (menuItems == null) menuItems = new Vector();
        if (Assets.groups == null) Assets.groups = new Vector();
        if (chatHistory == null) chatHistory = new Vector();
        if (chatQueue == null) chatQueue = new Vector();
        // Titles, keys and groups are parallel by index: menu, chat, frens.
        if (Assets.tabTitles == null) {
            Assets.tabTitles = new Vector();
            Assets.tabTitles.addElement("Menu");
            Assets.tabTitles.addElement("Chat");
            Assets.tabTitles.addElement("Frens");
        }
        if (activeUsers == null) {
            activeUsers = new Vector();
            activeUsers.addElement("menu");
            activeUsers.addElement("chat");
            activeUsers.addElement("frens");
        }
        if (activeTags == null) {
            activeTags = new Vector();
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
        }
        if (Assets.groupStates == null) Assets.groupStates = new Hashtable();
        ensureCollections();
        // The background name must be read before loadBackground uses it, and backImage is taken
        // from the loaded map afterwards.
        Assets.backgroundName = loadBackgroundName("selectedbackground");
        if (Assets.backgroundImage == null) Assets.loadBackground(Assets.backgroundName);
        if (Assets.tabPlayerImage == null) Assets.loadTabPlayer();
        if (Assets.textSelectedImage == null) Assets.loadTextSelected();
        if (Assets.commandSelectedImage == null) Assets.loadCommandSelected();
        if (Assets.logoImage == null) Assets.loadLogo();
        if (Assets.matchesLogoImage == null) Assets.loadMatchesLogo();
        if (Assets.loginButton == null) Assets.loadLoginButton();
        if (Assets.registerButton == null) Assets.loadRegisterButton();
        if (Assets.searchButton == null) Assets.loadSearchButton();
        if (Assets.popularButton == null) Assets.loadPopularButton();
        if (Assets.nearbyButton == null) Assets.loadNearbyButton();
        if (Assets.charSelectedImage == null) Assets.loadCharSelected();
        if (Assets.tabAllImage == null) Assets.loadTabAll();
        if (Assets.arrowLeftRightImage == null) Assets.loadArrowLeftRight();
        if (Assets.charImage == null) Assets.loadChar();
        if (Assets.presenceIconImage == null) Assets.loadPresenceIcon();
        if (Assets.emoticonImage == null) Assets.loadEmoticon();
        if (Assets.emoticonZoomImage == null) Assets.loadEmoticonZoom();
        if (Assets.sliderImage == null) Assets.loadSlider();
        if (Assets.foregroundImage == null) Assets.loadForeground();
        if (Assets.arrowButton == null) Assets.loadArrowButton();
        if (Assets.recentButton == null) Assets.loadRecentButton();
        if (Assets.tabPlayerImage == null) Assets.loadTabPlayer();
        if (Assets.selectedImage == null) Assets.loadSelected();
        if (Assets.chatIcon == null) Assets.loadChatIcon();
        if (Assets.friendsIcon == null) Assets.loadFriendsIcon();
        if (Assets.homeIcon == null) Assets.loadHomeIcon();
        if (Assets.chatSelectedIcon == null) Assets.loadChatSelectedIcon();
        if (Assets.homeSelectedIcon == null) Assets.loadHomeSelectedIcon();
        if (Assets.friendsSelectedIcon == null) Assets.loadFriendsSelectedIcon();
        backImage = Assets.backgroundImage;
        rowCount = 6;
        boxHeight = 234;
        bottomEdge = 298;

        arrowHeight = (short) Assets.arrowButton.getHeight();
        arrowWidth = (short) Assets.arrowButton.getWidth();
        contentTop = (short) ((Assets.selectedImage.getHeight() - 24) / 2);
        listTop = (short) (47 + Assets.tabPlayerImage.getHeight() + contentTop);
        // Offset of a 24-pixel line centred in the tab bar below the top block. For example, a tab
        // bar 30 high gives 47 + 3 = 50.
        margin = (short) (47 + (Assets.tabPlayerImage.getHeight() - 24) / 2);

        // Load new message notification sound
        try {
            // If creating or realizing the player throws, the error is dropped. Player may then be
            // null, or non-null but not realized, so code that plays the sound must allow for
            // both.
            player = Manager.createPlayer(getClass().getResourceAsStream("/newmsg.mid"), "audio/midi");
            player.realize();
        } catch (Exception e) {
        }

        loadSettings();
    }


    /**
     * Clears all session-related data
     * Empties all vectors, hashtables, and resets counters to default values
     */
    void clearSession() {

        if (activeUsers != null) {
            activeUsers.removeAllElements();
            activeUsers = null;
        }

        if (activeTags != null) {
            activeTags.removeAllElements();
            activeTags = null;
        }
        if (Assets.tabTitles != null) {
            Assets.tabTitles.removeAllElements();
            Assets.tabTitles = null;
        }
        if (menuItems != null) {
            menuItems.removeAllElements();
            menuItems = null;
        }

        if (Assets.groupStates != null) {
            Assets.groupStates.clear();
            Assets.groupStates = null;
        }

        if (Assets.groups != null) {
            Assets.groups.removeAllElements();
            Assets.groups = null;
            onlineCounts = null;
            memberCounts = null;
        }

        if (chatHistory != null) {
            chatHistory.removeAllElements();
            chatHistory = null;
        }
        if (chatQueue != null) {
            chatQueue.removeAllElements();
            chatQueue = null;
        }
        if (friendList != null) {
            friendList.removeAllElements();
            friendList = null;
        }
        if (onlineFriends != null) {
            onlineFriends.removeAllElements();
            onlineFriends = null;
        }
        if (friendTable != null) {
            friendTable.clear();
            friendTable = null;
        }
        if (matchList != null) {
            matchList.removeAllElements();
            matchList = null;
        }
        if (photoList != null) {
            photoList.removeAllElements();
            photoList = null;
        }
        if (videoList != null) {
            videoList.removeAllElements();
            videoList = null;
        }
        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }
        if (searchResultList != null) {
            searchResultList.removeAllElements();
            searchResultList = null;
        }
        if (pendingFriends != null) {
            pendingFriends.removeAllElements();
            pendingFriends = null;
        }
        if (uploadQueue != null) {
            uploadQueue = new Vector();
            uploadQueue = null;
        }
        recentExpanded = "0";
        recentCount = 0;
        recentOnlineCount = 0;
        if (ContactRegistry.conversations != null) {
            ContactRegistry.conversations.removeAllElements();
        }
        // Unlike contactList, these ContactRegistry tables are cleared without null checks, so they
        // must already exist when a session is cleared.
        ContactRegistry.contactsById.clear();
        ContactRegistry.occupants.clear();
        ContactRegistry.rooms.clear();
        ContactRegistry.publicRooms.removeAllElements();
        ContactRegistry.avatarTable.clear();
        friendTotal = 0;
        friendOffset = 0;
        // -1 marks no friend as selected, where the other cursors reset to 0.
        friendCursor = -1;
        matchScroll = 0;
        rowOffset = 0;
        groupScrollOffset = 0;
        scrollOffset = 0;
        maxIndex = 0;
        focusMax = 2;
        selectedIndex2 = 0;
        scrollOffset2 = 0;
        lastIndex = -1;
        // These vectors are only emptied and stay non-null. The ones set to null above must be
        // recreated before they are used again.
        frens.removeAllElements();
        chatItems.removeAllElements();
        // The room list's parallel lists, which lastIndex above tracks, start empty as well.
        contacts.removeAllElements();
        statusList.removeAllElements();
        roomExpanded.clear();
        contactNotes.removeAllElements();
        roomKinds.removeAllElements();
        roomNicknames.removeAllElements();
        pendingJoins.removeAllElements();
        inviteList.removeAllElements();
        blockList.removeAllElements();
        anchorPos = 0;
        cursorMax = 0;
        cursorPos = 0;
        emoticonColumn = 0;
        emoticonRow = 0;
        Assets.offlineMode = false;
        messages.removeAllElements();
        chatLog.removeAllElements();
        items.removeAllElements();

        // Cancelling stops a pending busy task from firing after the busy flags below have been
        // reset.
        if (busyTimer != null) {
            busyTimer.cancel();
        }
        busyTimer = null;
        busyTask = null;
        tickerMode = false;
        dirty = false;
        tickerPending = false;

        // Only the reference is dropped here; nothing is called on the manager first.
        if (midlet.communicationManager != null) {
            midlet.communicationManager = null;
        }
    }

    private void startIdleTimer() {
        idleTimer = new Timer();
        idleTask = new UnlockTask(this);
        // The delay is computed in int milliseconds. For example, 5 minutes gives 300000, and
        // values above 35791 minutes overflow. Each call creates a new Timer, so a running one
        // should be stopped first.
        idleTimer.schedule(idleTask, Assets.autoAwayMinutes * 60000);
    }

    private void startPingTimer() {
        pingTimer = new Timer();
        pingTask = new PingTask(this);
        // The first ping fires after 30 s and then every 30 s. schedule keeps fixed delays, so a
        // late run pushes the later pings back too.
        pingTimer.schedule(pingTask, 30000L, 30000L);
    }

    private void stopIdleTimer() {
        // A cancelled Timer cannot be scheduled again, so the fields are cleared and the start
        // methods build new ones.
        if (idleTimer != null) idleTimer.cancel();
        idleTimer = null;
        idleTask = null;
    }

    public final void stopPingTimer() {
        if (pingTimer != null) pingTimer.cancel();
        pingTimer = null;
        pingTask = null;
    }

    /**
     * Shows the login screen and initializes login form UI
     * Creates the message list and the username and password fields if not already created,
     * restores saved credentials, positions the buttons, sets input focus to username field
     * and hides the buttons
     */
    public final void showLoginScreen() {
        if (Assets.midlet.splashScreen != null) Assets.midlet.cleanSplash();

        if (menu == null) menu = new MessageList(Assets.plainFont);
        screenState = 0;
        scrollOffset = 0;
        maxIndex = 3;
        // Calculate spacing between elements (evenly distributed vertically)
        bottomOffset = (320 - (Assets.logoImage.getHeight() + 28 + Assets.loginButton.getHeight() + Assets.registerButton.getHeight() + (Assets.lineHeight << 1) + 95)) / 6;

        short fieldHeight = Assets.lineHeight;
        // With the example above this is 56 + 18 + 50 + 14 = 138, and the password field then sits
        // at 138 + 16 + 14 + 9 = 177.
        int usernameY = 56 + (bottomOffset << 1) + Assets.logoImage.getHeight() + 14;
        // Calculate Y-position for password field
        int passwordY = usernameY + Assets.lineHeight + 14 + bottomOffset;

        // Initialize username input field (centered on screen)
        if (usernameField == null) usernameField = new InputField(60, usernameY, 120, fieldHeight);

        // Initialize password input field (masked for security)
        if (passwordField == null) {
            passwordField = new InputField(60, passwordY, 120, fieldHeight);
            passwordField.setMasked(true);
        }
        // The login screens draw the same two fields under these names.
        firstField = usernameField;
        secondField = passwordField;

        // Load saved credentials from record store (if available)
        loadLogin:
        {
            try {
                // Opening with createIfNecessary set to true means a first run gets an empty store
                // rather than an exception.
                RecordStore rs = RecordStore.openRecordStore("login", true);
                int numRecords = rs.getNumRecords();

                if (numRecords != 0) {
                    try {
                        // The newest record is read only as a probe. If it cannot be read, the
                        // whole store is deleted and recreated empty, so every saved login is
                        // lost, not just the bad one.
                        new String(rs.getRecord(numRecords));
                    } catch (Exception e) {
                        // If the last record cannot be read, reset the record store
                        try {
                            rs.closeRecordStore();
                            RecordStore.deleteRecordStore("login");
                            RecordStore.openRecordStore("login", true);
                        } catch (Exception e2) {
                        }
                        savedLogins.removeAllElements();
                        usernameField.setText("");
                        passwordField.setText("");
                        break loadLogin;
                    }

                    // Store loaded credentials in vector, newest record first
                    savedLogins.removeAllElements();
                    // Reads IDs from numRecords down to 1, which assumes the IDs run from 1 with
                    // no gaps. A missing ID throws InvalidRecordIDException, a
                    // RecordStoreException, so the handler below clears both fields.
                    for (int i = numRecords; i > 0; i--) {
                        savedLogins.addElement(new String(rs.getRecord(i)));
                    }

                    // Element 0 is the highest-numbered record and element 1 the one before it, so
                    // the username is the last record stored and the password the one before. This
                    // needs at least two records; with one, elementAt(1) throws
                    // ArrayIndexOutOfBoundsException, which the RecordStoreException handler does
                    // not catch.
                    String username = (String) savedLogins.elementAt(0);
                    String password = (String) savedLogins.elementAt(1);

                    usernameField.setText(username);
                    passwordField.setText(password);
                } else {
                    // Handle empty record store
                    usernameField.setText("");
                    passwordField.setText("");
                }
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                // If record store access fails, clear input fields
                usernameField.setText("");
                passwordField.setText("");
            }
        }

        // Center buttons horizontally on screen
        int loginButtonX = (240 - Assets.loginButton.getWidth()) / 2;

        int loginButtonY = passwordY + Assets.lineHeight + bottomOffset;
        int registerButtonX = (240 - Assets.registerButton.getWidth()) / 2;

        int registerButtonY = loginButtonY + Assets.loginButton.getHeight() + bottomOffset;

        // Position buttons on screen
        Assets.loginButton.setX(loginButtonX);
        Assets.loginButton.setY(loginButtonY);
        Assets.registerButton.setX(registerButtonX);
        Assets.registerButton.setY(registerButtonY);

        // Set initial focus to username field
        usernameField.setSelected(true);
        passwordField.setSelected(false);

        // The buttons are positioned now but start hidden.
        Assets.loginButton.setSelected(false);
        Assets.registerButton.setSelected(false);
    }

    void showConnecting() {
        if (Assets.sliderImage == null) Assets.loadSlider();
        statusText = "Connecting ...";
        if (header == null) {
            // The banner is built only once at 60,160 and 120 wide, centred on 240. Its position
            // is reset on every call.
            header = new ScrollingBanner(60, 160, 120, 16, Assets.sliderImage);
        }
        header.setPosX(60);
        header.setPosY(160);
    }

    public final void setStatus(String status) {
        // The dialog starts null, so ensureDialog is called before setText.
        ensureDialog();
        dialog.setText(status);
    }

    private Image frameBuffer = null;
    public boolean rowModePending = false;
    private Vector onlineCounts = null;
    private Vector memberCounts = null;
    private Vector pendingJoins;
    private Vector inviteList;
    private Vector blockList;
    private Hashtable roomExpanded;
    public Vector contacts;
    private Vector statusList;
    private Vector contactNotes;
    public Vector roomNicknames;
    private Vector roomKinds;
    public Hashtable contactMap;
    /**
     * Starts at -1 so that it equals the last index of an empty contacts list.
     */
    private short selectedRow = 0;
    private short itemCount = 0;
    private short editRow = 0;
    private Vector activeUsers;
    private Vector activeTags;
    private short columnFocus = 0;
    private short tabIndex = 0;
    /**
     * 1 hides contacts whose presence is "offline"; 0 shows all of them.
     */


    private void layoutMatchesScreen() {
        screenState = 0;
        scrollOffset = 0;
        maxIndex = 1;
        // Splits the vertical space left on the 240x320 screen into six gaps. For example, a logo
        // 60 high and buttons 40 high give (320 - (60 + 28 + 40 + 40 + 95)) / 6 = 57 / 6 = 9 with
        // integer division.
        bottomOffset = (320 - (Assets.matchesLogoImage.getHeight() + 28 + Assets.popularButton.getHeight() + Assets.nearbyButton.getHeight() + 95)) / 6;
        // Centres the button horizontally on the 240-pixel-wide screen.
        int popularX = (240 - Assets.popularButton.getWidth()) / 2;
        // The first button sits four gaps below the logo. With the numbers above, 56 + 60 + 36 =
        // 152, and the second button is at 152 + 40 + 9 = 201.
        int popularY = 56 + Assets.matchesLogoImage.getHeight() + (bottomOffset << 2);
        int nearbyX = (240 - Assets.nearbyButton.getWidth()) / 2;
        int nearbyY = popularY + Assets.popularButton.getHeight() + bottomOffset;
        Assets.popularButton.setX(popularX);
        Assets.popularButton.setY(popularY);
        Assets.nearbyButton.setX(nearbyX);
        Assets.nearbyButton.setY(nearbyY);
        Assets.popularButton.setSelected(true);
        Assets.nearbyButton.setSelected(false);
    }

    private void layoutSearchForm() {
        screenState = 0;
        scrollOffset = 0;
        maxIndex = 4;
        short lineHeight = Assets.lineHeight;
        int top = 70;
        // lineHeight * 2 / 2 equals lineHeight, so the fields are spaced lineHeight + 14 apart.
        // With lineHeight 20 they sit at 70, 104, 138 and 172.
        int top1 = top + lineHeight * 2 / 2 + 14;
        int top2 = top1 + lineHeight * 2 / 2 + 14;
        int top3 = top2 + lineHeight * 2 / 2 + 14;
        // Fields are created only once, so later calls keep the first positions even if lineHeight
        // changes.
        if (interestField == null) {
            interestField = new InputField(60, top, 120, lineHeight);
        }
        if (ageField == null) {
            ageField = new InputField(60, top1, 120, lineHeight);
        }
        if (lookingForField == null) {
            lookingForField = new InputField(60, top2, 120, lineHeight);
        }
        if (onlineField == null) {
            onlineField = new InputField(60, top3, 120, lineHeight);
        }
        if (Assets.searchButton == null) {
            Assets.loadLoginButton();
        }
        int searchX = (240 - Assets.searchButton.getWidth()) / 2;
        int searchY1 = ageField.getY() + lineHeight * 3 / 2;
        int searchY2 = lookingForField.getY() + lineHeight * 3 / 2;
        int searchY3 = onlineField.getY() + lineHeight * 3 / 2;
        Assets.searchButton.setX(searchX);
        // Each setY overwrites the previous one, so only the position 1.5 line heights below
        // onlineField takes effect.
        Assets.searchButton.setY(searchY1);
        Assets.searchButton.setY(searchY2);
        Assets.searchButton.setY(searchY3);
        interestField.setSelected(true);
        ageField.setSelected(false);
        lookingForField.setSelected(false);
        onlineField.setSelected(false);
        Assets.searchButton.setSelected(false);
    }

    public final void showPendingFrens2() {
        ensureDialog();
        // frens must be non-null here.
        dialog.setText("You have " + frens.size() + " pending frens.");
    }

    public final void showSubscribeRequest() {
        ensureDialog();
        // selectedContact must be set before this is called.
        dialog.setText(selectedContact.getNode() + " want subscribe your presence ?");
    }

    /**
     * The single dialog is reused and moved back to its fixed position on every call.
     */
    private void ensureDialog() {
        if (dialog == null) {
            dialog = new TextWrapper(17, 137, 205, 160, Assets.plainFont);
        } else {
            dialog.setX(17);
            dialog.setY(137);
        }
    }

    public final void showInvite(String inviterName, String roomName, String reason) {
        boolean found = false;
        // If no match is found, the loop leaves inviter at the last contact examined, so the flag,
        // not inviter, decides whether a new JabberId is built.
        allFriends = ContactRegistry.getContacts();
        for (int j = 0; j < allFriends.size(); j++) {
            inviter = (JabberId) allFriends.elementAt(j);
            if (inviter.getBareJid().equals(JabberId.stripResource(inviterName))) {
                found = true;
                break;
            }
        }
        if (!found) {
            inviter = new JabberId(inviterName);
            inviter.nickname = inviter.getNode();
        }
        boolean roomFound = false;
        for (int k = 0; k < contacts.size(); k++) {
            invitedRoom = (JabberId) contacts.elementAt(k);
            if (invitedRoom.getBareJid().equals(JabberId.stripResource(roomName))) {
                roomFound = true;
                break;
            }
        }
        // An unknown room is appended to the same parallel lists as addContact, but with action
        // "create" instead of "server".
        if (!roomFound) {
            invitedRoom = new JabberId(roomName);
            invitedRoom.nickname = invitedRoom.getNode();
            ContactRegistry.addRoom(invitedRoom);
            contacts.addElement(invitedRoom);
            statusList.addElement("0");
            roomExpanded.put(invitedRoom, "0");
            contactNotes.addElement("Disconnected" + "0");
            roomKinds.addElement("create");
            insertRoomSorted(invitedRoom);
            roomNicknames.addElement("Guest");
            lastIndex++;
        }
        ensureDialog();
        dialog.setText(inviter.nickname + " invites you to join room " + invitedRoom.nickname + ". Do you accept?" + '\n' + "Reason : " + reason);
    }

    public final void showDecline(String declinerName, String roomName, String reason) {
        boolean found = false;
        allFriends = ContactRegistry.getContacts();
        for (int j = 0; j < allFriends.size(); j++) {
            inviter = (JabberId) allFriends.elementAt(j);
            if (inviter.getBareJid().equals(JabberId.stripResource(declinerName))) {
                found = true;
                break;
            }
        }
        if (!found) {
            inviter = new JabberId(declinerName);
            inviter.nickname = inviter.getNode();
        }
        boolean roomFound = false;
        for (int k = 0; k < contacts.size(); k++) {
            invitedRoom = (JabberId) contacts.elementAt(k);
            if (invitedRoom.getBareJid().equals(JabberId.stripResource(roomName))) {
                roomFound = true;
                break;
            }
        }
        // Unlike showInvite, an unknown room here is only used for the message text and is not
        // registered.
        if (!roomFound) {
            invitedRoom = new JabberId(roomName);
            invitedRoom.nickname = invitedRoom.getNode();
        }
        ensureDialog();
        dialog.setText(inviter.nickname + " declined your invitation to room " + invitedRoom.nickname + '\n' + "Reason : " + reason);
    }

    public final void showMenuTab() {
        selectedPos = 1;
        columnFocus = 1;
        ensureLists();
    }

    private void ensureLists() {
        if (Assets.arrowButton == null) {
            Assets.loadArrowButton();
        }
        if (Assets.tabPlayerImage == null) {
            Assets.loadTabPlayer();
        }
        if (Assets.selectedImage == null) {
            Assets.loadSelected();
        }
        if (menuItems == null) {
            menuItems = new Vector();
        }
        if (Assets.groups == null) {
            Assets.groups = new Vector();
        }
        if (onlineCounts == null) {
            onlineCounts = new Vector();
        }
        if (memberCounts == null) {
            memberCounts = new Vector();
        }
        // Assets.tabTitles, activeUsers and activeTags are seeded in parallel with the three
        // fixed tabs. Entries from index 3 on belong to contacts.
        if (Assets.tabTitles == null) {
            Assets.tabTitles = new Vector();
            Assets.tabTitles.addElement("Menu");
            Assets.tabTitles.addElement("Chat");
            Assets.tabTitles.addElement("Frens");
        }
        if (activeUsers == null) {
            activeUsers = new Vector();
            activeUsers.addElement("menu");
            activeUsers.addElement("chat");
            activeUsers.addElement("frens");
        }
        if (activeTags == null) {
            activeTags = new Vector();
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
        }
        if (Assets.groupStates == null) {
            Assets.groupStates = new Hashtable();
        }
        if (contactMap == null) {
            contactMap = new Hashtable();
        }
    }

    /**
     * Must run before addContact, showInvite or pruneContacts, which use these lists without null
     * checks.
     */
    public final void ensureCollections() {
        if (friendList == null) {
            friendList = new Vector();
        }
        if (contacts == null) {
            contacts = new Vector();
        }
        if (contactNotes == null) {
            contactNotes = new Vector();
        }
        if (roomExpanded == null) {
            roomExpanded = new Hashtable();
        }
        if (roomNicknames == null) {
            roomNicknames = new Vector();
        }
        if (pendingJoins == null) {
            pendingJoins = new Vector();
        }
        if (statusList == null) {
            statusList = new Vector();
        }
        if (blockList == null) {
            blockList = new Vector();
        }
        if (roomKinds == null) {
            roomKinds = new Vector();
        }
        if (inviteList == null) {
            inviteList = new Vector();
        }
    }

    /**
     * contacts, statusList, contactNotes, roomKinds and roomNicknames must grow together so one
     * index addresses one contact in all of them. ensureCollections must have run first.
     */
    public final void addContact(JabberId contact) {
        contacts.addElement(contact);
        statusList.addElement("0");
        roomExpanded.put(contact, "0");
        contactNotes.addElement("Disconnected" + "0");
        roomKinds.addElement("server");
        insertRoomSorted(contact);
        roomNicknames.addElement("Guest");
        // lastIndex starts at -1 and tracks contacts.size() - 1.
        lastIndex++;
    }

    /**
     * Drops every contact whose bare JID is not in ContactRegistry.publicRooms. contacts,
     * contactNotes, roomNicknames and statusList are parallel lists, so each removal takes the same
     * index from all of them, keeping them in step.
     */
    public final void pruneContacts() {
        for (int index = 0; index < contacts.size(); index++) {
            JabberId contact = (JabberId) contacts.elementAt(index);
            if (!ContactRegistry.publicRooms.contains(contact.getBareJid())) {
                contacts.removeElementAt(index);
                roomExpanded.remove(contact);
                contactNotes.removeElementAt(index);
                friendList.removeElement(contact);
                roomNicknames.removeElementAt(index);
                statusList.removeElementAt(index);
                ContactRegistry.rooms.remove(contact.getBareJid());
                lastIndex--;
                // selectedIndex2 is an absolute index, and selectedIndex2 - scrollOffset2 is the
                // first visible row. A removal at or before the selection moves the selection up
                // one so it stays on the same item. When the window already starts at row 0,
                // scrollOffset2 drops too, so the item keeps its place on screen.
                if (selectedIndex2 >= index) {
                    if (selectedIndex2 - scrollOffset2 == 0 && scrollOffset2 != 0) {
                        scrollOffset2--;
                    }
                    if (selectedIndex2 != 0) {
                        selectedIndex2--;
                    }
                } else if (selectedIndex2 < index && selectedIndex2 + (Assets.tabHeightB - 1 - scrollOffset2) == lastIndex) {
                    if (scrollOffset2 != Assets.tabHeightB - 1 && selectedIndex2 - scrollOffset2 > 0) {
                        scrollOffset2++;
                    }
                }
                // After a removal the next element has shifted into this slot, so the index steps
                // back to examine it. Without this, the element after every removed one would be
                // skipped.
                index--;
            }
        }

    }

    void rebuildRows() {
        // Reduces to menuItems being non-null and non-empty. An empty or missing row list is left
        // untouched.
        if ((menuItems == null || !menuItems.isEmpty()) && menuItems != null) {
            editRow = 0;
            selectedRow = 0;
            // Starts at -1 so that after all inserts it equals the last index of menuItems.
            itemCount = -1;
            allFriends = ContactRegistry.getContacts();
            menuItems.removeAllElements();
            int size = allFriends.size();
            for (int i = 0; i < Assets.groups.size(); i++) {
                currentGroup = (String) Assets.groups.elementAt(i);
                insertNameSorted(currentGroup);
                itemCount++;
                // A group with no groupStates entry defaults to "0", and only groups marked "1"
                // get their contacts listed.
                if (!Assets.groupStates.containsKey(currentGroup)) {
                    Assets.groupStates.put(currentGroup, "0");
                }
                String state;
                if ((state = (String) Assets.groupStates.get(currentGroup)).equals("1")) {
                    rowIndex = 0;
                    for (int j = 0; j < size; j++) {
                        currentContact = (JabberId) allFriends.elementAt(j);
                        // With hideOffline 1, contacts whose presence is "offline" are left
                        // out. With hideOffline 0, every contact of the group is listed.
                        if (currentContact.group.equals(currentGroup) && hideOffline == 1 && !currentContact.getPresence().equals("offline")) {
                            insertContactBinary(currentContact, rowIndex);
                            itemCount++;
                            rowIndex++;
                        } else if (currentContact.group.equals(currentGroup) && hideOffline == 0) {
                            insertContactBinary(currentContact, rowIndex);
                            itemCount++;
                            rowIndex++;
                        }
                    }
                }
            }

            updateContactList();
            // The "Recent Frens" header is added only when contactMap has entries. Its contacts
            // are listed only when recentExpanded is "1".
            if (contactMap.size() != 0) {
                menuItems.insertElementAt("Recent Frens", 0);
                itemCount++;
                if (recentExpanded.equals("1")) {
                    rowIndex = 0;
                    Enumeration enumeration = contactMap.elements();
                    while (enumeration.hasMoreElements()) {
                        JabberId contact = (JabberId) enumeration.nextElement();
                        if (hideOffline == 1 && !contact.getPresence().equals("offline")) {
                            insertContactBinary(contact, rowIndex);
                            itemCount++;
                            rowIndex++;
                            continue;
                        }
                        if (hideOffline == 0) {
                            insertContactBinary(contact, rowIndex);
                            itemCount++;
                            rowIndex++;
                        }
                    }

                }
                removeRecentHeader();
            }
        }
    }

    public final void addToList(JabberId contact, boolean removing) {
        ensureLists();
        if (Assets.groups.isEmpty()) {
            Assets.groups.addElement(contact.group);
            onlineCounts.addElement("0");
            memberCounts.addElement("0");
        } else if (!Assets.groups.contains(contact.group)) {
            Assets.groups.addElement(contact.group);
            onlineCounts.addElement("0");
            memberCounts.addElement("0");
        }
        if (Assets.groupStates.isEmpty()) {
            Assets.groupStates.put(contact.group, "0");
        } else if (!Assets.groupStates.containsKey(contact.group)) {
            Assets.groupStates.put(contact.group, "0");
        }
        itemCount = (short) (menuItems.size() - 1);
        JabberId match = null;
        if (removing) {
            boolean unmatched = true;
            // Starts at 3 because the first three entries of activeUsers are the fixed strings
            // seeded in ensureLists. Only later entries are JabberId values and can be cast.
            for (int j = 3; j < activeUsers.size(); j++) {
                match = (JabberId) activeUsers.elementAt(j);
                if (match.getNode().equals(contact.getNode())) {
                    unmatched = false;
                    break;
                }
            }
            if (!unmatched) {
                // activeUsers, Assets.tabTitles and activeTags are parallel lists, so the same
                // index is removed from all three.
                int indexOf = activeUsers.indexOf(match);
                activeUsers.removeElementAt(indexOf);
                Assets.tabTitles.removeElementAt(indexOf);
                activeTags.removeElementAt(indexOf);
                focusMax--;
                // If the closed entry was the last one and was focused, focus moves back one.
                if (selectedPos == Assets.tabTitles.size()) {
                    selectedPos--;
                    if (focusMax < Assets.visibleTabs - 1) {
                        columnFocus--;
                    }
                    if (selectedPos > 2) {
                        updateRowTypes();
                        needsRedraw = true;
                    }
                } else if (selectedPos > 2) {
                    if (focusMax < selectedPos + (Assets.visibleTabs - 1 - columnFocus)) {
                        if (selectedPos - columnFocus != 0) {
                            columnFocus++;
                        }
                    }
                    updateRowTypes();
                    needsRedraw = true;
                }
                // Reaching index 2 puts the screen back on the background layout.
                if (selectedPos == 2) {
                    setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
                }
            }
            if (contactMap.containsKey(contact.getBareJid())) {
                contactMap.remove(contact.getBareJid());
                recentCount--;
                if (recentExpanded.equals("1") && hideOffline == 0) {
                    boolean found = true;
                    // Starts at 1 to skip the "Recent Frens" header at index 0. The flag is
                    // cleared once a row's node matches the contact.
                    for (int k = 1; k < menuItems.size(); k++) {
                        match = (JabberId) menuItems.elementAt(k);
                        if (match.getNode().equals(contact.getNode())) {
                            found = false;
                            break;
                        }
                    }
                    if (!found) {
                        int indexOf = menuItems.indexOf(match);
                        menuItems.removeElementAt(indexOf);
                        itemCount--;
                        // selectedRow is an absolute row index, and editRow is the selection's
                        // position inside the window of tabHeightB rows, so selectedRow - editRow
                        // is the first visible row. The same keep-in-place rule is used wherever
                        // rows are inserted or removed below.
                        if (selectedRow >= indexOf) {
                            if (selectedRow - editRow == 0 && editRow != 0) {
                                editRow--;
                            }
                            if (selectedRow != 0) {
                                selectedRow--;
                            }
                        } else if (selectedRow < indexOf && selectedRow + (Assets.tabHeightB - 1 - editRow) == itemCount) {
                            if (editRow != Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                                editRow++;
                            }
                        }
                    }
                }
                removeRecentHeader();
            }
        }
        if (hideOffline == 0) {
            String state = (String) Assets.groupStates.get(contact.group);
            if (!removing) {
                if (menuItems.isEmpty()) {
                    insertNameSorted(contact.group);
                    itemCount++;
                } else if (!menuItems.contains(contact.group)) {
                    insertNameSorted(contact.group);
                    itemCount++;
                }
                int indexOf = menuItems.indexOf(contact.group);
                if (state.equals("1")) {
                    insertContactSorted(contact);
                    itemCount++;
                    // A row was inserted at or above the selection, so selectedRow moves down to
                    // stay on the same item. If the window's last row is the end of the list,
                    // editRow grows instead of scrolling.
                    if (selectedRow >= menuItems.indexOf(contact)) {
                        if (selectedRow + (Assets.tabHeightB - 1 - editRow) == itemCount) {
                            editRow++;
                        }
                        if (selectedRow != itemCount) {
                            selectedRow++;
                        }
                    }
                }

            } else {
                if (state.equals("1")) {
                    int indexOf = menuItems.indexOf(contact.group);
                    // Scans only the rows after the contact's group header. If nothing matches,
                    // match is left at the last row examined.
                    int j = indexOf + 1;
                    while (j < menuItems.size()) {
                        match = (JabberId) menuItems.elementAt(j);
                        if (match.getNode().equals(contact.getNode())) {
                            break;
                        }
                        j++;
                    }

                    indexOf = menuItems.indexOf(match);
                    menuItems.removeElementAt(indexOf);
                    itemCount--;
                    if (selectedRow >= indexOf) {
                        if (selectedRow - editRow == 0 && editRow != 0) {
                            editRow--;
                        }
                        if (selectedRow != 0) {
                            selectedRow--;
                        }
                    } else if (selectedRow < indexOf && selectedRow + (Assets.tabHeightB - 1 - editRow) == itemCount) {
                        if (editRow != Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                            editRow++;
                        }
                    }
                }

            }
        }
    }

    public final void setContactOnline(JabberId contact, boolean online) {
        boolean found = false;
        JabberId match = null;
        // itemCount is kept equal to the last valid index of menuItems, so an empty list gives -1.
        itemCount = (short) (menuItems.size() - 1);
        if (menuItems.isEmpty()) {
            insertNameSorted(contact.group);
            itemCount++;
        } else if (!menuItems.contains(contact.group)) {
            insertNameSorted(contact.group);
            itemCount++;
            // Set only when a group header is newly added to a non-empty list. Only that case
            // shifts the selection, because an empty list has nothing selected to move.
            found = true;
        }
        int indexOf;
        if (found) {
            indexOf = menuItems.indexOf(contact.group);
            if (selectedRow >= indexOf) {
                if (selectedRow - editRow == 0 && editRow < Assets.tabHeightB - 1) {
                    editRow++;
                }
                if (selectedRow != itemCount) {
                    selectedRow++;
                }
            }
        } else {
            indexOf = menuItems.indexOf(contact.group);
        }

        String state;
        // Rows change only for a group whose groupStates entry is "1" and only when hideOffline
        // is 1. A true online flag inserts the contact; false removes it.
        if ((state = (String) Assets.groupStates.get(contact.group)).equals("1") && hideOffline == 1) {
            if (online) {
                insertContactSorted(contact);
                itemCount++;
                int indexOf1 = menuItems.indexOf(contact);
                if (selectedRow >= indexOf1) {
                    if (selectedRow - editRow == 0 && editRow < Assets.tabHeightB - 1) {
                        editRow++;
                    }
                    if (selectedRow != itemCount) {
                        selectedRow++;
                    }
                }
            } else {
                // Scans only the rows after the group header, as in addToList.
                int j = indexOf + 1;
                while (j < menuItems.size()) {
                    match = (JabberId) menuItems.elementAt(j);
                    if (match.getNode().equals(contact.getNode())) {
                        break;
                    }
                    j++;
                }

                indexOf = menuItems.indexOf(match);
                menuItems.removeElementAt(indexOf);
                itemCount--;
                if (selectedRow >= indexOf) {
                    if (selectedRow - editRow == 0 && editRow != 0) {
                        editRow--;
                    }
                    if (selectedRow != 0) {
                        selectedRow--;
                    }
                } else if (selectedRow < indexOf && selectedRow + (Assets.tabHeightB - 1 - editRow) >= itemCount) {
                    if (editRow != Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                        editRow++;
                    }
                }
            }
        }
        updateContactList();
    }

    public final void addRecent(JabberId contact, boolean online) {
        boolean notFound = true;
        JabberId match = null;
        itemCount = (short) (menuItems.size() - 1);
        // Ensures the "Recent Frens" header sits at index 0. Inserting it shifts every row down,
        // so the selection follows.
        if (!menuItems.elementAt(0).equals("Recent Frens")) {
            menuItems.insertElementAt("Recent Frens", 0);
            itemCount++;
            if (selectedRow - editRow == 0 && editRow < Assets.tabHeightB - 1) {
                editRow++;
            }
            if (selectedRow != itemCount) {
                selectedRow++;
            }
        }
        // Rows under the recent header change only when recentExpanded is "1". Here a false online
        // flag takes the contact's row out and a true one inserts it.
        if (recentExpanded.equals("1")) {
            if (!online) {
                for (int j = 1; j < menuItems.size(); j++) {
                    match = (JabberId) menuItems.elementAt(j);
                    if (match.getNode().equals(contact.getNode())) {
                        notFound = false;
                        break;
                    }
                }
                if (!notFound) {
                    int indexOf = menuItems.indexOf(match);
                    menuItems.removeElementAt(indexOf);
                    itemCount--;
                    if (selectedRow >= indexOf) {
                        if (selectedRow - editRow == 0 && editRow != 0) {
                            editRow--;
                        }
                        if (selectedRow != 0) {
                            selectedRow--;
                        }
                    } else if (selectedRow < indexOf && selectedRow + (Assets.tabHeightB - 1 - editRow) >= itemCount) {
                        if (editRow != Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                            editRow++;
                        }
                    }
                }
            } else {
                insertContactSorted(contact);
                itemCount++;
                int indexOf = menuItems.indexOf(contact);
                if (selectedRow >= indexOf) {
                    if (selectedRow - editRow == 0 && editRow < Assets.tabHeightB - 1) {
                        editRow++;
                    }
                    if (selectedRow != itemCount) {
                        selectedRow++;
                    }
                }
            }
        }

        removeRecentHeader();
    }

    public final void removeFromRows(JabberId contact) {
        String state;
        // Removing and re-inserting the contact puts its row back through insertContactSorted. The
        // selection is adjusted for each half so it stays on the same item.
        if ((state = (String) Assets.groupStates.get(contact.group)).equals("1")) {
            int indexOf = menuItems.indexOf(contact);
            menuItems.removeElementAt(indexOf);
            itemCount--;
            if (selectedRow >= indexOf) {
                if (selectedRow - editRow == 0 && editRow != 0) {
                    editRow--;
                }
                if (selectedRow != 0) {
                    selectedRow--;
                }
            } else if (selectedRow < indexOf && selectedRow + (Assets.tabHeightB - 1 - editRow) >= itemCount) {
                if (editRow != Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                    editRow++;
                }
            }
            insertContactSorted(contact);
            indexOf = menuItems.indexOf(contact);
            itemCount++;
            if (selectedRow >= indexOf) {
                if (selectedRow - editRow == 0 && editRow < Assets.tabHeightB - 1) {
                    editRow++;
                }
                if (selectedRow != itemCount) {
                    selectedRow++;
                }
            }
        }
    }

    /**
     * Removing and re-inserting re-places the row, and itemCount ends unchanged. Both steps happen
     * only when recentExpanded is "1".
     */
    public final void refreshRow(JabberId contact) {
        if (recentExpanded.equals("1")) {
            menuItems.removeElement(contact);
            itemCount--;
            insertContactSorted(contact);
            itemCount++;
        }
    }


    private ScrollingTicker painter = null;
    private Graphics graphics;
    /**
     * In state 3, this is set after a full paint so that later frames only blink the caret. It is
     * cleared whenever another state is painted.
     */
    /**
     * This counts caret frames from 0 to 7; the caret colour flips when it reaches 8.
     */
    private int blinkCounter = 0;
    /**
     * In state 2, this is set while only the selected row is repainted, including the marquee
     * scroll. It is cleared whenever another state is painted.
     */
    /**
     * This is a one-shot request consumed by the next full paint of state 2. That paint enters row
     * mode instead of scheduling the refresh timer.
     */
    /**
     * This is the current x of the scrolling contact name in state 2's row mode.
     */
    private int marqueeX = 0;
    /**
     * In states 2, 3 and 22 this selects ticker frames drawn over the previous content. It is
     * cleared when other states (27 excepted) are painted.
     */
    /**
     * This is set while other states are painted. The next full paint of state 2, 3 or 22 consumes
     * it by switching into ticker mode.
     */
    public String currentText = null;
    private short menuIndex = 0;
    private short menuScroll = 0;
    /**
     * This selects the screen that paintCurrentState draws. Values without a case draw only the
     * background.
     */
    public short state = 0;

    public InputField firstField = null;
    public InputField secondField = null;

    private Image aboutImage;
    private Image emblemImage;
    private Image logoImage;
    private Image logoImage2;

    /**
     * Draws one frame of the current screen into the off-screen frameBuffer and then asks for
     * a repaint. It is synchronized so frames for different states never draw into the buffer at
     * once. Each case catches Exception by calling a reset method and then setScreen with the
     * error message, and returns, so requestRepaint at the end is skipped for that frame. Most
     * cases catch OutOfMemoryError by breaking instead, so the frame still reaches requestRepaint
     * with whatever was drawn before the error.
     */
    private synchronized void paintCurrentState() {
        // Each partial-update flag belongs to one state, so it is cleared whenever another state
        // is painted. Otherwise a stale flag would suppress the background clear on the new
        // screen.
        if (state != 3) {
            this.caretMode = false;
        }
        if (state != 2) {
            rowMode = false;
        }
        // Leaving the ticker-capable screens drops ticker mode and sets tickerPending. Because of this,
        // the next full paint of state 2, 3 or 22 switches into ticker mode once instead of
        // drawing the header.
        if (state != 27 && state != 22 && state != 2 && state != 3) {
            tickerMode = false;
            tickerPending = true;
        }
        // A fresh Graphics is taken from frameBuffer on every frame, so frameBuffer must
        // be a mutable image. This call sits outside every try, so a failure here propagates out
        // of the method.
        this.graphics = frameBuffer.getGraphics();
        this.graphics.setFont(Assets.plainFont);
        // The full background is cleared only when no partial-update mode is active. The partial
        // modes are caretMode (caret only), rowMode (selected row only) and tickerMode (ticker only).
        // Each of them redraws a small region on top of the previous frame, and clearing here
        // would wipe out the rest of that frame.
        if (backImage != null && !this.caretMode && !rowMode && !tickerMode) {
            this.graphics.drawImage(backImage, 0, 0, 0);
        }
        switch (state) {
            case -6:
                try {
                    drawPopupMenu(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutMatchesScreen();
                    setScreen(Assets.backgroundImage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -5:
                try {
                    drawPopupMenu(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutSearchForm();
                    setScreen(Assets.backgroundImage, (short) 48, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -4:
                try {
                    drawPopupMenu(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -3:
                try {
                    drawPopupMenu(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -2:
                try {
                    drawDialog(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -1:
                try {
                    Graphics graphics = this.graphics;
                    int width = Assets.plainFont.stringWidth(statusText);
                    // The text is centred on a 240 px wide screen; a width of 100 gives x = (240 -
                    // 100) / 2 = 70. The baseline sits 5 px above the header.
                    graphics.drawString(statusText, (240 - width) / 2, header.getPosY() - 5, Graphics.BASELINE | Graphics.LEFT);
                    header.paint(graphics);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    // This state calls delay with 250, while the animated branches elsewhere use
                    // 10.
                    sleep(250L);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 1:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Assets.foregroundImage, 0, 28, 0);
                    int x1 = (240 - Assets.labelWidths[0]) / 2;
                    int x2 = (240 - Assets.labelWidths[1]) / 2;
                    int y1 = firstField.getY() - 14;
                    int y2 = secondField.getY() - 14;
                    int logoX = (240 - Assets.logoImage.getWidth()) / 2;
                    // The logo is placed so its bottom edge meets the first label, raised by
                    // bottomOffset. Labels sit 14 px above their fields. For example, a field at y
                    // 150 gives y1 = 136; with a 40 px logo and bottomOffset 0, logoY = 97, and
                    // the logo ends at 137.
                    int logoY = y1 + 1 - Assets.logoImage.getHeight() - bottomOffset;
                    graphics.drawImage(Assets.logoImage, logoX, logoY, 0);
                    drawIconFrame(graphics, (short) 0, x1, y1);
                    firstField.paint(graphics);
                    drawIconFrame(graphics, (short) 1, x2, y2);
                    secondField.paint(graphics);
                    Assets.loginButton.paint(graphics);
                    Assets.registerButton.paint(graphics);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    // This catch only rebuilds the login screen and shows no error message.
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 2:
                try {
                    Graphics graphics = this.graphics;
                    // In ticker mode only the ticker is redrawn each frame. When row mode is not
                    // also active, nothing else is drawn.
                    if (tickerMode) {
                        drawTicker(graphics, 1);
                        if (!rowMode) {
                            if (tickerMode) {
                                sleep(10L);
                            }
                            break;
                        }
                    }
                    // Row mode repaints only the selected contact row over the previous frame
                    // instead of the whole list. A null or empty menuItems leaves it with nothing
                    // to draw.
                    if (rowMode) {
                        if (menuItems != null && menuItems.isEmpty() || menuItems == null) {
                            break;
                        }
                        JabberId contact;
                        // selectedRow can be out of range if the list changed since it was set.
                        // The exception is caught here so the screen only leaves row mode rather
                        // than falling back to the error screen.
                        try {
                            contact = (JabberId) menuItems.elementAt(selectedRow);
                        } catch (Exception e) {
                            rowMode = false;
                            if (!tickerMode) {
                                needsRedraw = false;
                                break;
                            }
                            if (tickerMode) {
                                sleep(10L);
                            }
                            break;
                        }
                        // Rows are 24 px tall and are stacked from listTop. textGap centres the
                        // font vertically in a row; with a 14 px font it is (24 - 14) / 2 = 5.
                        int rowY = editRow * 24 + listTop;
                        graphics.setColor(0);
                        graphics.setFont(Assets.plainFont);
                        int textGap = (24 - Assets.plainFont.getHeight()) / 2;
                        // The status message is appended in parentheses only when it is non-empty.
                        // A null statusMessage throws here, which is handled by the case's outer
                        // catch.
                        if (!contact.statusMessage.equals("")) {
                            rowText = new StringBuffer().append(contact.nickname).append(" (")
                                    .append(contact.statusMessage).append(")").toString();
                        } else {
                            rowText = contact.nickname;
                        }
                        // The name is wider than the text column, so a marquee is used. marqueeX
                        // holds the text's x position and moves one pixel left per frame. The clip
                        // confines the text to the column to the right of the presence icon. The
                        // column is 216 - arrowWidth - 20 wide; with arrowWidth 0 it starts at x
                        // 39 and is 196 wide.
                        if (Assets.plainFont.stringWidth(rowText) > 216 - arrowWidth - 20) {
                            // Text too wide for the row: scroll it one pixel per frame inside a clip
                            graphics.drawImage(Assets.selectedImage, 5, rowY - contentTop, 0);
                            drawPresenceIcon(graphics, contact.getPresence(), 10 + arrowWidth, rowY);
                            marqueeX--;
                            graphics.setClip(15 + arrowWidth + 24, rowY + textGap, 216 - arrowWidth - 20,
                                    Assets.plainFont.getHeight());
                            graphics.drawString(rowText, marqueeX, rowY + textGap, 0);
                            // The clip is restored to the full 240x320 screen so later drawing
                            // with this Graphics is not confined to the text column.
                            graphics.setClip(0, 0, 240, 320);
                            // The scroll stops once the text's right edge has passed the column
                            // start, that is, when marqueeX drops below start minus text width.
                            // With a start of 39 and a text width of 250, that happens when
                            // marqueeX falls below -211. marqueeX is then rewound to the column
                            // start and row mode ends; if ticker mode is on, handleResume is
                            // called.
                            if (marqueeX < 15 + arrowWidth + 24 - Assets.plainFont.stringWidth(rowText)) {
                                rowMode = false;
                                marqueeX = 15 + arrowWidth + 24;
                                if (tickerMode) {
                                    handleResume();
                                }
                                break;
                            }
                            if (!tickerMode && tickerPending || !rowMode) {
                                break;
                            }
                            sleep(10L);
                            break;
                        }
                        // The name fits, so the row is drawn once and row mode ends. The loop is
                        // stopped unless ticker mode still needs frames.
                        rowMode = false;
                        if (!tickerMode) {
                            needsRedraw = false;
                        }
                        graphics.drawImage(Assets.selectedImage, 5, rowY - contentTop, 0);
                        drawPresenceIcon(graphics, contact.getPresence(), 10 + arrowWidth, rowY);
                        graphics.drawString(rowText, 15 + arrowWidth + 24, rowY + textGap, 0);
                        if (tickerMode) {
                            sleep(10L);
                        }
                        break;
                    }
                    drawScrollArrows(graphics);
                    drawMenuItems(graphics);
                    drawContacts(graphics);
                    scrolledDown = false;
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    // A full list paint normally starts a new Timer that fires a TimeoutTask after
                    // refreshDelaySeconds, converted to milliseconds; for example, 5 gives 5000.
                    // If rowModePending was set instead, it is consumed: no timer is scheduled, and
                    // the next frame enters row mode.
                    if (!rowModePending) {
                        stopMarqueeTimer();
                        refreshTimer = new Timer();
                        refreshTask = new TimeoutTask(this);
                        refreshTimer.schedule(refreshTask, Assets.refreshDelaySeconds * 1000);
                    } else {
                        rowModePending = false;
                        rowMode = true;
                        if (!tickerPending) {
                            needsRedraw = true;
                        }
                    }
                    // Without a pending update the header is drawn. Otherwise the screen switches
                    // to ticker mode, and needsRedraw keeps frames coming for the ticker branch
                    // above.
                    if (!tickerPending) {
                        drawHeader(graphics);
                        break;
                    }
                    tickerMode = true;
                    tickerPending = false;
                    needsRedraw = true;
                    drawTicker(graphics, 1);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 3:
                try {
                    Graphics graphics = this.graphics;
                    if (tickerMode) {
                        drawTicker(graphics, 1);
                    }
                    // caretMode means the room was fully painted on an earlier frame, so only the
                    // caret blinks now. The caret sits at x 10 under the last visible message
                    // line. There are at most Assets.chatRows lines, fewer if the room has fewer
                    // messages. For example, 3 messages with a lineHeight of 16 and a listTop
                    // of 40 put it at y = 3 * 16 + 48 = 96.
                    if (this.caretMode) {
                        int startY = listTop + 8;
                        int maxLines = Assets.chatRows;
                        if (chatRoom.messages.size() < maxLines) {
                            maxLines = chatRoom.messages.size();
                        }
                        // Blinking caret: its colour flips every 8 frames
                        if (caretOn) {
                            graphics.setColor(0);
                            graphics.drawLine(10, maxLines * Assets.lineHeight + startY, 10,
                                    maxLines * Assets.lineHeight + startY + Assets.plainFont.getHeight() - 2);
                            blinkCounter++;
                            if (blinkCounter == 8) {
                                blinkCounter = 0;
                                caretOn = false;
                            }
                        } else {
                            // Drawing the same line in white erases the black caret. This works
                            // because the background is not redrawn while caretMode is set.
                            graphics.setColor(0xffffff);
                            graphics.drawLine(10, maxLines * Assets.lineHeight + startY, 10,
                                    maxLines * Assets.lineHeight + startY + Assets.plainFont.getHeight() - 2);
                            blinkCounter++;
                            if (blinkCounter == 8) {
                                blinkCounter = 0;
                                caretOn = true;
                            }
                        }
                        sleep(10L);
                        break;
                    }
                    drawScrollArrows(graphics);
                    drawMenuItems(graphics);
                    // chatRoom is checked for null here, and chatRoom.active selects between the
                    // message list and the closed-room view.
                    if (chatRoom != null) {
                        if (!chatRoom.active) {
                            drawMessages(graphics);
                        } else {
                            drawMessages2(graphics);
                        }
                    }
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    // After this full paint, the following frames of state 3 take the caret-only
                    // branch.
                    this.caretMode = true;
                    needsRedraw = false;
                    if (!tickerPending) {
                        drawHeader(graphics);
                    } else {
                        tickerMode = true;
                        tickerPending = false;
                        needsRedraw = true;
                        drawTicker(graphics, 1);
                    }
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 4:
                try {
                    drawStatus(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 5:
                try {
                    drawThemes(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 9:
                try {
                    drawDialog(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 11:
                try {
                    drawGroupList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 14:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Assets.foregroundImage, 0, 28, 0);
                    int centerX = (240 - Assets.labelWidths[0]) / 2;
                    int y1 = firstField.getY() - 14;
                    int y2 = secondField.getY() - 14;
                    // The screen title label is centred by its own width. It sits half a logo
                    // height plus 14 px above the first field's label. Both field labels share the
                    // x computed from label 0.
                    drawIconFrame(graphics, (short) 3, (240 - Assets.labelWidths[3]) / 2,
                            y1 - Assets.logoImage.getHeight() / 2 - 14);
                    drawIconFrame(graphics, (short) 0, centerX, y1);
                    drawIconFrame(graphics, (short) 1, centerX, y2);
                    firstField.paint(graphics);
                    secondField.paint(graphics);
                    Assets.loginButton.paint(graphics);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 15:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 17:
                try {
                    drawSettings(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 19:
                try {
                    drawDialog(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 21:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 22:
                try {
                    Graphics graphics = this.graphics;
                    if (tickerMode) {
                        drawTicker(graphics, 1);
                        if (tickerMode) {
                            sleep(10L);
                        }
                        break;
                    }
                    drawScrollArrows(graphics);
                    drawMenuItems(graphics);
                    drawChatRows(graphics);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    if (!tickerPending) {
                        drawHeader(graphics);
                        break;
                    }
                    tickerMode = true;
                    tickerPending = false;
                    needsRedraw = true;
                    drawTicker(graphics, 1);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 24:
                try {
                    drawPopupMenu(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 27:
                try {
                    drawMainMenu(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 28:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 29:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 30:
                try {
                    drawDialog(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 31:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Assets.foregroundImage, 0, 28, 0);
                    int centerX = (240 - Assets.labelWidths[0]) / 2;
                    int y1 = firstField.getY() - 14;
                    int y2 = secondField.getY() - 14;
                    drawIconFrame(graphics, (short) 2, (240 - Assets.labelWidths[2]) / 2,
                            y1 - Assets.logoImage.getHeight() / 2 - 14);
                    drawIconFrame(graphics, (short) 0, centerX, y1);
                    drawIconFrame(graphics, (short) 1, centerX, y2);
                    firstField.paint(graphics);
                    secondField.paint(graphics);
                    Assets.loginButton.paint(graphics);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 32:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 33:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 34:
                try {
                    drawPopupMenu(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 35:
                try {
                    drawFriendList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 36:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 37:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 38:
                try {
                    drawPopupMenu(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 39:
                try {
                    drawDialog(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 40:
                try {
                    drawEmoticonPicker(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 41:
                try {
                    drawHelp(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 42:
                try {
                    Graphics graphics = this.graphics;
                    int boxWidth = 180;
                    if (Assets.plainFont.stringWidth("Copyright 2011") > 180) {
                        boxWidth = Assets.plainFont.stringWidth("Copyright 2011") + 4;
                    }
                    // The box holds the logo, four text lines and 16 px of padding. startY centres
                    // that content in the 256 px band below y 28. For example, with a lineHeight
                    // of 16 and a 40 px logo, the height is 16 + 64 + 40 = 120 and startY = 28 +
                    // (256 - 104) / 2 = 104.
                    int boxHeight2 = 16 + 4 * Assets.lineHeight + Assets.logoImage.getHeight();
                    int startX = (240 - boxWidth) / 2;
                    int startY = 28 + (256 - 4 * Assets.lineHeight - Assets.logoImage.getHeight()) / 2;
                    graphics.setColor(0xe0e0e0);
                    graphics.fillRect(startX, startY - 2, boxWidth, boxHeight2);
                    graphics.setColor(0);
                    // Two black 4 px bars, offset 4 px right and down, form a drop shadow along
                    // the right and bottom edges.
                    graphics.fillRect(startX + boxWidth, startY - 2 + 4, 4, boxHeight2);
                    graphics.fillRect(startX + 4, startY - 2 + boxHeight2, boxWidth, 4);
                    int logoX = (240 - Assets.logoImage.getWidth()) / 2;
                    graphics.drawImage(Assets.logoImage, logoX, startY, 0);
                    String line1 = "JuzFrens Messenger";
                    int textX1 = (240 - Assets.plainFont.stringWidth(line1)) / 2;
                    int textY1 = startY + (Assets.logoImage.getHeight() + 2);
                    graphics.drawString(line1, textX1, textY1, 0);
                    String line2 = "Version 1.9";
                    int textX2 = (240 - Assets.plainFont.stringWidth(line2)) / 2;
                    // Each text line sits lineHeight + 2 below the previous one, starting 2 px
                    // under the logo.
                    int textY2 = textY1 + (Assets.lineHeight + 2);
                    graphics.drawString(line2, textX2, textY2, 0);
                    String line3 = "Copyright 2011";
                    int textX3 = (240 - Assets.plainFont.stringWidth(line3)) / 2;
                    int textY3 = textY2 + (Assets.lineHeight + 2);
                    graphics.drawString(line3, textX3, textY3, 0);
                    String line4 = "All Rights Reserved";
                    graphics.drawString(line4, (240 - Assets.plainFont.stringWidth(line4)) / 2,
                            textY3 + (Assets.lineHeight + 2), 0);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 43:
                try {
                    drawItemList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 44:
                try {
                    drawDialog(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 45:
                try {
                    drawProfile(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 46:
                try {
                    paintProfile(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 47:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 48:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Assets.foregroundImage, 0, 28, 0);
                    // All four labels use the x computed from the width of label 7, and each sits
                    // 14 px above its own field.
                    int centerX = (240 - Assets.labelWidths[7]) / 2;
                    int y1 = interestField.getY() - 14;
                    int y2 = ageField.getY() - 14;
                    int y3 = lookingForField.getY() - 14;
                    int y4 = onlineField.getY() - 14;
                    drawIconFrame(graphics, (short) 7, centerX, y1);
                    drawIconFrame(graphics, (short) 8, centerX, y2);
                    drawIconFrame(graphics, (short) 9, centerX, y3);
                    drawIconFrame(graphics, (short) 10, centerX, y4);
                    interestField.paint(graphics);
                    ageField.paint(graphics);
                    lookingForField.paint(graphics);
                    onlineField.paint(graphics);
                    Assets.searchButton.paint(graphics);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                }
            case 49:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 50:
                try {
                    drawSearchResults(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutSearchForm();
                    setScreen(Assets.backgroundImage, (short) 48, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 51:
                try {
                    paintProfile(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 52:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 53:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 54:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 55:
                try {
                    Graphics graphics = this.graphics;
                    // The image is centred on 120,160, the middle of the 240x320 screen.
                    graphics.drawImage(avatarImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 56:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    setScreen(Assets.backgroundImage, (short) 45, (short) 11, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 57:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(bannerImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 58:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    setScreen(Assets.backgroundImage, (short) 46, (short) 11, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 59:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(aboutImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 60:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    setScreen(Assets.backgroundImage, (short) 51, (short) 11, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 61:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(frameImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 62:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetListCursor();
                    setScreen(Assets.backgroundImage, (short) 50, (short) 9, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 63:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Assets.foregroundImage, 0, 28, 0);
                    int centerX = (240 - Assets.matchesLogoImage.getWidth()) / 2;
                    // The decoration image is drawn one image height below the top, shifted down
                    // by bottomOffset.
                    int y1 = Assets.matchesLogoImage.getHeight() + bottomOffset;
                    graphics.drawImage(Assets.matchesLogoImage, centerX, y1, 0);
                    Assets.popularButton.paint(graphics);
                    Assets.nearbyButton.paint(graphics);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                }
            case 64:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 65:
                try {
                    drawTitledList(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutMatchesScreen();
                    setScreen(Assets.backgroundImage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 66:
                try {
                    paintProfile(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutMatchesScreen();
                    setScreen(Assets.backgroundImage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 67:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutMatchesScreen();
                    setScreen(Assets.backgroundImage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 68:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(emblemImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    layoutMatchesScreen();
                    setScreen(Assets.backgroundImage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 69:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    setScreen(Assets.backgroundImage, (short) 66, (short) 11, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 70:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(thumbnailImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 71:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetMatchListCursor();
                    setScreen(Assets.backgroundImage, (short) 65, (short) 9, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 72:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Assets.foregroundImage, 0, 28, 0);
                    int centerX = (240 - Assets.labelWidths[0]) / 2;
                    int y1 = firstField.getY() - 14;
                    int y2 = secondField.getY() - 14;
                    drawIconFrame(graphics, (short) 5, (240 - Assets.labelWidths[5]) / 2,
                            y1 - Assets.logoImage.getHeight() / 2 - 14);
                    drawIconFrame(graphics, (short) 0, centerX, y1);
                    drawIconFrame(graphics, (short) 1, centerX, y2);
                    firstField.paint(graphics);
                    secondField.paint(graphics);
                    Assets.loginButton.paint(graphics);
                    drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 73:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            default:
                break;
        }
        // The ScrollingTicker is created only on the first frame, with the Graphics taken in that call.
        if (painter == null) {
            painter = new ScrollingTicker(this.graphics, this);
        }
        // This is reached after every break, including those from OutOfMemoryError handlers. It is
        // not reached when an Exception handler has already returned.
        repaint();
    }

    /**
     * Cleared at the end of every draw method; set again when a paint must follow.
     */
    /**
     * When set, the next main-menu paint switches into the busy ticker state.
     */
    /**
     * Shown in settings row 2 as minutes.
     */
    /**
     * Six labels, so the settings screen shows at most six rows.
     */
    /**
     * Indexed by imageQuality, which must stay between 0 and 2.
     */
    /**
     * Order fixes the icon of each entry; entries 6 to 8 may hold either Login or Logout text; the
     * last entry is listed only in offline mode.
     */
    private short matchCursor = 0;
    /**
     * Shared by the help and profile screens.
     */
    /**
     * -1 means no help line is drawn.
     */
    private String[] matchNicknames;

    private void drawSettings(Graphics g) {
        drawText(g, "settings", (240 - measureText("settings")) / 2, 45, false);
        // The window starts settingRow rows above the selection at settingIndex; indices outside
        // settingLabels draw an empty centred value between the arrows.
        int index = settingIndex - settingRow;

        for (int j = 0; (index <= settingIndex + (Assets.shortListRows - settingRow)) && (j != settingLabels.length); ++j) {
            // Row j is drawn at 76 + j * 24, so row 0 lines up with the first row of the theme and
            // status lists.
            int yPos = 29 + ((j + 1) * 24) + 23;
            String value = "";
            int textOffset;

            if ((index >= 0) && (index < settingLabels.length)) {
                value = settingLabels[index];

                switch (index) {
                    case 0:
                        value = value + (defaultSoundOn ? "ON" : "OFF");
                        break;
                    case 1:
                        value = value + (defaultVibrateOn ? "ON" : "OFF");
                        break;
                    case 2:
                        // A value of 0 displays "never" instead of a minute count.
                        value = defaultAwayMinutes == 0 ? value + "never" : value + defaultAwayMinutes + " minutes";
                        break;
                    case 3:
                        value = value + (autoLoginMsnOn ? "YES" : "NO");
                        break;
                    case 4:
                        value = value + (autoLoginYahooOn ? "YES" : "NO");
                        break;
                    case 5:
                        value = value + (autoLoginGTalkOn ? "YES" : "NO");
                        break;
                    case 6:
                        value = value + (autoLoginGTalkOn ? "YES" : "NO");
                        break;
                    case 7:
                        value = value + ROW_HEIGHT2 + " seconds";
                        break;
                    case 8:
                        value = value + ROW_HEIGHT + " seconds";
                        break;
                    case 9:
                        value = value + Assets.colorNames[Assets.colorIndex];
                        break;
                    case 51:
                        value = value + qualityLabels[imageQuality];
                        break;
                }
            }

            // Centring assumes a 240 px wide screen.
            textOffset = (240 - measureText(value)) / 2;
            // Only the selected row is drawn highlighted.
            if (index == settingIndex) {
                drawText(g, "<", 4, yPos, true);
                drawText(g, value, textOffset, yPos, true);
                drawText(g, ">", 240 - measureText(">") - 4, yPos, true);
            } else {
                drawText(g, "<", 4, yPos, false);
                drawText(g, value, textOffset, yPos, false);
                drawText(g, ">", 240 - measureText(">") - 4, yPos, false);
            }

            ++index;
        }

        drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawThemes(Graphics g) {
        int yOffset = (24 - Assets.plainFont.getHeight()) / 2;
        // Centres the selection image on a 24 px row; a 30 px image gives 3 and is drawn 3 px
        // above the row top.
        int yOffset2 = (Assets.selectedImage.getHeight() - 24) / 2;

        for (int i = 0; i < 4; ++i) {
            if (i == 0) {
                if (scrollOffset == 0) {
                    // Rows sit 48 px apart from y = 76.
                    g.drawImage(Assets.selectedImage, 5, 76 - yOffset2, Graphics.LEFT | Graphics.TOP);
                }

                g.drawString("Default", 56, yOffset + 76, Graphics.LEFT | Graphics.TOP);
            } else if (i == 1) {
                if (scrollOffset == 1) {
                    g.drawImage(Assets.selectedImage, 5, 124 - yOffset2, Graphics.LEFT | Graphics.TOP);
                }

                g.drawString("Blue Grid", 56, yOffset + 124, Graphics.LEFT | Graphics.TOP);
            } else if (i == 2) {
                if (scrollOffset == 2) {
                    g.drawImage(Assets.selectedImage, 5, 172 - yOffset2, Graphics.LEFT | Graphics.TOP);
                }

                g.drawString("Green Waves", 56, yOffset + 172, Graphics.LEFT | Graphics.TOP);
            } else {
                if (scrollOffset == 3) {
                    g.drawImage(Assets.selectedImage, 5, 220 - yOffset2, Graphics.LEFT | Graphics.TOP);
                }

                g.drawString("Pink Lace", 56, yOffset + 220, Graphics.LEFT | Graphics.TOP);
            }
        }

        drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawStatus(Graphics g) {
        int textYOffset = (24 - Assets.plainFont.getHeight()) / 2;
        int selectionYOffset = (Assets.selectedImage.getHeight() - 24) / 2;

        for (int i = 0; i < 4; ++i) {
            if (i == 0) {
                if (scrollOffset == 0) {
                    g.drawImage(Assets.selectedImage, 5, 76 - selectionYOffset, Graphics.LEFT | Graphics.TOP);
                }

                // Icon indices follow the row order Online, Busy, Away, Offline as 0, 3, 2, 1.
                drawIcon24(g, (short) 0, 20, 76);
                g.drawString("Online", 56, textYOffset + 76, Graphics.LEFT | Graphics.TOP);
            } else if (i == 1) {
                if (scrollOffset == 1) {
                    g.drawImage(Assets.selectedImage, 5, 124 - selectionYOffset, Graphics.LEFT | Graphics.TOP);
                }

                drawIcon24(g, (short) 3, 20, 124);
                g.drawString("Busy", 56, textYOffset + 124, Graphics.LEFT | Graphics.TOP);
            } else if (i == 2) {
                if (scrollOffset == 2) {
                    g.drawImage(Assets.selectedImage, 5, 172 - selectionYOffset, Graphics.LEFT | Graphics.TOP);
                }

                drawIcon24(g, (short) 2, 20, 172);
                g.drawString("Away", 56, textYOffset + 172, Graphics.LEFT | Graphics.TOP);
            } else {
                if (scrollOffset == 3) {
                    g.drawImage(Assets.selectedImage, 5, 220 - selectionYOffset, Graphics.LEFT | Graphics.TOP);
                }

                drawIcon24(g, (short) 1, 20, 220);
                g.drawString("Offline", 56, textYOffset + 220, Graphics.LEFT | Graphics.TOP);
            }
        }

        drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawFriendList(Graphics g) {
        int step = 0;
        g.setColor(0);
        g.setFont(Assets.plainFont);

        // Shows listRows friends with the cursor on row anchorPos, stopping after cursorMax; every
        // index in the window must exist in frens or elementAt throws.
        for (int i = cursorPos - anchorPos; (i <= (cursorPos + (Assets.listRows - 1 - anchorPos))); ++i) {
            short yPos = (short) ((step * 24) + 28 + contentTop);
            if (cursorPos == i) {
                // The highlight sits at step * 24 + 28, contentTop above the row's icon and text.
                g.drawImage(Assets.selectedImage, 5, yPos - contentTop, 0);
            }

            currentText = (String) frens.elementAt(i);
            drawIcon24(g, (short) 0, 10, yPos);
            int textYOffset = (24 - Assets.plainFont.getHeight()) / 2;
            // Names are cut to fit 196 px, starting at x = 39; currentText keeps the last name
            // drawn.
            currentText = truncateText(currentText, 196);
            g.drawString(currentText, 39, yPos + textYOffset, 0);
            ++step;
            if (i == cursorMax) {
                break;
            }
        }

        drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawGroupList(Graphics g) {
        int step = 0;
        g.setColor(0);
        g.setFont(Assets.plainFont);
        Assets.arrowButton.setX(10);

        for (int i = scrollOffset - groupScrollOffset; i <= scrollOffset + (Assets.listRows - 1 - groupScrollOffset); ++i) {
            short yPos = (short) ((step * 24) + 28 + contentTop);
            if (scrollOffset == i) {
                g.drawImage(Assets.selectedImage, 5, yPos - contentTop, 0);
            }

            int textYOffset;
            // Row maxIndex is the "New Group" entry, so Assets.groups must hold indices 0 to maxIndex -
            // 1.
            if (i == maxIndex) {
                textYOffset = (24 - arrowHeight) / 2;
                // The arrow button is one shared object, moved and painted again for each row.
                Assets.arrowButton.setSelected(false);
                Assets.arrowButton.setY(yPos + textYOffset);
                Assets.arrowButton.paint(g);
                textYOffset = (24 - Assets.plainFont.getHeight()) / 2;
                g.drawString("New Group", 15 + arrowWidth, yPos + textYOffset, 0);
            } else {
                currentText = (String) Assets.groups.elementAt(i);
                textYOffset = (24 - arrowHeight) / 2;
                Assets.arrowButton.setSelected(false);
                Assets.arrowButton.setY(yPos + textYOffset);
                Assets.arrowButton.paint(g);
                textYOffset = (24 - Assets.plainFont.getHeight()) / 2;
                // Text width is whatever is left of 240 px after arrowWidth and a 20 px margin.
                currentText = truncateText(currentText, 240 - arrowWidth - 20);
                g.drawString(currentText, 15 + arrowWidth, yPos + textYOffset, 0);
            }

            ++step;
            if (i == maxIndex) {
                break;
            }
        }

        drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawMainMenu(Graphics g) {
        int step;
        if (this.tickerMode) {
            drawTicker(g, 1);

            // drawTicker can clear tickerMode; only while it stays set does the loop sleep 10 ms before
            // the next frame.
            if (!this.tickerMode) {
                return;
            }

            this.sleep(10L);
        } else {
            this.drawScrollArrows(g);
            this.drawMenuItems(g);
            g.setColor(0);
            g.setFont(Assets.plainFont);
            step = 0;
            int yOffset = (24 - Assets.plainFont.getHeight()) / 2;

            // The last entry is only listed when offlineMode is set
            for (int i = menuIndex - menuScroll; (i <= (menuIndex + (Assets.menuRows - menuScroll))) && (i != menuLabels.length)
                    && (Assets.offlineMode || (i != (menuLabels.length - 1))); ++i) {
                short yPos = (short) ((step * 24) + listTop);
                if (menuIndex == i) {
                    g.drawImage(Assets.selectedImage, 5, yPos - contentTop, 0);
                }

                if (i == 0) {
                    drawIcon24(g, (short) 19, 10, yPos);
                } else if (i == 1) {
                    drawIcon24(g, (short) 21, 10, yPos);
                } else if (i == 2) {
                    drawIcon24(g, (short) 20, 10, yPos);
                } else if (i == 3) {
                    drawIcon24(g, (short) 18, 10, yPos);
                } else if (i == 4) {
                    drawIcon24(g, (short) 5, 10, yPos);
                } else if (i == 5) {
                    drawIcon24(g, (short) 7, 10, yPos);
                } else if (i == 6 && menuLabels[i].equals("Login MSN")) {
                    drawIcon24(g, (short) 11, 10, yPos);
                } else if (i == 6 && menuLabels[i].equals("Logout MSN")) {
                    drawIcon24(g, (short) 10, 10, yPos);
                } else if (i == 7 && menuLabels[i].equals("Login Yahoo")) {
                    drawIcon24(g, (short) 13, 10, yPos);
                } else if (i == 7 && menuLabels[i].equals("Logout Yahoo")) {
                    drawIcon24(g, (short) 12, 10, yPos);
                } else if (i == 8 && menuLabels[i].equals("Login GTalk")) {
                    drawIcon24(g, (short) 17, 10, yPos);
                } else if (i == 8 && menuLabels[i].equals("Logout GTalk")) {
                    drawIcon24(g, (short) 16, 10, yPos);
                } else if (i == 9) {
                    drawIcon24(g, (short) 8, 10, yPos);
                } else if (i == 10) {
                    drawIcon24(g, (short) 15, 10, yPos);
                } else if (i == 11) {
                    drawIcon24(g, (short) 14, 10, yPos);
                } else if (i == 12) {
                    drawIcon24(g, (short) 9, 10, yPos);
                } else {
                    drawIcon24(g, (short) 4, 10, yPos);
                }

                // Profile and Matches are drawn in bold blue, every other entry in plain black.
                if (!menuLabels[i].equals("Profile") && !menuLabels[i].equals("Matches")) {
                    g.setColor(0);
                    g.setFont(Assets.plainFont);
                } else {
                    g.setColor(255);
                    g.setFont(Assets.boldFont);
                }

                String label;
                if (menuLabels[i].equals("Pending Frens")) {
                    String pendingCount = loadStoredString("pendingFrndCount");
                    if (pendingCount != null) {
                        label = menuLabels[i] + " (" + pendingCount + ")";
                    } else {
                        label = menuLabels[i];
                    }
                } else {
                    label = menuLabels[i];
                }

                g.drawString(label, 39, yPos + yOffset, 0);

                ++step;
            }

            drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
            needsRedraw = false;
            if (!this.tickerPending) {
                drawHeader(g);
                return;
            }

            // A pending update turns this paint into the busy state: the ticker is drawn now and,
            // because needsRedraw is set again, the next paint takes the busy branch instead of
            // the menu.
            this.tickerPending = false;
            this.tickerMode = true;
            needsRedraw = true;
            drawTicker(g, 1);
        }
    }

    private void drawEmoticonPicker(Graphics g) {
        // Centres the 98 px emoticon grid in the band between 47 px below the header and y = 245;
        // with a 40 px header: 40 + 47 + (245 - 40 - 98) / 2 = 140.
        int emoticonsTopY = ((Assets.tabPlayerImage.getHeight() + 47) + ((245 - Assets.tabPlayerImage.getHeight()) - 98) / 2);
        g.setColor(15790320);
        g.fillRect(70, emoticonsTopY - 1, 99, 99);

        g.setColor(7368816);
        g.drawRect(70, emoticonsTopY - 1, 99, 99);
        g.setColor(9474192);
        g.drawLine(170, emoticonsTopY, 170, (emoticonsTopY + 98));
        g.drawLine(71, ((emoticonsTopY + 98) + 1), 169, ((emoticonsTopY + 98) + 1));
        short emoticonIndex = -1;

        // 6x6 grid, then the selected emoticon is redrawn enlarged over its cell
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; (col < 6); ++col) {
                ++emoticonIndex;
                // Cells are 14 px with a 2 px gap before each, so column 0 starts at x = 73 and
                // column 5 at x = 153.
                drawEmoticon(g, emoticonIndex, 71 + ((col + 1) << 1) + col * 14,
                        emoticonsTopY + ((row + 1) << 1) + row * 14);
            }
        }

        // The cursor column is emoticonColumn and the row is emoticonRow, both 0 to 5; the table
        // maps the cell to a frame in the zoom strip.
        short selectedEmoticon = Assets.emoticonIndexes[emoticonColumn
                + (6 * emoticonRow)];
        int x = 71 + ((emoticonColumn + 1) << 1)
                + emoticonColumn * 14 - 2;
        int y = emoticonsTopY + ((emoticonRow + 1) << 1) + emoticonRow
                * 14 - 2;
        // The zoom image is a strip of 18 px frames, so clipping to one 18x18 box and shifting the
        // image left by index * 18 shows only the chosen frame, 2 px larger on each side than the
        // cell.
        g.setClip(x, y, 18, 18);
        g.drawImage(Assets.emoticonZoomImage, x - selectedEmoticon * 18, y, 0);
        // Restores the full 240x320 clip; without it the title bar below would be clipped to the
        // zoomed cell.
        g.setClip(0, 0, 240, 320);
        drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawHelp(Graphics g) {
        int step = 0;
        g.drawString("HELP (help@mail.example)",
                (240 - Assets.plainFont.stringWidth("HELP (help@mail.example)")) / 2, 28 + Assets.lineHeight / 2, 0);

        int yPos;
        int i;
        // Draws lines firstHelpLine to lastHelpLine, at most helpLineCount + 1 of them, starting
        // two line heights below y = 28; with lastHelpLine at -1 nothing is drawn.
        for (i = firstHelpLine; i <= lastHelpLine && i <= lastHelpLine && step <= helpLineCount; ++step) {
            yPos = (28 + (step + 2) * Assets.lineHeight);
            g.drawString((String) helpLines.elementAt(i), 10, yPos, 0);
            ++i;
        }

        drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawProfile(Graphics g) {
        try {
            String[] profileData;

            // helpLines is rebuilt here from the profile, so this screen overwrites what the help
            // screen shows.
            helpLines.removeAllElements();
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            String[] headers = {"Name: ", "Gender: ", "Age: ", "Relationship: ", "DOB: ", "Zodiac: ", "Location: ", "Language: ", "Looking For: ", "Emotion: "};
            int initialYPos = 28 + Assets.lineHeight / 2;
            int step = 0;

            profileData = loadUserProfile("userprofile");

            for (int i = 0; i < headers.length; ++i) {
                if (headers[i].equals("Name: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Gender: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Age: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Relationship: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("DOB: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Zodiac: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Location: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Language: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Looking For: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Emotion: ")) {
                    wrapText(headers[i] + profileData[i]);
                }
            }

            for (int i = 0; i < helpLines.size(); ++i) {

                String temp = (String) helpLines.elementAt(i);
                String boldStr;
                String normalStr;
                if (temp.indexOf(":") != -1) {
                    // Each wrapped line is split after the first colon plus one character, so
                    // "Age: 30" draws "Age: " in bold blue and "30" after it; lines without a
                    // colon are drawn whole from the left.
                    boldStr = temp.substring(0, temp.indexOf(":")
                            + 2);
                } else {
                    boldStr = "";
                }

                if (temp.indexOf(":") != -1) {
                    normalStr = temp.substring(temp.indexOf(":")
                            + 2, temp.length());
                } else {
                    normalStr = temp;
                }

                if (!boldStr.equals("")) {
                    g.setColor(255);
                    g.setFont(font);
                    g.drawString(boldStr, 10, (step * Assets.lineHeight)
                            + initialYPos, 0);
                    g.setColor(0);
                    g.setFont(font);
                    prefixWidth = (short) font.stringWidth(boldStr);
                    drawFormattedText(g, step, initialYPos, prefixWidth, normalStr);
                    ++step;
                } else {
                    g.setColor(0);
                    g.setFont(font);
                    drawFormattedText(g, step, initialYPos, 0, normalStr);
                    ++step;
                }
            }

            drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
            needsRedraw = false;
        } catch (Exception e) {
        }
    }

    private void drawTitledList(Graphics g) {
        // This writes the shared Assets.paddingB, which then bounds the visible rows below.
        Assets.paddingB = (short) getMaxVisibleItems();
        g.setColor(255);
        g.setFont(Assets.boldFont);
        int yOffset = (24 - Assets.plainFont.getHeight()) / 2;
        int yPos = 28 + contentTop;
        g.drawString(Assets.matchesLabel, 5, yPos, 0);
        g.setColor(0);
        g.setFont(Assets.plainFont);
        int step = 0;

        for (int i = matchCursor - matchScroll; (i <= (matchCursor + (Assets.paddingB - matchScroll))) && (i != matchNicknames.length); ++i) {
            // Rows are pushed down by 60 % of the heading's y; with contentTop 0 that is 28 * 60 /
            // 100 = 16 px.
            short iconYPos = (short) ((step * 24) + 28 + contentTop + yPos * 60 / 100);
            if (matchCursor == i) {
                g.drawImage(Assets.selectedImage, 5, iconYPos - contentTop, 0);
            }

            drawIcon24(g, (short) 19, 10, iconYPos);
            g.drawString(matchNicknames[i], 39, iconYPos + yOffset, 0);
            ++step;
        }

        drawSoftKeys(g, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    static {
        defaultAwayMinutes = 5;
        ROW_HEIGHT = 30;
        ROW_HEIGHT2 = 30;
        imageQuality = 2;
        defaultSoundOn = true;
        defaultVibrateOn = true;
        autoLoginMsnOn = true;
        autoLoginYahooOn = true;
        autoLoginYahoo = true;
        autoLoginGTalkOn = true;
    }


   



    







    








    private void drawSearchResults(Graphics canvas) {
        // Stored in shared Assets before the loop bound below reads it.
        Assets.maxVisibleRows = (short) getMaxVisibleRows();

        canvas.setColor(255);
        canvas.setFont(Assets.boldFont);



        // Centers text vertically in a 24-pixel row. A 16-pixel font gives an offset of 4.
        int textYOffset = (24 - Assets.plainFont.getHeight()) / 2;

    int titleY = 28 + contentTop;
        canvas.drawString("Search Results:", 5, titleY, 0);






        canvas.setColor(0);
        canvas.setFont(Assets.plainFont);


    // Highlight the selected item and render visible rows
        int rowOffset = 0;
        // Draws the window from selectedIndex - resultScroll to selectedIndex + maxVisibleRows -
        // resultScroll inclusive, so up to maxVisibleRows + 1 rows. For example, selected 5, drag 2
        // and 4 rows gives indices 3 to 7.
        for (int i = selectedIndex - resultScroll; i <= selectedIndex + (Assets.maxVisibleRows - resultScroll); i++) {
            // Stops at the end of the results when the window runs past the last entry.
            if (i == searchResults.length) {
                break;
            }

        // Vertical position for this row
            short rowY = (short) (contentTop + 24 + 4 + (rowOffset * 24));

        // Offset by 60% of the title position
            rowY += 15 * titleY / 25;

            if (selectedIndex == i) {
                canvas.drawImage(Assets.selectedImage, 5, rowY - contentTop, 0);
            }

            drawIcon24(canvas, (short) 19, 10, rowY);




            canvas.drawString(searchResults[i], 35 + 4, rowY + textYOffset, 0);

            rowOffset++;
        }
        drawSoftKeys(canvas, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }



    private void drawItemList(Graphics canvas) {

        // Render rows
        int visibleRows = 0;



        canvas.setColor(0);
        canvas.setFont(Assets.plainFont);





        Assets.arrowButton.setX(10);
        // Window of listRowCount rows that keeps the cursor anchorPos rows from the top. For
        // example, cursor 6, anchor 2 and 5 rows gives indices 4 to 8.
        for (int i = cursorPos - anchorPos; i <= cursorPos + (Assets.listRows - 1 - anchorPos); i++) {

            // Row 0 starts 28 pixels below contentTop, and each row below it is 24 pixels lower.
            short rowY = (short) (contentTop + 24 + 4 + (visibleRows * 24));

            if (cursorPos == i) {
                canvas.drawImage(Assets.selectedImage, 5, rowY - contentTop, 0);
            }
            // Centered using arrowHeight for the arrow button, then recomputed with the plain font
            // for the label.
            int textYOffset = (24 - arrowHeight) / 2;



            Assets.arrowButton.setSelected(false);
            Assets.arrowButton.setY(rowY + textYOffset);
            Assets.arrowButton.paint(canvas);

            textYOffset = (24 - Assets.plainFont.getHeight()) / 2;

            canvas.drawString(Assets.colorNames[i], 35 + 4, rowY + textYOffset, 0);

            visibleRows++;

            // Breaks after drawing the last color name, so a window running past the end draws
            // fewer rows.
            if (i == Assets.colorNames.length - 1) {
                break;
            }
        }
        drawSoftKeys(canvas, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;

    }

    private void drawLoading(Graphics canvas) {





        currentText = "Please wait ...";
        int textWidth = Assets.plainFont.stringWidth(currentText);

        // Centers the text on a 240-pixel width. A width of 100 gives x = 70.
        canvas.drawString(currentText, (240 - textWidth) / 2, header.getPosY() - 5, Graphics.BASELINE
                | Graphics.LEFT);



        header.paint(canvas);
        drawSoftKeys(canvas, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);

        sleep(250L);
    }


    private void drawPopupMenu(Graphics canvas) {
        drawSoftKeys(canvas, (short) 10, (short) 2, rowCount, boxHeight, bottomEdge);


        menu.paint(canvas);

        needsRedraw = false;
    }

    private void drawDialog(Graphics canvas) {

        dialog.paint(canvas);
        drawSoftKeys(canvas, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    public final void paint(Graphics g) {







        // Clears first so that any area the centered background image doesn't cover shows white.
        g.setColor(0xFFFFFF); // white background
        g.fillRect(0, 0, getWidth(), getHeight()); // full-screen clear

        g.drawImage(frameBuffer, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }




    private boolean scrolling = false;


    /**
     * While this stays -1, DOWN on the friend list moves nothing.
     */
    /**
     * The order fixes the index that settingIndex selects and adjustOption receives: 0 is Sound
     * and 5 is the GTalk login. The DOWN limit on the settings screen follows this array's length.
     */
    /**
     * The main menu bounds menuIndex by this array's length, 14 entries, and uses a limit one
     * lower when Assets.offlineMode is false. The field is public and not final, so the bounds follow
     * whatever array it holds.
     */
    private short selectedColumn = 0;
    private short newestMessageIndex;

    /**
     * Both soft key codes are copied from StatusCodes once, when this class is initialized. A later
     * change to StatusCodes.LEFT_SOFTKEY or StatusCodes.RIGHT_SOFTKEY is not seen here.
     */

    /**
     * Routes each key press by internalState, the screen currently live on this canvas. Soft keys
     * are compared with the raw key code before the game action is used. Each state runs in its
     * own try. An Exception switches to a fallback screen through setScreen, and the fallback
     * differs per state. An OutOfMemoryError is caught and dropped, so fields keep whatever values
     * the failed step had already written. Exception does not cover OutOfMemoryError, which is why
     * both catches are needed.
     */
    public final void keyPressed(int keyCode)
    {
        System.currentTimeMillis();
        // This call sits outside every try. If getGameAction rejects the key code with an
        // exception, that exception leaves this method unhandled.
        int action = getGameAction(keyCode);

        switch (internalState)
        {
            // States -6 and -5 hand the whole key to a helper, soft keys included. Each has its
            // own fallback screen.
            case -6:
                try {
                    handleMatchCommand(keyCode, action);
                } catch (Exception ex) {
                    layoutMatchesScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 63, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -5:
                try {
                    handleMemberCommand(keyCode, action);
                } catch (Exception ex) {
                    layoutSearchForm();
                    setScreen(Assets.backgroundImage,
                            (short) 48, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -4:
                try {
                    refreshStatus();

                    // The left soft key becomes FIRE so it runs the highlighted entry. The right
                    // soft key leaves the menu and skips the redraw below.
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        returnToList();
                        break;
                    }

                    // FIRE returns before needsRedraw is set, because the command it runs decides
                    // what is shown next.
                    switch (action) {
                        case GameCanvas.UP:
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            runMenuCommand();
                            return;
                    }

                    needsRedraw = true;
                } catch (Exception ex) {
                    // Most states fall back through this pair. resetScroll runs before setScreen,
                    // so the fallback screen opens with its scroll position reset.
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -3:
                try {
                    refreshStatus();

                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        cancelMenu();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            handleCommand();
                            return;
                    }

                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -2:
                try {

                    // Only the left soft key acts on this screen. Every other key is ignored
                    // without a redraw.
                    if (keyCode == leftSoftkeyCode) {
                        handlePendingAction();
                        break;
                    }

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -1:
                try {
                    // Only the right soft key acts on this screen.
                    if (keyCode == rightSoftkeyCode) {
                        logout();
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 1:
                try {

                    // The soft keys are tested before the game action, so they never move focus.
                    if (keyCode == rightSoftkeyCode) {
                        exitApp();
                        break;
                    } else if (keyCode == leftSoftkeyCode) {
                        showLoginMenu();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            // getGameAction commonly maps the number keys 2, 8, 4, 6 and 5 to UP,
                            // DOWN, LEFT, RIGHT and FIRE. Skipping them means only the navigation keys move focus,
                            // and a digit pressed here does not also act as a direction.
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }

                            if (scrollOffset > 0) {
                                --scrollOffset;
                            }

                            // scrollOffset picks exactly one focus target: 0 is the username
                            // field, 1 the password field, 2 the login button and 3 the register
                            // button. Every branch sets all four, so no two stay highlighted after
                            // a move.
                            if (scrollOffset == 0) {
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);

                                Assets.loginButton.setSelected(false);
                                Assets.registerButton.setSelected(false);
                            } else if (scrollOffset == 1) {
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);

                                Assets.loginButton.setSelected(false);
                                Assets.registerButton.setSelected(false);
                            } else if (scrollOffset == 2) {   // login button
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);

                                Assets.loginButton.setSelected(true);
                                Assets.registerButton.setSelected(false);
                            } else if (scrollOffset == 3) {// register button
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);

                                Assets.loginButton.setSelected(false);
                                Assets.registerButton.setSelected(true);
                            }


                            needsRedraw = true;
                            break;
                        case GameCanvas.DOWN:

                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }

                            if (scrollOffset < maxIndex) {
                                ++scrollOffset;
                            }

                            if (scrollOffset == 0) {
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(false);
                                Assets.registerButton.setSelected(false);


                            } else if (scrollOffset == 1) {

                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setSelected(false);
                                Assets.registerButton.setSelected(false);

                            } else if (scrollOffset == 2) {   // login button
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(true);
                                Assets.registerButton.setSelected(false);
                            } else if (scrollOffset == 3) {
                                usernameField.setSelected(false);         // register button
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(false);
                                Assets.registerButton.setSelected(true);

                            }



                            needsRedraw = true;
                            break;
                        case GameCanvas.FIRE:
                            // Key 5 is ignored even when it maps to FIRE, so only the select key
                            // itself triggers onLoginPressed. On this screen the left soft key opens
                            // the login menu instead.
                            if (keyCode != Canvas.KEY_NUM5) {
                                onLoginPressed();
                            }
                            break;
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 2:
                try {
                    refreshStatus();
                    // needsRedraw is cleared before the refresh calls and stays false unless a
                    // branch below sets it. The LEFT and RIGHT branches do not set it.
                    needsRedraw = false;
                    stopMarqueeTimer();
                    handleResume();
                    if (keyCode == leftSoftkeyCode) {
                        showContactMenu();
                        break;
                    } else if (keyCode == rightSoftkeyCode) {
                        this.openEditor();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            // An empty list leaves both cursors where they are.
                            if (menuItems.isEmpty() || keyCode == Canvas.KEY_NUM2) {
                                break;
                            }

                            this.beginBusy();
                            if (selectedRow > 0) {
                                --selectedRow;
                            }

                            if (editRow > 0) {
                                --editRow;
                            }
                            needsRedraw = true;
                            break;

                        case GameCanvas.DOWN:

                            if (menuItems.isEmpty() || keyCode == Canvas.KEY_NUM8) {
                                break;
                            }

                            this.beginBusy();
                            // selectedRow is the index into the list and may reach itemCount
                            // itself, so itemCount acts as the highest index here. editRow is the
                            // highlighted row on screen, held below Assets.tabHeightB and not
                            // above itemCount. With tabHeightB 5 and itemCount 9, seven DOWN
                            // presses leave selectedRow 7 and editRow 4.
                            if (selectedRow < itemCount) {
                                ++selectedRow;
                            }
                            if (editRow < (Assets.tabHeightB - 1)
                                    && editRow < itemCount) {
                                ++editRow;
                            }
                            needsRedraw = true;
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                this.showContactMenu();
                            }
                            break;
                        case GameCanvas.LEFT:
                            if (keyCode != Canvas.KEY_NUM4) {
                                // columnFocus is the tab highlighted on screen, bounded by
                                // focusMax and by Assets.visibleTabs - 1. selectedPos is the tab
                                // actually chosen, bounded by focusMax. Only a change of
                                // selectedPos switches screens.
                                if (columnFocus > 0) { // shift left
                                    --columnFocus;
                                }

                                // A move to the left resets the scroll and then goes to the same
                                // screen the exception handler below falls back to.
                                if (selectedPos > 0) {
                                    --selectedPos;
                                    resetScroll();
                                    setScreen(Assets.backgroundImage,
                                            (short) 27, (short) 10, (short) 7);
                                }
                            }
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode != Canvas.KEY_NUM6) {
                                if (columnFocus < focusMax && columnFocus < Assets.visibleTabs - 1) {  // shift right
                                    ++columnFocus;
                                }
                                if (selectedPos < focusMax) {
                                    ++selectedPos;
                                    setScreen(Assets.backgroundImage,
                                            (short) 22, (short) 9, (short) 6);
                                }
                            }
                            break;

                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 3:
                try {
                    refreshStatus();
                    handleResume();
                    needsRedraw = false;
                    caretMode = false;
                    // Every key on this screen first sets screenState to 2 and clears caretMode,
                    // including a key that then leaves the screen.
                    screenState = 2;
                    if (keyCode == rightSoftkeyCode)
                    {
                        this.removeTab();
                        break;
                    } else if (keyCode == leftSoftkeyCode) {
                        this.buildMenu();
                        break;
                    }

                    // A break inside this inner switch leaves only the inner switch. Control then
                    // falls to the lines after it, which open the message box. So the digit keys
                    // 2, 4, 6 and 8, when reported as game actions, open the box, and so does 5 as
                    // FIRE and any key with no game action. Every path that must not open the box
                    // returns instead of breaking.
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            // scrolling is set while scrolling back. It is cleared when DOWN brings
                            // lastMessageIndex up to newestMessageIndex, and on LEFT or RIGHT. scrolledDown
                            // records the last scroll direction: false after UP and true after
                            // DOWN.
                            scrolling = true;
                            scrolledDown = false;

                            // lastMessageIndex never drops below Assets.messageRows - 1 and never
                            // rises above newestMessageIndex. With messageRows 6 and newestMessageIndex 20, it ranges
                            // over 5 to 20.
                            if (lastMessageIndex > Assets.messageRows - 1) {
                                --lastMessageIndex;
                            }
                            needsRedraw = true;
                            return;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            scrolling = true;
                            scrolledDown = true;

                            if (lastMessageIndex < newestMessageIndex) {
                                ++lastMessageIndex;

                            }
                            if (lastMessageIndex == newestMessageIndex) {
                                scrolling = false;
                            }


                            needsRedraw = true;
                            return;
                        case GameCanvas.LEFT:
                            if (keyCode == Canvas.KEY_NUM4) {
                                break;
                            }
                            scrolling = false;
                            if (columnFocus > 0) {
                                --columnFocus;
                            }
                            if (selectedPos > 0) {
                                --selectedPos;

                                // updateRowTypes runs after a left move unless the new column is
                                // 2. Landing on column 2 instead switches screens below, using the
                                // same setScreen arguments the list screen uses for RIGHT.
                                if (selectedPos != 2) {
                                    this.updateRowTypes();
                                }

                            }

                            if (selectedPos == 2) {
                                caretMode = false;
                                setScreen(Assets.backgroundImage,
                                        (short) 22, (short) 9, (short) 6);
                            } else {
                                needsRedraw = true;
                            }
                            return;
                        case GameCanvas.RIGHT:
                            if (keyCode == Canvas.KEY_NUM6) {
                                break;
                            }
                            scrolling = false;
                            // Unlike LEFT, RIGHT refreshes the row types on every column change
                            // and never switches screens.
                            if (selectedPos < focusMax) {
                                ++selectedPos;
                                this.updateRowTypes();
                            }

                            if (columnFocus < Assets.visibleTabs - 1 && columnFocus < focusMax) {
                                ++columnFocus;
                            }
                            needsRedraw = true;
                            return;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                Assets.midlet.formHandle.clearMessageBox();
                                midlet.display.setCurrent(midlet.formHandle.messageBox);
                                return;
                            }
                            break;
                    }
                    // any other key opens the message box
                    Assets.midlet.formHandle.clearMessageBox();
                    midlet.display.setCurrent(Assets.midlet.formHandle.messageBox);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 4:
                try {
                    refreshStatus();
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        showContactsList();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            // Decrement first, then clamp, so scrollOffset always ends within 0 to
                            // maxIndex.
                            --scrollOffset;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            ++scrollOffset;
                            if (scrollOffset > maxIndex) {
                                scrollOffset = maxIndex;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                editMessage();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 5:
                try {
                    refreshStatus();

                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        // Back goes to the same screen a confirmed choice goes to, but saves no
                        // background.
                        setScreen(Assets.backgroundImage,
                                (short) 2, (short) 9, (short) 0);
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            --scrollOffset;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            ++scrollOffset;
                            if (scrollOffset > maxIndex) {
                                scrollOffset = maxIndex;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) { // change background image
                                String bgName = "";
                                // scrollOffset 0 to 3 picks Background01 to Background04. The
                                // chosen name is saved before the image is reloaded.
                                if (scrollOffset == 0) {
                                    bgName = "Background01";
                                } else if (scrollOffset == 1) {
                                    bgName = "Background02";
                                } else if (scrollOffset == 2) {
                                    bgName = "Background03";
                                } else if (scrollOffset == 3) {
                                    bgName = "Background04";
                                }
                                saveSelectedBackground(bgName);
                                // The image is reloaded only when one is already held. Clearing
                                // the reference first lets the old image be collected before the
                                // new one loads, if nothing else refers to it.
                                if (Assets.backgroundImage != null) {
                                    Assets.backgroundImage = null;
                                    Assets.loadBackground(bgName);
                                }

                                this.beginBusy();
                                idleAway = false;
                                stopIdleTimer();
                                // setScreen reads Assets.backgroundImage after the reload, so
                                // after a reload it receives the new image.
                                setScreen(Assets.backgroundImage,
                                        (short) 2, (short) 9, (short) 0);
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 9:
                try {
                    refreshStatus();
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        unsubscribeContact();
                        break;
                    }
                    // Only FIRE acts here, reached through the select key or the left soft key.
                    // The digit 5 is ignored.
                    switch (action) {
                        case GameCanvas.FIRE:

                            if (keyCode != Canvas.KEY_NUM5)
                            {
                                restoreSavedState();
                            }
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 11:
                try {
                    refreshStatus();
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        showMainMenu();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            if (scrollOffset > 0) {
                                --scrollOffset;
                            }

                            if (groupScrollOffset > 0) {
                                --groupScrollOffset;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            if (scrollOffset < maxIndex) {
                                ++scrollOffset;
                            }

                            // scrollOffset is the entry index, up to maxIndex. groupScrollOffset
                            // is the row on screen, held below Assets.tabHeightA and not above
                            // maxIndex. With tabHeightA 4 and maxIndex 10, six DOWN presses leave
                            // them at 6 and 3.
                            if (groupScrollOffset < (Assets.tabHeightA - 1) && groupScrollOffset < maxIndex) {
                                ++groupScrollOffset;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                editContact();
                                return;
                            }
                            break;
                    }

                    needsRedraw = true;

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 14:
                try {
                    refreshStatus();

                    if (keyCode == rightSoftkeyCode) {
                        cancelMsnLogin();
                        break;
                    }
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            if (scrollOffset > 0) {
                                --scrollOffset;
                            }
                            if (scrollOffset == 0) {
                                // update focused ui
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(false);


                            } else if (scrollOffset == 1) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setSelected(false);


                            } else if (scrollOffset == 2) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(true);

                            }

                            needsRedraw = true;
                            return;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            if (scrollOffset < maxIndex) {
                                ++scrollOffset;
                            }

                            if (scrollOffset == 0) {
                                // update focused ui
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(false);


                            } else if (scrollOffset == 1) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setSelected(false);


                            } else if (scrollOffset == 2) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(true);

                            }


                            needsRedraw = true;
                            return;
                        case GameCanvas.LEFT:
                            if (keyCode == Canvas.KEY_NUM4) {
                                break;
                            }

                            // Navigation LEFT and RIGHT return at once, so they never reach the
                            // field editor below. The digits 4 and 6 break instead and do reach
                            // it.
                            return;
                        case GameCanvas.RIGHT:
                            if (keyCode == Canvas.KEY_NUM6) {
                                break;
                            }

                            return;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                loginMsn();
                                return;
                            }
                            break;
                    }

                    // Only keys that break out of the inner switch get here. These are the digits
                    // 2, 4, 5, 6 and 8 when the device reports them as game actions, and any key
                    // with no game action. Such a key opens the form editor for whichever text
                    // field holds focus. With the login button focused, nothing happens.
                    if (usernameField.isSelected()) { // if username text field is focused
                        screenState = 0;
                        midlet.display.setCurrent(midlet.formHandle);
                        midlet.formHandle.showCredentialsForm();
                        break;
                    } else if (passwordField.isSelected()) { // if password text field is focused
                        screenState = 0;
                        midlet.display.setCurrent(midlet.formHandle);
                        midlet.formHandle.showPasswordForm();
                    }

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 15:
                try {
                    refreshStatus();

                    if (keyCode == rightSoftkeyCode) {
                        logoutMsn();
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 17:
                try {
                    refreshStatus();
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        cancelSettings();
                        break;
                    }
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            if (settingRow > 0) {
                                --settingRow;
                            }

                            if (settingIndex > 0) {
                                --settingIndex;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            // settingIndex is the setting being edited, 0 to 5 over settingLabels,
                            // and is the index adjustOption receives. settingRow is its row on
                            // screen, capped by Assets.settingsMaxRow and by the last label. With
                            // settingsMaxRow 3, five DOWN presses leave settingIndex 5 and settingRow
                            // 3.
                            if (settingRow < Assets.settingsMaxRow && settingRow < settingLabels.length - 1) {
                                ++settingRow;
                            }

                            if (settingIndex < settingLabels.length - 1) {
                                ++settingIndex;
                            }
                            break;
                        case GameCanvas.LEFT:
                            if (keyCode == Canvas.KEY_NUM4) {
                                break;
                            }
                            // LEFT passes false and RIGHT passes true for the same setting index.
                            // Nothing is saved until FIRE.
                            adjustOption(settingIndex, false);
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode == Canvas.KEY_NUM6) {
                                break;
                            }
                            adjustOption(settingIndex, true);
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                saveSettings();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }

                return;
            case 19:
                try {
                    refreshStatus();

                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        showRoomList();

                        break;
                    }
                    switch (action) {
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                sendOfflinePresence();
                                break;
                            }
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 21:
                try {
                    refreshStatus();
                    if (keyCode == rightSoftkeyCode) {
                        showRoomListAgain();
                        break;
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 22:
                try {
                    refreshStatus();
                    needsRedraw = false;

                    handleResume();

                    if (keyCode == leftSoftkeyCode) {
                        buildRoomMenu();
                        break;
                    } else if (keyCode == rightSoftkeyCode) {
                        returnToHome();
                        break;
                    }


                    switch (action) {
                        case GameCanvas.UP:
                            // An empty friendList blocks UP and DOWN before the key code is looked
                            // at.
                            if (friendList.isEmpty()) {
                                break;
                            }
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            if (selectedIndex2 > 0) {
                                --selectedIndex2;
                            }

                            if (scrollOffset2 > 0) {
                                --scrollOffset2;
                            }
                            needsRedraw = true;
                            break;
                        case GameCanvas.DOWN:
                            if (friendList.isEmpty()) {
                                break;
                            }
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            if (selectedIndex2 < lastIndex) {
                                ++selectedIndex2;
                            }
                            // selectedIndex2 stops at lastIndex, which starts at -1, so DOWN moves
                            // nothing until lastIndex is set. scrollOffset2 is the row on screen,
                            // held below Assets.tabHeightB and not above lastIndex.
                            if (scrollOffset2 < Assets.tabHeightB - 1 && scrollOffset2 < lastIndex) {
                                ++scrollOffset2;
                            }
                            needsRedraw = true;
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                openSelectedItem();
                            }
                            break;
                        case GameCanvas.LEFT:
                            if (keyCode == Canvas.KEY_NUM4) {
                                break;
                            }
                            if (columnFocus > 0) {
                                --columnFocus;
                            }

                            // A tab change to the left marks the canvas busy before switching
                            // screens. A change to the right refreshes the row types first.
                            // Neither sets needsRedraw.
                            if (selectedPos > 0) {
                                --selectedPos;
                                beginBusy();
                                setScreen(Assets.backgroundImage,
                                        (short) 2, (short) 9, (short) 0);
                                break;
                            }
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode == Canvas.KEY_NUM6) {
                                break;
                            }
                            if (columnFocus < focusMax && columnFocus < Assets.visibleTabs - 1) {
                                ++columnFocus;
                            }
                            if (selectedPos < focusMax) {
                                ++selectedPos;
                                this.updateRowTypes();
                                setScreen(Assets.backgroundImage,
                                        (short) 3, (short) 9, (short) 4);
                                break;
                            }
                            break;
                    }


                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 24:
                try {
                    refreshStatus();
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        showRoomView();
                        break;
                    }
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                handleMenuCommand();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 27:
                try {
                    refreshStatus();
                    handleResume();
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        confirmLogout();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            // UP clears the inverted flag only when a counter can still move. At
                            // index 0 and row 0, the flag keeps its value.
                            if (menuScroll > 0) {
                                painter.setInverted(false);
                                --menuScroll;
                            }

                            if (menuIndex > 0) {
                                painter.setInverted(false);
                                --menuIndex;
                            }
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode == Canvas.KEY_NUM6) {
                                break;
                            }
                            // RIGHT moves the tab and leaves the menu in one step. beginBusy runs
                            // before setScreen, as in the other tab switches.
                            if (selectedPos < focusMax) {
                                ++selectedPos;
                            }
                            if (columnFocus < focusMax && columnFocus < Assets.visibleTabs - 1) {
                                ++columnFocus;
                            }
                            beginBusy();
                            setScreen(Assets.backgroundImage,
                                    (short) 2, (short) 9, (short) 0);
                            return;
                        case GameCanvas.DOWN:

                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            // the last menu entry is only reachable when the full menu is shown
                            if (Assets.offlineMode)
                            {
                                // menuScroll is the highlighted row on screen, capped by
                                // Assets.menuMaxRow. menuIndex is the position in menuLabels. With
                                // all 14 labels in play, menuIndex normally stops at 13.
                                if (menuScroll < Assets.menuMaxRow && menuScroll < menuLabels.length - 1) {
                                    painter.setInverted(false);
                                    ++menuScroll;
                                }
                                if (menuIndex < menuLabels.length - 1) {
                                    painter.setInverted(false);
                                    ++menuIndex;
                                } else {
                                    // At the normal limit, one more press still moves both
                                    // counters one step further, to 14 here, and sets the ticker's
                                    // inverted flag. That flag blocks any further step until UP
                                    // clears it with setInverted(false).
                                    if (!painter.isInverted()) {
                                        ++menuIndex;
                                        ++menuScroll;
                                        painter.setInverted(true);
                                    }
                                }
                            }
                            else {
                                // Without the full menu, both limits drop by one. With 14 labels
                                // the index normally stops at 12, and the extra step in the else
                                // branch takes it to 13.
                                if (menuScroll < Assets.menuMaxRow && menuScroll < menuLabels.length - 2) {
                                    painter.setInverted(false);
                                    ++menuScroll;
                                }

                                if (menuIndex < menuLabels.length - 2) {
                                    painter.setInverted(false);
                                    ++menuIndex;
                                } else {
                                    if (!painter.isInverted()) {
                                        ++menuIndex;
                                        ++menuScroll;
                                        painter.setInverted(true);
                                    }
                                }
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                onMenuSelect();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    // Failures on the main menu fall back to the login screen rather than the list
                    // fallback most states use.
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 28:
                try {
                    refreshStatus();
                    if (keyCode == rightSoftkeyCode) {
                        showLoadError();
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 29:
                try {
                    refreshStatus();
                    if (keyCode == rightSoftkeyCode) {
                        showUploadError();
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 30:
                try {
                    refreshStatus();
                    if (keyCode == leftSoftkeyCode)
                    {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        showNicknameForm();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                enterRoom();
                                break;
                            }
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 31:
                try {
                    refreshStatus();

                    if (keyCode == rightSoftkeyCode) {
                        showHomePage();
                        break;
                    } else if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            if (scrollOffset > 0) {
                                --scrollOffset;
                            }
                            if (scrollOffset == 0) {
                                // update focused ui
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(false);


                            } else if (scrollOffset == 1) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setSelected(false);

                            } else if (scrollOffset == 2) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(true);

                            }
                            needsRedraw = true;
                            return;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            if (scrollOffset < maxIndex) {
                                ++scrollOffset;
                            }

                            if (scrollOffset == 0) {
                                // update focused ui
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(false);


                            } else if (scrollOffset == 1) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setSelected(false);


                            } else if (scrollOffset == 2) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setSelected(true);

                            }
                            needsRedraw = true;
                            return;
                        case GameCanvas.LEFT:
                            if (keyCode == Canvas.KEY_NUM4) {
                                break;
                            }

                            return;
                        case GameCanvas.RIGHT:
                            if (keyCode == Canvas.KEY_NUM6) {
                                break;
                            }

                            return;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                loginYahoo();
                                return;
                            }
                            break;
                    }

                    // Same rule as the first login screen: only keys that break out of the inner
                    // switch reach this point, and they open the editor for the focused text
                    // field.
                    if (usernameField.isSelected()) { // username field
                        screenState = 0;
                        midlet.display.setCurrent(midlet.formHandle);
                        midlet.formHandle.showCredentialsForm();
                        break;
                    } else if (passwordField.isSelected()) { // password field
                        screenState = 0;
                        midlet.display.setCurrent(midlet.formHandle);
                        midlet.formHandle.showPasswordForm();
                    }

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 32:
                try {
                    refreshStatus();
                    if (keyCode == rightSoftkeyCode)
                    {
                        logoutYahoo();
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 33:
                try {
                    refreshStatus();
                    if (keyCode == rightSoftkeyCode) {
                        showContacts2();
                        break;
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 34:
                try {
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        openNewUsername();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                handleLoginMenu();
                                return;
                            }
                    }
                    needsRedraw = true;

                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);

                } catch (OutOfMemoryError oom) {
                }
                return;
            case 35:
                try {
                    refreshStatus();
                    
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        showHomeList();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            if (cursorPos > 0) {
                                --cursorPos;
                            }

                            if (anchorPos > 0) {
                                --anchorPos;
                            }
                            break;
                        case GameCanvas.DOWN:

                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            if (cursorPos < cursorMax) {
                                ++cursorPos;
                            }

                            // cursorPos is the entry index, up to cursorMax. anchorPos is the row
                            // on screen, held below Assets.tabHeightA and not above cursorMax.
                            if (anchorPos < (Assets.tabHeightA - 1) && anchorPos < cursorMax) {
                                ++anchorPos;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                showApprovalMenu();
                                return;
                            }
                    }

                    needsRedraw = true;

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);

                } catch (OutOfMemoryError oom) {
                }
                return;
            case 37:
                try {
                    refreshStatus();
                    if (keyCode == rightSoftkeyCode) {
                        showFriendList();
                        break;
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);

                } catch (OutOfMemoryError oom) {
                }
                return;
            case 38:
                try {
                    refreshStatus();

                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        showRequestList();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:

                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                respondToBuddyRequest();
                                return;
                            }
                    }

                    needsRedraw = true;


                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 39:
                try {
                    refreshStatus();
                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    }

                    // No back key is handled on this screen, so FIRE, from the select key or the
                    // left soft key, is the only way on.
                    switch (action) {
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                showFriendRequests();

                            }
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 40:
                try {
                    refreshStatus();

                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == rightSoftkeyCode) {
                        openForm();
                        break;
                    }
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            if (emoticonRow > 0) {
                                --emoticonRow;
                            }
                            break;

                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            // emoticonRow and emoticonColumn are a row and a column, each clamped to
                            // 0 to 5, so the cursor moves over a 6 by 6 grid.
                            if (emoticonRow < 5) {
                                ++emoticonRow;
                            }
                            break;

                        case GameCanvas.LEFT:
                            if (keyCode == Canvas.KEY_NUM4) {
                                break;
                            }
                            if (emoticonColumn > 0) {
                                --emoticonColumn;
                            }
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode == Canvas.KEY_NUM6) {
                                break;
                            }
                            if (emoticonColumn < 5) {
                                ++emoticonColumn;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                insertEmoticon();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 41:
                try {
                    if (keyCode == rightSoftkeyCode) {
                        reloadHome();
                        break;
                    }
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == Canvas.KEY_NUM2) {
                                break;
                            }
                            if (firstHelpLine > 0) {
                                --firstHelpLine;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == Canvas.KEY_NUM8) {
                                break;
                            }
                            // firstHelpLine may grow only while it is below lastHelpLine -
                            // helpLineCount. With 20 and 8 it stops at 12. At the defaults of -1
                            // and 0 the limit is -1, so DOWN does nothing until both are set.
                            if (firstHelpLine < lastHelpLine - helpLineCount) {
                                ++firstHelpLine;
                            }
                            break;
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 42:
                try {
                    if (keyCode == rightSoftkeyCode) {
                        reloadHomeAgain();
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 43:
                try {
                    onKeyEvent(keyCode, action);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 44:
                try {
                    refreshStatus();

                    if (keyCode == leftSoftkeyCode) {
                        action = GameCanvas.FIRE;
                    }

                    switch (action) {
                        case GameCanvas.FIRE:
                            if (keyCode != Canvas.KEY_NUM5) {
                                processPendingCommands();
                                break;
                            }
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 45:
                try {
                    onKeyAction(keyCode, action);
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 46:
                try {
                    if (keyCode == rightSoftkeyCode) {
                        returnToHome();
                        break;
                    } else if (keyCode == leftSoftkeyCode) {
                        // "not available" is the stored marker for a missing picture. In that case
                        // no request goes out and an error message is shown instead. If the stored
                        // value were null, equals would throw and the catch below would take over.
                        String fileUrl = loadStoredValue("frndProfilePicURL");
                        if (!fileUrl.equals("not available")) {
                            showConnecting();
                            setScreen(Assets.backgroundImage,
                                    (short) 58, (short) -1, (short) 2);
                            requestProfile(fileUrl);
                        } else {
                            saveState();
                            midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 21);
                        }
                    } else {
                        // Any key other than the two soft keys only asks for a redraw.
                        needsRedraw = true;
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 47:
                try {
                    onSelectBack(keyCode);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 48:
                try {
                    onKeyCycleTab(keyCode, action);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 49:
                try {
                    onSelectChat(keyCode);
                } catch (Exception ex) {
                    layoutSearchForm();
                    setScreen(Assets.backgroundImage,
                            (short) 48, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 50:
                try {
                    onKeyNavigateGrid(keyCode, action);
                } catch (Exception ex) {
                    layoutSearchForm();
                    setScreen(Assets.backgroundImage,
                            (short) 48, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 51:
                try {
                    onSelectViewPhoto(keyCode);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 52:
                try {
                    onSelectFriend(keyCode);
                } catch (Exception ex) {
                    resetListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 50, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 53:
                try {
                    onSelectFilter(keyCode);
                } catch (Exception ex) {
                    resetListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 50, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 54:
                try {
                    onSelectSearch(keyCode);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 55:
                try {
                    if (keyCode == rightSoftkeyCode) {
                        openAlertScreen();
                    }
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 45, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 56:
                try {
                    onSelectView(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 45, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 57:
                try {
                    if (keyCode == rightSoftkeyCode) {
                        openNoticeScreen();
                    }
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 46, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 58:
                try {
                    onSelectEdit(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 46, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 59:
                try {
                    onSelectOptionOne(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 51, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 60:
                try {
                    onSelectSave(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 51, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 61:
                try {
                    onSelectOptionTwo(keyCode);
                } catch (Exception ex) {
                    resetListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 50, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 62:
                try {
                    onSelectMatches(keyCode);
                } catch (Exception ex) {
                    resetListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 50, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 63:
                try {
                    onKeyCycleOption(keyCode, action);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 64:
                try {
                    onSelectSettings(keyCode);
                } catch (Exception ex) {
                    layoutMatchesScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 63, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 65:
                try {
                    onKeyNavigateMenu(keyCode, action);
                } catch (Exception ex) {
                    layoutMatchesScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 63, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 66:
                try {
                    onSelectSendPhoto(keyCode);
                } catch (Exception ex) {
                    resetMatchListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 65, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 67:
                try {
                    onSelectHelp(keyCode);
                } catch (Exception ex) {
                    resetMatchListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 65, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 68:
                try {
                    onSelectOptionThree(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 66, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 69:
                try {
                    onSelectPhoto(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 66, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                // break ends the switch here just as return does in the other cases, since nothing
                // follows the switch.
                break;
            case 70:
                try {
                    onSelectOptionFour(keyCode);
                } catch (Exception ex) {
                    resetMatchListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 65, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 71:
                try {
                    onSelectProfile(keyCode);
                } catch (Exception ex) {
                    resetMatchListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 65, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 72:
                try {
                    onKeyTabSwitch(keyCode, action);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 73:
                try {
                    onSelectLogout(keyCode);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
        }
    }

    private String memberNickname;
    private String matchNickname;

    private void onKeyEvent(int keyCode, int gameAction) {
        refreshStatus();
        // the left soft key acts like the fire key
        if (keyCode == leftSoftkeyCode) gameAction = FIRE;
        else if (keyCode == rightSoftkeyCode) {
            confirmPending();
            return;
        }
        if (keyCode != Canvas.KEY_NUM2 && gameAction == UP) {
            if (cursorPos > 0) cursorPos--;
            if (anchorPos > 0) anchorPos--;
            Assets.colorIndex = cursorPos;
            setScreen(Assets.backgroundImage, (short) 43, (short) 8, (short) 2);
        } else if (keyCode != Canvas.KEY_NUM8 && gameAction == DOWN) {
            if (cursorPos < cursorMax) cursorPos++;
            if (anchorPos < Assets.tabHeightA - 1 && anchorPos < cursorMax) anchorPos++;
            Assets.colorIndex = cursorPos;
            setScreen(Assets.backgroundImage, (short) 43, (short) 8, (short) 2);
        } else if (keyCode != Canvas.KEY_NUM5 && gameAction == FIRE) {
            showHomeScreen();
        }
    }

    private void onSelectOptionOne(int keyCode) {
        if (keyCode == rightSoftkeyCode) setScreen(Assets.backgroundImage, (short) 51, (short) 11, (short) 1);
    }

    private void onSelectOptionTwo(int keyCode) {
        if (keyCode == rightSoftkeyCode) {
            resetListCursor();
            setScreen(Assets.backgroundImage, (short) 50, (short) 9, (short) 1);
        }
    }

    private void onSelectOptionThree(int keyCode) {
        if (keyCode == rightSoftkeyCode) setScreen(Assets.backgroundImage, (short) 66, (short) 11, (short) 1);
    }

    private void onSelectOptionFour(int keyCode) {
        if (keyCode == rightSoftkeyCode) {
            resetMatchListCursor();
            setScreen(Assets.backgroundImage, (short) 65, (short) 9, (short) 1);
        }
    }

    private void onKeyAction(int keyCode, int gameAction) {
        if (keyCode == rightSoftkeyCode) {
            showPhotoError();
            return;
        }
        if (keyCode == leftSoftkeyCode) {
            String url = readRecordStore("profilePicURL");
            if (url.equals("not available")) {
                saveState();
                midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 20);
                return;
            }
            showConnecting();
            setScreen(Assets.backgroundImage, (short) 56, (short) -1, (short) 2);
            new Thread(new ProfilePicTask(this, new HttpRequest(), url)).start();
            return;
        }
        if (gameAction == UP) {
            if (keyCode != Canvas.KEY_NUM2 && firstHelpLine > 0) {
                firstHelpLine--;
            }
        } else if (keyCode != Canvas.KEY_NUM8 && gameAction == DOWN && firstHelpLine < lastHelpLine - helpLineCount) {
            firstHelpLine++;
        }
        needsRedraw = true;
    }

    private void onSelectViewPhoto(int keyCode) {
        if (keyCode == rightSoftkeyCode) {
            showSearchForm2();
            return;
        }
        if (keyCode == leftSoftkeyCode) {
            showConnecting();
            setScreen(Assets.backgroundImage, (short) 60, (short) -1, (short) 2);
            String nickname = memberNickname;
            String nickEnc = UrlEncoder.encode(nickname);
            String origin = "FRIENDCHAT";
            String screenSize = "240X320";
            String endpoint = "http://api.chatservice.example:8080/api/im/member_photo.php";
            String nickEncFlag = "0";
            if (StringUtils.containsNonAscii(nickname)) {
                nickEncFlag = "1";
                nickEnc = UrlEncoder.encode(StringUtils.utf8Hex(nickname));
            }
            StringBuffer body;
            (body = new StringBuffer()).append("NICKNAME=" + nickEnc);
            body.append("&ENC=" + nickEncFlag);
            body.append("&ORIGIN=" + origin);
            body.append("&SCREEN_SIZE=" + screenSize);
            body.append("&APP=IM");
            HttpRequest request = new HttpRequest(endpoint);
            request.setBody(body);
            new Thread(new MemberPhotoTask(this, request)).start();
            return;
        }
        needsRedraw = true;
    }

    private void onSelectSendPhoto(int keyCode) {
        if (keyCode == rightSoftkeyCode) {
            resetMatchListCursor();
            setScreen(Assets.backgroundImage, (short) 65, (short) 9, (short) 1);
            return;
        }
        if (keyCode == leftSoftkeyCode) {
            showConnecting();
            setScreen(Assets.backgroundImage, (short) 69, (short) -1, (short) 2);
            String nickname = matchNickname;
            String nickEnc = UrlEncoder.encode(nickname);
            String origin = "FRIENDCHAT";
            String screenSize = "240X320";
            String endpoint = "http://api.chatservice.example:8080/api/im/member_photo.php";
            String nickEncFlag = "0";
            if (StringUtils.containsNonAscii(nickname)) {
                nickEncFlag = "1";
                nickEnc = UrlEncoder.encode(StringUtils.utf8Hex(nickname));
            }
            StringBuffer body;
            (body = new StringBuffer()).append("NICKNAME=" + nickEnc);
            body.append("&ENC=" + nickEncFlag);
            body.append("&ORIGIN=" + origin);
            body.append("&SCREEN_SIZE=" + screenSize);
            body.append("&APP=IM");
            HttpRequest request = new HttpRequest(endpoint);
            request.setBody(body);
            new Thread(new MatchPhotoTask(this, request)).start();
            return;
        }
        needsRedraw = true;
    }

    private void onKeyCycleOption(int keyCode, int gameAction) {
        if (keyCode == rightSoftkeyCode) {
            showVideoError();
            return;
        }
        if (keyCode == leftSoftkeyCode) gameAction = FIRE;
        if (keyCode != Canvas.KEY_NUM2 && gameAction == UP) {
            if (scrollOffset > 0) scrollOffset--;
            if (scrollOffset == 0) {
                Assets.popularButton.setSelected(true);
                Assets.nearbyButton.setSelected(false);
            } else if (scrollOffset == 1) {
                Assets.popularButton.setSelected(false);
                Assets.nearbyButton.setSelected(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != Canvas.KEY_NUM8 && gameAction == DOWN) {
            if (scrollOffset < maxIndex) scrollOffset++;
            if (scrollOffset == 0) {
                Assets.popularButton.setSelected(true);
                Assets.nearbyButton.setSelected(false);
            } else if (scrollOffset == 1) {
                Assets.popularButton.setSelected(false);
                Assets.nearbyButton.setSelected(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != Canvas.KEY_NUM5 && gameAction == FIRE) {
            requestMatches();
            return;
        }
        if (keyCode != Canvas.KEY_NUM6 && gameAction == RIGHT) return;
        if (keyCode != Canvas.KEY_NUM4 && gameAction == LEFT) return;
    }

    private void onKeyCycleTab(int keyCode, int gameAction) {
        refreshStatus();
        if (keyCode == rightSoftkeyCode) {
            showTopupError();
            return;
        }
        if (keyCode == leftSoftkeyCode) gameAction = FIRE;
        if (keyCode != Canvas.KEY_NUM2 && gameAction == UP) {
            if (scrollOffset > 0) scrollOffset--;
            if (scrollOffset == 0) {
                interestField.setSelected(true);
                ageField.setSelected(false);
                lookingForField.setSelected(false);
                onlineField.setSelected(false);
                Assets.searchButton.setSelected(false);
            } else if (scrollOffset == 1) {
                interestField.setSelected(false);
                ageField.setSelected(true);
                lookingForField.setSelected(false);
                onlineField.setSelected(false);
                Assets.searchButton.setSelected(false);
            } else if (scrollOffset == 2) {
                interestField.setSelected(false);
                ageField.setSelected(false);
                lookingForField.setSelected(true);
                onlineField.setSelected(false);
                Assets.searchButton.setSelected(false);
            } else if (scrollOffset == 3) {
                interestField.setSelected(false);
                ageField.setSelected(false);
                lookingForField.setSelected(false);
                onlineField.setSelected(true);
                Assets.searchButton.setSelected(false);
            } else if (scrollOffset == 4) {
                interestField.setSelected(false);
                ageField.setSelected(false);
                lookingForField.setSelected(false);
                onlineField.setSelected(false);
                Assets.searchButton.setSelected(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != Canvas.KEY_NUM8 && gameAction == DOWN) {
            if (scrollOffset < maxIndex) scrollOffset++;
            if (scrollOffset == 0) {
                interestField.setSelected(true);
                ageField.setSelected(false);
                lookingForField.setSelected(false);
                onlineField.setSelected(false);
                Assets.searchButton.setSelected(false);
            } else if (scrollOffset == 1) {
                interestField.setSelected(false);
                ageField.setSelected(true);
                lookingForField.setSelected(false);
                onlineField.setSelected(false);
                Assets.searchButton.setSelected(false);
            } else if (scrollOffset == 2) {
                interestField.setSelected(false);
                ageField.setSelected(false);
                lookingForField.setSelected(true);
                onlineField.setSelected(false);
                Assets.searchButton.setSelected(false);
            } else if (scrollOffset == 3) {
                interestField.setSelected(false);
                ageField.setSelected(false);
                lookingForField.setSelected(false);
                onlineField.setSelected(true);
                Assets.searchButton.setSelected(false);
            } else if (scrollOffset == 4) {
                interestField.setSelected(false);
                ageField.setSelected(false);
                lookingForField.setSelected(false);
                onlineField.setSelected(false);
                Assets.searchButton.setSelected(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != Canvas.KEY_NUM5 && gameAction == FIRE) {
            submitSearch();
            return;
        }
        if (keyCode != Canvas.KEY_NUM6 && gameAction == RIGHT) return;
        if (keyCode != Canvas.KEY_NUM4 && gameAction == LEFT) return;
        SearchForm search = new SearchForm(midlet);
        if (interestField.isSelected()) {
            search.setMode(0);
        } else if (ageField.isSelected()) {
            search.setMode(1);
        } else if (lookingForField.isSelected()) {
            search.setMode(2);
        } else if (onlineField.isSelected()) {
            search.setMode(3);
        }
    }

    private void requestProfile(String url) {
        new Thread(new LoadAvatarRunnable(this, new HttpRequest(), url)).start();
    }

    private void addFriend(String nickname, short requestCode) {
        StringBuffer body;
        String nickEnc = UrlEncoder.encode(nickname);
        String loginName = loadLoginName();
        String userNick = UrlEncoder.encode(loginName);
        String cmdName = "FRIENDCHAT";
        String endpoint = "http://api.chatservice.example:8080/api/im/add_friend.php?";
        String userNickEnc = "0";
        if (StringUtils.containsNonAscii(loginName)) {
            userNickEnc = "1";
            userNick = UrlEncoder.encode(StringUtils.utf8Hex(loginName));
        }
        String friendNickEnc = "0";
        if (StringUtils.containsNonAscii(nickname)) {
            friendNickEnc = "1";
            nickEnc = UrlEncoder.encode(StringUtils.utf8Hex(nickname));
        }
        (body = new StringBuffer()).append("USER_NICKNAME=" + userNick);
        body.append("&USER_NICK_ENC=" + userNickEnc);
        body.append("&FRIEND_NICKNAME=" + nickEnc);
        body.append("&FRIEND_NICK_ENC=" + friendNickEnc);
        body.append("&ORIGIN=" + cmdName);
        body.append("&APP=IM");
        HttpRequest request = new HttpRequest(endpoint);
        request.setBody(body);
        new Thread(new UpdateTask(this, request, requestCode)).start();
    }

    private void onKeyNavigateMenu(int keyCode, int gameAction) {
        Assets.paddingB = (short) getMaxVisibleItems();
        if (keyCode == leftSoftkeyCode) gameAction = FIRE;
        else if (keyCode == rightSoftkeyCode) {
            layoutMatchesScreen();
            setScreen(Assets.backgroundImage, (short) 63, (short) 10, (short) 1);
            return;
        }
        if (keyCode != Canvas.KEY_NUM2 && gameAction == UP) {
            if (matchScroll > 0) matchScroll--;
            if (matchCursor > 0) matchCursor--;
        } else if (keyCode != Canvas.KEY_NUM8 && gameAction == DOWN) {
            if (matchScroll < Assets.paddingB && matchScroll < matchNicknames.length - 1) matchScroll++;
            if (matchCursor < matchNicknames.length - 1) matchCursor++;
        } else if (keyCode != Canvas.KEY_NUM5 && gameAction == FIRE) {
            menu.clear();
            menu.addItem("Next");
            menu.addItem("View Profile");
            menu.addItem("View Pic");
            menu.addItem("Add Friend");
            setScreen(frameBuffer, (short) -6, (short) -1, (short) -1);
            return;
        }
        needsRedraw = true;
    }

    private void onKeyNavigateGrid(int keyCode, int gameAction) {
        Assets.paddingA = (short) getMaxVisibleRows();
        if (keyCode == leftSoftkeyCode) gameAction = FIRE;
        else if (keyCode == rightSoftkeyCode) {
            layoutSearchForm();
            setScreen(Assets.backgroundImage, (short) 48, (short) 10, (short) 1);
            return;
        }
        if (keyCode != Canvas.KEY_NUM2 && gameAction == UP) {
            if (resultScroll > 0) resultScroll--;
            if (selectedIndex > 0) selectedIndex--;
        } else if (keyCode != Canvas.KEY_NUM8 && gameAction == DOWN) {
            if (resultScroll < Assets.paddingA && resultScroll < searchResults.length - 1) resultScroll++;
            if (selectedIndex < searchResults.length - 1) selectedIndex++;
        } else if (keyCode != Canvas.KEY_NUM5 && gameAction == FIRE) {
            menu.clear();
            menu.addItem("Next");
            menu.addItem("View Profile");
            menu.addItem("View Pic");
            menu.addItem("Add Friend");
            setScreen(frameBuffer, (short) -5, (short) -1, (short) -1);
            return;
        }
        needsRedraw = true;
    }

    private void onSelectBack(int keyCode) {
        refreshStatus();
        if (keyCode == rightSoftkeyCode) showContacts();
    }

    private void onSelectView(int keyCode) {
        if (keyCode == rightSoftkeyCode) showSearchForm();
    }

    private void onSelectEdit(int keyCode) {
        if (keyCode == rightSoftkeyCode) showProfileForm();
    }

    private void onSelectSave(int keyCode) {
        if (keyCode == rightSoftkeyCode) showSettingsForm();
    }

    private void onSelectMatches(int keyCode) {
        if (keyCode == rightSoftkeyCode) {
            resetListCursor();
            setScreen(Assets.backgroundImage, (short) 50, (short) 9, (short) 1);
        }
    }

    private void onSelectFriend(int keyCode) {
        if (keyCode == rightSoftkeyCode) showInviteForm();
    }

    private void onSelectChat(int keyCode) {
        refreshStatus();
        if (keyCode == rightSoftkeyCode) showPendingFrens();
    }

    private void onSelectProfile(int keyCode) {
        if (keyCode == rightSoftkeyCode) {
            resetMatchListCursor();
            setScreen(Assets.backgroundImage, (short) 65, (short) 9, (short) 1);
        }
    }

    private void onSelectPhoto(int keyCode) {
        if (keyCode == rightSoftkeyCode) showUploadForm();
    }

    private void onSelectSettings(int keyCode) {
        refreshStatus();
        if (keyCode == rightSoftkeyCode) showTopupForm();
    }

    private void onSelectHelp(int keyCode) {
        if (keyCode == rightSoftkeyCode) {
            resetMatchListCursor();
            setScreen(Assets.backgroundImage, (short) 65, (short) 9, (short) 1);
        }
    }

    private void onSelectFilter(int keyCode) {
        if (keyCode == rightSoftkeyCode) {
            if (Assets.matchesLabel.equals("Popular Matches") || Assets.matchesLabel.equals("Nearby Matches")) {
                resetMatchListCursor();
                setScreen(Assets.backgroundImage, (short) 65, (short) 9, (short) 1);
            } else {
                resetListCursor();
                setScreen(Assets.backgroundImage, (short) 50, (short) 9, (short) 1);
            }
        }
    }

    private void onSelectSearch(int keyCode) {
        refreshStatus();
        if (keyCode == rightSoftkeyCode) showContactsAgain();
    }

    private void onSelectLogout(int keyCode) {
        refreshStatus();
        if (keyCode == rightSoftkeyCode) logoutGTalk();
    }

    private void onKeyTabSwitch(int keyCode, int gameAction) {
        refreshStatus();
        if (keyCode == rightSoftkeyCode) {
            cancelGTalkLogin();
            return;
        }
        if (keyCode == leftSoftkeyCode) gameAction = FIRE;
        if (keyCode != Canvas.KEY_NUM2 && gameAction == UP) {
            if (scrollOffset > 0) scrollOffset--;
            if (scrollOffset == 0) {
                usernameField.setSelected(true);
                passwordField.setSelected(false);
                Assets.loginButton.setSelected(false);
            } else if (scrollOffset == 1) {
                usernameField.setSelected(false);
                passwordField.setSelected(true);
                Assets.loginButton.setSelected(false);
            } else if (scrollOffset == 2) {
                usernameField.setSelected(false);
                passwordField.setSelected(false);
                Assets.loginButton.setSelected(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != Canvas.KEY_NUM8 && gameAction == DOWN) {
            if (scrollOffset < maxIndex) scrollOffset++;
            if (scrollOffset == 0) {
                usernameField.setSelected(true);
                passwordField.setSelected(false);
                Assets.loginButton.setSelected(false);
            } else if (scrollOffset == 1) {
                usernameField.setSelected(false);
                passwordField.setSelected(true);
                Assets.loginButton.setSelected(false);
            } else if (scrollOffset == 2) {
                usernameField.setSelected(false);
                passwordField.setSelected(false);
                Assets.loginButton.setSelected(true);
            }
            needsRedraw = true;
            return;
        }
        if (keyCode != Canvas.KEY_NUM5 && gameAction == FIRE) {
            loginGTalk();
            return;
        }
        if (keyCode != Canvas.KEY_NUM6 && gameAction == RIGHT) return;
        if (keyCode != Canvas.KEY_NUM4 && gameAction == LEFT) return;
        if (usernameField.isSelected()) {
            screenState = 0;
            midlet.display.setCurrent(midlet.formHandle);
            midlet.formHandle.showCredentialsForm();
        } else if (passwordField.isSelected()) {
            screenState = 0;
            midlet.display.setCurrent(midlet.formHandle);
            midlet.formHandle.showPasswordForm();
        }
    }









  /**
   * Static, so both soft key codes are read from StatusCodes once, when the class loads.
   */

  private String searchOnline;
  private String currentPageText;
  private String lastPageText;

  /**
   * Key handler for the member search results. Back returns to screen 50, UP and DOWN move the
   * menu selection, and FIRE acts on the selected item. Every FIRE action shows the connecting
   * screen before its request starts.
   */
  private void handleMemberCommand(int keyCode, int gameAction)
  {
      // the left soft key acts as the select key
      if (keyCode == leftSoftkeyCode) {
          gameAction = Canvas.FIRE;
      } else if (keyCode == rightSoftkeyCode) {
          setScreen(Assets.backgroundImage, (short) 50, (short) 9,
                  (short) 1);
          return;
      }
      switch (gameAction) {
          case Canvas.UP:
              menu.selectPrevious();
              break;
          case Canvas.DOWN:
              menu.selectNext();
              break;
          case Canvas.FIRE:
              int selectedItem;
              selectedItem = menu.getSelected();

              if (selectedItem == 0) {
                  try {
                      String nextPage = "";
                      // A null or non-numeric page text throws NumberFormatException here. The
                      // catch then relays out the menu and shows screen 48 before any request or
                      // connecting screen.
                      int page = Integer
                              .parseInt(this.currentPageText);
                      int totalPages = Integer
                              .parseInt(this.lastPageText);
                      // Advances whenever page is not past totalPages; for example, page 2 of 5
                      // gives "3". nextPage stays empty only when page exceeds totalPages, and the
                      // search is still sent with that empty value.
                      if (page <= totalPages) {
                          nextPage = String.valueOf(page + 1);
                      }
                      this.showConnecting();
                      // Screens shown while a request is pending use -1 and 2, while the back and
                      // failure paths use 9 or 10 and 1.
                      this.setScreen(Assets.backgroundImage,
                              (short) 49, (short) -1, (short) 2);
                      this.sendSearch(this.searchGender, this.searchAge,
                              this.searchLookingFor, nextPage,
                              this.searchOnline);
                      return;
                  } catch (Exception e) {
                      this.layoutSearchForm();
                      this.setScreen(Assets.backgroundImage,
                              (short) 48, (short) 10, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 1) {
                  try {
                      // A null searchResults or a selectedIndex outside its range throws here. The
                      // catch resets the list cursor and returns to screen 50.
                      String nickname = this.searchResults[this.selectedIndex];
                      this.memberNickname = nickname;
                      this.showConnecting();
                      this.setScreen(Assets.backgroundImage,
                              (short) 52, (short) -1, (short) 2);

                      {
                          HttpRequest request = new HttpRequest(
                                  "http://api.chatapp.example:8080/api/im/member_profile.php");
                          StringBuffer body = new StringBuffer();
                          String nicknameParam = nickname;
                          String encFlag = "0";
                          // Non-ASCII nicknames are hex-encoded by utf8Hex and are marked ENC=1;
                          // ASCII ones are encoded as they are with ENC=0. Both paths URL-encode,
                          // so an & or = inside a nickname cannot split the form fields.
                          if (StringUtils
                                  .containsNonAscii(nicknameParam)) {
                              encFlag = "1";
                              nicknameParam = UrlEncoder
                                      .encode(StringUtils
                                              .utf8Hex(nicknameParam));
                          } else {
                              nicknameParam = UrlEncoder.encode(nicknameParam);
                          }
                          body.append("NICKNAME="
                                          + nicknameParam);
                          body.append("&ENC="
                                  + encFlag);
                          body.append("&ORIGIN="
                                  + "CHATAPP");
                          body.append("&SCREEN_SIZE="
                                  + "240X320");
                          body.append("&APP=IM");
                          request.setBody(body);
                          // The request runs on its own thread so the blocking HTTP call stays off
                          // the event thread that delivered the key. The catch below only sees
                          // failures while building or starting the thread, never exceptions
                          // thrown inside it.
                          new Thread(new StatusResponseTask(this, request)).start();
                      }

                      return;
                  } catch (Exception e) {
                      this.resetListCursor();
                      this.setScreen(Assets.backgroundImage,
                              (short) 50, (short) 9, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 2) {
                  try {
                      String nickname = this.searchResults[this.selectedIndex];
                      this.memberNickname = nickname;
                      this.showConnecting();
                      this.setScreen(Assets.backgroundImage,
                              (short) 62, (short) -1, (short) 2);

                      {
                          HttpRequest request = new HttpRequest(
                                  "http://api.chatapp.example:8080/api/im/member_photo.php");
                          StringBuffer body = new StringBuffer();
                          String nicknameParam = nickname;
                          String encFlag = "0";
                          if (StringUtils
                                  .containsNonAscii(nicknameParam)) {
                              encFlag = "1";
                              nicknameParam = UrlEncoder
                                      .encode(StringUtils
                                              .utf8Hex(nicknameParam));
                          } else {
                              nicknameParam = UrlEncoder.encode(nicknameParam);
                          }
                          body.append("NICKNAME="
                                          + nicknameParam);
                          body.append("&ENC="
                                  + encFlag);
                          body.append("&ORIGIN="
                                  + "CHATAPP");
                          body.append("&SCREEN_SIZE="
                                  + "240X320");
                          body.append("&APP=IM");
                          request.setBody(body);
                          new Thread(new ApplyDataRunnable(this, request)).start();
                      }
                      return;
                  } catch (Exception e) {
                      this.resetListCursor();
                      this.setScreen(Assets.backgroundImage,
                              (short) 50, (short) 9, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 3) {
                  try {
                      String nickname = this.searchResults[this.selectedIndex];
                      this.showConnecting();
                      this.setScreen(Assets.backgroundImage,
                              (short) 53, (short) -1, (short) 2);
                      // The member list passes 17 to addFriend and the match list passes 24. Both
                      // show screen 53 while waiting.
                      this.addFriend(nickname, (short) 17);
                      return;
                  } catch (Exception e) {
                      this.resetListCursor();
                      this.setScreen(Assets.backgroundImage,
                              (short) 50, (short) 9, (short) 1);
                      return;
                  }
              }
              return;
      }
      
      // Only UP, DOWN and keys the switch does not handle reach this line. Every FIRE path returns
      // early, so selecting an item never sets needsRedraw here.
      needsRedraw = true;
  }

  /**
   * Same layout for the match list. Back and every failure return to screen 65, except a paging
   * failure, which relays out the form and shows screen 63.
   */
  private void handleMatchCommand(int keyCode, int gameAction)
  {
      // the left soft key acts as the select key
      if (keyCode == leftSoftkeyCode) {
          gameAction = Canvas.FIRE;
      } else if (keyCode == rightSoftkeyCode) {
          setScreen(Assets.backgroundImage, (short)65, (short)9,
                  (short)1);
          return;
      }
      switch (gameAction) {
          case Canvas.UP:
              menu.selectPrevious();
              break;
          case Canvas.DOWN:
              menu.selectNext();
              break;
          case Canvas.FIRE:
              int selectedItem;
              selectedItem = menu.getSelected();
              if (selectedItem == 0) {
                  try {
                      this.showConnecting();
                      // Unlike the member list, the waiting screen is set before the page numbers
                      // are parsed. On a parse failure the catch replaces it with screen 63.
                      this.setScreen(Assets.backgroundImage,
                              (short) 64, (short) -1, (short) 2);
                      String nextPage = "";
                      int page = Integer
                              .parseInt(this.currentPageText);
                      int totalPages = Integer
                              .parseInt(this.lastPageText);
                      if (page <= totalPages) {
                          nextPage = String.valueOf(page + 1);
                      }
                      String orderBy = null;
                      // If matchesLabel equals neither label, orderBy stays null and is passed on
                      // as null. A null matchesLabel throws here and is caught below.
                      if (Assets.matchesLabel
                              .equals("Popular Matches")) {
                          orderBy = "POPULAR";
                      } else if (Assets.matchesLabel
                              .equals("Nearby Matches")) {
                          orderBy = "NEARBY";
                      }

                      this.requestMatchList(orderBy, nextPage);
                      return;
                  } catch (Exception e) {
                      this.layoutMatchesScreen();
                      this.setScreen(Assets.backgroundImage,
                              (short) 63, (short) 10, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 1) {
                  try {
                      // Reads matchNicknames at matchCursor, not searchResults at selectedIndex. A
                      // null array or out-of-range cursor resets the match list cursor and returns
                      // to screen 65.
                      String nickname = this.matchNicknames[this.matchCursor];
                      // matchNickname receives the chosen nickname, as memberNickname does in the member
                      // handler.
                      this.matchNickname = nickname;
                      this.showConnecting();
                      this.setScreen(Assets.backgroundImage, (short) 67, (short) -1, (short) 2);
                      HttpRequest request = new HttpRequest("http://api.chatapp.example:8080/api/im/member_profile.php");
                      StringBuffer body = new StringBuffer();
                      String nicknameParam = nickname;
                      String encFlag = "0";
                      if (StringUtils.containsNonAscii(nicknameParam)) {
                          encFlag = "1";
                          nicknameParam = UrlEncoder.encode(StringUtils.utf8Hex(nicknameParam));
                      } else {
                          nicknameParam = UrlEncoder.encode(nicknameParam);
                      }
                      body.append("NICKNAME=" + nicknameParam);
                      body.append("&ENC=" + encFlag);
                      body.append("&ORIGIN=" + "CHATAPP");
                      body.append("&SCREEN_SIZE=" + "240X320");
                      body.append("&APP=IM");
                      request.setBody(body);
                      new Thread(new ApplyStatusRunnable(this, request)).start();
                      return;
                  } catch (Exception e) {
                      this.resetMatchListCursor();
                      this.setScreen(Assets.backgroundImage,
                              (short) 65, (short) 9, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 2) {
                  try {
                      String nickname = this.matchNicknames[this.matchCursor];
                      this.matchNickname = nickname;
                      this.showConnecting();
                      this.setScreen(Assets.backgroundImage,
                              (short) 71, (short) -1, (short) 2);

                      {
                          HttpRequest request = new HttpRequest(
                                  "http://api.chatapp.example:8080/api/im/member_photo.php");
                          StringBuffer body = new StringBuffer();
                          String nicknameParam = nickname;
                          String encFlag = "0";
                          if (StringUtils
                                  .containsNonAscii(nicknameParam)) {
                              encFlag = "1";
                              nicknameParam = UrlEncoder
                                      .encode(StringUtils
                                              .utf8Hex(nicknameParam));
                          } else {
                              nicknameParam = UrlEncoder
                                      .encode(nicknameParam);
                          }
                          body.append("NICKNAME="
                                          + nicknameParam);
                          body.append("&ENC="
                                  + encFlag);
                          body.append("&ORIGIN="
                                  + "CHATAPP");
                          body.append("&SCREEN_SIZE="
                                  + "240X320");
                          body.append("&APP=IM");
                          request.setBody(body);
                          new Thread(new ProcessResponseTask(this, request)).start();
                      }

                      return;
                  } catch (Exception e) {
                      this.resetMatchListCursor();
                      this.setScreen(Assets.backgroundImage,
                              (short) 65, (short) 9, (short) 1);
                      return;
                  }
              }
              if (selectedItem == 3) {
                  try {
                      String nickname = this.matchNicknames[this.matchCursor];
                      this.showConnecting();
                      this.setScreen(Assets.backgroundImage,
                              (short) 53, (short) -1, (short) 2);
                      this.addFriend(nickname, (short) 24);
                      return;
                  } catch (Exception e) {
                      this.resetMatchListCursor();
                      this.setScreen(Assets.backgroundImage,
                              (short) 65, (short) 9, (short) 1);
                      return;
                  }
              }
              return;
      }
      
      needsRedraw = true;
  }


    /**
     * The length of this array (6) bounds settingIndex and settingRow in state 17.
     */
    /**
     * Order matters. Moving down stops one entry early unless Assets.offlineMode is set, so the
     * last label is reachable only in offline mode.
     */
    private short rowFocus = 0;

    // Repeats of the number keys 2/4/6/8 (key codes 50/52/54/56) are ignored; only navigation-key repeats move the selection.
    @Override
    public final void keyRepeated(int keycode) {
        // Game actions used are UP, LEFT, RIGHT and DOWN. Any other action leaves the state
        // unchanged.
        final int gameAction = getGameAction(keycode);
        switch (internalState) {
            case 2:
                // Each state acts only when the device reports repeat events. refreshStatus runs
                // before any cursor changes.
                if (hasRepeatEvents()) {
                    try {
                        refreshStatus();
                        switch (gameAction) {
                            case GameCanvas.UP:
                                // With no menu items, up and down do nothing, while left and right
                                // still move the focus.
                                if (!menuItems.isEmpty() && keycode != Canvas.KEY_NUM2) {
                                    if (selectedRow > 0) {
                                        selectedRow--;
                                    }
                                    if (editRow > 0) {
                                        editRow--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.LEFT:
                                if (keycode != Canvas.KEY_NUM4) {
                                    if (selectedPos > 0) {
                                        selectedPos--;
                                        resetScroll();
                                        // Moving the focus left resets scrolling and calls the
                                        // same setScreen(27, 10, 7) as the error path below.
                                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                                    }
                                    if (columnFocus > 0) {
                                        columnFocus--;
                                    }

                                    needsRedraw = true;
                                }

                                break;

                            case GameCanvas.RIGHT:
                                if (keycode != Canvas.KEY_NUM6) {
                                    if (selectedPos < focusMax) {
                                        selectedPos++;
                                        setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
                                    }
                                    if (columnFocus < focusMax) {
                                        columnFocus++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.DOWN:
                                if (!menuItems.isEmpty() && keycode != Canvas.KEY_NUM8) {
                                    if (selectedRow < itemCount) {
                                        selectedRow++;
                                    }
                                    // editRow follows selectedRow but stops at the last visible
                                    // row (Assets.tabHeightB - 1) and never passes itemCount.
                                    if (editRow < Assets.tabHeightB - 1 && editRow < itemCount) {
                                        editRow++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError) {
                        return;
                    }
                }
                break;

            case 3:
                if (hasRepeatEvents()) {
                    try {
                        refreshStatus();
                        switch (gameAction) {
                            case GameCanvas.UP:
                                if (keycode != Canvas.KEY_NUM2) {
                                    scrolling = true;
                                    scrolledDown = false;
                                    // Up never lowers lastMessageIndex below Assets.messageRows -
                                    // 1, and down never raises it above newestMessageIndex. scrolledDown
                                    // records the direction: false for up, true for down.
                                    if (lastMessageIndex > Assets.messageRows - 1) {
                                        lastMessageIndex--;
                                    }
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.LEFT:
                                if (keycode != Canvas.KEY_NUM4) {
                                    if (columnFocus > 0) {
                                        columnFocus--;
                                    }
                                    if (selectedPos > 0) {
                                        selectedPos--;
                                        if (selectedPos != 2) {
                                            updateRowTypes();
                                        }
                                    }
                                    // selectedPos equals 2 here only after a move from 3. Landing on
                                    // 2 switches screen with setScreen; updateRowTypes is skipped
                                    // above in that case.
                                    if (selectedPos == 2) {
                                        setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;


                            case GameCanvas.RIGHT:
                                if (keycode != Canvas.KEY_NUM6) {
                                    if (selectedPos < focusMax) {
                                        selectedPos++;
                                        updateRowTypes();
                                    }
                                    // columnFocus is also capped at Assets.visibleTabs - 1 in this
                                    // state.
                                    if (columnFocus < Assets.visibleTabs - 1 && columnFocus < focusMax) {
                                        columnFocus++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.DOWN:
                                if (keycode != Canvas.KEY_NUM8) {
                                    scrolling = true;
                                    scrolledDown = true;
                                    if (lastMessageIndex < newestMessageIndex) {
                                        lastMessageIndex++;
                                    }
                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex2) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError2) {
                        return;
                    }
                }

                break;

            case 4:
                if (hasRepeatEvents()) {
                    try {
                        refreshStatus();
                        switch (gameAction) {
                            case GameCanvas.UP:
                                if (keycode != Canvas.KEY_NUM2) {
                                    if (scrollOffset > 0) {
                                        scrollOffset--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.DOWN:
                                if (keycode != Canvas.KEY_NUM8) {
                                    if (scrollOffset < maxIndex) {
                                        scrollOffset++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex3) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError3) {
                        return;
                    }
                }

                break;

            case 11:
                if (hasRepeatEvents()) {
                    try {
                        refreshStatus();
                        switch (gameAction) {
                            case GameCanvas.UP:
                                if (keycode != Canvas.KEY_NUM2) {
                                    if (scrollOffset > 0) {
                                        scrollOffset--;
                                    }
                                    if (groupScrollOffset > 0) {
                                        groupScrollOffset--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.DOWN:
                                if (keycode != Canvas.KEY_NUM8) {
                                    if (scrollOffset < maxIndex) {
                                        scrollOffset++;
                                    }
                                    // groupScrollOffset is the highlighted row on screen and stops
                                    // at Assets.tabHeightA - 1, while scrollOffset keeps moving
                                    // through the list. With tabHeightA = 5 and maxIndex = 10,
                                    // seven repeats give scrollOffset 7 and groupScrollOffset 4.
                                    if (groupScrollOffset < Assets.tabHeightA - 1 && groupScrollOffset < maxIndex) {
                                        groupScrollOffset++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex4) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError4) {
                        return;
                    }
                }

                break;

            case 17:
                if (hasRepeatEvents()) {
                    try {
                        refreshStatus();
                        switch (gameAction) {
                            case GameCanvas.UP:
                                if (keycode != Canvas.KEY_NUM2) {
                                    if (settingRow > 0) {
                                        settingRow--;
                                    }
                                    if (settingIndex > 0) {
                                        settingIndex--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.LEFT:
                                if (keycode != Canvas.KEY_NUM4) {
                                    // Left and right change the value of the setting at
                                    // settingIndex rather than moving the cursor.
                                    adjustOption(settingIndex, false);
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.RIGHT:
                                if (keycode != Canvas.KEY_NUM6) {
                                    adjustOption(settingIndex, true);
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.DOWN:
                                if (keycode != Canvas.KEY_NUM8) {
                                    // settingIndex indexes settingLabels (0 to 5). settingRow is
                                    // the on-screen row, bounded by both Assets.settingsMaxRow and the
                                    // label count.
                                    if (settingRow < Assets.settingsMaxRow && settingRow < settingLabels.length - 1) {
                                        settingRow++;
                                    }
                                    if (settingIndex < settingLabels.length - 1) {
                                        settingIndex++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex5) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError5) {
                        return;
                    }

                    // Reached only when the switch breaks, for a number-key repeat or another game
                    // action. The settings screen is still marked for redraw.
                    needsRedraw = true;
                }
                break;

            case 22:
                if (hasRepeatEvents()) {
                    try {
                        refreshStatus();
                        switch (gameAction) {
                            case GameCanvas.UP:
                                // Up and down are ignored while friendList is empty; left and
                                // right still move the focus.
                                if (!friendList.isEmpty() && keycode != Canvas.KEY_NUM2) {
                                    if (selectedIndex2 > 0) {
                                        selectedIndex2--;
                                    }
                                    if (scrollOffset2 > 0) {
                                        scrollOffset2--;
                                    }
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.LEFT:
                                if (keycode != Canvas.KEY_NUM4) {
                                    if (selectedPos > 0) {
                                        selectedPos--;
                                        // Each left or right step that changes selectedPos also
                                        // switches screen, with different setScreen arguments per
                                        // direction.
                                        setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
                                    }
                                    if (columnFocus > 0) {
                                        columnFocus--;
                                    }
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.RIGHT:
                                if (keycode != Canvas.KEY_NUM6) {
                                    if (selectedPos < focusMax) {
                                        selectedPos++;
                                        updateRowTypes();
                                        setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
                                    }
                                    if (columnFocus < focusMax) {
                                        columnFocus++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.DOWN:
                                if (!friendList.isEmpty() && keycode != Canvas.KEY_NUM8) {
                                    // lastIndex starts at -1, so until it is set selectedIndex2
                                    // never increases.
                                    if (selectedIndex2 < lastIndex) {
                                        selectedIndex2++;
                                    }
                                    // scrollOffset2 is the on-screen row. It stops at
                                    // Assets.tabHeightB - 1 while selectedIndex2 keeps advancing
                                    // to lastIndex.
                                    if (scrollOffset2 < Assets.tabHeightB - 1 && scrollOffset2 < lastIndex) {
                                        scrollOffset2++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex6) {
                        // In this state an exception returns to the login screen rather than
                        // resetting the scroll.
                        showLoginScreen();
                        setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError6) {
                        return;
                    }
                }

                break;

            case 27:
                if (hasRepeatEvents()) {
                    try {
                        refreshStatus();
                        switch (gameAction) {
                            case GameCanvas.UP:
                                if (keycode != Canvas.KEY_NUM2) {
                                    if (menuScroll > 0) {
                                        menuScroll--;
                                    }
                                    if (menuIndex > 0) {
                                        menuIndex--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case GameCanvas.RIGHT:
                                if (keycode != Canvas.KEY_NUM6) {
                                    if (selectedPos < focusMax) {
                                        selectedPos++;
                                    }
                                    // columnFocus is also capped at Assets.visibleTabs - 1 here.
                                    if (columnFocus < focusMax && columnFocus < Assets.visibleTabs - 1) {
                                        columnFocus++;
                                    }

                                    // setScreen runs on every right repeat, even when neither
                                    // focus changed. needsRedraw is not set on this path.
                                    setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
                                }

                                break;

                            case GameCanvas.DOWN:
                                if (keycode != Canvas.KEY_NUM8) {
                                    if (Assets.offlineMode) {
                                        // In offline mode every entry of menuLabels can be reached
                                        // (menuIndex up to 13). Otherwise the limit is length - 2,
                                        // so "Login Facebook" is never selected. menuScroll, the
                                        // highlight's row on screen, is also capped by
                                        // Assets.menuMaxRow.
                                        if (menuScroll < Assets.menuMaxRow && menuScroll < menuLabels.length - 1) {
                                            menuScroll++;
                                        }
                                        if (menuIndex < menuLabels.length - 1) {
                                            menuIndex++;
                                        }
                                    } else {
                                        if (menuScroll < Assets.menuMaxRow && menuScroll < menuLabels.length - 2) {
                                            menuScroll++;
                                        }
                                        if (menuIndex < menuLabels.length - 2) {
                                            menuIndex++;
                                        }
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex7) {
                        // As in state 22, an exception here goes back to the login screen.
                        showLoginScreen();
                        setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError7) {
                        return;
                    }
                }

                break;

            case 41:
                if (hasRepeatEvents()) {
                    try {
                        // refreshStatus is not called in this state, and needsRedraw is set even
                        // when the line did not move.
                        switch (gameAction) {
                            case GameCanvas.UP:
                                if (keycode != Canvas.KEY_NUM2 && firstHelpLine > 0) {
                                    firstHelpLine--;
                                }

                                break;
                            case GameCanvas.DOWN:
                                // firstHelpLine stops at lastHelpLine - helpLineCount. For
                                // example, 20 and 8 give a last top line of 12.
                                if (keycode != Canvas.KEY_NUM8 && firstHelpLine < lastHelpLine - helpLineCount) {
                                    firstHelpLine++;
                                }

                                break;
                        }
                        needsRedraw = true;
                    } catch (final Exception ex9) {
                        showLoginScreen();
                        setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    } catch (final OutOfMemoryError outOfMemoryError8) {
                    }
                }
            // State 41 falls through to here. Every path ends by returning.
            default:
                return;
        }
    }



	public boolean redraw = true;

	public boolean onlineMode = false;
	public boolean refreshMode = false;

	private Timer taskTimer = null;
	private int redrawCounter = 0;
	private byte permission = 2;

	private boolean syncInProgress = false;
	private int keyState = 0;
	private boolean resetPending = false;
	private boolean firstLaunch = true;
	private boolean lostFocus = false;
	public boolean needsRestore = false;

	/**
	 * Y of the first list row. Rows below it are 24 px tall, and list taps count only above y 292.
	 */
	private short listOffset;
	public String statusMessage = null;
	private String contactName;
	/**
	 * Also holds the chosen status 0..3 in state 4 and the selected option in state 11.
	 */
	private short scrollLimit = 0;
	private short scrollRow = 0;
	private Vector pendingRequests;
	public short currentTab;
	/**
	 * In state 17, settingIndex is the selected setting and settingRow is its row on screen.
	 */
	/**
	 * Order matches the setting rows tapped in state 17, and the array's length caps that scan.
	 */
	/**
	 * Tap order in state 27. The last entry is reachable by tap only when Assets.offlineMode is
	 * set.
	 */
	/**
	 * menuIndex - menuScroll is the entry shown in the first visible row of state 27.
	 */
	public Vector chatMessages;
	/**
	 * selectedRow - editRow is the item in the first visible row of state 2.
	 */
	private short lastRow = 0;
	private short totalRows = 0;
	private short tabWidth;
	private short tabHeight;


	/**
	 * Option row 0..5 last tapped in state 40.
	 */


	/**
	 * Taps in states without a case are ignored. Hit tests use strict comparisons throughout, so a
	 * pixel on a boundary belongs to no target.
	 */
	protected final void pointerPressed(int x, int y) {
		// Route the tap to the handler of the screen currently shown
		switch (internalState) {
			case -4:
				// Most states share this fallback: an Exception resets scrolling and calls
				// setScreen with 27, 10, 7. An OutOfMemoryError is caught and ignored, which drops
				// the tap and leaves the screen as it was.
				try {
					refreshStatus();
					if (this.isOverLeftSoftkey(x, y)) {
						this.runMenuCommand();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.returnToList();
					}
					else if (this.isInMenuArea(y, 2)) {
						// The area number runs opposite to the entry index. With three entries,
						// areas 2, 1, 0 select entries 0, 1, 2. With any other size, area 2 is
						// ignored and areas 1 and 0 select entries 0 and 1.
						if (this.menu.size() == 3) {
							this.menu.setSelected(0);
							this.redraw = true;
							// The 50 ms pause comes after the redraw request and before the
							// command runs, so the highlighted entry can be painted first.
							this.sleep(50L);
							this.runMenuCommand();
						}
					}
					else if (this.isInMenuArea(y, 1)) {
						if (this.menu.size() == 3) {
							this.menu.setSelected(1);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.runMenuCommand();
					}
					else if (this.isInMenuArea(y, 0)) {
						if (this.menu.size() == 3) {
							this.menu.setSelected(2);
						}
						else {
							this.menu.setSelected(1);
						}
						this.redraw = true;
						this.sleep(50L);
						this.runMenuCommand();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case -3:
				try {
					refreshStatus();
					if (this.isOverLeftSoftkey(x, y)) {
						this.handleCommand();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.cancelMenu();
					}
					else if (this.isInMenuArea(y, 3)) {
						// With four entries, areas 3..0 select entries 0..3. With any other size,
						// areas 3 and 2 are ignored and areas 1 and 0 select entries 0 and 1.
						if (this.menu.size() == 4) {
							this.menu.setSelected(0);
							this.redraw = true;
							this.sleep(50L);
							this.handleCommand();
						}
					}
					else if (this.isInMenuArea(y, 2)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(1);
							this.redraw = true;
							this.sleep(50L);
							this.handleCommand();
						}
					}
					else if (this.isInMenuArea(y, 1)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(2);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleCommand();
					}
					else if (this.isInMenuArea(y, 0)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(3);
						}
						else {
							this.menu.setSelected(1);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleCommand();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case -2:
				try {
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.handlePendingAction();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case -1:
				try {
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.logout();
					}
				}
				catch (Exception ex) {
					// This state falls back to the login screen and setScreen with 1, 9, 5,
					// without resetScroll.
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 3:
				try {
					refreshStatus();
					this.handleResume();
					// Both flags are cleared first. Only a tap that misses every target below sets
					// them back to true.
					this.redraw = false;
					this.caretMode = false;
					if (this.isOverLeftKeyAt(x, y, (short) 9)) {
						this.buildMenu();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 4)) {
						this.removeTab();
					}
					else if ((y > 28) && (y < 47)) {
						if ((x > 11) && (x < 229)) {
							this.handleTabBarTap(x);
						}
						else if ((x < 11) && ((this.selectedPos - this.columnFocus) > 0)) {
							this.stepTab(true);
						}
						else if ((x > 229)
								&& ((this.selectedPos + (Assets.visibleTabs - 1 - this.columnFocus)) < this.focusMax)) {
							this.stepTab(false);
						}
						else {
							this.redraw = true;
							this.caretMode = true;
						}
					}
					else if ((y > this.listTop) && (y < 292)) {
						this.screenState = 2;
						this.midlet.formHandle.clearMessageBox();
						this.midlet.display.setCurrent(this.midlet.formHandle.messageBox);
					}
					else {
						this.redraw = true;
						this.caretMode = true;
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 1:
				try {
					if ((x > usernameField.getX())
							&& (x < (usernameField.getX() + usernameField.getWidth()))
							&& (y > usernameField.getY())
							&& (y < (usernameField.getY() + usernameField.getHeight()))) {
						// Exactly one of the four login controls ends up selected, and
						// onLoginPressed runs on the same tap, so one tap both focuses and
						// activates a control. Both bounds are strict, so a tap on a control's
						// edge hits nothing.
						usernameField.setSelected(true);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						Assets.registerButton.setSelected(false);
						redraw = true;
						onLoginPressed();
					}
					else if ((x > passwordField.getX())
							&& (x < (passwordField.getX() + passwordField.getWidth()))
							&& (y > passwordField.getY())
							&& (y < (passwordField.getY() + passwordField.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(true);
						Assets.loginButton.setSelected(false);
						Assets.registerButton.setSelected(false);
						redraw = true;
						onLoginPressed();
					}
					else if ((x > Assets.loginButton.getX())
							&& (x < (Assets.loginButton.getX() + Assets.loginButton
							.getWidth()))
							&& (y > Assets.loginButton.getY())
							&& (y < (Assets.loginButton.getY() + Assets.loginButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(true);
						Assets.registerButton.setSelected(false);
						redraw = true;
						onLoginPressed();
					}
					else if ((x > Assets.registerButton.getX())
							&& (x < (Assets.registerButton.getX() + Assets.registerButton
							.getWidth()))
							&& (y > Assets.registerButton.getY())
							&& (y < (Assets.registerButton.getY() + Assets.registerButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						Assets.registerButton.setSelected(true);
						redraw = true;
						onLoginPressed();
					}
					else if (isOverLeftKeyAt(x, y, (short) 9)) {
						showLoginMenu();
					}
					else if (isOverRightKeyAt(x, y, (short) 5)) {
						exitApp();
					}
				}
				catch (Exception ex) {
					// This state's fallback only calls showLoginScreen, with no setScreen.
					showLoginScreen();
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 35:
				try {
					handleListTap(x, y);
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 43:
				try {
					handleRosterTap(x, y);
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 56:
				try {
					handleFirstButton(x, y);
				}
				catch (Exception ex) {
					// The button states 56, 58, 60 and 69 fall back with setScreen alone, each
					// with its own second argument and no resetScroll.
					this.setScreen(Assets.backgroundImage, (short) 45, (short) 11, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 60:
				try {
					handleThirdButton(x, y);
				}
				catch (Exception ex) {
					this.setScreen(Assets.backgroundImage, (short) 51, (short) 11, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 58:
				try {
					handleSecondButton(x, y);
				}
				catch (Exception ex) {
					this.setScreen(Assets.backgroundImage, (short) 46, (short) 11, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 69:
				try {
					handleFourthButton(x, y);
				}
				catch (Exception ex) {
					this.setScreen(Assets.backgroundImage, (short) 66, (short) 11, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 19:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.sendOfflinePresence();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showRoomList();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 24:
				try {
					refreshStatus();
					if (this.isOverLeftSoftkey(x, y)) {
						this.handleMenuCommand();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.showRoomView();
					}
					else if (this.isInMenuArea(y, 3)) {
						// The entry chosen depends on menu.size(). With four entries, areas 3..0
						// select entries 0..3. With three, areas 2..0 select 0..2. With two, area
						// 1 selects 0, area 0 selects 1, and area 2 also gives 0. With one entry,
						// areas 2..0 all select 0. Area 3 answers only when there are four
						// entries.
						if (this.menu.size() == 4) {
							this.menu.setSelected(0);
							this.redraw = true;
							this.sleep(50L);
							this.handleMenuCommand();
						}
					}
					else if (this.isInMenuArea(y, 2)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(1);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleMenuCommand();
					}
					else if (this.isInMenuArea(y, 1)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(2);
						}
						else if (this.menu.size() == 3) {
							this.menu.setSelected(1);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleMenuCommand();
					}
					else if (this.isInMenuArea(y, 0)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(3);
						}
						else if (this.menu.size() == 3) {
							this.menu.setSelected(2);
						}
						else if (this.menu.size() == 2) {
							this.menu.setSelected(1);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleMenuCommand();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 27:
				try {
					refreshStatus();
					this.handleResume();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.onMenuSelect();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 7)) {
						this.confirmLogout();
					}
					else if ((y > this.listTop) && (y < 292)) {
						boolean found = false;
						short row = 0;
						// Rows are 24 px tall, starting at listTop. The scan stops after row
						// Assets.menuMaxRow, the last one drawn, or at the end of menuLabels. Unless
						// Assets.offlineMode is set, it also stops one short of the last label, so
						// that entry can only be tapped in that mode.
						for (int index = 0; (index <= Assets.menuMaxRow)
								&& (index != this.menuLabels.length)
								&& (Assets.offlineMode || (index != (this.menuLabels.length - 1))); index++) {
							row = (short) ((index * 24) + this.listTop);
							if ((y > row) && (y < (row + 24))) {
								found = true;
								row = (short) index;
								// Every hit appends a space and the row number to statusMessage.
								this.statusMessage = new StringBuffer().append(this.statusMessage).append(" ")
										.append(row).toString();
								break;
							}
						}
						if (found) {
							// menuIndex - menuScroll is the entry shown in the first visible row,
							// so the tapped entry is that plus row. Example: menuIndex 7 and
							// menuScroll 2 put entry 5 at the top; a tap on row 3 gives menuIndex
							// 8 and menuScroll 3.
							this.menuIndex = (short) (row + (this.menuIndex - this.menuScroll));
							this.menuScroll = row;
							this.redraw = true;
							this.onMenuSelect();
						}
					}
					else if ((y > 28) && (y < 47)) {
						if ((x > 11) && (x < 229)) {
							this.handleTabBarTap(x);
						}
						else if ((x < 11) && ((this.selectedPos - this.columnFocus) > 0)) {
							this.stepTab(true);
						}
						else if ((x > 229)
								&& ((this.selectedPos + (Assets.visibleTabs - 1 - this.columnFocus)) < this.focusMax)) {
							this.stepTab(false);
						}
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 2:
				try {
					refreshStatus();
					// stopMarqueeTimer runs on every tap in this state, before any target is tested.
					this.stopMarqueeTimer();
					this.handleResume();
					if (this.isOverLeftKeyAt(x, y, (short) 9)) {
						this.showContactMenu();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 0)) {
						this.openEditor();
					}
					else if ((y > this.listTop) && (y < 292)) {
						boolean found = false;
						short row = 0;
						// The | does not short-circuit, so both tests always run. The scan ends at
						// whichever is smaller, Assets.tabHeightB or menuItems.size(), and an
						// empty menuItems matches no row.
						for (int index = 0; (index < Assets.tabHeightB)
								&& !((index == Assets.tabHeightB) | (index == this.menuItems.size())); index++) {
							row = (short) ((index * 24) + this.listTop);
							if ((y > row) && (y < (row + 24))) {
								found = true;
								row = (short) index;
								break;
							}
						}
						if (found) {
							// selectedRow - editRow is the item in the first visible row. Example:
							// with selectedRow 6 and editRow 1 the offset is 5, so a tap on row 2
							// selects item 7. A tap on the row that is already selected calls
							// handleRowSelect instead.
							int offset = this.selectedRow - this.editRow;
							if (this.selectedRow == (row + offset)) {
								this.handleRowSelect();
							}
							else {
								this.selectedRow = (short) (row + offset);
								this.editRow = row;
								this.redraw = true;
							}
						}
					}
					else if ((y > 28) && (y < 47)) {
						if ((x > 11) && (x < 229)) {
							this.handleTabBarTap(x);
						}
						else if ((x < 11) && ((this.selectedPos - this.columnFocus) > 0)) {
							this.stepTab(true);
						}
						else if ((x > 229)
								&& ((this.selectedPos + (Assets.visibleTabs - 1 - this.columnFocus)) < this.focusMax)) {
							this.stepTab(false);
						}
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 47:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showContacts();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 21:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showRoomListAgain();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 54:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showContactsAgain();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 63:
				try {
					if ((x > Assets.popularButton.getX())
							&& (x < (Assets.popularButton.getX() + Assets.popularButton
							.getWidth()))
							&& (y > Assets.popularButton.getY())
							&& (y < (Assets.popularButton.getY() + Assets.popularButton
							.getHeight()))) {
						// popularButton and nearbyButton are mutually exclusive. Hitting either
						// one, or the left key, calls requestMatchList.
						Assets.popularButton.setSelected(true);
						Assets.nearbyButton.setSelected(false);
						this.redraw = true;
						this.requestMatches();
					}
					else if ((x > Assets.nearbyButton.getX())
							&& (x < (Assets.nearbyButton.getX() + Assets.nearbyButton
							.getWidth()))
							&& (y > Assets.nearbyButton.getY())
							&& (y < (Assets.nearbyButton.getY() + Assets.nearbyButton
							.getHeight()))) {
						Assets.popularButton.setSelected(false);
						Assets.nearbyButton.setSelected(true);
						this.redraw = true;
						this.requestMatches();
					}
					else if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.requestMatches();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.showVideoError();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 46:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.returnToHome();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 28:
				try {
					refreshStatus();
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showPhotoError();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 45:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.showPhotoError();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 29:
				try {
					refreshStatus();
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showVideoError();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 51:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.showSearchForm2();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 64:
				try {
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showTopupForm();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 42:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.reloadHomeAgain();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 41:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.reloadHome();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 52:
				try {
					refreshStatus();
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showInviteForm();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 22:
				try {
					refreshStatus();
					this.handleResume();
					if (this.isOverLeftKeyAt(x, y, (short) 9)) {
						this.buildRoomMenu();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 6)) {
						this.openSelectedItem();
					}
					else if ((y > this.listTop) && (y < 292)) {
						boolean found = false;
						short row = 0;
						// Bounded by Assets.tabHeightB and by friendList.size(); an empty
						// friendList matches no row.
						for (int index = 0; (index < Assets.tabHeightB)
								&& !((index == Assets.tabHeightB) | (index == this.friendList.size())); index++) {
							row = (short) ((index * 24) + this.listTop);
							if ((y > row) && (y < (row + 24))) {
								found = true;
								row = (short) index;
								break;
							}
						}
						if (found) {
							// Same scheme as the list above: selectedIndex2 - scrollOffset2 is the
							// friend in the first visible row. The first tap on a row only moves
							// the selection. A tap on the row already selected opens that chat.
							int offset = this.selectedIndex2 - this.scrollOffset2;
							if (this.selectedIndex2 == (row + offset)) {
								this.openSelectedChat();
							}
							else {
								this.selectedIndex2 = (short) (row + offset);
								this.scrollOffset2 = row;
								this.redraw = true;
							}
						}
					}
					else if ((y > 28) && (y < 47)) {
						if ((x > 11) && (x < 229)) {
							this.handleTabBarTap(x);
						}
						else if ((x < 11) && ((this.selectedPos - this.columnFocus) > 0)) {
							this.stepTab(true);
						}
						else if ((x > 229)
								&& ((this.selectedPos + (Assets.visibleTabs - 1 - this.columnFocus)) < this.focusMax)) {
							this.stepTab(false);
						}
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 40:
				try {
					refreshStatus();
					// Top of the six option rows, centred in the space under the header image
					final int top = 47 + Assets.tabPlayerImage.getHeight()
							+ (245 - Assets.tabPlayerImage.getHeight() - 98) / 2;
					if (isOverLeftKeyAt(x, y, (short) 8)) {
						this.openForm();
					}
					else if (isOverRightKeyAt(x, y, (short) 2)) {
						this.reloadHome();
					}
					else if ((y > (top + 2)) && (y < (top + 2 + 14))) {
						// emoticonRow records which of the six rows (0..5) was tapped before
						// handleEmoticonTap runs. Taps in the 2 px gaps or outside the block leave
						// emoticonRow unchanged.
						this.emoticonRow = 0;
						handleEmoticonTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14))) {
						this.emoticonRow = 1;
						handleEmoticonTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14 + 2 + 14))) {
						this.emoticonRow = 2;
						handleEmoticonTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2 + 14 + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14))) {
						this.emoticonRow = 3;
						handleEmoticonTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14))) {
						this.emoticonRow = 4;
						handleEmoticonTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14))) {
						this.emoticonRow = 5;
						handleEmoticonTap(x, 71);
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 30:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.enterRoom();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showNicknameForm();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 49:
				try {
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showPendingFrens();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 31:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.loginYahoo();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.showHomePage();
					}
					else if ((x > usernameField.getX())
							&& (x < (usernameField.getX() + usernameField
							.getWidth()))
							&& (y > usernameField.getY())
							&& (y < (usernameField.getY() + usernameField
							.getHeight()))) {
						// Only the two fields and loginButton are toggled here; registerButton
						// keeps whatever selection it had. The 50 ms pause before loginYahoo lets
						// the new focus be painted; the loginGTalk and loginMsn states call
						// straight through without it.
						usernameField.setSelected(true);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.sleep(50L);
						this.loginYahoo();
					}
					else if ((x > passwordField.getX())
							&& (x < (passwordField.getX() + passwordField
							.getWidth()))
							&& (y > passwordField.getY())
							&& (y < (passwordField.getY() + passwordField
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(true);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.sleep(50L);
						this.loginYahoo();
					}
					else if ((x > Assets.loginButton.getX())
							&& (x < (Assets.loginButton.getX() + Assets.loginButton
							.getWidth()))
							&& (y > Assets.loginButton.getY())
							&& (y < (Assets.loginButton.getY() + Assets.loginButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(true);
						this.redraw = true;
						this.sleep(50L);
						this.loginYahoo();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 32:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.logoutYahoo();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 72:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.loginGTalk();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.cancelGTalkLogin();
					}
					else if ((x > usernameField.getX())
							&& (x < (usernameField.getX() + usernameField.getWidth()))
							&& (y > usernameField.getY())
							&& (y < (usernameField.getY() + usernameField.getHeight()))) {
						// Same pattern as in state 31, but without the 50 ms pause; registerButton
						// is left untouched.
						usernameField.setSelected(true);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.loginGTalk();
					}
					else if ((x > passwordField.getX())
							&& (x < (passwordField.getX() + passwordField.getWidth()))
							&& (y > passwordField.getY())
							&& (y < (passwordField.getY() + passwordField.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(true);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.loginGTalk();
					}
					else if ((x > Assets.loginButton.getX())
							&& (x < (Assets.loginButton.getX() + Assets.loginButton
							.getWidth()))
							&& (y > Assets.loginButton.getY())
							&& (y < (Assets.loginButton.getY() + Assets.loginButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(true);
						this.redraw = true;
						this.loginGTalk();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 73:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.logoutGTalk();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 4:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.editMessage();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.showContactsList();
					}
					else if ((x > 20)
							&& (x < (56 + Assets.plainFont
							.stringWidth("Online")))
							&& (y > 76) && (y < 100)) {
						// The four status rows are 24 px tall and 48 px apart (y 77..99, 125..147,
						// 173..195, 221..243). Each is hit from x 21 up to 56 plus its label
						// width. scrollOffset takes 0..3 in the order Online, Busy, Away, Offline
						// before editMessage runs.
						this.scrollOffset = 0;
						this.redraw = true;
						this.editMessage();
					}
					else if ((x > 20)
							&& (x < (56 + Assets.plainFont
							.stringWidth("Busy")))
							&& (y > 124) && (y < 148)) {
						this.scrollOffset = 1;
						this.redraw = true;
						this.editMessage();
					}
					else if ((x > 20)
							&& (x < (56 + Assets.plainFont
							.stringWidth("Away")))
							&& (y > 172) && (y < 196)) {
						this.scrollOffset = 2;
						this.redraw = true;
						this.editMessage();
					}
					else if ((x > 20)
							&& (x < (56 + Assets.plainFont
							.stringWidth("Offline")))
							&& (y > 220) && (y < 244)) {
						this.scrollOffset = 3;
						this.redraw = true;
						this.editMessage();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 9:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.restoreSavedState();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.unsubscribeContact();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 11:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.editContact();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.showMainMenu();
					}
					else if ((y > (28 + this.listOffset)) && (y < 292)) {
						boolean found = false;
						short row = 0;
						// Option rows start at 28 + listOffset and are 24 px apart. At most
						// Assets.gridRows rows are tested, and never more than scrollLimit +
						// 1, so scrollLimit acts as the last row index.
						for (int index = 0; (index < Assets.gridRows)
								&& (index != Assets.gridRows)
								&& (index != (this.scrollLimit + 1)); index++) {
							row = (short) ((index * 24) + 28 + this.listOffset);
							if ((y > row) && (y < (row + 24))) {
								found = true;
								row = (short) index;
								break;
							}
						}
						if (found) {
							// scrollOffset - scrollRow is the option in the first visible row.
							// Unlike the lists above, one tap both moves the selection and runs
							// editContact.
							this.scrollOffset = (short) (row + (this.scrollOffset - this.scrollRow));
							this.scrollRow = row;
							this.redraw = true;
							this.editContact();
						}
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 17:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.cancelSettings();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.sendOfflinePresence();
					}
					else if ((y > 76) && (y < 292)) {
						// Each setting row has three horizontal zones. The middle one selects the
						// row. A zone as wide as ">" after a 3 px margin calls adjustOption with
						// false. A zone as wide as "<" ending 3 px before x 240, and tested only
						// below x 237, calls it with true. The boundary pixels belong to no zone.
						if ((x > (3 + this.measureText(">"))) && (x < (240 - (3 + this.measureText("<"))))) {
							boolean found = false;
							int row = 0;
							for (int index = 0; (index < settingLabels.length)
									&& (index != (Assets.settingsMaxRow + 1)); index++) {
								// Setting rows sit 24 px apart starting at y 76, and only the top
								// 13 px of each row respond. For index 0 that is y 77..88, for
								// index 1 y 101..112. The scan is capped by settingLabels.length
								// and by Assets.settingsMaxRow + 1.
								row = ((index + 2) * 24) + 28;
								if ((y > row) && (y < (row + 13))) {
									found = true;
									row = index;
									break;
								}
							}
							if (found) {
								// settingIndex - settingRow is the setting shown in the first
								// row. Afterwards settingIndex holds the tapped setting and
								// settingRow the tapped row.
								this.settingIndex = (short) (row + (this.settingIndex - this.settingRow));
								this.settingRow = (short) row;
								this.redraw = true;
							}
						}
						else if ((x > 3) && (x < (3 + this.measureText(">")))) {
							boolean found = false;
							int row = 0;
							for (int index = 0; (index < settingLabels.length)
									&& (index != (Assets.settingsMaxRow + 1)); index++) {
								row = ((index + 2) * 24) + 28;
								if ((y > row) && (y < (row + 13))) {
									found = true;
									row = index;
									break;
								}
							}
							if (found) {
								// The side zones act only on the row whose setting is already
								// selected. A tap on another row's side zone neither selects that
								// row nor changes its value.
								int offset = this.settingIndex - this.settingRow;
								if (this.settingIndex == (row + offset)) {
									this.adjustOption(this.settingIndex, false);
									this.redraw = true;
								}
							}
						}
						else if ((x > (240 - (3 + this.measureText("<")))) && (x < 237)) {
							boolean found = false;
							int row = 0;
							for (int index = 0; (index < settingLabels.length)
									&& (index != (Assets.settingsMaxRow + 1)); index++) {
								row = ((index + 2) * 24) + 28;
								if ((y > row) && (y < (row + 13))) {
									found = true;
									row = index;
									break;
								}
							}
							if (found) {
								int offset = this.settingIndex - this.settingRow;
								if (this.settingIndex == (row + offset)) {
									this.adjustOption(this.settingIndex, true);
									this.redraw = true;
								}
							}
						}
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 15:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.saveSettings();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 14:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.loginMsn();
					}
					else if (this
							.isOverRightKeyAt(x, y, (short) 1)) {
						this.cancelMsnLogin();
					}
					else if ((x > usernameField.getX())
							&& (x < (usernameField.getX() + usernameField
							.getWidth()))
							&& (y > usernameField.getY())
							&& (y < (usernameField.getY() + usernameField.getHeight()))) {
						// Same pattern as in state 72: no pause, and registerButton is left
						// untouched.
						usernameField.setSelected(true);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.loginMsn();
					}
					else if ((x > passwordField.getX())
							&& (x < (passwordField.getX() + passwordField
							.getWidth()))
							&& (y > passwordField.getY())
							&& (y < (passwordField.getY() + passwordField.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(true);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.loginMsn();
					}
					else if ((x > Assets.loginButton.getX())
							&& (x < (Assets.loginButton.getX() + Assets.loginButton
							.getWidth()))
							&& (y > Assets.loginButton.getY())
							&& (y < (Assets.loginButton.getY() + Assets.loginButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(true);
						this.redraw = true;
						this.loginMsn();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 33:
				try {
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showContacts2();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 34:
				try {
					if (isOverLeftSoftkey(x, y)) {
						this.handleLoginMenu();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.openNewUsername();
					}
					else if (this.isInMenuArea(y, 4)) {
						// Five fixed areas 4..0 select entries 0..4 with no size check, and every
						// hit runs handleLoginMenu.
						this.menu.setSelected(0);
						this.redraw = true;
						this.sleep(50L);
						this.handleLoginMenu();
					}
					else if (this.isInMenuArea(y, 3)) {
						this.menu.setSelected(1);
						this.redraw = true;
						this.sleep(50L);
						this.handleLoginMenu();
					}
					else if (this.isInMenuArea(y, 2)) {
						this.menu.setSelected(2);
						this.redraw = true;
						this.sleep(50L);
						this.handleLoginMenu();
					}
					else if (this.isInMenuArea(y, 1)) {
						this.menu.setSelected(3);
						this.redraw = true;
						this.sleep(50L);
						this.handleLoginMenu();
					}
					else if (this.isInMenuArea(y, 0)) {
						this.menu.setSelected(4);
						this.redraw = true;
						this.sleep(50L);
						this.handleLoginMenu();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 38:
				try {
					refreshStatus();
					if (this.isOverLeftSoftkey(x, y)) {
						this.respondToBuddyRequest();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.showFriendList();
					}
					else if (this.isInMenuArea(y, 1)) {
						// Area 1 selects entry 0 and area 0 selects entry 1.
						this.menu.setSelected(0);
						this.redraw = true;
						this.sleep(50L);
						this.respondToBuddyRequest();
					}
					else if (this.isInMenuArea(y, 0)) {
						this.menu.setSelected(1);
						this.redraw = true;
						this.sleep(50L);
						this.respondToBuddyRequest();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 39:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.showFriendRequests();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 37:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showFriendRequests();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 55:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.openAlertScreen();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 57:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.openNoticeScreen();
					}
				}
				catch (Exception ex) {
					this.setScreen(Assets.backgroundImage, (short) 46, (short) 8, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 48:
				try {
					if ((x > interestField.getX())
							&& (x < (interestField.getX() + interestField.getWidth()))
							&& (y > interestField.getY())
							&& (y < (interestField.getY() + interestField.getHeight()))) {
						// The five search controls are mutually exclusive. Every hit runs
						// submitSearch, as does the left key; the right key goes back to the menu
						// instead.
						interestField.setSelected(true);
						ageField.setSelected(false);
						lookingForField.setSelected(false);
						onlineField.setSelected(false);
						Assets.searchButton.setSelected(false);
						this.redraw = true;
						this.submitSearch();
					}
					else if ((x > ageField.getX())
							&& (x < (ageField.getX() + ageField.getWidth()))
							&& (y > ageField.getY())
							&& (y < (ageField.getY() + ageField.getHeight()))) {
						interestField.setSelected(false);
						ageField.setSelected(true);
						lookingForField.setSelected(false);
						onlineField.setSelected(false);
						Assets.searchButton.setSelected(false);
						this.redraw = true;
						this.submitSearch();
					}
					else if ((x > lookingForField.getX())
							&& (x < (lookingForField.getX() + lookingForField.getWidth()))
							&& (y > lookingForField.getY())
							&& (y < (lookingForField.getY() + lookingForField.getHeight()))) {
						interestField.setSelected(false);
						ageField.setSelected(false);
						lookingForField.setSelected(true);
						onlineField.setSelected(false);
						Assets.searchButton.setSelected(false);
						this.redraw = true;
						this.submitSearch();
					}
					else if ((x > onlineField.getX())
							&& (x < (onlineField.getX() + onlineField.getWidth()))
							&& (y > onlineField.getY())
							&& (y < (onlineField.getY() + onlineField.getHeight()))) {
						interestField.setSelected(false);
						ageField.setSelected(false);
						lookingForField.setSelected(false);
						onlineField.setSelected(true);
						Assets.searchButton.setSelected(false);
						this.redraw = true;
						this.submitSearch();
					}
					else if ((x > Assets.searchButton.getX())
							&& (x < (Assets.searchButton.getX() + Assets.searchButton
							.getWidth()))
							&& (y > Assets.searchButton.getY())
							&& (y < (Assets.searchButton.getY() + Assets.searchButton
							.getHeight()))) {
						interestField.setSelected(false);
						ageField.setSelected(false);
						lookingForField.setSelected(false);
						onlineField.setSelected(false);
						Assets.searchButton.setSelected(true);
						this.redraw = true;
						this.submitSearch();
					}
					else if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.submitSearch();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.showTopupError();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			default:
				break;
		}
	}
    public Vector searchResults2 = new Vector();
    private void handleFirstButton(int x, int y) {
        refreshStatus();
        if (isOverRightKeyAt(x, y, (short) 2))
            showSearchForm();
    }

    private void handleSecondButton(int x, int y) {
		refreshStatus();
		if (isOverRightKeyAt(x, y, (short) 2))
			showProfileForm();
	}

    private void handleThirdButton(int x, int y) {
		refreshStatus();
		if (isOverRightKeyAt(x, y, (short) 2))
			showSettingsForm();
	}

    private void handleFourthButton(int x, int y) {
		refreshStatus();
		if (isOverRightKeyAt(x, y, (short) 2))
			showUploadForm();
	}

    private void handleListTap(int x, int y) {
		refreshStatus();
		if (isOverLeftKeyAt(x, y, (short) 9)) {
			showApprovalMenu();
		} else if (isOverRightKeyAt(x, y, (short) 1)) {
			showHomeList();
		}

		else if (y > 28 + contentTop && y < 292) {
			boolean itemFound = false;
			short selectedIndex = 0;

			for (int i = 0; i < Assets.tabHeightA && i != Assets.tabHeightA && i != cursorMax + 1; i = i + 1) {
				selectedIndex = (short) (28 + contentTop + i * 24);
				if (y > selectedIndex
						&& y < selectedIndex + 24)
				{
					itemFound = true;
					selectedIndex = (short) (i);
					break;
				}
			}
			if (itemFound) {
				cursorPos = (short) (selectedIndex + (cursorPos - anchorPos));
				anchorPos = selectedIndex;
				needsRedraw = true;
			}
		}
	}

	private void handleEmoticonTap(int x, int y) {
        // Check if tap is within bounds of any emoticon
        if (x > 73 && x < 87) {
            emoticonColumn = 0;  // First emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 89 && x < 103) {
            emoticonColumn = 1;  // Second emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 105 && x < 119) {
            emoticonColumn = 2;  // Third emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 121 && x < 135) {
            emoticonColumn = 3;  // Fourth emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 137 && x < 151) {
            emoticonColumn = 4;  // Fifth emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 153 && x < 167) {
            emoticonColumn = 5;  // Sixth emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        }
    }

    private void handleRosterTap(int x, int y)
 {
		if (isOverLeftKeyAt(x, y, (short) 8))
			showHomeScreen();

		else if (isOverRightKeyAt(x, y, (short) 2))
			confirmPending();

		else if (y > 28 + contentTop && y < 292) {
			boolean itemFound = false;
			short selectedIndex = 0;
			for (int i = 0; i < Assets.tabHeightA && i != Assets.tabHeightA && i != Assets.listRows + 1; i = i + 1) {
				selectedIndex = (short) (28 + contentTop + i * 24);
				if (y > selectedIndex
						&& y < selectedIndex + 24)
				{
					itemFound = true;
					selectedIndex = (short) (i);
					break;
				}
			}
			if (itemFound) {
				cursorPos = (short) (selectedIndex + (cursorPos - anchorPos));
				anchorPos = selectedIndex;
				needsRedraw = true;
				sleep(25L);
				Assets.colorIndex = cursorPos;
				setScreen(Assets.backgroundImage, (short) 43, (short) 8, (short) 2);
			}
		}
	}

	public final void addRoom(String roomName, String notes)
 {
		if (!notes.equals("server")) {
			String roomJid = roomName + "@" + Assets.roomService;
			JabberId room = new JabberId(roomJid);
			room.nickname = roomName;
			if (ContactRegistry.rooms.isEmpty()) {
				ContactRegistry.addRoom(room);
				contacts.addElement(room);
				statusList.addElement("0");
				roomExpanded.put(room, "0");
				contactNotes.addElement("0");
				roomKinds.addElement("owner");
				insertRoomSorted(room);
				roomNicknames.addElement(notes);
				lastIndex = (short) (lastIndex + 1);
			}
			else if (!ContactRegistry.rooms.containsKey(room.getBareJid()))
			 {
				ContactRegistry.addRoom(room);
				contacts.addElement(room);
				statusList.addElement("0");
				roomExpanded.put(room, "0");
				contactNotes.addElement("0");
				roomKinds.addElement("owner");
				insertRoomSorted(room);
				roomNicknames.addElement(notes);
				lastIndex = (short) (lastIndex + 1);
			}
			else {
				Assets.midlet.errorMessage("Jid Room Null", (short) 4);
				return;
			}
			selectedIndex2 = (short) friendList.indexOf(room);
			if (selectedIndex2 > Assets.tabHeightB - 1)
				scrollOffset2 = (short) (Assets.tabHeightB - 1);
			else
				scrollOffset2 = selectedIndex2;
			joinRoom();
			setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
		}
	}

    public final void sendInvites(Vector targets, String reason) {
        for (int i = 0; i < targets.size(); i++) {
            JabberId target = (JabberId) targets.elementAt(i);
            String roomJid = selectedContact.getBareJid();
            String toBareJid = target.getBareJid();
            
            StringBuffer buffer = new StringBuffer();
            buffer.append("<message from='" + 
                XmlParser.escapeXml(ContactRegistry.ownJid.getFullJid()) + 
                "' to='");
            buffer.append(XmlParser.escapeXml(roomJid));
            buffer.append("'><x xmlns='http://jabber.org/protocol/muc#user'>");
            buffer.append("<invite to='");
            buffer.append(XmlParser.escapeXml(toBareJid));
            buffer.append("'><reason>");
            buffer.append(XmlParser.escapeXml(reason));
            buffer.append("</reason></invite></x></message>");
            buffer.append("<presence/>");
            
            ContactRegistry.writer.append(buffer.toString());
        }
    }

    public final void addRecentContact(String chatHistory) {
        // Early return if no message
        if (chatHistory.equals("")) {
            return;
        }

        ChatMessage message;
        scrolling = false;

        // Get all friends from contacts
        allFriends = ContactRegistry.getContacts();
        
        // Look for the chat partner among all contacts
        int shouldIncludeContact = 1;
        JabberId foundContact = null;
        for (int i = 0; i < allFriends.size(); i++) {
            foundContact = (JabberId) allFriends.elementAt(i);
            String currentContactJid = JabberId.stripResource(chatRoom.contact);
            String foundContactJid = foundContact.getBareJid();
            
            if (currentContactJid.equals(foundContactJid)) {
                shouldIncludeContact = 0;
                break;
            }
        }

        // Add contact to recent contacts if it's new
        if (shouldIncludeContact == 0) {
            // Add to empty contact map
            if (contactMap.isEmpty()) {
                JabberId recentContact = new JabberId(foundContact.getBareJid(), foundContact.getPresence());
                recentContact.nickname = foundContact.nickname;
                recentContact.statusMessage = foundContact.statusMessage;
                recentContact.group = "Recent Frens";
                
                contactMap.put(foundContact.getBareJid(), recentContact);
                
                if (!foundContact.getPresence().equals("offline")) {
                    recentOnlineCount = (short)(recentOnlineCount + 1);
                }
                
                recentCount = (short)(recentCount + 1);
                menuItems.insertElementAt("Recent Frens", 0);
                recentExpanded = "0";
                itemCount = (short)(itemCount + 1);
            }
            // Add to non-empty contact map if contact doesn't exist
            else if (!contactMap.containsKey(foundContact.getBareJid())) {
                JabberId recentContact = new JabberId(foundContact.getFullJid(), foundContact.getPresence());
                recentContact.nickname = foundContact.nickname;
                recentContact.statusMessage = foundContact.statusMessage;
                recentContact.group = "Recent Frens";
                
                contactMap.put(foundContact.getBareJid(), recentContact);
                
                if (!foundContact.getPresence().equals("offline")) {
                    recentOnlineCount = (short)(recentOnlineCount + 1);
                }
                
                recentCount = (short)(recentCount + 1);
                
                // Add Recent Frens menu item if not present
                if (!menuItems.elementAt(0).equals("Recent Frens")) {
                    menuItems.insertElementAt("Recent Frens", 0);
                    recentExpanded = "0";
                    itemCount = (short)(itemCount + 1);
                }
                
                // Also list it directly when page "1" is shown
                if (recentExpanded.equals("1")) {
                    insertContactSorted(recentContact);
                    itemCount = (short)(itemCount + 1);
                }
            }
        }

        // Add message to chat view
        if (chatRoom.active) {
            int contactIndex = 0;
            
            // Find contact index
            for (int i = 0; i < contacts.size(); i++) {
                JabberId contact = (JabberId) contacts.elementAt(i);
                if (chatRoom.contact.equals(contact.getBareJid())) {
                    contactIndex = contacts.indexOf(contact);
                    break;
                }
            }
            
            String senderId = chatRoom.contact + "/" + ((String) roomNicknames.elementAt(contactIndex));
            message = new ChatMessage(true, "", chatHistory, senderId);
        } else {
            message = new ChatMessage(false, "", chatHistory, ContactRegistry.ownJid.getResource());
        }
        
        ((ChatView) chatRoom).appendMessage(message);
        
        if (tickerMode) {
            handleResume();
        }
    }
    private void drawSoftKeys(Graphics graphics, short leftIcon, short rightIcon, int leftX, int rightX, int y)
	 {
		if (graphics == null) {
			return;
		}
		graphics.setColor(paletteColorA(Assets.colorIndex));
		graphics.fillRect(0, 292, 239, 27);
		graphics.setColor(paletteColorC(Assets.colorIndex));
		graphics.drawRect(0, 292, 239, 27);
		graphics.setColor(paletteColorC(Assets.colorIndex));
		graphics.drawRect(1, 293, 237, 25);
		if (leftIcon != -1) {
			drawIcon(graphics, leftIcon, leftX, y, true);
		}
		if (rightIcon != -1) {
			drawIcon(graphics, rightIcon, rightX, y, false);
		}
	}

    private static void drawIcon(Graphics graphics, short icon, int xPos, int yPos, boolean isLeftAligned) {
        if (isLeftAligned) {
            graphics.setClip(xPos, yPos, Assets.commandWidths[icon], 14);
            graphics.drawImage(
                Assets.commandSelectedImage, 
                xPos - Assets.commandOffsets[icon], 
                yPos, 
                0
            );
        } else {
            graphics.setClip(
                xPos - Assets.commandWidths[icon], 
                yPos, 
                Assets.commandWidths[icon], 
                14
            );
            graphics.drawImage(
                Assets.commandSelectedImage, 
                xPos - Assets.commandWidths[icon] - Assets.commandOffsets[icon], 
                yPos, 
                0
            );
        }
        graphics.setClip(0, 0, 240, 320);
    }

    public final synchronized void setScreen(Image background, short screen, short leftIcon, short rightIcon)
 {
		backImage = background;
		internalState = screen;
		state = screen;
		leftSoftkey = leftIcon;
		rightSoftkey = rightIcon;
		if (screen == 3) {
			scrolling = false;
			caretMode = false;
		}
		if (screen != 27 && screen != 22 && screen != 2 && screen != 3) {
			if (tickerMode)
				handleResume();
		}
		needsRedraw = true;
	}

    public final void showNotify() {
        running = true;
        if (frameBuffer == null) {
            frameBuffer = Image.createImage(240, 320);
            graphics = frameBuffer.getGraphics();
        }
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void hideNotify() {
    }

    // Logins are kept as username/password pairs; the given user is written last
    private void saveLogin(String username, String password)
 {
		int size = savedLogins.size();
		boolean found = false;
		int index = 0;
		byte[] usernameBytes = username.getBytes();
		byte[] passwordBytes = password.getBytes();
		try {
			try
			 {
				RecordStore.deleteRecordStore("login");
			} catch (RecordStoreException ex) {
			}
			RecordStore rs = RecordStore.openRecordStore("login", true);
			int i = 0;
			for (i = 0; i < size; i = i + 1)
			 {
				if (savedLogins.elementAt(i).equals(username))
				{
					found = true;
					index = i;
					break;
				}
			}
			if (found) {
				for (i = size - 1; i >= 0; i = i - 1)
				{
					if (index == (i - 1))
					{
						i = i - 1;
					}
					else {
						String line0 = ((String) savedLogins.elementAt(i));
						byte[] line0b = line0.getBytes();
						rs.addRecord(line0b, 0, line0b.length);
						i = i - 1;
						String line1 = ((String) savedLogins.elementAt(i));
						byte[] line1b = line1.getBytes();
						rs.addRecord(line1b, 0, line1b.length);
					}
				}
				rs.addRecord(passwordBytes, 0, passwordBytes.length);
				String line0 = ((String) savedLogins.elementAt(index));
				byte[] line0b = line0.getBytes();
				rs.addRecord(line0b, 0, line0b.length);
			} else {
				for (i = i - 1; i >= 0; i = i - 1)
				{
					String line0 = ((String) savedLogins.elementAt(i));
					byte[] line0b = line0.getBytes();
					rs.addRecord(line0b, 0, line0b.length);
				}
				rs.addRecord(passwordBytes, 0, passwordBytes.length);
				rs.addRecord(usernameBytes, 0, usernameBytes.length);
			}
			// The session reads the current login back from savedLogins, newest record first.
			savedLogins.removeAllElements();
			for (i = rs.getNumRecords(); i > 0; i--) {
				savedLogins.addElement(new String(rs.getRecord(i)));
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

    public final void removeLogin(int index) {
        try {
            savedLogins.removeElementAt((index << 1) + 1);
            savedLogins.removeElementAt(index << 1);
            
            if (index == 0 && savedLogins.isEmpty()) {
                usernameField.setText("");
                passwordField.setText("");
            }
            else if (index == 0) {
                usernameField.setText((String)savedLogins.elementAt(0));
                passwordField.setText((String)savedLogins.elementAt(1));
            }

            int size = this.savedLogins.size();
            
            try {
                try {
                    RecordStore.deleteRecordStore("login");
                } catch (RecordStoreException e) {
                    // Ignore
                }

                RecordStore store = RecordStore.openRecordStore("login", true);
                
                for (int i = size - 1; i >= 0; i = i - 1) {
                    String line = (String) this.savedLogins.elementAt(i);
                    byte[] lineBytes = line.getBytes();
                    store.addRecord(lineBytes, 0, lineBytes.length);
                }
                
                store.closeRecordStore();
            }
            catch (RecordStoreException error) {
                error.printStackTrace();
            }
        }
        catch (Exception e) {
            // Ignore
        }
    }

    private void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("setting", true);
            int numRecords = store.getNumRecords();
            
            if (numRecords > 1) {
                // Get last 9 settings records
                String soundSetting = new String(store.getRecord(numRecords - 8));
                String vibrateSetting = new String(store.getRecord(numRecords - 7));
                String awayMinutesSetting = new String(store.getRecord(numRecords - 6));
                String autoLoginMsnSetting = new String(store.getRecord(numRecords - 5));
                String autoLoginYahooSetting = new String(store.getRecord(numRecords - 4));
                String spareSetting1 = new String(store.getRecord(numRecords - 3));
                String spareSetting2 = new String(store.getRecord(numRecords - 2));
                String spareSetting3 = new String(store.getRecord(numRecords - 1));
                String autoLoginGTalkSetting = new String(store.getRecord(numRecords));
                
                // Parse boolean settings
                if (soundSetting.equals("true")) {
                    Assets.soundOn = true;
                } else {
                    Assets.soundOn = false;
                }

                if (vibrateSetting.equals("true")) {
                    Assets.vibrateOn = true;
                } else {
                    Assets.vibrateOn = false;
                }

                // Parse numeric settings
                Assets.autoAwayMinutes = Short.parseShort(awayMinutesSetting);

                if (autoLoginMsnSetting.equals("true")) {
                    Assets.autoLoginMsn = true;
                } else {
                    Assets.autoLoginMsn = false;
                }

                if (autoLoginYahooSetting.equals("true")) {
                    Assets.autoLoginYahoo = true;
                } else {
                    Assets.autoLoginYahoo = false;
                }

                // Parse spare settings
                Short.parseShort(spareSetting1);
                Short.parseShort(spareSetting2);
                Short.parseShort(spareSetting3);

                if (autoLoginGTalkSetting.equals("true")) {
                    Assets.autoLoginGTalk = true;
                } else {
                    Assets.autoLoginGTalk = false;
                }
                // The settings screen shows and saves these.
                defaultSoundOn = Assets.soundOn;
                defaultVibrateOn = Assets.vibrateOn;
                defaultAwayMinutes = Assets.autoAwayMinutes;
                autoLoginMsnOn = Assets.autoLoginMsn;
                autoLoginYahooOn = Assets.autoLoginYahoo;
                autoLoginGTalkOn = Assets.autoLoginGTalk;
            }
            else {
                // Create default settings
                byte[] defaultSettings = new byte[9];
                int index = 0;

                // Set default sound setting
                if (defaultSoundOn) {
                    Assets.soundOn = true;
                    defaultSettings[index++] = 0;
                } else {
                    Assets.soundOn = false;
                    defaultSettings[index++] = 1;
                }

                // Set default vibrate setting
                if (defaultVibrateOn) {
                    Assets.vibrateOn = true;
                    defaultSettings[index++] = 0;
                } else {
                    Assets.vibrateOn = false;
                    defaultSettings[index++] = 1;
                }

                // Set default auto-away minutes
                Assets.autoAwayMinutes = defaultAwayMinutes;
                defaultSettings[index++] = (byte) defaultAwayMinutes;

                // Set default MSN auto login
                if (autoLoginMsnOn) {
                    Assets.autoLoginMsn = true;
                    defaultSettings[index++] = 0;
                } else {
                    Assets.autoLoginMsn = false;
                    defaultSettings[index++] = 1;
                }

                // Set default Yahoo auto login
                if (autoLoginYahooOn) {
                    Assets.autoLoginYahoo = true;
                    defaultSettings[index++] = 0;
                } else {
                    Assets.autoLoginYahoo = false;
                    defaultSettings[index++] = 1;
                }

                // Set default spare settings
                defaultSettings[index++] = (byte) imageQuality;
                defaultSettings[index++] = (byte) ROW_HEIGHT2;
                defaultSettings[index++] = (byte) ROW_HEIGHT;

                // Set default GTalk auto login
                if (autoLoginGTalkOn) {
                    Assets.autoLoginGTalk = true;
                    defaultSettings[index] = 0;
                } else {
                    Assets.autoLoginGTalk = false;
                    defaultSettings[index] = 1;
                }

                saveSettings(defaultSettings);
            }
            
            store.closeRecordStore();
        }
        catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    private static void saveSettings(byte[] settings) {
        try {
            try {
                RecordStore.deleteRecordStore("setting");
            } catch (RecordStoreException exception) {
                // Ignore if record doesn't exist
            }
            RecordStore store = RecordStore.openRecordStore("setting", true);
            // One record a setting, as loadSettings reads them back: a flag (0 is on) as true or
            // false, the auto-away minutes and the spare values as numbers.
            for (int i = 0; i < settings.length; i++) {
                byte[] record = (i == 2 || (i >= 5 && i <= 7) ? String.valueOf(settings[i]) : String.valueOf(settings[i] == 0)).getBytes();
                store.addRecord(record, 0, record.length);
            }

            store.closeRecordStore();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }



    private Vector tabTypes;

    private short currentRow = 0;


    private TimerTask refreshTask2 = null;



    private void drawContacts(Graphics g) {
        // Nothing is drawn for a null or empty list.
        if (this.menuItems == null || (this.menuItems != null && this.menuItems.isEmpty()))
            return;

        short row;
        short y;
        int line = 0;

        row = this.selectedRow;
        y = this.editRow;
        g.setColor(0, 0, 0);
        g.setFont(Assets.plainFont);
        // Centres an arrowHeight-tall icon in the 24 px row; arrowHeight 16 gives an offset of 4.
        int iconOffsetY = (24 - this.arrowHeight) / 2;
        int textOffsetY = (24 - Assets.plainFont.getHeight()) / 2;

        Assets.arrowButton.setX(10);
        // Shows Assets.tabHeightB rows with the selected one at line editRow, never before index 0
        // or past itemCount.
        for (int i = row - y; i <= row + (Assets.tabHeightB - 1 - y) && i <= this.itemCount && i >= 0; i++) {
            short rowY = (short) (line * 24 + this.listTop);
            if (this.selectedRow == i) {
                g.drawImage(Assets.selectedImage, 5, rowY - this.contentTop, Graphics.LEFT | Graphics.TOP);
            }

            // Entries are the "Recent Frens" string, a group name found in Assets.groups, or a
            // JabberId contact.
            if (this.menuItems.elementAt(i).equals("Recent Frens")) {
                if (this.recentExpanded.equals("0")) {
                    Assets.recentButton.setSelected(false);
                } else {
                    Assets.recentButton.setSelected(true);
                }

                Assets.recentButton.setY(rowY + iconOffsetY);
                Assets.recentButton.setX(10);
                Assets.recentButton.paint(g);
                g.drawString("Recent Frens" + " (" + this.recentOnlineCount + "/" + this.recentCount + ")", 15 + this.arrowWidth, rowY + textOffsetY, 0);
            } else if (Assets.groups.contains(this.menuItems.elementAt(i))) {
                try {
                    this.rowText = (String) this.menuItems.elementAt(i);
                } catch (Exception ex) {
                    // A failed cast also skips line++, so the next entry is drawn in this row's
                    // slot.
                    continue;
                }

                int i2 = Assets.groups.indexOf(this.rowText);

                // Each group name in Assets.groups needs an entry in groupStates. The arrow is
                // inactive when that value is "0".
                if (Assets.groupStates.get(this.rowText).equals("0")) {
                    Assets.arrowButton.setSelected(false);
                } else {
                    Assets.arrowButton.setSelected(true);
                }

                Assets.arrowButton.setY(rowY + iconOffsetY);
                Assets.arrowButton.paint(g);

                // Leaves room for the "(999/999)" suffix and a 20 px margin. With arrowWidth 0 the
                // name gets 220 px minus the suffix width.
                this.rowText = this.truncateText(this.rowText, 240 - this.arrowWidth - Assets.plainFont.stringWidth("(999/999)") - 20);
                // The counts come from memberCounts and onlineCounts at the group's Assets.groups index,
                // not at the row index.
                g.drawString(this.rowText + " (" + this.memberCounts.elementAt(i2) + "/" + this.onlineCounts.elementAt(i2) + ")", 15 + this.arrowWidth, rowY + textOffsetY, 0);
            } else {
                try {
                    this.currentContact = (JabberId) this.menuItems.elementAt(i);
                } catch (Exception ex) {
                    continue;
                }

                this.drawPresenceIcon(g, this.currentContact.getPresence(), 10 + this.arrowWidth, rowY);
                if (this.currentContact.statusMessage.equals("")) {
                    this.rowText = this.currentContact.nickname;
                } else {
                    this.rowText = this.currentContact.nickname + " (" + this.currentContact.statusMessage + ")";
                }

                // Subtracts 24 px for the presence icon and a 20 px margin, so with arrowWidth 0
                // the text gets 196 px.
                this.rowText = this.truncateText(this.rowText, 240 - this.arrowWidth - 24 - 20);
                if (this.selectedRow == i && rowModePending) {
                    // Selected entry scrolls its full text inside a clipped box
                    int markY = this.editRow * 24 + this.listTop;
                    int markOffsetY = (24 - Assets.plainFont.getHeight()) / 2;
                    if (this.currentContact.statusMessage.equals("")) {
                        this.rowText = this.currentContact.nickname;
                    } else {
                        this.rowText = this.currentContact.nickname + " (" + this.currentContact.statusMessage + ")";
                    }

                    // marqueeX is the marquee x position here. Each repaint of the selected row
                    // moves the full text one pixel left inside the clip box, and this method
                    // never resets it.
                    this.marqueeX--;
                    g.setClip(15 + this.arrowWidth + 24, markY + markOffsetY, 240 - this.arrowWidth - 24 - 20, Assets.plainFont.getHeight());
                    g.drawString(this.rowText, this.marqueeX, markY + markOffsetY, 0);
                    g.setClip(0, 0, 240, 320);
                } else {
                    g.drawString(this.rowText, 15 + this.arrowWidth + 24, rowY + textOffsetY, 0);
                }
            }
            line++;
        }

    }

    private void drawChatRows(Graphics g) {
        if (this.friendList == null || (this.friendList != null && this.friendList.isEmpty()))
            return;

        int line = 0;
        g.setColor(0, 0, 0);
        g.setFont(Assets.plainFont);

        Assets.arrowButton.setX(10);
        // The only stop besides the window end is lastIndex, so the window must not run past the
        // end of friendList.
        for (int i = this.selectedIndex2 - this.scrollOffset2; i <= this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2); i++) {
            short rowY = (short) (line * 24 + this.listTop);
            if (this.selectedIndex2 == i) {
                g.drawImage(Assets.selectedImage, 5, rowY - this.contentTop, Graphics.LEFT | Graphics.TOP);
            }

            // Entries found in contacts are JabberId contacts and index contactNotes in the same
            // order. Other entries are address strings.
            if (this.contacts.contains(this.friendList.elementAt(i))) {
                this.currentContact = (JabberId) this.friendList.elementAt(i);
                this.title = this.currentContact.nickname;
                int index = this.contacts.indexOf(this.currentContact);
                int iconOffsetY = (24 - this.arrowHeight) / 2;
                // The arrow is inactive when roomExpanded maps this contact to "0".
                if (this.roomExpanded.get(this.currentContact).equals("0")) {
                    Assets.arrowButton.setSelected(false);
                } else {
                    Assets.arrowButton.setSelected(true);
                }

                Assets.arrowButton.setY(rowY + iconOffsetY);
                Assets.arrowButton.paint(g);
                int textOffsetY = (24 - Assets.plainFont.getHeight()) / 2;
                this.title = this.truncateText(this.title, 240 - this.arrowWidth - Assets.plainFont.stringWidth("(999)") - 20);
                String note;
                // Notes longer than 12 characters show only from character 12 on, in black.
                // Shorter ones are shown whole, in blue.
                if ((note = (String) this.contactNotes.elementAt(index)).length() > 12) {
                    g.drawString(this.title + " (" + note.substring(12, note.length()) + ")", 15 + this.arrowWidth, rowY + textOffsetY, 0);
                } else {
                    g.setColor(0, 0, 255);
                    g.setFont(Assets.plainFont);
                    g.drawString(this.title + " (" + this.contactNotes.elementAt(index) + ")", 15 + this.arrowWidth, rowY + textOffsetY, 0);
                    g.setColor(0, 0, 0);
                    g.setFont(Assets.plainFont);
                }
            } else {
                this.drawIcon24(g, (short) 0, 10 + this.arrowWidth, rowY);
                int textOffsetY = (24 - Assets.plainFont.getHeight()) / 2;
                // Plain entries are addresses; only the part after '/' is shown
                this.title = (String) this.friendList.elementAt(i);
                // With no '/', indexOf gives -1 and the whole string is shown.
                this.title = this.title.substring(this.title.indexOf('/') + 1, this.title.length());
                this.title = this.truncateText(this.title, 240 - this.arrowWidth - 24 - 20);
                g.drawString(this.title, 15 + this.arrowWidth + 24, rowY + textOffsetY, 0);
            }
            line++;
            if (i == this.lastIndex) {
                break;
            }
        }
    }

    private void drawScrollArrows(Graphics g) {
        // The left icon is 0 when the window starts past the first tab and 1 otherwise. The right
        // icon is 2 when tabs remain past the window and 3 otherwise. This first case is when all
        // focusMax + 1 tabs fit in visibleTabs slots.
        if (this.focusMax < Assets.visibleTabs) {
            this.drawIcon11(g, (short) 1, 0, 30);
            this.drawIcon11(g, (short) 3, 229, 30);
        } else if (this.selectedPos + (Assets.visibleTabs - 1 - this.columnFocus) < this.focusMax && this.selectedPos - this.columnFocus <= 0) {
            this.drawIcon11(g, (short) 1, 0, 30);
            this.drawIcon11(g, (short) 2, 229, 30);
        } else {
            if (this.selectedPos - this.columnFocus > 0 && this.selectedPos + (Assets.visibleTabs - 1 - this.columnFocus) == this.focusMax) {
                this.drawIcon11(g, (short) 0, 0, 30);
                this.drawIcon11(g, (short) 3, 229, 30);
            } else {
                this.drawIcon11(g, (short) 0, 0, 30);
                this.drawIcon11(g, (short) 2, 229, 30);
            }
        }
    }

    private void drawMenuItems(Graphics g) {
        // row holds the x position and col the y position of the tab being drawn.
        int row = 10;
        int col = 28;

        g.setColor(0);
        g.setFont(Assets.plainFont);
        // The window shows visibleTabs tabs with the focused tab at slot columnFocus and ends after
        // focusMax.
        for (int i = selectedPos - columnFocus; i <= selectedPos + (Assets.visibleTabs - 1 - columnFocus); i++) {
            String title;
            if (selectedPos == i) {
                title = (String) Assets.tabTitles.elementAt(i);
                if (activeTags.elementAt(i).equals("normal_single")) {
                    drawBanner(g, (short) 1, row, col);
                } else if (activeTags.elementAt(i).equals("normal_group")
                        && (title.equals("Menu") || title.equals("Chat") || title.equals("Frens"))) {
                    // Menu, Chat and Frens group tabs are drawn as 19x19 icons chosen by position
                    // 0 to 2, and they advance 24 px (59 - 35). Other tabs are 59 px banners plus
                    // a 5 px gap, advancing 64 px.
                    switch (i) {
                        case 0:
                            // The clip keeps the icon inside 19x19, then it is restored to the
                            // full 240x320 screen.
                            g.setClip(row, col, 19, 19);
                            g.drawImage(Assets.homeSelectedIcon, row, col, Graphics.LEFT | Graphics.TOP);
                            g.setClip(0, 0, 240, 320);
                            break;
                        case 1:
                            g.setClip(row, col, 19, 19);
                            g.drawImage(Assets.friendsSelectedIcon, row, col, Graphics.LEFT | Graphics.TOP);
                            g.setClip(0, 0, 240, 320);
                            break;
                        case 2:
                            g.setClip(row, col, 19, 19);
                            g.drawImage(Assets.chatSelectedIcon, row, col, Graphics.LEFT | Graphics.TOP);
                            g.setClip(0, 0, 240, 320);
                    }
                } else {
                    drawBanner(g, (short) 3, row, col);
                }

                if (!title.equals("Menu") && !title.equals("Chat") && !title.equals("Frens")) {
                    // Titles are cut to 43 px and centred in a 59 x 19 banner.
                    title = truncateText(title, 43);
                    g.drawString(title, row + (59 - Assets.plainFont.stringWidth(title)) / 2, col + (19 - Assets.plainFont.getHeight()) / 2, 0);
                }

                if (activeTags.elementAt(i).equals("normal_group")
                        && (title.equals("Menu") || title.equals("Chat") || title.equals("Frens"))) {
                    row += 59 - 35;
                } else {
                    row += 59 + 5;
                }
            } else {
                title = (String) Assets.tabTitles.elementAt(i);
                if (i == focusMax && selectedPos == focusMax) {
                    return;
                }
                if (activeTags.elementAt(i).equals("normal_single")) {
                    drawBanner(g, (short) 0, row, col);
                } else if (activeTags.elementAt(i).equals("normal_group")) {
                    if (!title.equals("Menu") && !title.equals("Chat") && !title.equals("Frens")) {
                        drawBanner(g, (short) 2, row, col);
                    } else {
                        switch (i) {
                            case 0:
                                g.setClip(row, col, 19, 19);
                                g.drawImage(Assets.homeIcon, row, col, Graphics.LEFT | Graphics.TOP);
                                g.setClip(0, 0, 240, 320);
                                break;
                            case 1:
                                g.setClip(row, col, 19, 19);
                                g.drawImage(Assets.friendsIcon, row, col, Graphics.LEFT | Graphics.TOP);
                                g.setClip(0, 0, 240, 320);
                                break;
                            case 2:
                                g.setClip(row, col, 19, 19);
                                g.drawImage(Assets.chatIcon, row, col, Graphics.LEFT | Graphics.TOP);
                                g.setClip(0, 0, 240, 320);
                        }
                    }
                } else {
                    drawBanner(g, (short) 4, row, col);
                }

                if (!title.equals("Menu") && !title.equals("Chat") && !title.equals("Frens")) {
                    title = truncateText(title, 43);
                    g.drawString(title, row + (59 - Assets.plainFont.stringWidth(title)) / 2, col + (19 - Assets.plainFont.getHeight()) / 2, 0);
                }

                if (activeTags.elementAt(i).equals("normal_group")
                        && (title.equals("Menu") || title.equals("Chat") || title.equals("Frens"))) {
                    row += 59 - 35;
                } else {
                    row += 59 + 5;
                }
            }

            if (i == focusMax) {
                break;
            }
        }
    }

    private void drawHeader(Graphics g) {
        g.setColor(0);
        g.setFont(Assets.plainFont);
        this.currentName = ContactRegistry.ownJid.getPresence();
        g.drawImage(Assets.tabPlayerImage, 0, 47, 0);
        this.drawPresenceIcon(g, this.currentName, 10, this.margin);

        if (!"".equals(ContactRegistry.ownJid.statusMessage)) {
            this.rowText = ContactRegistry.ownJid.getNode() + " (" + ContactRegistry.ownJid.statusMessage + ")";
        } else {
            this.rowText = ContactRegistry.ownJid.getNode();
        }

        // 240 - 10 - 34 leaves 196 px for the node and status, which are drawn after the 29 px
        // presence icon.
        this.rowText = this.truncateText(this.rowText, 240 - 10 - 34);
        g.drawString(this.rowText, 10 + 29, this.margin + (24 - Assets.plainFont.getHeight()) / 2, 0);
    }

    private void drawMessages(Graphics g) {
        int colY;
        int i;
        String prefix;

        colY = this.listTop + 8;
        i = 0;
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int messagesCount;
        Vector msgs = this.chatRoom.messages;

        // At most messageRows of the newest messages are shown.
        messagesCount = Assets.messageRows;
        if (msgs.size() < messagesCount) {
            messagesCount = msgs.size();
        }

        // While scrolling with more messages than fit, drawing goes to the scrolled views and
        // lastMessageIndex keeps the position set elsewhere. Otherwise it is pinned to the newest
        // message below.
        if (this.scrolling && msgs.size() != messagesCount) {
            if (this.scrolledDown) {
                drawRecentMessages(g, msgs);
            } else {
                drawMessagesReversed(g, msgs);
            }
            return;
        }

        this.lastMessageIndex = (short) (msgs.size() - 1);
        this.newestMessageIndex = (short) (msgs.size() - 1);

        for (int col = msgs.size() - messagesCount; col < msgs.size(); col++) {
            ChatMessage message;

            message = (ChatMessage) msgs.elementAt(col);
            String msg = message.format();

            // format() must contain '>': the part before it is the sender and the rest is the
            // text. Without it substring(0, -1) throws.
            String sender = new String(msg.substring(0, msg.indexOf(">")));
            this.currentText = new String(msg.substring(msg.indexOf(">") + 1,
                    msg.length()));
            if (!sender.equals("")) {
                if (sender.equals("me")) {
                    g.setColor(255, 0, 0);
                    g.setFont(f);
                    prefix = "me" + " > ";
                    g.drawString(prefix, 10, colY + (i * Assets.lineHeight), 0);
                    g.setColor(0, 0, 0);
                    g.setFont(f);
                    this.prefixWidth = (short) f.stringWidth(prefix);
                    this.drawFormattedText(g, i, colY, this.prefixWidth, this.currentText);
                    i++;
                } else {
                    g.setColor(0, 0, 255);
                    g.setFont(f);
                    prefix = sender + " > ";
                    g.drawString(prefix, 10, colY + (i * Assets.lineHeight), 0);
                    g.setColor(0, 0, 0);
                    g.setFont(f);
                    this.prefixWidth = (short) f.stringWidth(prefix);
                    this.drawFormattedText(g, i, colY, this.prefixWidth, this.currentText);
                    i++;

                }
            } else {
                g.setColor(0, 0, 0);
                g.setFont(f);
                this.drawFormattedText(g, i, colY, 0, this.currentText);
                i++;
            }
        }

    }

    private void drawRecentMessages(Graphics g, Vector vector) {
        int colY = this.listTop + 8;
        int i = 0;
        String prefix;
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        // Draws the messageRows messages ending at lastMessageIndex, oldest at the top. For
        // example, messageRows 8 and lastMessageIndex 20 give indices 13 to 20, so lastMessageIndex
        // must be at least messageRows - 1.
        for (int col = this.lastMessageIndex - (Assets.messageRows - 1); col <= this.lastMessageIndex; col++) {
            ChatMessage message = (ChatMessage) vector.elementAt(col);
            // Unlike drawMessages, the formatted text is trimmed before it is split at '>'.
            String msg = message.format().trim();
            String sender = new String(msg.substring(0, msg.indexOf(">")));

            this.currentText = new String(msg.substring(msg.indexOf(">") + 1, msg.length()));

            if (!sender.equals("")) {
                if (sender.equals("me")) {
                    g.setColor(255, 0, 0);
                    g.setFont(f);
                    prefix = "me" + " > ";
                    g.drawString(prefix, 10, colY + (i * Assets.lineHeight), 0);
                    g.setColor(0, 0, 0);
                    g.setFont(f);
                    this.prefixWidth = (short) f.stringWidth(prefix);
                    this.drawFormattedText(g, i, colY, this.prefixWidth, this.currentText);
                    i++;
                } else {
                    g.setColor(0, 0, 255);
                    g.setFont(f);
                    prefix = sender + " > ";
                    g.drawString(prefix, 10, colY + (i * Assets.lineHeight), 0);
                    g.setColor(0, 0, 0);
                    g.setFont(f);
                    this.prefixWidth = (short) f.stringWidth(prefix);
                    this.drawFormattedText(g, i, colY, this.prefixWidth, this.currentText);
                    i++;
                }
            } else {
                g.setColor(0, 0, 0);
                g.setFont(f);
                this.drawFormattedText(g, i, colY, 0, this.currentText);
                i++;
            }
        }
    }

    private void drawMessagesReversed(Graphics g, Vector vector) {

        int col = Assets.messageRows - 1;
        int colY = this.listTop + 8;
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        // Walks the same window newest first, starting in the bottom slot and moving up. col stops
        // at 0, so the slots match those of drawRecentMessages.
        for (int i = this.lastMessageIndex; i >= this.lastMessageIndex - (Assets.messageRows - 1); i--) {
            ChatMessage message = (ChatMessage) vector.elementAt(i);
            String msg = message.format().trim();
            String sender = new String(msg.substring(0, msg.indexOf(">")));

            this.currentText = new String(msg.substring(msg.indexOf(">") + 1, msg.length()));

            if (!sender.equals("")) {
                if (sender.equals("me")) {
                    g.setColor(255, 0, 0);
                    g.setFont(f);
                    String prefix = "me" + " > ";
                    g.drawString(prefix, 10, colY + (col * Assets.lineHeight), 0);
                    g.setColor(0, 0, 0);
                    g.setFont(f);
                    this.prefixWidth = (short) f.stringWidth(prefix);
                    this.drawFormattedText(g, col, colY, this.prefixWidth, this.currentText);

                    if (col != 0) {
                        col--;
                    }
                } else {
                    g.setColor(0, 0, 255);
                    g.setFont(f);
                    String prefix = sender + " > ";
                    g.drawString(prefix, 10, colY + (col * Assets.lineHeight), 0);
                    g.setColor(0, 0, 0);
                    g.setFont(f);
                    this.prefixWidth = (short) f.stringWidth(prefix);
                    this.drawFormattedText(g, col, colY, this.prefixWidth, this.currentText);

                    if (col != 0) {
                        col--;
                    }
                }
            } else {
                g.setColor(0, 0, 0);
                g.setFont(f);
                this.drawFormattedText(g, col, colY, 0, this.currentText);

                if (col != 0) {
                    col--;
                }
            }
        }
    }


    // Graphics Variables
    
    // General Global Variables
    private boolean connecting2=false;


    // Arrays for Parallel Vectors
    /**
     * Decimal-string counters parallel to Assets.groups, one entry per group in each.
     */
        /**
         * pendingJoins, inviteList and blockList are parallel: a member's full JID, its
         * conference, and its colorTable index as a decimal string.
         */

    /**
     * Looked up by JabberId. A value of "1" makes updateChatMembership mirror member changes into
     * friendList.
     */

        /**
         * statusList, contactNotes and roomNicknames are parallel to contacts: the next colour
         * index, the member count, and the user's own nickname in that contact's conference.
         */
            /**
             * Last index of friendList, or -1 when it is empty.
             */
            
    // Options Variables
    /**
     * adjustOption keeps these ranges: defaultAwayMinutes 0..30, both row heights 15..60 in steps of 15,
     * and imageQuality 0..2.
     */



    /**
     * activeUsers and activeTags are parallel to Assets.tabTitles.
     */

    private short focusTop = 0;
    /**
     * Indexed by the 0..3 values kept in blockList and statusList; the colour cycle relies on
     * exactly four entries.
     */

    private void drawMessages2(Graphics g){
        int top = this.listTop + 8;
        int i2 = 0;
        String ownNick = "";
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Vector messages = chatRoom.messages;
        int visibleCount = Assets.messageRows;
        int size = messages.size();

        if (size < visibleCount) {
            visibleCount = size;
        }

        // When scrolled back in a longer history, draw from lastMessageIndex instead
        if (!this.scrolling || size == visibleCount) {
            // Following the newest message resets the scroll anchor, so later anchored drawing
            // starts from the end of the history.
            this.lastMessageIndex = (short) (size - 1);
            this.newestMessageIndex = (short) (size - 1);

            // Draws the newest visibleCount messages in order. With 12 messages and messageRows of
            // 5, indices 7 to 11 go on rows 0 to 4.
            for (int index = size - visibleCount; index < size; ++index) {
                ChatMessage message = (ChatMessage) messages.elementAt(index);
                String line = message.format();
                String from = message.from;
                int contactIndex = 0;

                // contactIndex stays 0 when no contact's bare JID matches the sender, so the first
                // contact's entry in roomNicknames is used.
                for (int j = 0; j < this.contacts.size(); ++j) {
                    JabberId contact = (JabberId) this.contacts.elementAt(j);
                    if (JabberId.stripResource(from).equals(contact.getBareJid())) {
                        contactIndex = this.contacts.indexOf(contact);
                        break;
                    }
                }
                // Formatted lines must contain '>'. The text before the first one is the sender
                // label and the rest is the body. An empty label draws the body alone in black.
                String ask = new String(line.substring(0, line.indexOf(">")));
                this.currentText = new String(line.substring(line.indexOf(">") + 1, line.length()));

                if (!ask.equals("")) {
                    if (contactIndex != -1) {
                        ownNick = (String) this.roomNicknames.elementAt(contactIndex);
                    }

                    // Compares the resource part of the sender with the stored nickname;
                    // "room@conf/alice" gives "alice". A match is drawn as the user's own line.
                    // Without a '/', the whole sender is compared.
                    if (ownNick.equals(from.substring(from.indexOf("/") + 1, from.length()))) {
                        g.setColor(16711680);
                        g.setFont(f);
                        String fullName = "me > ";
                        int offset = 10;
                        g.drawString(fullName, offset, i2 * Assets.lineHeight + top, 0);
                        g.setColor(0);
                        g.setFont(f);
                        // The prefix width is kept so that drawFormattedText starts the body right
                        // after the coloured label.
                        this.prefixWidth = (short) f.stringWidth(fullName);
                        this.drawFormattedText(g, i2, top, this.prefixWidth, this.currentText);
                    } else if (ask.equals("server")) {
                        g.setColor(4194304);
                        g.setFont(f);
                        this.drawFormattedText(g, i2, top, 0, this.currentText);
                    } else if (this.pendingJoins.contains(from)) {
                        int n = this.pendingJoins.indexOf(from);
                        int selectedColor = Integer.parseInt((String) this.blockList.elementAt(n));
                        g.setColor(this.colorTable[selectedColor]);
                        g.setFont(f);
                        String fullName = (new StringBuffer()).append(ask).append(" > ").toString();
                        g.drawString(fullName, 10, i2 * Assets.lineHeight + top, 0);
                        g.setColor(0);
                        g.setFont(f);
                        this.prefixWidth = (short) f.stringWidth(fullName);
                        this.drawFormattedText(g, i2, top, this.prefixWidth, this.currentText);
                    } else {
                        g.setColor(255);
                        g.setFont(f);
                        String fullName = (new StringBuffer()).append(ask).append(" > ").toString();
                        g.drawString(fullName, 10, i2 * Assets.lineHeight + top, 0);
                        g.setColor(0);
                        g.setFont(f);
                        this.prefixWidth = (short) f.stringWidth(fullName);
                        this.drawFormattedText(g, i2, top, this.prefixWidth, this.currentText);
                    }

                    ++i2;
                } else {
                    g.setColor(0);
                    g.setFont(f);
                    this.drawFormattedText(g, i2, top, 0, this.currentText);
                    ++i2;
                }
            }
        } else if (this.scrolledDown) {
            // scrolledDown only chooses the painting direction; both paths cover the same messages.
            this.drawMessagesForward(g, messages);
        } else {
            this.drawMessagesBackward(g, messages);
        }

    }

    private void drawMessagesForward(Graphics g, Vector messages) {
        int top = this.listTop + 8;
        int i2 = 0;
        String ownNick = "";
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        short last = this.lastMessageIndex;

        // Draws the messageRows messages ending at lastMessageIndex, top row first, so
        // lastMessageIndex must be at least messageRows - 1. With last 12 and messageRows 5, indices
        // 8 to 12 are drawn.
        for (int index = last - (Assets.messageRows - 1); index <= last; ++index) {
            ChatMessage message = (ChatMessage) messages.elementAt(index);
            String line = message.format().trim();
            String from = message.from;
            int contactIndex = 0;

            for (int j = 0; j < this.contacts.size(); ++j) {
                JabberId contact = (JabberId) this.contacts.elementAt(j);
                if (JabberId.stripResource(from).equals(contact.getBareJid())) {
                    contactIndex = this.contacts.indexOf(contact);
                    break;
                }
            }
            String ask = new String(line.substring(0, line.indexOf(">")));
            this.currentText = new String(line.substring(line.indexOf(">") + 1, line.length()));

            if (!ask.equals("")) {
                if (contactIndex != -1) {
                    ownNick = (String) this.roomNicknames.elementAt(contactIndex);
                }

                String str = from.substring(from.indexOf("/") + 1, from.length());
                if (ownNick.equals(str)) {
                    g.setColor(16711680);
                    g.setFont(f);
                    String mySelf = "me > ";
                    g.drawString(mySelf, 10, i2 * Assets.lineHeight + top, 0);
                    this.prefixWidth = (short) f.stringWidth(mySelf);
                    g.setColor(0);
                    g.setFont(f);
                    this.drawFormattedText(g, i2, top, this.prefixWidth, this.currentText);
                } else if (ask.equals("server")) {
                    g.setColor(4194304);
                    g.setFont(f);
                    this.drawFormattedText(g, i2, top, 0, this.currentText);
                } else if (this.pendingJoins.contains(from)) {
                    int n = this.pendingJoins.indexOf(from);
                    int selectedColor = Integer.parseInt((String) this.blockList.elementAt(n));
                    g.setColor(this.colorTable[selectedColor]);
                    g.setFont(f);
                    String fullName = (new StringBuffer()).append(ask).append(" > ").toString();
                    g.drawString(fullName, 10, i2 * Assets.lineHeight + top, 0);
                    this.prefixWidth = (short) f.stringWidth(fullName);
                    g.setColor(0);
                    g.setFont(f);
                    this.drawFormattedText(g, i2, top, this.prefixWidth, this.currentText);
                } else {
                    g.setColor(255);
                    g.setFont(f);
                    String fullName = (new StringBuffer()).append(ask).append(" > ").toString();
                    g.drawString(fullName, 10, i2 * Assets.lineHeight + top, 0);
                    this.prefixWidth = (short) f.stringWidth(fullName);
                    g.setColor(0);
                    g.setFont(f);
                    this.drawFormattedText(g, i2, top, this.prefixWidth, this.currentText);
                }

                ++i2;
            } else {
                g.setColor(0);
                g.setFont(f);
                this.drawFormattedText(g, i2, top, 0, this.currentText);
                ++i2;
            }
        }
    }

    private void drawMessagesBackward(Graphics g, Vector messages) {
        // Paints the same window as drawMessagesForward, but starts with the newest message on the
        // bottom row and moves upward.
        int i2 = Assets.messageRows - 1;
        int top = this.listTop + 8;
        String ownNick = "";
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        short last = this.lastMessageIndex;

        for (int index = last; index >= last - (Assets.messageRows - 1); --index) {
            ChatMessage message = (ChatMessage) messages.elementAt(index);
            String line = message.format().trim();
            String from = message.from;
            int contactIndex = 0;

            for (int j = 0; j < this.contacts.size(); ++j) {
                JabberId contact = (JabberId) this.contacts.elementAt(j);
                if (JabberId.stripResource(from).equals(contact.getBareJid())) {
                    contactIndex = this.contacts.indexOf(contact);
                    break;
                }
            }
            String ask = new String(line.substring(0, line.indexOf(">")));
            this.currentText = new String(line.substring(line.indexOf(">") + 1, line.length()));

            if (!ask.equals("")) {
                if (contactIndex != -1) {
                    ownNick = (String) this.roomNicknames.elementAt(contactIndex);
                }

                String str = from.substring(from.indexOf("/") + 1, from.length());
                if (ownNick.equals(str)) {
                    g.setColor(16711680);
                    g.setFont(f);
                    String mySelf = "me > ";
                    g.drawString(mySelf, 10, i2 * Assets.lineHeight + top, 0);
                    g.setColor(0);
                    g.setFont(f);
                    this.prefixWidth = (short) f.stringWidth(mySelf);
                    this.drawFormattedText(g, i2, top, this.prefixWidth, this.currentText);
                } else if (ask.equals("server")) {
                    g.setColor(4194304);
                    g.setFont(f);
                    this.drawFormattedText(g, i2, top, 0, this.currentText);
                } else if (this.pendingJoins.contains(from)) {
                    int n = this.pendingJoins.indexOf(from);
                    int selectedColor = Integer.parseInt((String) this.blockList.elementAt(n));
                    g.setColor(this.colorTable[selectedColor]);
                    g.setFont(f);
                    String fullName = (new StringBuffer()).append(ask).append(" > ").toString();
                    g.drawString(fullName, 10, i2 * Assets.lineHeight + top, 0);
                    g.setColor(0);
                    g.setFont(f);
                    this.prefixWidth = (short) f.stringWidth(fullName);
                    this.drawFormattedText(g, i2, top, this.prefixWidth, this.currentText);
                } else {
                    g.setColor(255);
                    g.setFont(f);
                    String fullName = (new StringBuffer()).append(ask).append(" > ").toString();
                    g.drawString(fullName, 10, i2 * Assets.lineHeight + top, 0);
                    g.setColor(0);
                    g.setFont(f);
                    this.prefixWidth = (short) f.stringWidth(fullName);
                    this.drawFormattedText(g, i2, top, this.prefixWidth, this.currentText);
                }

                // The loop runs messageRows times, so i2 reaches row 0 on the last pass; the guard
                // keeps it there.
                if (i2 != 0) {
                    --i2;
                }
            } else {
                g.setColor(0);
                g.setFont(f);
                this.drawFormattedText(g, i2, top, 0, this.currentText);
                if (i2 != 0) {
                    --i2;
                }
            }
        }

    }

    private void openChatWindow() {
        // MessageStanza is assigned to a ChatPane field, so it must be a ChatPane. The pane is
        // registered in ContactRegistry.conversations, which updateChatMembership searches when a
        // member leaves.
        chatRoom = new MessageStanza(selectedContact, "chat", "");
        Vector chats = ContactRegistry.conversations;
        chats.addElement(this.chatRoom);
    }

    /**
     * Icon indices are 0 online, 1 offline, 2 xa and 3 dnd. Offline contacts get no icon while
     * hideOffline is 1, and any other status draws nothing.
     */
    private void drawPresenceIcon(Graphics g, String status, int x, int y) {
        if(status.equals("online")) {
            this.drawIcon24(g, (short)0, x, y);
        } else if(status.equals("offline") && this.hideOffline == 0) {
            this.drawIcon24(g, (short)1, x, y);
        } else if(status.equals("dnd")) {
            this.drawIcon24(g, (short)3, x, y);
        } else if(status.equals("xa")) {
            this.drawIcon24(g, (short)2, x, y);
        }

    }
    
    /**
     * Drops the "Recent Frens" header, but only when it is the first menu item and no contact
     * would be shown. That means the map is empty, or hideOffline is 1 and every presence is
     * "offline". menuItems must not be empty.
     */
    private void removeRecentHeader() {
        boolean allHidden = true;
        Enumeration e = this.contactMap.elements();

        while(e.hasMoreElements()) {
            JabberId contact = (JabberId)e.nextElement();
            if(this.hideOffline == 1 && !contact.getPresence().equals("offline")) {
                allHidden = false;
                break;
            }

            if(this.hideOffline == 0) {
                allHidden = false;
                break;
            }
        }

        if(allHidden || this.contactMap.isEmpty()) {
            if(this.menuItems.elementAt(0).equals("Recent Frens")) {
                this.menuItems.removeElementAt(0);
                --this.itemCount;
                // selectedRow - editRow is the first visible item. Removing item 0 shifts every
                // item up one. If the window already starts at item 0 it cannot move, so the
                // selection's row within the window moves up instead.
                if(this.selectedRow - this.editRow == 0 && this.editRow != 0) {
                    --this.editRow;
                }

                if(this.selectedRow != 0) {
                    --this.selectedRow;
                }
            }
        }

    }

    /**
     * Handles each group of Assets.groups that is still in the menu. A group with no friends is
     * dropped from Assets.groups, groupStates and both counters. A group whose friends are all hidden
     * leaves the menu and is cached as "0". A group with no friends also counts as all hidden, so
     * both removals happen.
     */
    public final void updateContactList() {
        this.allFriends = ContactRegistry.getContacts();

        for(int groupIndex = 0; groupIndex < Assets.groups.size(); ++groupIndex) {
            boolean allHidden = true;
            boolean noMembers = true;
            String group = (String)Assets.groups.elementAt(groupIndex);
            if(this.menuItems.contains(group)) {
                int i;
                JabberId friend;
                int index0;
                for (i = 0; i < this.allFriends.size(); ++i) {
                    friend = (JabberId) this.allFriends.elementAt(i);
                    if (friend.group.equals(group)) {
                        noMembers = false;
                        break;
                    }
                }

                for (i = 0; i < this.allFriends.size(); ++i) {
                    friend = (JabberId) this.allFriends.elementAt(i);
                    if (friend.group.equals(group) && this.hideOffline == 1 && !friend.getPresence().equals("offline")) {
                        allHidden = false;
                        break;
                    }

                    if (friend.group.equals(group) && this.hideOffline == 0) {
                        allHidden = false;
                        break;
                    }
                }

                if (noMembers) {
                    index0 = Assets.groups.indexOf(group);
                    Assets.groups.removeElement(group);
                    Assets.groupStates.remove(group);
                    // onlineCounts and memberCounts are parallel to Assets.groups, so they lose
                    // the index the group had there.
                    this.onlineCounts.removeElementAt(index0);
                    this.memberCounts.removeElementAt(index0);
                }

                if (allHidden) {
                    index0 = this.menuItems.indexOf(group);
                    this.menuItems.removeElement(group);

                    Assets.groupStates.put(group, "0");
                    --this.itemCount;
                    // Removing at or above the selection shifts the selected item up one, with the
                    // same window rule as removeRecentHeader.
                    if (this.selectedRow >= index0) {
                        if (this.selectedRow - this.editRow == 0 && this.editRow != 0) {
                            --this.editRow;
                        }

                        if (this.selectedRow != 0) {
                            --this.selectedRow;
                        }
                    } else if (this.selectedRow < index0) {
                        if (this.selectedRow + (Assets.tabHeightB - 1 - this.editRow) >= this.itemCount && this.editRow != Assets.tabHeightB - 1 && this.selectedRow - this.editRow > 0) {
                            ++this.editRow;
                        }
                    }
                }
            }
        }

    }

    /**
     * The counter is a decimal string parallel to Assets.groups. The group must be listed there,
     * or indexOf gives -1 and elementAt throws. No bound is applied, so the count can drop below
     * zero.
     */
    public final void adjustOnlineCount(String group, boolean joined) {
        int index = Assets.groups.indexOf(group);
        if(joined) {
            int i = Integer.parseInt((String)this.onlineCounts.elementAt(index));
            ++i;
            this.onlineCounts.setElementAt(String.valueOf(i), index);
        } else {
            int i = Integer.parseInt((String)this.onlineCounts.elementAt(index));
            --i;
            this.onlineCounts.setElementAt(String.valueOf(i), index);
        }

    }

    /**
     * Same rule as adjustOnlineCount, applied to memberCounts.
     */
    public final void adjustMemberCount(String group, boolean joined) {
        int index = Assets.groups.indexOf(group);
        if(joined) {
            int i = Integer.parseInt((String)this.memberCounts.elementAt(index));
            ++i;
            this.memberCounts.setElementAt(String.valueOf(i), index);
        } else {
            int i = Integer.parseInt((String)this.memberCounts.elementAt(index));
            --i;
            this.memberCounts.setElementAt(String.valueOf(i), index);
        }

    }

    /**
     * member is a full JID whose bare part names a conference contact. If none matches,
     * contactIndex stays 0 and match ends as the last contact scanned. On join, the member, conf
     * and a colour index are appended to pendingJoins, inviteList and blockList at one shared
     * index. On leave they are removed at that index, the member count in contactNotes goes down,
     * and any open chat with the member is closed.
     */
    public final void updateChatMembership(String member, String conf, boolean joined) {
        short contactIndex = 0;
        JabberId match = null;
        JabberId jid = new JabberId(member);

        for(int i = 0; i < this.contacts.size(); ++i){
            match = (JabberId) this.contacts.elementAt(i);
            if(jid.getBareJid().equals(match.getBareJid())) {
                contactIndex = (short)this.contacts.indexOf(match);
                break;
            }
        }

        String groupFlag = (String) this.roomExpanded.get(match);
        int index1;
        if(joined) {
            // statusList holds the next colour for this contact. For example, "3" gives the member
            // colour 3 and stores "0" for the next member.
            index1 = Integer.parseInt((String) this.statusList.elementAt(contactIndex));
            this.pendingJoins.addElement(member);
            this.inviteList.addElement(conf);
            this.blockList.addElement(String.valueOf(index1));
            // cycle through the four colours of colorTable
            if(index1 < 3) ++index1; else index1 = 0;
            this.statusList.setElementAt(String.valueOf(index1), contactIndex);
            index1 = Integer.parseInt((String) this.contactNotes.elementAt(contactIndex));
            ++index1;
            this.contactNotes.setElementAt(String.valueOf(index1), contactIndex);
        } else {
            index1 = this.pendingJoins.indexOf(member);
            this.pendingJoins.removeElementAt(index1);
            this.inviteList.removeElementAt(index1);
            this.blockList.removeElementAt(index1);
            index1 = Integer.parseInt((String) this.contactNotes.elementAt(contactIndex));
            --index1;
            this.contactNotes.setElementAt(String.valueOf(index1), contactIndex);

            JabberId thisContact;
            if((thisContact = (JabberId) ContactRegistry.occupants.get(member)) != null) {
                // activeUsers, Assets.tabTitles and activeTags are parallel, so they lose the
                // same index.
                if(this.activeUsers.contains(thisContact)) {
                    index1 = this.activeUsers.indexOf(thisContact);
                    this.activeUsers.removeElementAt(index1);
                    Assets.tabTitles.removeElementAt(index1);
                    this.activeTags.removeElementAt(index1);

                    --this.focusMax;
                    // Keeps selectedPos on the same entry when an earlier entry is removed, and keeps
                    // it within focusMax.
                    if (index1 < this.selectedPos) {
                        --this.selectedPos;
                    }

                    if (this.selectedPos > this.focusMax) {
                        --this.selectedPos;
                    }

                    if (this.focusMax < Assets.visibleTabs - 1) {
                        this.columnFocus = this.selectedPos;
                    }
                }

                boolean b0 = false;
                ChatPane roster = null;
                Vector contacts = ContactRegistry.conversations;
                if(this.selectedPos > 2) {
                    this.updateRowTypes();
                }

                for(int i = 0; i < contacts.size(); ++i) {
                    roster = (ChatPane)contacts.elementAt(i);
                    // Closes the member's chat pane, matched on the full JID, if one is open.
                    if(roster.contact.equals(thisContact.getFullJid())) {
                        b0 = true;
                        break;
                    }
                }

                if(b0) {
                    ContactRegistry.conversations.removeElement(roster);
                }
            }
        }

        // A flag of "1" mirrors members into friendList under the conference entry. lastIndex,
        // selectedIndex2 and scrollOffset2 must stay in step with friendList.
        if(groupFlag.equals("1")) {
            int i;

            if(this.friendList.contains(member) && !joined) {
                i = this.friendList.indexOf(member);
                this.friendList.removeElementAt(i);
                --this.lastIndex;
                if(this.selectedIndex2 >= i) {
                    if(this.selectedIndex2 - this.scrollOffset2 == 0 && this.scrollOffset2 != 0) {
                        --this.scrollOffset2;
                    }

                    if(this.selectedIndex2 != 0) {
                        --this.selectedIndex2;
                    }
                } else if(this.selectedIndex2 < i && this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2) == this.lastIndex && this.scrollOffset2 != Assets.tabHeightB - 1 && this.selectedIndex2 - this.scrollOffset2 > 0) {
                    ++this.scrollOffset2;
                }
            } else if(!this.friendList.contains(member) && joined) {
                i = this.friendList.indexOf(match);
                // New members are inserted just after the position of match. Selections at or
                // after that slot move down one to stay on the same item.
                this.friendList.insertElementAt(member, i + 1);
                ++this.lastIndex;
                if(this.selectedIndex2 >= i + 1) {
                    if(this.selectedIndex2 - this.scrollOffset2 == 0 && this.scrollOffset2 < Assets.tabHeightB - 1) {
                        ++this.scrollOffset2;
                    }

                    if(this.selectedIndex2 != this.lastIndex) {
                        ++this.selectedIndex2;
                    }
                }
            }
        }

    }

    private void removeContactsFromGroup(String bareJid) {
        this.pendingJoins.size();

        // Decrements i after a removal because the next member has shifted into slot i.
        for(int i = 0; i < this.pendingJoins.size(); ++i) {
            String member = (String) this.pendingJoins.elementAt(i);
            JabberId contact = (JabberId) ContactRegistry.occupants.get(member);
            if(contact.getBareJid().equals(bareJid)) {
                JabberId conf = (JabberId) ContactRegistry.rooms.get(bareJid);
                int contactIndex = this.contacts.indexOf(conf);
                int memberIndex = this.pendingJoins.indexOf(member);
                this.pendingJoins.removeElementAt(memberIndex);
                this.inviteList.removeElementAt(memberIndex);
                this.blockList.removeElementAt(memberIndex);
                ContactRegistry.occupants.remove(member);
                int index1 = Integer.parseInt((String) this.contactNotes.elementAt(contactIndex));
                --index1;
                this.contactNotes.setElementAt(String.valueOf(index1), contactIndex);
                --i;
            }
        }

    }

    /**
     * Options 0, 1 and 3 to 6 toggle and ignore increase. The numeric options step and wrap within
     * a range: 2 in 0..30, 7 and 8 in 15..60, 9 in 0..Assets.listRows, and 51 in 0..2. Other
     * option values do nothing.
     */
    private void adjustOption(int option, boolean increase) {
        switch(option) {
            case 0:
                defaultSoundOn = !defaultSoundOn;
                return;
            case 1:
                defaultVibrateOn = !defaultVibrateOn;
                break;
            case 2:
                defaultAwayMinutes = increase?(short)(defaultAwayMinutes + 1):(short)(defaultAwayMinutes - 1);
                if(defaultAwayMinutes < 0) {
                    defaultAwayMinutes = 30;
                } else if(defaultAwayMinutes > 30) {
                    defaultAwayMinutes = 0;
                }
                return;
            case 3:
                autoLoginMsnOn = !autoLoginMsnOn;
                return;
            case 4:
                autoLoginYahooOn = !autoLoginYahooOn;
                return;
            case 5:
                autoLoginGTalkOn = !autoLoginGTalkOn;
                return;
            case 6:
                autoLoginGTalkOn = !autoLoginGTalkOn;
                return;
            case 7:
                // Steps of 15 give 15, 30, 45 or 60. Going up from 60 wraps to 15, and going down
                // from 15 wraps to 60.
                ROW_HEIGHT2 = increase?(short)(ROW_HEIGHT2 + 15):(short)(ROW_HEIGHT2 - 15);
                if(ROW_HEIGHT2 < 15) {
                    ROW_HEIGHT2 = 60;
                } else if(ROW_HEIGHT2 > 60) {
                    ROW_HEIGHT2 = 15;
                }
                return;
            case 8:
                ROW_HEIGHT = increase?(short)(ROW_HEIGHT + 15):(short)(ROW_HEIGHT - 15);
                if(ROW_HEIGHT < 15) {
                    ROW_HEIGHT = 60;
                } else if(ROW_HEIGHT > 60) {
                    ROW_HEIGHT = 15;
                }
                return;
            case 9:
                Assets.colorIndex = increase? ++Assets.colorIndex: --Assets.colorIndex;
                if(Assets.colorIndex < 0) {
                    Assets.colorIndex = Assets.listRows;
                } else if(Assets.colorIndex > Assets.listRows) {
                    Assets.colorIndex = 0;
                }

                this.setScreen(Assets.backgroundImage, (short)17, (short)8, (short)2);
                break;
            case 51:
                imageQuality = increase?(short)(imageQuality + 1):(short)(imageQuality - 1);
                if(imageQuality < 0) {
                    imageQuality = 2;
                } else if(imageQuality > 2) {
                    imageQuality = 0;
                }
        }

    }













 



    private void handleRowSelect() {
        if (menuItems.isEmpty())
            return;
        busy2 = true;
        if (selectedRow == 0 && menuItems.elementAt(0).equals("Recent Frens")) {
            if (recentExpanded.equals("0")) {
                rowIndex = 0;
                recentExpanded = "1";
                Enumeration e = contactMap.elements();
                while (e.hasMoreElements()) {
                    JabberId item = (JabberId) e.nextElement();
                    if (hideOffline == 1 && !item.getPresence().equals("offline")) {
                        insertContactBinary(item, rowIndex);
                        itemCount = (short) (itemCount + 1);
                        rowIndex++;
                    } else if (hideOffline == 0) {
                        insertContactBinary(item, rowIndex);
                        itemCount = (short) (itemCount + 1);
                        rowIndex++;
                    }
                }
            } else {
                recentExpanded = "0";
                int countIdx = selectedRow + 1;
                while(countIdx < menuItems.size()) {
                    if(!Assets.groups.contains(menuItems.elementAt(selectedRow + 1)))
                    {
                        menuItems.removeElementAt(selectedRow + 1);
                        itemCount--;
                    }else{
                        break;
                    }
                }

            }
            needsRedraw = true;
            return;
        } else {
            allFriends = ContactRegistry.getContacts();

            boolean tabSelected = false;
            for (int groupIndex = 0; groupIndex < Assets.groups.size(); groupIndex++) {
                String groupValue = (String) Assets.groups.elementAt(groupIndex);
                int groupBase = menuItems.indexOf(groupValue);

                String groupState = (String) Assets.groupStates.get(groupValue);
                if (selectedRow == groupBase) {
                    tabSelected = true;
                    if (groupState.equals("0")) {
                        int friendCount = allFriends.size();
                        Assets.groupStates.put(groupValue, "1");
                        rowIndex = 0;

                        for (int listIndex = 0; listIndex < friendCount; listIndex++) {
                            JabberId account;
                            account = (JabberId) allFriends.elementAt(listIndex);
                            if (account.group.equals(groupValue) && hideOffline == 1 && !account.getPresence().equals("offline")) {
                                insertContactBinary(account, rowIndex);
                                itemCount = (short) (itemCount + 1);
                                rowIndex++;
                            } else if (account.group.equals(groupValue) && hideOffline == 0) {
                                insertContactBinary(account, rowIndex);
                                itemCount = (short) (itemCount + 1);
                                rowIndex++;
                            }
                        }
                    } else if (groupState.equals("1")) {
                        Assets.groupStates.put(groupValue, "0");
                        int groupCount = menuItems.size();

                        for (int countIdx = selectedRow + 1; countIdx < groupCount; countIdx++) {
                            try {
                                JabberId account = (JabberId) menuItems.elementAt(selectedRow + 1);
                                menuItems.removeElement(account);
                                itemCount = (short) (itemCount - 1);
                                if (selectedRow + ((short) (Assets.tabHeightB - 1 - editRow)) > itemCount) {
                                    if (editRow != Assets.tabHeightB - 1 && selectedRow - editRow > 0)
                                        editRow = (short) (editRow + 1);
                                }
                            } catch (Exception ee) {
                                break;
                            }

                        }
                    }
                }
            }

            if (!tabSelected) {
                if (activeUsers == null) {
                    activeUsers = new Vector();
                    activeUsers.addElement("menu");
                    activeUsers.addElement("room");
                    activeUsers.addElement("frens");
                }

                if (activeTags == null) {
                    activeTags = new Vector();
                    activeTags.addElement("normal_group");
                    activeTags.addElement("normal_group");
                    activeTags.addElement("normal_group");
                }

                boolean found = false;

                selectedContact = (JabberId) menuItems.elementAt(selectedRow);
                if (selectedContact.group.equals("Recent Frens")) {
                    for (int lookupIndex = 0; lookupIndex < allFriends.size(); lookupIndex++) {
                        JabberId lookupContact = (JabberId) allFriends.elementAt(lookupIndex);
                        if (selectedContact.getBareJid().equals(lookupContact.getBareJid())) {
                            selectedContact = (JabberId) allFriends.elementAt(lookupIndex);
                            break;
                        }
                    }
                }

                Vector contactSnapshot = ContactRegistry.conversations;

                for (int findIndex = 0; findIndex < contactSnapshot.size(); findIndex++) {

                    chatRoom = (ChatPane) contactSnapshot.elementAt(findIndex);

                    String roomJid = JabberId.stripResource(chatRoom.contact);

                    if (roomJid.equals(selectedContact.getBareJid())) {
                        found = true;

                        break;
                    }
                }
                if (!found) {

                    Assets.tabTitles.addElement(selectedContact.nickname);

                    activeUsers.addElement(selectedContact);

                    activeTags.addElement("normal_single");

                    selectedPos = (short) (Assets.tabTitles.size() - 1);

                    focusMax = (short) (Assets.tabTitles.size() - 1);

                    if (focusMax <= Assets.visibleTabs - 1) {

                        columnFocus = selectedPos;

                    } else if (focusMax > Assets.visibleTabs - 1) {

                        columnFocus = (short) (Assets.visibleTabs - 1);

                    }

                    openChatWindow();
                } else {

                    if (!activeUsers.contains(selectedContact)) {

                        Assets.tabTitles.addElement(selectedContact.nickname);

                        activeUsers.addElement(selectedContact);

                        activeTags.addElement("normal_single");

                        selectedPos = (short) (Assets.tabTitles.size() - 1);

                        focusMax = (short) (Assets.tabTitles.size() - 1);

                        if (focusMax <= Assets.visibleTabs - 1) {

                            columnFocus = selectedPos;

                        } else if (focusMax > Assets.visibleTabs - 1) {

                            columnFocus = (short) (Assets.visibleTabs - 1);

                        }
                    } else {

                        selectedPos = (short) activeUsers.indexOf(selectedContact);

                        if (focusMax <= Assets.visibleTabs - 1) {

                            columnFocus = selectedPos;

                        } else if (focusMax - selectedPos > 2) {

                            columnFocus = 0;

                        } else {

                            columnFocus = (short) (Assets.visibleTabs - 1 - (focusMax - selectedPos));

                        }

                        if (!activeTags.elementAt(selectedPos).equals("normal_single")) {

                            activeTags.setElementAt("normal_single", selectedPos);
                        }
                    }
                }

                setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);

                busy2 = false;
            } else
                needsRedraw = true;
        }
    }

    private void openEditor() {
        screenState = 7;
        midlet.formHandle.showPhoneForm();
        midlet.display.setCurrent(midlet.formHandle);
    }

    private void handleCommand() {
        int command = menu.getSelected();

        if (isRecentFrens) {
            if (command == 1) {
                busy2 = true;
                if (hideOffline == 0)
                    hideOffline = 1;
                else
                    hideOffline = 0;
                rebuildRows();
                updateContactList();
                setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);

            } else if (command == 0) {
                resetTabs();
                setScreen(Assets.backgroundImage, (short) 4, (short) 10, (short) 1);
            }
        }

        if (command == 7) {
            busy2 = true;
            if (hideOffline == 0)
                hideOffline = 1;
            else
                hideOffline = 0;
            rebuildRows();
            updateContactList();
            setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);

        } else if (command == 6) {
            resetTabs();
            setScreen(Assets.backgroundImage, (short) 4, (short) 10, (short) 1);
            return;
        } else if (menu.getItem(menu.getSelected()).equals("Change Nickname")) {
            try {
                selectedContact = (JabberId) menuItems.elementAt(selectedRow);
                screenState = 4;
                ChatInputForm.nicknameMode = 1; //nickname
                midlet.formHandle.showNicknameForm();
                midlet.display.setCurrent(midlet.formHandle);
                setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
            } catch (Exception ee) {
                busy2 = true;
                setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
            }
        } else if (menu.getItem(menu.getSelected()).equals("Change Group")) {
            try {
                selectedContact = (JabberId) menuItems.elementAt(selectedRow);
                scrollOffset = 0;
                maxIndex = (short) Assets.groups.size();
                groupScrollOffset = 0;
                setScreen(Assets.backgroundImage, (short) 11, (short) 10, (short) 1);
            } catch (Exception ee) {
                busy2 = true;
                setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
            }
        } else if (menu.getItem(menu.getSelected()).equals("Chat")) {
            handleRowSelect();
        } else if (menu.getItem(menu.getSelected()).equals("Change Background")) {
            scrollOffset = 0;
            maxIndex = 3;
            setScreen(Assets.backgroundImage, (short) 5, (short) 10, (short) 1);
        } else if (menu.getItem(menu.getSelected()).equals("View Profile")) {
            try {
                selectedContact = (JabberId) menuItems.elementAt(selectedRow);
                String jid = selectedContact.getFullJid();
                if (isServiceAddress(jid)) {
                    String nn = selectedContact.getNode();
                    showConnecting();
                    setScreen(Assets.backgroundImage, (short) 47, (short) -1, (short) 2);
                    String nickname = UrlEncoder.encode(nn);
                    String nickEnc = "0";
                    // nicknames that need it are sent encoded and flagged with ENC=1
                    if (StringUtils.containsNonAscii(nn)) {
                        nickEnc = "1";
                        nickname = UrlEncoder.encode(StringUtils.utf8Hex(nn));
                    }
                    StringBuffer params = new StringBuffer();
                    params.append("NICKNAME=" + nickname);
                    params.append("&ENC=" + nickEnc);
                    params.append("&ORIGIN=" + "CHATPALS");
                    params.append("&SCREEN_SIZE=" + "240X320");
                    params.append("&APP=IM");
                    HttpRequest request = new HttpRequest("http://api.chatpals.example:8080/api/im/member_profile.php");
                    request.setBody(params);
                    new Thread(new TextResponseTask(this, request)).start();
                } else {
                    midlet.errorMessage("Sorry, you may only view the profiles of ChatPals users!", (short) 4);
                }
            } catch (Exception ee) {
                busy2 = true;
                setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
            }
        } else if (menu.getItem(menu.getSelected()).equals("Remove User")) {
            selectedContact = (JabberId) menuItems.elementAt(selectedRow);
            String jid = selectedContact.getFullJid();
            if (isServiceAddress(jid)) {
                String fn = selectedContact.getNode();
                showConnecting();
                setScreen(Assets.backgroundImage, (short) 54, (short) -1, (short) 2);
                String loginName = loadLoginName();
                String userNick = UrlEncoder.encode(loginName);
                String userNickEnc = "0";
                if (StringUtils.containsNonAscii(loginName)) {
                    userNickEnc = "1";
                    userNick = UrlEncoder.encode(StringUtils.utf8Hex(loginName));
                }
                String friendNick = UrlEncoder.encode(fn);
                String friendNickEnc = "0";
                if (StringUtils.containsNonAscii(fn)) {
                    friendNickEnc = "1";
                    friendNick = UrlEncoder.encode(StringUtils.utf8Hex(fn));
                }
                StringBuffer params = new StringBuffer();
                params.append("USER_NICKNAME=" + userNick);
                params.append("&USER_NICK_ENC=" + userNickEnc);
                params.append("&FRIEND_NICKNAME=" + friendNick);
                params.append("&FRIEND_NICK_ENC=" + friendNickEnc);
                params.append("&ORIGIN=" + "CHATPALS");
                params.append("&APP=IM");
                HttpRequest request = new HttpRequest("http://api.chatpals.example:8080/api/im/remove_friend.php");
                request.setBody(params);
                new Thread(new SendRunnable(this, request)).start();
            } else {
                midlet.errorMessage("Sorry, you may only remove ChatPals users!", (short) 4);
            }
        } else if (menu.getItem(menu.getSelected()).equals("Report Abuse")) {
            selectedContact = (JabberId) menuItems.elementAt(selectedRow);
            String jid = selectedContact.getFullJid();
            if (isServiceAddress(jid)) {
                String fn = selectedContact.getNode();
                String myName = loadLoginName();
                ReportAbuseForm ra = new ReportAbuseForm(midlet);
                ra.show(myName, fn);
            } else {
                midlet.errorMessage("Sorry, you may only report abuse ChatPals users!", (short) 4);
            }
        }
    }

    private static boolean isServiceAddress(String jid) {
        if (jid.indexOf("@" + ContactRegistry.ownJid.getDomain()) != -1) {
            return true;
        }
        return false;
    }

    private void paintProfile(Graphics graphics) {
        try {
            helpLines.removeAllElements();
            Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            String[] labels = {"Name: ",
                "Gender: ", "Age: ", "Relationship: ",
                "DOB: ", "Zodiac: ", "Location: ", "Language: ", "Looking For: ", "Emotion: "};

            int currentLine = 0;
            int startY = 28 + Assets.lineHeight / 2;
            String[] helpText = loadFriendProfile("frndprofile");

            for (int index = 0; index < labels.length; index++) {
                if (labels[index].equals("Name: ")) {
                    wrapText(labels[index] + helpText[index]);
                } else if (labels[index].equals("Gender: ")) {
                    wrapText(labels[index] + helpText[index]);
                } else if (labels[index].equals("Age: ")) {
                    wrapText(labels[index] + helpText[index]);
                } else if (labels[index].equals("Relationship: ")) {
                    wrapText(labels[index] + helpText[index]);
                } else if (labels[index].equals("DOB: ")) {
                    wrapText(labels[index] + helpText[index]);
                } else if (labels[index].equals("Zodiac: ")) {
                    wrapText(labels[index] + helpText[index]);
                } else if (labels[index].equals("Location: ")) {
                    wrapText(labels[index] + helpText[index]);
                } else if (labels[index].equals("Language: ")) {
                    wrapText(labels[index] + helpText[index]);
                } else if (labels[index].equals("Looking For: ")) {
                    wrapText(labels[index] + helpText[index]);
                } else if (labels[index].equals("Emotion: ")) {
                    wrapText(labels[index] + helpText[index]);
                }
            }

            for (int lineIndex = 0; lineIndex < helpLines.size(); lineIndex++) {
                String currentHelpLine = (String) helpLines.elementAt(lineIndex);

                String label = null;
                String value = null;

                if (currentHelpLine.indexOf(":") != -1) {
                    label = new String(currentHelpLine.substring(0, currentHelpLine.indexOf(":") + 2));
                } else {
                    label = "";
                }

                if (currentHelpLine.indexOf(":") != -1) {
                    value = new String(currentHelpLine.substring(currentHelpLine.indexOf(":") + 2, currentHelpLine.length()));
                } else {
                    value = new String(currentHelpLine.substring(0, currentHelpLine.length()));
                }

                if (!label.equals("")) {
                    graphics.setColor(0xFF);
                    graphics.setFont(labelFont);
                    graphics.drawString(label, 10, currentLine * Assets.lineHeight + startY, 0);

                    graphics.setColor(0x00);
                    graphics.setFont(labelFont);
                    prefixWidth = (short) labelFont.stringWidth(label);
                    drawFormattedText(graphics, currentLine, startY, prefixWidth, value);
                    currentLine++;
                } else {
                    graphics.setColor(0x00);
                    graphics.setFont(labelFont);
                    drawFormattedText(graphics, currentLine, startY, 0, value);
                    currentLine++;
                }
            }

            drawSoftKeys(graphics, leftSoftkey, rightSoftkey, rowCount, boxHeight, bottomEdge);

            needsRedraw = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void cancelMenu() {
        busy2 = true;
        showMenuTab();
        setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
    }

    private void buildMenu() {
        AvatarScreen.this.menu.clear();

        JabberId focused = (JabberId) activeUsers.elementAt(selectedPos);

        int userIndex = contacts.indexOf(focused);
        if (userIndex != -1) {
            String role = (String) roomKinds.elementAt(userIndex);
            if (role.equals("owner")) {
                AvatarScreen.this.menu.addItem("Invite Frens");
            }
        }

        AvatarScreen.this.menu.addItem("Type");
        AvatarScreen.this.menu.addItem("Send Photo");
        AvatarScreen.this.menu.addItem("Emoticon");
        AvatarScreen.this.menu.addItem("Clear");

        setScreen(frameBuffer, (short) (-4), (short) (-1), (short) (-1));
    }

    private void removeTab() {

        Assets.tabTitles.removeElementAt(selectedPos);

        activeUsers.removeElementAt(selectedPos);
        activeTags.removeElementAt(selectedPos);

        focusMax--;

        if (selectedPos == Assets.tabTitles.size()) {

            selectedPos--;

            if (focusMax < Assets.visibleTabs - 1) {

                columnFocus--;

            }

            if (selectedPos != 2) {

                updateRowTypes();

            }

        } else {

            if (focusMax < selectedPos + (Assets.visibleTabs - 1 - columnFocus) && selectedPos - columnFocus != 0) {

                columnFocus++;

            }

            updateRowTypes();

        }

        if (selectedPos == 2) {

            setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);

        } else {

            needsRedraw = true;
        }
    }

    private void runMenuCommand() {
        if (menu.getItem(menu.getSelected()).equals("Clear")) {
            chatRoom.messages.removeAllElements();
            setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);

        } else if (menu.getItem(menu.getSelected()).equals("Emoticon")) {
            showEmoticonPicker();
        } else if (menu.getItem(menu.getSelected()).equals("Invite Frens")) {
            screenState = 10;
            selectedContact = (JabberId) friendList.elementAt(selectedIndex2);
            int onlineFrens = midlet.formHandle.loadFrens();
            if (onlineFrens == -1) {
                midlet.errorMessage("Sorry, you have no online frens that you can invite", (short) 15);
            } else {
                returnToList();
            }
        } else if (menu.getItem(menu.getSelected()).equals("Type")) {
            Assets.midlet.formHandle.clearMessageBox();
            midlet.display.setCurrent(midlet.formHandle.messageBox);
        }
    }

    private void returnToList() {
        setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
    }

    private void insertEmoticon() {
        screenState = 2;
        ChatInputForm form = midlet.formHandle;
        String emoticon = Assets.emoticonCodes[emoticonColumn + 6 * emoticonRow];
        form.messageBox.insert(emoticon, form.messageBox.size());
        midlet.display.setCurrent(midlet.formHandle.messageBox);
        setScreen(Assets.backgroundImage, (short) 3, (short) 8, (short) 2);
    }
	   
private void openForm() {
		if(!midlet.formHandle.emotionMode) {
			this.setScreen(Assets.backgroundImage, (short)3, (short)9, (short)4);
		} else {
			midlet.display.setCurrent(midlet.formHandle.messageBox);
		}

	}
	
	private void reloadHome() {
		this.setScreen(Assets.backgroundImage, (short)1, (short)9, (short)5);
	}

	private void reloadHomeAgain() {
		this.setScreen(Assets.backgroundImage, (short)1, (short)9, (short)5);
	}
	
	private void openAlertScreen() {
		this.setScreen(Assets.backgroundImage, (short)45, (short)11, (short)1);
	}
	
	private void openNoticeScreen() {
		this.setScreen(Assets.backgroundImage, (short)46, (short)11, (short)1);
	}	
	
private void editMessage() {
		
		// Entry 3 goes offline; any other entry asks for a status message
		if(this.scrollOffset == 3) {
			busy2 = true;
			this.idleAway = false;
			this.stopIdleTimer();
			Presence.sendPresenceType("unavailable");
			ContactRegistry.ownJid.setPresence("offline");
			this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
			return;
		}
		this.screenState = 3;
		ChatInputForm formHandle;
		(formHandle = this.midlet.formHandle).deleteAll();
		try {
			if (!formHandle.inputField.getLabel().equals("Message")) {
				formHandle.inputField.setLabel("Message");
			}
			if (formHandle.inputField.getConstraints() != TextField.ANY) {
				formHandle.inputField.setConstraints(TextField.ANY);
			}
			if (formHandle.inputField.getMaxSize() != 50) {
				formHandle.inputField.setMaxSize(50);
			}
		} catch (final Exception ex) {
		}
		formHandle.append(formHandle.inputField);
		formHandle.inputField.setString("");
		this.midlet.display.setCurrent(formHandle);
		
	}
	
	private void showContactsList() {
		this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
	}
	private void editContact() {
		
		// The entry after the last group asks for a new group name
		if(this.scrollOffset == Assets.groups.size()) {
			this.screenState = 5;
			ChatInputForm formHandle;
			(formHandle = this.midlet.formHandle).deleteAll();
			try {
				if (!formHandle.inputField.getLabel().equals("Group")) {
					formHandle.inputField.setLabel("Group");
				}
				if (formHandle.inputField.getConstraints() != TextField.ANY) {
					formHandle.inputField.setConstraints(TextField.ANY);
				}
				if (formHandle.inputField.getMaxSize() != 50) {
					formHandle.inputField.setMaxSize(50);
				}
			} catch (final Exception ex) {
			}
			formHandle.append(formHandle.inputField);
			formHandle.inputField.setString("");
			this.midlet.display.setCurrent(formHandle);
		} else {
			busy2 = true;
			this.menuItems.removeElement(this.selectedContact);
			--this.itemCount;
			if (this.selectedRow - this.editRow == 0 && this.editRow != 0) {
				--this.editRow;
			}
			if (this.selectedRow != 0) {
				--this.selectedRow;
			}
			adjustMemberCount(this.selectedContact.group, false);
			if (!this.selectedContact.getPresence().equals("offline")) {
				adjustOnlineCount(this.selectedContact.group, false);
			}
			this.selectedContact.group = (String) Assets.groups.elementAt(this.scrollOffset);
			adjustMemberCount(this.selectedContact.group, true);
			if (!this.selectedContact.getPresence().equals("offline")) {
				adjustOnlineCount(this.selectedContact.group, true);
			}
			if(Assets.groupStates.get(this.selectedContact.group).equals("1")) {
				final int index = this.menuItems.indexOf(this.selectedContact.group);
				this.insertContactSorted(this.selectedContact);
				++this.itemCount;
				if (this.selectedRow >= index + 1) {
					if (this.selectedRow + (Assets.tabHeightB - 1 - this.editRow) == this.itemCount) {
						++this.editRow;
					}
					if (this.selectedRow != this.itemCount) {
						++this.selectedRow;
					}
				}
			}
			if (!this.menuItems.contains(this.selectedContact.group)) {
				this.insertNameSorted(this.selectedContact.group);
				++this.itemCount;
			}
			ConnectionHandler.updateContact(this.selectedContact);
			this.updateContactList();
			
			this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
		}
		
	}
	
	private void showMainMenu() {
		this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
	}
	
	private void restoreSavedState() {
		this.internalState = Short.parseShort((String) Assets.savedScreen.remove("internal_state"));
		this.leftSoftkey = Short.parseShort((String) Assets.savedScreen.remove("left_softkey"));
		this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
		if(this.cursorY == 1) {
			AppSettings.acceptSubscription(selectedContact);
			this.cursorY = 0;
		} else {
			AppSettings.acceptSubscription(selectedContact);
			JabberId contact = this.selectedContact;
			String s = new StringBuffer().append("<presence from='").append(XmlParser.escapeXml(ContactRegistry.ownJid.getFullJid())).append("' to='")
					.append(XmlParser.escapeXml(contact.getFullJid())).append("' type='subscribe'/>").toString();
			ContactRegistry.writer.append(s);
		}
		this.setScreen(Assets.backgroundImage, this.internalState, this.leftSoftkey, this.rightSoftkey);
	}
	
	private void unsubscribeContact() {
		if(this.cursorY == 0) {
			JabberId contact = this.selectedContact;
			String s = new StringBuffer().append("<presence from='").append(XmlParser.escapeXml(ContactRegistry.ownJid.getFullJid())).append("' to='")
					.append(XmlParser.escapeXml(contact.getFullJid())).append("' type='unsubscribed'/>").toString();
			ContactRegistry.writer.append(s);
		}
		this.internalState = Short.parseShort((String) Assets.savedScreen.remove("internal_state"));
		this.leftSoftkey = Short.parseShort((String) Assets.savedScreen.remove("left_softkey"));
		this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
		this.setScreen(Assets.backgroundImage, this.internalState, this.leftSoftkey, this.rightSoftkey);
	}
	
	// Leaves a dialog according to the action that opened it; without a matching action the session is closed
	private void handlePendingAction() {
		if (this.pendingAction == 12) {
			this.pendingAction = 0;
			this.internalState = Short.parseShort((String) Assets.savedScreen.remove("internal_state"));
			this.leftSoftkey = Short.parseShort((String) Assets.savedScreen.remove("left_softkey"));
			this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
			this.setScreen(Assets.backgroundImage, this.internalState, this.leftSoftkey, this.rightSoftkey);
		} else if (this.pendingAction == 8) {
			this.refreshStatus();
			this.pendingAction = 0;
			if (Assets.msnAvailable && Assets.showEmoticons) {
				ConnectionHandler.logout(Assets.msnGateway);
				this.menuLabels[this.menuLabels.length - 8] = "Login MSN";
				this.updateContactList();
			} else if (Assets.yahooAvailable && Assets.notifyEnabled) {
				ConnectionHandler.logout(Assets.yahooGateway);
				this.menuLabels[this.menuLabels.length - 7] = "Login Yahoo";
				this.updateContactList();
			} else if (Assets.gtalkAvailable && Assets.showTimestamps) {
				ConnectionHandler.logout(Assets.gtalkGateway);
				this.menuLabels[this.menuLabels.length - 6] = "Login GTalk";
				this.updateContactList();
			}
			this.internalState = Short.parseShort((String) Assets.savedScreen.remove("internal_state"));
			if (this.internalState != 15 && this.internalState != 32 && this.internalState != 73) {
				this.leftSoftkey = Short.parseShort((String) Assets.savedScreen.remove("left_softkey"));
				this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
				this.setScreen(Assets.backgroundImage, this.internalState, this.leftSoftkey, this.rightSoftkey);
				return;
			}
			this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
			this.showMenuTab();
			this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
			return;
		} else if (this.pendingAction == 10) {
			this.refreshStatus();
			this.pendingAction = 0;
			this.internalState = Short.parseShort((String) Assets.savedScreen.remove("internal_state"));
			if (this.internalState == 39) {
				this.showPendingFrens2();
			}
			this.leftSoftkey = Short.parseShort((String) Assets.savedScreen.remove("left_softkey"));
			this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
			this.setScreen(Assets.backgroundImage, this.internalState, this.leftSoftkey, this.rightSoftkey);
			return;
		} else {
			if (this.pendingAction == 13) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.ensureCollections();
				this.setScreen(Assets.backgroundImage, (short)22, (short)9, (short)6);
				return;
			}
			if (this.pendingAction == 14) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.ensureCollections();
				this.setScreen(Assets.backgroundImage, (short)22, (short)9, (short)6);
				return;
			}
			if (this.pendingAction == 15) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)3, (short)9, (short)4);
				return;
			}
			if (this.pendingAction == 1) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.showMenuTab();
				this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
				return;
			}
			if (this.pendingAction == 5) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.internalState = Short.parseShort((String) Assets.savedScreen.remove("internal_state"));
				if (this.internalState == 29) {
					this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
					return;
				}
				this.leftSoftkey = Short.parseShort((String) Assets.savedScreen.remove("left_softkey"));
				this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
				this.setScreen(Assets.backgroundImage, this.internalState, this.leftSoftkey, this.rightSoftkey);
				return;
			}
			if (this.pendingAction == 7) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.internalState = Short.parseShort((String) Assets.savedScreen.remove("internal_state"));
				if (this.internalState != 28 && this.internalState != 29) {
					this.leftSoftkey = Short.parseShort((String) Assets.savedScreen.remove("left_softkey"));
					this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
					this.setScreen(Assets.backgroundImage, this.internalState, this.leftSoftkey, this.rightSoftkey);
					return;
				}
				this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
				this.resetScroll();
				this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
				return;
			}
			if (this.pendingAction == 9) {
				this.pendingAction = 0;
				this.showLoginScreen();
				this.setScreen(Assets.backgroundImage, (short)1, (short)9, (short)5);
				return;
			}
			if (this.pendingAction == 6) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.resetScroll();
				this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
				return;
			}
			if (this.pendingAction == 4) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.showMenuTab();
				this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
				return;
			}
			if (this.pendingAction == 2 || this.pendingAction == 3) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)22, (short)9, (short)6);
				return;
			}
			if (this.pendingAction == 16) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.layoutSearchForm();
				this.setScreen(Assets.backgroundImage, (short)48, (short)10, (short)1);
				return;
			}
			if (this.pendingAction == 17) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.resetListCursor();
				this.setScreen(Assets.backgroundImage, (short)50, (short)9, (short)1);
				return;
			}
			if (this.pendingAction == 18) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.showMenuTab();
				this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
				return;
			}
			if (this.pendingAction == 19) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.resetScroll();
				this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
				return;
			}
			if (this.pendingAction == 20) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)45, (short)11, (short)1);
				return;
			}
			if (this.pendingAction == 21) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)46, (short)11, (short)1);
				return;
			}
			if (this.pendingAction == 22) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)51, (short)11, (short)1);
				return;
			}
			if (this.pendingAction == 23) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)63, (short)10, (short)1);
				return;
			}
			if (this.pendingAction == 24) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.resetMatchListCursor();
				this.setScreen(Assets.backgroundImage, (short)65, (short)9, (short)1);
				return;
			}
			if (this.pendingAction == 25) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)66, (short)11, (short)1);
				return;
			}

		}
		
		this.stopIdleTimer();
		this.stopPingTimer();
		this.loggedOut = true;
		this.idleAway = false;
		if (ContactRegistry.conversations != null) {
			ContactRegistry.conversations.removeAllElements();
		}
		this.midlet.communicationManager.disconnect();
		this.clearSession();
		this.showLoginScreen();
		this.setScreen(Assets.backgroundImage, (short)1, (short)9, (short)5);
	}
	
	private void loginMsn() {
		
		
		if(this.usernameField.isSelected()) {
			this.screenState = 0;
			this.midlet.display.setCurrent(this.midlet.formHandle);
			this.midlet.formHandle.showCredentialsForm();
		} else if(this.passwordField.isSelected()) {
			this.screenState = 0;
			this.midlet.display.setCurrent(this.midlet.formHandle);
			this.midlet.formHandle.showPasswordForm();
		} else if(Assets.loginButton.isSelected()) {	
			if(this.usernameField.getText().equals("")) {
				this.saveState();
				this.midlet.errorMessage("Please enter username", (short)12);
				return;
			} else if(this.passwordField.getText().equals("")) {
				this.saveState();
				this.midlet.errorMessage("Please enter password", (short)12);
				return;
			}
			this.menuLabels[this.menuLabels.length - 8] = "Logout MSN";
			this.showConnecting();
			this.setScreen(Assets.backgroundImage, (short)15, (short)-1, (short)2);
			this.midlet.joinPublicIm(Assets.msnGateway, this.usernameField.getText(), this.passwordField.getText());
			String k = this.usernameField.getText();
			final String l = this.passwordField.getText();
			final byte[] byte6 = k.getBytes();
			final byte[] array = l.getBytes();
			// Keep the entered credentials for the next login
			try {
				try {
					RecordStore.deleteRecordStore("loginmsn");
				}
				catch (RecordStoreException ex) {}
				final RecordStore recordStore = RecordStore.openRecordStore("loginmsn", true);
				recordStore.addRecord(byte6, 0, byte6.length);
				recordStore.addRecord(array, 0, array.length);
				recordStore.closeRecordStore();
			}
			catch (RecordStoreException ex2) {
				ex2.printStackTrace();
			}
		}
	}
	
private void cancelMsnLogin() {
		
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
	}

	private void logoutMsn() {
		ConnectionHandler.logout(Assets.msnGateway);

		if(Assets.msnAvailable) { this.menuLabels[this.menuLabels.length - 8] = "Login MSN"; }
		
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);

		updateContactList();
	}
	
	private void loginGTalk() {
		if(this.usernameField.isSelected()) {
			this.screenState = 0;
			this.midlet.display.setCurrent(this.midlet.formHandle);
			this.midlet.formHandle.showCredentialsForm();
		} else if(this.passwordField.isSelected()) {
			this.screenState = 0;
			this.midlet.display.setCurrent(this.midlet.formHandle);
			this.midlet.formHandle.showPasswordForm();
		} else if(Assets.loginButton.isSelected()) {	
			if(this.usernameField.getText().equals("")) {
				this.saveState();
				this.midlet.errorMessage("Please enter username", (short)12);
				return;
			} else if(this.passwordField.getText().equals("")) {
				this.saveState();
				this.midlet.errorMessage("Please enter password", (short)12);
				return;
			}
			this.menuLabels[this.menuLabels.length - 6] = "Logout GTalk";
			this.showConnecting();
			this.setScreen(Assets.backgroundImage, (short)73, (short)-1, (short)2);
			this.midlet.joinPublicIm(Assets.gtalkGateway, this.usernameField.getText(), this.passwordField.getText());
			String k = this.usernameField.getText();
			final String l = this.passwordField.getText();
			final byte[] byte6 = k.getBytes();
			final byte[] array = l.getBytes();
			// Keep the entered credentials for the next login
			try {
				try {
					RecordStore.deleteRecordStore("logingmail");
				}
				catch (RecordStoreException ex) {}
				final RecordStore recordStore = RecordStore.openRecordStore("logingmail", true);
				recordStore.addRecord(byte6, 0, byte6.length);
				recordStore.addRecord(array, 0, array.length);
				recordStore.closeRecordStore();
			}
			catch (RecordStoreException ex2) {
				ex2.printStackTrace();
			}
		}		
	}
	
	private void cancelGTalkLogin() {
		
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
	}

	private void logoutGTalk() {
		ConnectionHandler.logout(Assets.gtalkGateway);
		this.menuLabels[this.menuLabels.length - 6] = "Login GTalk";		
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);

		updateContactList();
	}
	
private void saveSettings() {
		
		// Each flag is stored as 0 for on and 1 for off
		final byte[] oldValues = new byte[9];
		if (AvatarScreen.defaultSoundOn) {
			Assets.soundOn = true;
			oldValues[0] = 0;
		}
		else {
			Assets.soundOn = false;
			oldValues[0] = 1;
		}
		if (AvatarScreen.defaultVibrateOn) {
			Assets.vibrateOn = true;
			oldValues[1] = 0;
		}
		else {
			Assets.vibrateOn = false;
			oldValues[1] = 1;
		}
		Assets.autoAwayMinutes = AvatarScreen.defaultAwayMinutes;
		oldValues[2] = (byte)AvatarScreen.defaultAwayMinutes;
		if (AvatarScreen.autoLoginMsnOn) {
			Assets.autoLoginMsn = true;
			oldValues[3] = 0;
		}
		else {
			Assets.autoLoginMsn = false;
			oldValues[3] = 1;
		}
		if (AvatarScreen.autoLoginYahooOn) {
			Assets.autoLoginYahoo = true;
			oldValues[4] = 0;
		}
		else {
			Assets.autoLoginYahoo = false;
			oldValues[4] = 1;
		}
		oldValues[5] = (byte)AvatarScreen.imageQuality;
		oldValues[6] = (byte)AvatarScreen.ROW_HEIGHT2;
		oldValues[7] = (byte)AvatarScreen.ROW_HEIGHT;
		if (AvatarScreen.autoLoginGTalkOn) {
			Assets.autoLoginGTalk = true;
			oldValues[8] = 0;
		}
		else {
			Assets.autoLoginGTalk = false;
			oldValues[8] = 1;
		}
		this.saveSettings(oldValues);
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
	}
	
	private void cancelSettings() {
		Assets.colorIndex = this.themeOnEntry;
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
	}


private boolean started = false;
private boolean clicked = false;
private short menuOffset = 0;
private short menuCursor = 0;
private short roomIndex = 0;

/**
 * Logs out each gateway that is in the matching state and resets its menu label. Then it announces
 * unavailability, drops the connection and returns to the login screen.
 */
private void sendOfflinePresence() {
    if (Assets.msnAvailable && Assets.msnInRoster == true && Assets.autoLoginMsn == false) {
                        ConnectionHandler.logout(Assets.msnGateway);    
                        // The labels are indexed from the end. With 14 entries, length-8 is 6
                        // ("Login MSN"), length-7 is 7 and length-6 is 8. Adding a label before
                        // the end shifts these.
                        menuLabels[menuLabels.length-8] = "Login MSN";
                       } 
                       if (Assets.yahooAvailable && Assets.yahooInRoster == true && Assets.autoLoginYahoo == false) {
                        ConnectionHandler.logout(Assets.yahooGateway);   
                        menuLabels[menuLabels.length-7] = "Login Yahoo";
                       } 
                       if (Assets.gtalkAvailable && Assets.gtalkInRoster == true && Assets.autoLoginGTalk == false) {
                        ConnectionHandler.logout(Assets.gtalkGateway);  
                        menuLabels[menuLabels.length-6] = "Login GTalk";
                     }  
                     stopIdleTimer();
                     stopPingTimer();
                   StringBuffer buf = new StringBuffer();
                   buf.append("<presence type='unavailable'></presence>");
                   // Sent before disconnect() below, while the connection is still open.
                   ContactRegistry.writer.append(buf.toString());             
                  loggedOut = true;                  
                  if (ContactRegistry.conversations != null) {
                  ContactRegistry.conversations.removeAllElements();
                  }
                  midlet.communicationManager.disconnect();
                  clearSession();
                  showLoginScreen();
                  setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);                 
}

private void showRoomList() {
  resetScroll();
  setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);  
}

/**
 * Fills the popup menu for the selected row. Room rows get join, logout, create and invite items.
 * Occupant rows get Create Room, plus Ban and Kick for owners.
 */
private void buildRoomMenu() {
  try {      
  // This fails for occupant rows (String, so ClassCastException), for a JabberId not in contacts
  // (elementAt(-1)) and for an empty list. In each case roomSelected is false.
  selectedContact = (JabberId) friendList.elementAt(selectedIndex2); 
  int index = contacts.indexOf(selectedContact);
  String state = (String) contactNotes.elementAt(index);
  // "Disconnected0", written by Logout Room, is 13 characters, so a room left that way passes this
  // test and is treated as not joined.
  if (state.length() > 12) {
  roomNotJoined = true;

  }
  else {
  roomNotJoined = false;
  }
  roomSelected = true;
  }
  catch (Exception e) {
  roomSelected = false;
  }

  menu.clear(); 
  
  if (roomSelected == true) {
  menu.addItem("Join Room");
    if (roomNotJoined == false) {
  // Logout is offered only for a room that is currently joined.
  menu.addItem("Logout Room");  
  }
  menu.addItem("Create Room");   
  int index = contacts.indexOf(friendList.elementAt(selectedIndex2));
  String action = (String) roomKinds.elementAt(index);
    if (action.equals("owner")) {   
  menu.addItem("Invite Frens"); 
  }   
  }
  else {
   menu.addItem("Create Room"); 
  
   if (friendList != null && friendList.isEmpty() == false) {
     // An occupant row; its bare JID is matched to the bare JID of its room in contacts.
     selectedName = (String) friendList.elementAt(selectedIndex2);                  
     int localContactIndex = 0;
     JabberId target = new JabberId(selectedName);
      for (int i = 0; i < contacts.size(); i++) {
      JabberId currentContact = (JabberId) contacts.elementAt(i);

      if (target.getBareJid().equals(currentContact.getBareJid())) {
       localContactIndex = contacts.indexOf(currentContact);                             
       break;                      
      }
      }
 
       boolean found = false;
       // Only a room role of "owner" or "server_owner" gets Ban and Kick.
       if (roomKinds.elementAt(localContactIndex).equals("server_owner") || roomKinds.elementAt(localContactIndex).equals("owner")) {
      found = true;
      }
      if (found == true) {
      menu.addItem("Ban User"); 
      menu.addItem("Kick User");
      }
   }
  }
  setScreen(frameBuffer, (short) 24, (short) -1, (short) -1);
}

/**
 * Opens the selected room. A room not yet joined first asks for a nickname; otherwise the room is
 * joined and the room view shown.
 */
private void openSelectedItem() {
  if (friendList.isEmpty() == true) {                   
                       return;
                   }    
                   if (contacts.contains(friendList.elementAt(selectedIndex2))) {
                          JabberId contact = (JabberId) friendList.elementAt(selectedIndex2); 
                          selectedContact = contact;
                          int index = contacts.indexOf(contact);
                          String state = (String) contactNotes.elementAt(index);
                          if (state.length() > 12) {
                                screenState = 4;  
                                // Reset so that only loadLoginName can select mode 1 for this
                                // prompt.
                                ChatInputForm.nicknameMode = 0;
                                midlet.display.setCurrent(this);
                                String flag = loadLoginName();
                                if (ChatInputForm.nicknameMode == 1) {
                                Assets.midlet.chatCanvas.renameContact(flag);
                                }
                               else if (ChatInputForm.nicknameMode == 0) {
                                    Assets.midlet.chatCanvas.joinRoomAs(flag);
                                }    
                          }  
                          else {
                             joinRoom();
                             setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);  
                          }
                   }         
}

/**
 * On an occupant row, opens or focuses a private-chat tab. On a joined room, toggles its occupant
 * rows. On a room not joined, asks for a nickname.
 */
private void openSelectedChat() {
                       if (friendList.isEmpty() == true) {                   
                       return;
                   }
                try {      
                selectedContact = (JabberId) friendList.elementAt(selectedIndex2); 
                int index = contacts.indexOf(selectedContact);
                String state = (String) contactNotes.elementAt(index);
                if (state.length() > 12) {
                roomNotJoined = true;
                
                }
                else {
                roomNotJoined = false;
                }
                roomSelected = true;
                }
                catch (Exception e) {
                roomSelected = false;
                }
                if (roomSelected == false) {      
                // Tabs start as three fixed group entries. activeUsers, activeTags and
                // Assets.tabTitles are added to and removed from at the same positions.
                if (activeUsers == null) {
                activeUsers = new Vector();
                activeUsers.addElement("menu");
                activeUsers.addElement("room");
                activeUsers.addElement("frens");
                }
                if (activeTags == null) {
                activeTags = new Vector();
                activeTags.addElement("normal_group");
                activeTags.addElement("normal_group");
                activeTags.addElement("normal_group");
                }  
                boolean roomFound = false;
                // Here the registry holds ChatPane objects. It is compared against the full
                // "room/nick" string, so each occupant has its own pane.
                Vector rooms = ContactRegistry.conversations;
                String fren = (String) friendList.elementAt(selectedIndex2); 
                selectedContact = (JabberId) ContactRegistry.occupants.get(fren);
                if (selectedContact == null) { 
                selectedContact = new JabberId(fren);       
                // With no resource, the node becomes the tab title.
                if (selectedContact.getResource() == null) {
                                 selectedContact.nickname = selectedContact.getNode();
                              } else {
                                 selectedContact.nickname = selectedContact.getResource();
                              }
                selectedContact.group = "Private Message";
                ContactRegistry.addOccupant(selectedContact);
                }                            
                for (int i = 0; i < rooms.size(); i++) {
                    chatRoom = (ChatPane) rooms.elementAt(i);
                    if (chatRoom.contact.equals(fren)) {
                      roomFound = true;
                        break;
                    }                  
                }
                if (roomFound == false) {
                Assets.tabTitles.addElement(selectedContact.nickname);
                activeUsers.addElement(selectedContact);                
                activeTags.addElement("normal_single");
                selectedPos = (short) (Assets.tabTitles.size()-1);        
                focusMax = (short) (Assets.tabTitles.size()-1);
                // The new tab is last. If all tabs fit within visibleTabs slots, focus is its own
                // index; otherwise it is the last slot. Example: visibleTabs 3 with tabs 0..5 gives
                // focusMax 5 and columnFocus 2.
                if (focusMax <= Assets.visibleTabs-1) {
                columnFocus = selectedPos;
                }
                else if (focusMax > Assets.visibleTabs-1) {
                columnFocus = (short) (Assets.visibleTabs-1);
                }                                                                                 
                openChatWindow();
                }
                else {
                // The pane exists but its tab was closed, so the tab is added back without opening
                // a new window.
                if (activeUsers.contains(selectedContact) == false) {
                Assets.tabTitles.addElement(selectedContact.nickname);
                activeUsers.addElement(selectedContact);                
                activeTags.addElement("normal_single");
                selectedPos = (short) (Assets.tabTitles.size()-1);    
                focusMax = (short) (Assets.tabTitles.size()-1);  
                if (focusMax <= Assets.visibleTabs-1) {
                columnFocus = selectedPos;
                }
                else if (focusMax > Assets.visibleTabs-1) {
                columnFocus = (short) (Assets.visibleTabs-1);
                }                             
                }
                else {
                // The tab already exists. Example: visibleTabs 3, focusMax 6, selectedPos 5 gives
                // offset 1 and columnFocus 1. For selectedPos 2 the gap of 4 exceeds 2, so the focus
                // slot is 0.
                selectedPos = (short) activeUsers.indexOf(selectedContact);
                if (focusMax <= Assets.visibleTabs-1) {
                columnFocus = selectedPos;
                }
                else if (focusMax-selectedPos > 2) {
                   columnFocus = 0;
                }
                else {
                int offset = focusMax-selectedPos;
                columnFocus = (short) (Assets.visibleTabs-1-offset);              
                }            
         
                if (activeTags.elementAt(selectedPos).equals("normal_single") == false) {
                activeTags.setElementAt("normal_single", selectedPos);                
                }                       
                
                }
                }
                setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);  
                  clicked = false;
                  return;
                  }
                  if (roomNotJoined == false) {
                  // toggle the selected room between expanded and collapsed
                  for (int i = 0; i < contacts.size(); i++) {
                  JabberId myContact = (JabberId) contacts.elementAt(i);                  
                  int index2 = friendList.indexOf(myContact);
                  // The value is "1" while the room's occupant rows are expanded and "0" while
                  // collapsed.
                  String expanded = (String) roomExpanded.get(myContact);
                  if (selectedIndex2 == index2) {
                  if (expanded.equals("0")) {
                                    roomExpanded.put(myContact, "1");
                                    // pendingJoins holds "room/nick" strings; those with this
                                    // room's bare JID are inserted after the room row.
                                    for (int j = 0; j < pendingJoins.size(); j++) {
                                     String room = (String) pendingJoins.elementAt(j);   
                                     JabberId result = new JabberId(room);
                              if (result.getBareJid().equals(myContact.getBareJid()) == true) {
                                   int myContactIndex = index2;
                                   String sortedName;    
                                   String unsortedName;                                    
                                   String mainTitleLower = room.substring(room.indexOf('/')+1, room.length());                                      
                                   boolean added = false;
                // insert the occupant below its room, in order of the part after '/'
                for (int k = myContactIndex+1; k < friendList.size(); k++) {
                                      // A row found in contacts is the next room, so the occupant
                                      // goes before it and stays under its own room.
                                      if (contacts.contains(friendList.elementAt(k)) == false) {
                                      sortedName = room;
                                      unsortedName = (String) friendList.elementAt(k);
                                      String mainTitle = unsortedName.substring(unsortedName.indexOf('/')+1, unsortedName.length());                                      
                                      // Compares nicknames one char at a time by char code. An
                                      // existing "bob" against a new "alice" inserts before bob
                                      // ('b' > 'a'). An existing "alice" against a new "al" also
                                      // inserts before it, because b reaches 2, the new name's
                                      // length. An existing "al" against a new "alice" ends with
                                      // no decision, so the scan moves past it. Uppercase letters
                                      // sort before lowercase ones.
                                      for (int b = 0; b < mainTitle.length(); b++) {                                        
                                         if (b == mainTitleLower.length()) {
                                         friendList.insertElementAt(sortedName, k); 
                                         added = true;
                                         break;
                                         }
                                         char result_1 = mainTitle.charAt(b);
                                         char result_2 = mainTitleLower.charAt(b);
                                         if (result_1 > result_2) {
                                         friendList.insertElementAt(sortedName, k); 
                                         added = true;
                                         break;
                                         }      
                                         else if (result_1 < result_2) {
                                         break;
                                         }                              
                                      }
                                      if (added == true) {                                                      
                                      break;
                                      }
                                      }
                                      else {
                                         friendList.insertElementAt(room, k); 
                                      added = true;
                                      break;                                     
                                      }                           
                                  }
                                  if (added == false) {
                                 friendList.addElement(room);
                                  }                         
                                  // lastIndex tracks the last index of friendList and must follow
                                  // every insert and removal.
                                  lastIndex++;  
                                  }
                              }                    
                          }                          
                          else if (expanded.equals("1")) {
                                roomExpanded.put(myContact, "0");
                                String selectedName;
                                int size = friendList.size();
                                // g only bounds the number of passes. Each removal shifts the next
                                // row up to selectedIndex2+1. The loop stops at the first row not
                                // in pendingJoins or when the list runs out.
                                for (int g = selectedIndex2+1; g < size; g++) {
                                try {
                                selectedName = (String) friendList.elementAt(selectedIndex2+1);
                                if (pendingJoins.contains(selectedName) == true) {
                                   friendList.removeElementAt(selectedIndex2+1);
                                   lastIndex--;
                                   // The arithmetic treats selectedIndex2 - scrollOffset2 as the
                                   // top visible row, so the bottom row is selectedIndex2 +
                                   // visibleRows-1-scrollOffset2. Example: visibleRows 5,
                                   // selectedIndex2 4, scrollOffset2 2 gives top 2 and bottom 6.
                                   // If lastIndex has dropped to 6, scrollOffset2 becomes 3 and
                                   // the top becomes 1, which keeps the window full after the list
                                   // shrank.
                                   if (selectedIndex2+(Assets.shortListRows-1-scrollOffset2) == lastIndex && scrollOffset2 != Assets.shortListRows-1 && selectedIndex2-scrollOffset2 > 0) {
                                        scrollOffset2++;
                                   }
                                }
                                else {
                                   break;
                                }
                                }
                                catch (Exception e) {
                                break;
                                }
                                }
                          }                       
                  }
                  }
                  needsRedraw = true;
                  return;
                  }
                  // The selected room is not joined, so a nickname is asked for before opening it.
                  screenState = 4;  
                  
                  ChatInputForm.nicknameMode = 0;
                  midlet.display.setCurrent(this);
                  String name = loadLoginName();                          
                  if (ChatInputForm.nicknameMode == 1) {
                  Assets.midlet.chatCanvas.renameContact(name);
                  }
                  else if (ChatInputForm.nicknameMode == 0) {
                                    Assets.midlet.chatCanvas.joinRoomAs(name);
                                }                
}

private void showContacts() {
   showMenuTab();
   setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
   updateContactList();
}
private void showSearchForm() {
   setScreen(Assets.backgroundImage, (short) 45, (short) 11, (short) 1);
}

private void showProfileForm() {
   setScreen(Assets.backgroundImage, (short) 46, (short) 11, (short) 1);   
}
private void showSettingsForm() {
   setScreen(Assets.backgroundImage, (short) 51, (short) 11, (short) 1);
}
private void showInviteForm() {
          resetListCursor();
          setScreen(Assets.backgroundImage, (short) 50, (short) 9, (short) 1);       
}

private void showPendingFrens() {     
  layoutSearchForm();
  setScreen(Assets.backgroundImage, (short) 48, (short) 10, (short) 1);  
}

private void showUploadForm() {
   setScreen(Assets.backgroundImage, (short) 66, (short) 11, (short) 1);   
}

private void showTopupForm() {
   layoutMatchesScreen();
   setScreen(Assets.backgroundImage, (short) 63, (short) 10, (short) 1);   
}

private void showContactsAgain() {
  showMenuTab();
  setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
  updateContactList();  
}

private void showRoomListAgain() {
  resetScroll();
  setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);  
} 

/**
 * Runs the popup item picked from the menu built by buildRoomMenu.
 */
private void handleMenuCommand() {
if (menu.getItem(menu.getSelected()).equals("Join Room")) {
if (friendList.isEmpty() == true) {                   
                       return;
                   }    
                   if (contacts.contains(friendList.elementAt(selectedIndex2))) {
                          selectedContact = (JabberId) friendList.elementAt(selectedIndex2); 
                          int index = contacts.indexOf(selectedContact);
                          String state = (String) contactNotes.elementAt(index);
                          
                          if (state.length() > 12) {
                                screenState = 4;  
                                ChatInputForm.nicknameMode = 0;
                                midlet.display.setCurrent(this);
                                String flag = loadLoginName();
                                if (ChatInputForm.nicknameMode == 1) {
                                Assets.midlet.chatCanvas.renameContact(flag);
                                }
                               else if (ChatInputForm.nicknameMode == 0) {
                                    Assets.midlet.chatCanvas.joinRoomAs(flag);
                                }    
                          }  
                          else {
                             joinRoom();
                             setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);  
                          }
                   }          
}      
else if (menu.getItem(menu.getSelected()).equals("Logout Room")) {
if (friendList.isEmpty() == true) {                   
                       return;
                   } 
                   selectedContact = (JabberId) friendList.elementAt(selectedIndex2);  
                   boolean roomFound = false;                
                   // -1 means the selected row is not a room, and nothing is done.
                   int index = contacts.indexOf(selectedContact);
                   if (index != -1) {                  
                   Vector rooms = ContactRegistry.conversations;
                    for (int i = 0; i < rooms.size(); i++) {
                        chatRoom = (ChatPane) rooms.elementAt(i);
                        String strippedJabberId = JabberId.stripResource(chatRoom.contact);
                        String strippedStamp = selectedContact.getBareJid();
                        if (strippedJabberId.equals(strippedStamp)) {                                           
                            roomFound = true;
                            break;
                        }
                    }
                    if (roomFound == true) {                        
                        removeContactsFromGroup(selectedContact.getBareJid());
                        // 13 characters, so later menus treat this room as not joined.
                        contactNotes.setElementAt("Disconnected0", index);
                        String str = (String) roomExpanded.get(selectedContact);
                            if (str.equals("1")) {  
                           roomExpanded.put(selectedContact, "0");                           
                            String label;
                            int size = friendList.size();
                            // collapse the occupant rows shown under the room
                            for (int g = selectedIndex2+1; g < size; g++) {
                                   try {
                                   label = (String) friendList.elementAt(selectedIndex2+1);
                                   // Every row containing '/' directly below the room is one of
                                   // its occupants.
                                   if (label.indexOf("/") != -1) {                                                                        
                                  
                                   friendList.removeElementAt(selectedIndex2+1);
                                   lastIndex--;
                                   if (selectedIndex2+(Assets.shortListRows-1-scrollOffset2) == lastIndex && scrollOffset2 != Assets.shortListRows-1 && selectedIndex2-scrollOffset2 > 0) {
                                      scrollOffset2++;
                                   }
                                   }
                                   else {   
                                     break;
                                 }
                                   }
                                   catch (Exception e) {
                                       break;
                                   }
                             }
                                                          
                              }                                                         
                            ConnectionHandler.leaveRoom(selectedContact);
                           
                            // chatLog and items are parallel, and items holds a state string per
                            // message. This room's messages in activeState move to nextState, and
                            // those in state "0" are removed.
                            for (int i = 0; i < chatLog.size(); i++) {
                        String trail = (String) chatLog.elementAt(i);
                        if (JabberId.stripResource(trail).equals(JabberId.stripResource(chatRoom.contact)) == true) {
                            String content = (String) items.elementAt(i);                                    
                            if (content.equals(String.valueOf(activeState))) {
                            items.setElementAt(String.valueOf(nextState), i);
                            }
                            else if (content.equals(String.valueOf(0))) {                                                        
                                // A removal before counter shifts the message it refers to down by
                                // one.
                                if (i < counter) {
                                counter--;
                                }
                                removeMessage(i);
                                // Rechecks slot i, which now holds the next message.
                                i--;
                            } 
                                                                                                              
                        }
                        }
                          // chatRoom is still the pane matched by the loop above.
                          rooms.removeElement(chatRoom);  
                        if (activeUsers.contains(selectedContact)) {    
                          int roomPos = activeUsers.indexOf(selectedContact);
                          activeUsers.removeElementAt(roomPos);
                          // All three tab lists are removed at the same position to stay aligned.
                          Assets.tabTitles.removeElementAt(roomPos);
                          activeTags.removeElementAt(roomPos);
                          focusMax--;                                                              
                        }                        

String role = (String) roomKinds.elementAt(index);
                        // Server rooms stay listed and are only left on the server. Other rooms
                        // are dropped from every per-room list at the same index.
                        if (role.equals("server") || role.equals("server_owner")) {
                        ConnectionHandler.leaveServerRoom(selectedContact.getBareJid());                        
                        }  
                        else {                          
                      ContactRegistry.rooms.remove(selectedContact.getBareJid());
                      contacts.removeElementAt(index);                      
                      statusList.removeElementAt(index); 
                      roomKinds.removeElementAt(index); 
                      roomExpanded.remove(selectedContact);    
                      contactNotes.removeElementAt(index);
                      roomNicknames.removeElementAt(index); 
                        friendList.removeElement(selectedContact);  
                        lastIndex--;  
                        if (selectedIndex2 >= index) {
                        // With the window already starting at row 0, the cursor slot moves up
                        // along with the selection.
                        if (selectedIndex2-scrollOffset2 == 0 && scrollOffset2 != 0) {
                        scrollOffset2--;
                        }
                        if (selectedIndex2 != 0) {
                        selectedIndex2--;   
                        }                          
                        }
                        else if (selectedIndex2 < index) {
                     if (selectedIndex2+(Assets.shortListRows-1-scrollOffset2) == lastIndex && scrollOffset2 != Assets.shortListRows-1 && selectedIndex2-scrollOffset2 > 0) {
                        scrollOffset2++;
                        }
                        }
                        }
                  }                                  
setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);        
                  }                                                                
} 
else if (menu.getItem(menu.getSelected()).equals("Create Room")) { 
screenState = 8;  
midlet.formHandle.showGroupForm();
midlet.display.setCurrent(midlet.formHandle);
showRoomView() ;
}
else if (menu.getItem(menu.getSelected()).equals("Refresh")) {    
  showConnecting();
  setScreen(Assets.backgroundImage, (short) 21, (short) -1, (short) 2); 
  ConnectionHandler.refreshRooms(Assets.roomService);   
}
else if (menu.getItem(menu.getSelected()).equals("Invite Frens")) {
screenState = 10;   
selectedContact = (JabberId) friendList.elementAt(selectedIndex2);   
int res;
// -1 means there is no one to invite; the error is shown and the screen stays.
if ((res = midlet.formHandle.loadFrens()) == -1) {
 midlet.errorMessage("Sorry, you have no online frens that you can invite", (short) 14);    
 return;
}
showRoomView() ;              
}  
else if (menu.getItem(menu.getSelected()).equals("Ban User")) {
screenState = 14;    
midlet.formHandle.showMessageForm();
midlet.display.setCurrent(midlet.formHandle);   
selectedName = (String) friendList.elementAt(selectedIndex2); 
pendingItem = new JabberId(selectedName);
// pendingJoins and inviteList are parallel, so the ban target is the inviteList entry at the
// occupant's index.
int pendingIndex = pendingJoins.indexOf(selectedName);
selectedContact = new JabberId((String) inviteList.elementAt(pendingIndex));
}
else if (menu.getItem(menu.getSelected()).equals("Kick User")) {
screenState = 13;     
midlet.formHandle.showMessageForm();
midlet.display.setCurrent(midlet.formHandle);
selectedName = (String) friendList.elementAt(selectedIndex2);
pendingItem = new JabberId(selectedName);                   
}
}

private void showRoomView() {
setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
}
















    /**
     * Order and length matter. The logout branches restore labels by offset from the end, so with
     * these 14 entries length-8, length-7 and length-6 are indices 6, 7 and 8: Login MSN, Login
     * Yahoo and Login GTalk.
     */


   
    /**
     * Dispatches on the label text at menuIndex, not on its position. A branch runs only while
     * menuLabels holds exactly that text, so renaming a label without changing its branch disables
     * the action. When no branch matches, nothing happens.
     */
    private void onMenuSelect() {
        // Checked before any menu label, so while the target request is inverted its current label
        // is opened on the platform and the menu selection is ignored. A failed platform request
        // is swallowed.
        if(painter.isInverted()) {
            try {
                midlet.platformRequest(painter.getAdUrl());
            } catch(Exception e) {}
        }
        else if(menuLabels[menuIndex].equals("Invite Friends")) {
            
            // The state is set before the form is shown, so the canvas knows it is in the invite
            // flow when it regains the display.
            screenState = 7;
            midlet.formHandle.showPhoneForm();
            midlet.display.setCurrent(midlet.formHandle);
        } 
        else if(menuLabels[menuIndex].equals("Snap, Tag & Load")) {
            new Thread(new RefreshBrowserTask(this)).start();
            
        } 
        
        else if(menuLabels[menuIndex].equals("Photos")) {
            try {
                String targetUrl = "http://m.chatapp.example/photo.php?ORIGIN=CHATAPP&session_id=";
                
                AuthController itemURLAuth = new AuthController(targetUrl, this, midlet);
                itemURLAuth.authenticate("PHOTO_VIEW");
               
            } 
            catch(Exception e) {
                showPhotoError();
            }
        }
        else if(menuLabels[menuIndex].equals("Videos")) {
            try {
                String targetUrl = "http://m.chatapp.example/video.php?ORIGIN=CHATAPP&session_id=";
                
                AuthController itemURLAuth = new AuthController(targetUrl, this, midlet);
                itemURLAuth.authenticate("VIDEO_VIEW");
       
            } 
            catch(Exception e) {
                showVideoError();
            }
        }
        
        
        else if(menuLabels[menuIndex].equals("Chat Room")) {
            
            showConnecting();
           setScreen(Assets.backgroundImage, (short)21, (short)-1, (short)2);
            
            ConnectionHandler.refreshRooms(Assets.roomService);
        } else if(menuLabels[menuIndex].equals("Settings")) {
            // Takes a copy of the shared selection at entry. The visible window is reset so the
            // settings list opens at its top.
            themeOnEntry = Assets.colorIndex;
            settingIndex = 0;
            settingRow = 0;
           setScreen(Assets.backgroundImage, (short)17, (short)8, (short)2);
        } else if(menuLabels[menuIndex].equals("Login MSN")) {
            // Each login is gated by its own Assets flag: msnAvailable, yahooAvailable and
            // gtalkAvailable. When the flag is false, only the maintenance message is
            // shown.
            if (Assets.msnAvailable) {
                screenState = 0;
                scrollOffset = 0;
                maxIndex = 2;

                int lineHeight = Assets.lineHeight;
                // Places the password field below the username field. For example, lineHeight 16
                // gives 160 + 24 + 14 = 198.
                int vertOffset = 160 + lineHeight*3/2 + 14;

                // The fields are created once and reused by all three logins. Their positions come
                // from the lineHeight at first creation.
                if (usernameField == null) {
                    usernameField = new InputField(60, 160, 120, lineHeight);
                }
                if (passwordField == null) {
                    passwordField = new InputField(60, vertOffset, 120,
                            lineHeight);
                    passwordField.setMasked(true);
                }
                
                // restore the last two saved records as user name and password
                try {
                    RecordStore rs = RecordStore.openRecordStore("loginmsn", true);
                    // Record IDs start at 1, so the two newest records are read. With 2 records
                    // that is IDs 1 and 2; with 4 records, IDs 3 and 4. The second-to-last record
                    // is the user name and the last is the password.
                    int recordCount = rs.getNumRecords();
                    String storedUser = new String(rs.getRecord(recordCount - 1));
                    String storedPass = new String(rs.getRecord(recordCount));
                    usernameField.setText(storedUser);
                    passwordField.setText(storedPass);
                    rs.closeRecordStore();
                } catch(RecordStoreException rse) {
                    usernameField.setText("");
                    passwordField.setText("");
                }

                if (Assets.loginButton == null)
                    Assets.loadLoginButton();
                // Centers the button on a 240-pixel-wide layout. An 80-pixel button gives x = 80.
                final int btnX = (240 - Assets.loginButton.getWidth()) / 2;
                final int btnY = passwordField.getY() + 3*lineHeight/2;
                Assets.loginButton.setX(btnX);
                Assets.loginButton.setY(btnY);

                    // Focus always starts on the user name, with the password field and the button
                    // unfocused.
                    usernameField.setSelected(true);
                    passwordField.setSelected(false);

                Assets.loginButton.setSelected(false);

               setScreen(Assets.backgroundImage, (short)14, (short)10, (short)1);
            }
            else {
                saveState();
                midlet.errorMessage("Sorry, we could not sign you in to the MSN service. We\u2019re currently undergoing maintenance for this service. Please check back in a few days.",
                                    (short)10);
            }
        }
        else if(menuLabels[menuIndex].equals("Logout MSN")) {
            if (Assets.msnAvailable) {
                ConnectionHandler.logout(Assets.msnGateway);
                // Puts back the login label at the fixed MSN slot before the menu tab is rebuilt,
                // so the next selection offers login again.
                menuLabels[menuLabels.length - 8] = "Login MSN";
                showMenuTab();
               setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
                updateContactList();
            }
        }
        else if(menuLabels[menuIndex].equals("Login GTalk")) {
            if (Assets.gtalkAvailable) {
                screenState = 0;
                scrollOffset = 0;
                maxIndex = 2;

                int lineHeight = Assets.lineHeight;
                int vertOffset = 160 + lineHeight*3/2 + 14;

                if (usernameField == null) {
                    usernameField = new InputField(60, 160, 120, lineHeight);
                }
                if (passwordField == null) {
                    passwordField = new InputField(60, vertOffset, 120,
                            lineHeight);
                    passwordField.setMasked(true);
                }

                // restore the last two saved records as user name and password
                try {
                    RecordStore rs = RecordStore.openRecordStore("logingmail", true);
                    int recordCount = rs.getNumRecords();
                    String storedUser = new String(rs.getRecord(recordCount - 1));
                    String storedPass = new String(rs.getRecord(recordCount));
                    usernameField.setText(storedUser);
                    passwordField.setText(storedPass);
                    rs.closeRecordStore();
                } catch(RecordStoreException rse) {
                    usernameField.setText("");
                    passwordField.setText("");
                }

                if (Assets.loginButton == null)
                    Assets.loadLoginButton();
                final int btnX = (240 - Assets.loginButton.getWidth()) / 2;
                final int btnY = passwordField.getY() + 3*lineHeight/2;
                Assets.loginButton.setX(btnX);
                Assets.loginButton.setY(btnY);

                    usernameField.setSelected(true);
                    passwordField.setSelected(false);

                Assets.loginButton.setSelected(false);
                
               setScreen(Assets.backgroundImage, (short)72, (short)10, (short)1);
            }
            else {
                saveState();
                midlet.errorMessage("Sorry, we could not sign you in to the GTalk service. We\u2019re currently undergoing maintenance for this service. Please check back in a few days.",
                                    (short)10);
            }
        }
        else if(menuLabels[menuIndex].equals("Logout GTalk")) {
            if (Assets.gtalkAvailable) {
                ConnectionHandler.logout(Assets.gtalkGateway);
                // Same restore for GTalk at index 8.
                menuLabels[menuLabels.length - 6] = "Login GTalk";
                showMenuTab();
               setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
                updateContactList();
            }
        } 
        else if(menuLabels[menuIndex].equals("Login Yahoo")) {
            if (Assets.yahooAvailable) {
                screenState = 0;
                scrollOffset = 0;
                maxIndex = 2;

                int lineHeight = Assets.lineHeight;
                int vertOffset = 160 + lineHeight*3/2 + 14;

                if (usernameField == null) {
                    usernameField = new InputField(60, 160, 120, lineHeight);
                }
                if (passwordField == null) {
                    passwordField = new InputField(60, vertOffset, 120,
                            lineHeight);
                    passwordField.setMasked(true);
                }

                // restore the last two saved records as user name and password
                try {
                    RecordStore rs = RecordStore.openRecordStore("loginyahoo", true);
                    int recordCount = rs.getNumRecords();
                    String storedUser = new String(rs.getRecord(recordCount - 1));
                    String storedPass = new String(rs.getRecord(recordCount));
                    usernameField.setText(storedUser);
                    passwordField.setText(storedPass);
                    rs.closeRecordStore();
                } catch(RecordStoreException rse) {
                    usernameField.setText("");
                    passwordField.setText("");
                }

                if (Assets.loginButton == null)
                    Assets.loadLoginButton();
                final int btnX = (240 - Assets.loginButton.getWidth()) / 2;
                final int btnY = passwordField.getY() + 3*lineHeight/2;
                Assets.loginButton.setX(btnX);
                Assets.loginButton.setY(btnY);

                    usernameField.setSelected(true);
                    passwordField.setSelected(false);

                Assets.loginButton.setSelected(false);

               setScreen(Assets.backgroundImage, (short)31, (short)10, (short)1);
            }
            else {
                saveState();
                midlet.errorMessage("Sorry, we could not sign you in to the Yahoo chat service. We\u2019re currently undergoing maintenance for this service. Please check back in a few days.",
                                    (short)10);
            }
        }
        else if(menuLabels[menuIndex].equals("Logout Yahoo")) {
            if (Assets.yahooAvailable) {
                ConnectionHandler.logout(Assets.yahooGateway);
                // Same restore for Yahoo at index 7.
                menuLabels[menuLabels.length - 7] = "Login Yahoo";
                showMenuTab();
               setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
                updateContactList();
            }
        }
        else if(menuLabels[menuIndex].equals("Add Blog"))                                         
        {
            // no action for this entry
        }
        else if(menuLabels[menuIndex].equals("Update")) {
            try {
                String blogUrl = "http://m.chatapp.example";

                midlet.platformRequest(blogUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
            // The application exits even when the URL could not be opened.
            midlet.exit();
        }
        else if(menuLabels[menuIndex].equals("Pending Frens")) {
            // The connecting screen is set before the request thread starts, so it is already
            // showing while the request runs.
            showConnecting();
            setScreen(Assets.backgroundImage, (short)36, (short)-1, (short)2);
            String nickname = loadLoginName();

            String encodedNick = UrlEncoder.encode(nickname);
            String encodeFlag = "0";

            // ENC or USER_NICK_ENC becomes 1 only for a nickname with non-ASCII characters, and
            // then the nickname is hex-encoded by utf8Hex before URL encoding. Pure ASCII names
            // are sent with flag 0.
            if (StringUtils.containsNonAscii(nickname)) {
                encodeFlag = "1";
                encodedNick = UrlEncoder.encode(StringUtils.utf8Hex(nickname));
            }

            String origin = "CHATAPP";
            String url = "http://api.chatapp.example:8080/api/im/get_buddy_request.php";
            String currPkt = "1";

            StringBuffer loadPendingReq = new StringBuffer();
            loadPendingReq.append("CURRENT_PACKET=" + currPkt);
            loadPendingReq.append("&USER_NICKNAME=" + encodedNick);
            loadPendingReq.append("&USER_NICK_ENC=" + encodeFlag);
            loadPendingReq.append("&ORIGIN=" + origin);
            loadPendingReq.append("&APP=IM");
            HttpRequest pendingRequest = new HttpRequest(url);
            pendingRequest.setBody(loadPendingReq);
            // The network call runs on its own thread, so the UI thread is not blocked while it
            // waits. CURRENT_PACKET 1 asks for the first page.
            new Thread(new ApplyIdRunnable(this, pendingRequest)).start();
        } 
            else if(menuLabels[menuIndex].equals("Image/Video upload")) {
            try {
                new Thread(new BrowseRemoteFilesTask(this)).start();
            } 
            catch(Exception e) {
                showUploadError();
            }
        }
        else if(menuLabels[menuIndex].equals("Video upload")) {
            new Thread(new BrowseLocalFilesTask(this)).start();
        }
        else if ( menuLabels[menuIndex].equals("Profile") ) {
            
            setScreen(Assets.backgroundImage, (short)45, (short)11, (short)1);
            
        } else if(menuLabels[menuIndex].equals("Search")) {
            
            layoutSearchForm();
           setScreen(Assets.backgroundImage, (short)48, (short)10, (short)1); 

        } else if(menuLabels[menuIndex].equals("Matches")) {
            
            layoutMatchesScreen();
            setScreen(Assets.backgroundImage, (short)63, (short)10, (short)1);

        } else if(menuLabels[menuIndex].equals("Topup credit")) {
            try {
                String targetUrl = "http://m.chatapp.example/purchase_credit.php?ORIGIN=CHATAPP&session_id=";
                
                AuthController itemURLAuth = new AuthController(targetUrl, this, midlet);
                itemURLAuth.authenticate("TOP_UP");
       
            } 
            catch(Exception e) {
                showTopupError();
            }
        }
    } 
    
    /**
     * ensureDialog comes first so the dialog exists before its message is set.
     */
    private void confirmLogout() {
        ensureDialog();
        dialog.setText("Are you sure you want to logout?");
        setScreen(Assets.backgroundImage, (short)19, (short)8, (short)2);
    }

   
    /**
     * All five error helpers reset scrolling and show the same screen. Callers differ only in
     * which failure they report.
     */
    private void showLoadError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }
    private void showUploadError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }
    private void showPhotoError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }
    private void showVideoError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }
    
    private void showTopupError() {
        resetScroll();
        setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
    }

    private void returnToHome() {
        showMenuTab();
       setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
    }


    private void showSearchForm2() {
        resetListCursor();
        setScreen(Assets.backgroundImage, (short)50, (short)9, (short)1);
        }

    /**
     * Only a focused Popular or Nearby button sends a request. With neither focused, nothing is
     * sent and the screen is unchanged.
     */
    private void requestMatches() {
        if(Assets.popularButton.isSelected() == true) {
            String pkt = "1";
            showConnecting();
            setScreen(Assets.backgroundImage, (short)64, (short)-1, (short)2);
            requestMatchList("POPULAR", pkt);
        } else if(Assets.nearbyButton.isSelected() == true) {
            String pkt = "1";
            showConnecting();
            setScreen(Assets.backgroundImage, (short)64, (short)-1, (short)2);
            requestMatchList("NEARBY", pkt);
        }
    }

    /**
     * matches is sent as MATCHES and passed on to the response runnable, which lets the reply be
     * tied to Popular or Nearby. pkt selects the page.
     */
    private void requestMatchList(String matches, String pkt) {
        String nickname = loadLoginName();

        String encodedNick = UrlEncoder.encode(nickname);
        String encodeFlag = "0";

        if (StringUtils.containsNonAscii(nickname)) {
            encodeFlag = "1";
            encodedNick = UrlEncoder.encode(StringUtils.utf8Hex(nickname));
        }

        String origin = "CHATAPP";
        String url = "http://api.chatapp.example:8080/api/im/match_list.php";
        StringBuffer loadMatches = new StringBuffer();
        loadMatches.append("NICKNAME=" + encodedNick);
        loadMatches.append("&CURRENT_PACKET=" + pkt);
        loadMatches.append("&MATCHES=" + matches);
        loadMatches.append("&ENC=" + encodeFlag);
        loadMatches.append("&ORIGIN=" + origin);
        loadMatches.append("&APP=IM");
        HttpRequest matchesRequest = new HttpRequest(url);
        matchesRequest.setBody(loadMatches);
        new Thread(new SendTextRunnable(this, matchesRequest, matches)).start();
    }

    /**
     * Here matches is the reply text and pkt carries the match type. For a reply starting with
     * 400, element 1 is compared against element 2 to size the label list. Elements 3 and 4 are
     * the page texts, and labels start at element 5. A reply that matches none of the known
     * prefixes is ignored.
     */
    public final void handleMatchResponse(String matches, String pkt) {
        String firsthalf;
        try {
            if (matches.startsWith("400")) {
                // Parse
                Vector vector = StringUtils.split(matches, "[$%^]");

                // A reply that cannot be split leaves every field untouched.
                if (vector == null)
                    return;
                firsthalf = ((String) vector.elementAt(1)).trim();
                String secondhalf = (String) vector.elementAt(2);
                currentPageText = (String) vector.elementAt(3);
                lastPageText = (String) vector.elementAt(4);
                if(firsthalf.equals("0"))
                    midlet.errorMessage("Sorry, no matches available. Please try again.",(short)23);
                else if(!firsthalf.equals("0")) {
                    // Takes the smaller of the two counts when element 1 is not below element 2.
                    // For example, 12 and 10 read 10 labels from elements 5 to 14. When element 1
                    // is the smaller, matchNicknames keeps its previous contents.
                    if(Integer.parseInt(firsthalf) > Integer.parseInt(secondhalf)) {
                        matchNicknames = new String[Integer.parseInt(secondhalf)];
                        for(int i = 0; i < matchNicknames.length; i++) {
                            matchNicknames[i] = (String)vector.elementAt(i+5);
                        }
                    } else if(Integer.parseInt(firsthalf) == Integer.parseInt(secondhalf)) {
                        matchNicknames = new String[Integer.parseInt(firsthalf)];
                        for(int i = 0; i < matchNicknames.length; i++) {
                            matchNicknames[i] = (String)vector.elementAt(i+5);
                        }
                    }
                    if(pkt.equals("POPULAR")) {
                        Assets.matchesLabel = "Popular Matches";
                    } else if(pkt.equals("NEARBY")) {
                        Assets.matchesLabel = "Nearby Matches";
                    } 
                // Reached only when the count in element 1 is not 0. The title is set from the
                // match type before the list screen opens.
                resetMatchListCursor();
                setScreen(Assets.backgroundImage, (short)65, (short)9, (short)1);
                }
            } else if (matches.startsWith("401")) {
                midlet.errorMessage("There are no users available for chat at the moment. Try again in a few minutes.",(short)23);
            
            }
            else if (matches.startsWith("402")) {
                midlet.errorMessage("Sorry, no matches available.",(short)23);
            
            }

            else if ((matches.startsWith("102")) || (matches.startsWith("251")) ) {
                midlet.errorMessage("Ohoh! The ChatApp server is a little busy. Please try again.",(short)23);
            }

            else if (matches.startsWith("Please check your")) {
                midlet.errorMessage(matches,(short)23);
                }
             else if (matches.startsWith("You have chosen")) {
                midlet.errorMessage(matches,(short)23);
                }

        }   catch(Exception ex) {
            // Any parse or index failure in the reply returns to the Matches form instead of
            // propagating.
            layoutMatchesScreen();
            setScreen(Assets.backgroundImage, (short)63, (short)10, (short)1);
                    }
                    }

    /**
     * While one of the four fields is selected, this only opens its picker in mode 0 to 3. A
     * search is sent only when the search button holds focus.
     */
    private void submitSearch() {
        SearchForm searchForm = new SearchForm(midlet);

        if (interestField.isSelected()) {
            searchForm.setMode(0);
        } else if (ageField.isSelected()) {
            searchForm.setMode(1);
        } else if (lookingForField.isSelected()) {
            searchForm.setMode(2);
        } else if (onlineField.isSelected()) {
            searchForm.setMode(3);
        } else if (Assets.searchButton.isSelected()) {
            // Fields are checked in form order, and only the first empty one is reported.
            String str1 = interestField.getText();
            if(str1.equals("")) {
                // State is saved before the error screen, so the form can come back with its
                // entries.
                saveState();
                midlet.errorMessage("Please select value for interested in.",(short)16);
            } else {
                String str2 = ageField.getText();
                if(str2.equals("")) {
                    saveState();
                    midlet.errorMessage("Please select value for age.",(short)16);
                } else {
                    String str3 = lookingForField.getText();
                    if(str3.equals("")) {
                        saveState();
                        midlet.errorMessage("Please select value for looking for.",(short)16);
                    } else {
                        String str4 = onlineField.getText();
                        if(str4.equals("")) {
                            saveState();
                            midlet.errorMessage("Please select value for status.",(short)16);
                        } else {
                            // The codes are stored in instance fields. Text that matches none of
                            // these options leaves the code from the previous search in place.
                            // "Please Select" maps to 0.
                            if(str1.equals("Please Select")) {
                                searchGender = "0";
                            } else if(str1.equals("Girls & Guys")) {
                                searchGender = "All";
                            } else if(str1.equals("Girls")) {
                                searchGender = "F";
                            } else if(str1.equals("Guys")) {
                                searchGender = "M";
                            }

                            if(str2.equals("Please Select")) {
                                searchAge = "0";
                            } else if(str2.equals("All Ages")) {
                                searchAge = "1";
                            } else if(str2.equals("18 - 22")) {
                                searchAge = "2";
                            } else if(str2.equals("23 - 26")) {
                                searchAge = "3";
                            } else if(str2.equals("26 & Above")) {
                                searchAge = "4";
                            }

                            if(str3.equals("Please Select")) {
                                searchLookingFor = "0";
                            } else if(str3.equals("Friendship")) {
                                searchLookingFor = "1";
                            } else if(str3.equals("Casual Dating")) {
                                searchLookingFor = "2";
                            } else if(str3.equals("Relationship")) {
                                searchLookingFor = "3";
                            } else if(str3.equals("Marriage")) {
                                searchLookingFor = "4";
                            }

                            // Status has no "Please Select" option, so only All (0) and Online (1)
                            // change its code.
                            if(str4.equals("All")) {
                                searchOnline = "0";
                            } else if(str4.equals("Online")) {
                                searchOnline = "1";
                            }

                            String pkt = "1";
                            showConnecting();
                            setScreen(Assets.backgroundImage, (short)49, (short)-1, (short)2);
                            // The packet number is the fourth argument, between the looking-for
                            // code and the status code.
                            sendSearch(searchGender, searchAge, searchLookingFor, pkt, searchOnline);
                        }
                    }
                }
            }
        }
    }



    private short rowCursor = 0;

    private void sendSearch(String gender, String age, String lookingFor, String packet, String online) {
        String loginName;
        String nick = UrlEncoder.encode(loginName = loadLoginName());
        String origin = "JUZFRENS";
        String url = "http://api.chatzone.example:8080/api/im/search.php?";
        String enc = "0";
        if (StringUtils.containsNonAscii(loginName)) {
            enc = "1";
            nick = UrlEncoder.encode(StringUtils.utf8Hex(loginName));
        }
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(new StringBuffer().append("NICKNAME=").append(nick).toString());
        buffer.append(new StringBuffer().append("&CURRENT_PACKET=").append(packet).toString());
        buffer.append(new StringBuffer().append("&GENDER=").append(gender).toString());
        buffer.append(new StringBuffer().append("&AGE=").append(age).toString());
        buffer.append(new StringBuffer().append("&LOOKING_FOR=").append(lookingFor).toString());
        buffer.append(new StringBuffer().append("&ONLINE=").append(online).toString());
        buffer.append(new StringBuffer().append("&ENC=").append(enc).toString());
        buffer.append(new StringBuffer().append("&ORIGIN=").append(origin).toString());
        buffer.append("&APP=IM");
        HttpRequest request;
        (request = new HttpRequest(url)).setBody(buffer);
        new Thread(new ApplyLabelRunnable(this, request)).start();
    }

    private void enterRoom() {
        if (friendList.isEmpty()) {
            return;
        }
        Assets.joiningInvitedRoom = true;
        int i = this.contacts.indexOf(this.invitedRoom);
        this.selectedIndex2 = (short) this.friendList.indexOf(this.invitedRoom);
        if (this.selectedIndex2 < Assets.tabHeightB) {
            this.scrollOffset2 = this.selectedIndex2;
        } else if (this.lastIndex - this.selectedIndex2 < Assets.tabHeightB) {
            this.scrollOffset2 = (short) (Assets.tabHeightB - 1 - (this.lastIndex - this.selectedIndex2));
        } else {
            this.scrollOffset2 = 0;
        }
        String note;
        // long room names need a nickname entered on the form first
        if ((note = (String) this.contactNotes.elementAt(i)).length() > 12) {
            this.screenState = 4;
            ChatInputForm.nicknameMode = 0;
            this.midlet.formHandle.showNicknameForm();
            this.midlet.display.setCurrent(this.midlet.formHandle);
        } else {
            this.joinRoom();
            this.setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
        }
    }

    private void showNicknameForm() {
        this.screenState = 12;
        this.midlet.formHandle.showMessageForm();
        this.midlet.display.setCurrent(this.midlet.formHandle);
    }

    public final void declineInvitation(String reason) {
        Assets.joiningInvitedRoom = false;
        String roomJid = this.invitedRoom.getBareJid();
        String inviterJid = this.inviter.getBareJid();
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(new StringBuffer().append("<message from='").append(XmlParser.escapeXml(ContactRegistry.ownJid.getFullJid())).append("' to='").toString());
        buffer.append(XmlParser.escapeXml(roomJid));
        buffer.append("'><x xmlns='http://jabber.org/protocol/muc#user'><decline to='");
        buffer.append(XmlParser.escapeXml(inviterJid));
        buffer.append("'><reason>");
        buffer.append(XmlParser.escapeXml(reason));
        buffer.append("</reason></decline></x></message>");
        buffer.append("<presence/>");
        ContactRegistry.writer.append(buffer.toString());
        ContactRegistry.rooms.remove(this.invitedRoom.getBareJid());
        int contactIndex = this.contacts.indexOf(this.invitedRoom);
        this.contacts.removeElementAt(contactIndex);
        this.statusList.removeElementAt(contactIndex);
        this.roomKinds.removeElementAt(contactIndex);
        this.roomExpanded.remove(this.invitedRoom);
        this.contactNotes.removeElementAt(contactIndex);
        this.roomNicknames.removeElementAt(contactIndex);
        int friendIndex = this.friendList.indexOf(this.invitedRoom);
        this.friendList.removeElementAt(friendIndex);
        this.lastIndex--;
        if (this.selectedIndex2 >= friendIndex) {
            if (this.selectedIndex2 - this.scrollOffset2 == 0 && this.scrollOffset2 != 0) {
                this.scrollOffset2--;
            }
            if (this.selectedIndex2 != 0) {
                this.selectedIndex2--;
            }
        } else if (this.selectedIndex2 < friendIndex) {
            if (this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2) == this.lastIndex
                    && this.scrollOffset2 != Assets.tabHeightB - 1
                    && this.selectedIndex2 - this.scrollOffset2 > 0) {
                this.scrollOffset2++;
            }
        }
        if (Assets.pendingInvitations.isEmpty()) {
            this.internalState = Short.parseShort((String) Assets.savedScreen.remove("internal_state"));
            this.leftSoftkey = Short.parseShort((String) Assets.savedScreen.remove("left_softkey"));
            this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
            this.setScreen(Assets.backgroundImage, internalState, leftSoftkey, rightSoftkey);
        } else {
            String kind = (String) Assets.pendingInvitations.elementAt(0);
            String room = (String) Assets.pendingInvitations.elementAt(1);
            String sender = (String) Assets.pendingInvitations.elementAt(2);
            String text = (String) Assets.pendingInvitations.elementAt(3);
            if (kind.equals("invitation")) {
                this.showInvite(room, sender, text);
                this.setScreen(Assets.backgroundImage, (short) 30, (short) 8, (short) 2);
            } else if (kind.equals("decline")) {
                this.showDecline(room, sender, text);
                this.setScreen(Assets.backgroundImage, (short) 44, (short) 8, (short) -1);
            }

            // each pending entry takes four slots
            for (int i = 0; i < 4; ++i) {
                Assets.pendingInvitations.removeElementAt(0);
            }
        }
    }

    public final void kickUser(String reason) {
        String ownJid = ContactRegistry.ownJid.getBareJid();
        String roomJid = this.pendingItem.getBareJid();
        String nick = this.pendingItem.getResource();
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("<iq from='");
        buffer.append(XmlParser.escapeXml(ownJid));
        buffer.append("' id='ban_user' to='");
        buffer.append(XmlParser.escapeXml(roomJid));
        buffer.append("' type='set'><query xmlns='http://jabber.org/protocol/muc#admin'><item nick='");
        buffer.append(XmlParser.escapeXml(nick));
        buffer.append("' role='none'><reason>");
        buffer.append(XmlParser.escapeXml(reason));
        buffer.append("</reason></item></query></iq>");
        ContactRegistry.writer.append(buffer.toString());
        this.setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
    }

    public final void banUser(String reason) {
        String ownJid = ContactRegistry.ownJid.getBareJid();
        String roomJid = this.pendingItem.getBareJid();
        String bannedJid = this.selectedContact.getFullJid();
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("<iq from='");
        buffer.append(XmlParser.escapeXml(ownJid));
        buffer.append("' id='ban_user' to='");
        buffer.append(XmlParser.escapeXml(roomJid));
        buffer.append("' type='set'><query xmlns='http://jabber.org/protocol/muc#admin'><item affiliation='outcast' jid='");
        buffer.append(XmlParser.escapeXml(bannedJid));
        buffer.append("'><reason>");
        buffer.append(XmlParser.escapeXml(reason));
        buffer.append("</reason></item></query></iq>");
        ContactRegistry.writer.append(buffer.toString());
        this.setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
    }

    public final void handleRemoveFriendResponse(String code) {
        if (code.equals("500")) {
            this.saveState();
            this.midlet.errorMessage("User has been removed..!", (short) 18);
        } else if (code.equals("501")) {
            this.saveState();
            this.midlet.errorMessage("Sorry, we can't remove you.", (short) 18);
        } else if (code.equals("502")) {
            this.saveState();
            this.midlet.errorMessage("This user is already removed from your friend list.", (short) 18);
        } else if (code.equals("503")) {
            this.saveState();
            this.midlet.errorMessage("Sorry, this nickname doesn't exist.", (short) 18);
        } else if (code.equals("504")) {
            this.saveState();
            this.midlet.errorMessage("Sorry, this nickname doesn't exist.", (short) 18);
        } else if (!code.equals("102") && !code.equals("251") && !code.equals("505")) {
            if (code.startsWith("You have chosen")) {
                this.saveState();
                this.midlet.errorMessage(code, (short) 18);
            } else if (code.startsWith("Please check")) {
                this.saveState();
                this.midlet.errorMessage(code, (short) 18);
            }

        } else {
            this.saveState();
            this.midlet.errorMessage("Ohoh! The ChatZone server is a little busy. Please try again.", (short) 18);
        }
    }

    private void loginYahoo() {
        String username;
        byte[] nameBytes;
        byte[] passwordBytes;
        RecordStore store;
        if (this.usernameField.isSelected()) {
            this.screenState = 0;
            this.midlet.display.setCurrent(this.midlet.formHandle);
            this.midlet.formHandle.showCredentialsForm();
        } else if (this.passwordField.isSelected()) {
            this.screenState = 0;
            this.midlet.display.setCurrent(this.midlet.formHandle);
            this.midlet.formHandle.showPasswordForm();
        } else if (Assets.loginButton.isSelected()) {
            if (this.usernameField.getText().equals("")) {
                this.saveState();
                this.midlet.errorMessage("Please enter username", (short) 12);
            } else if (this.passwordField.getText().equals("")) {
                this.saveState();
                this.midlet.errorMessage("Please enter password", (short) 12);
            } else {
                // strip the domain part of the login
                if ((username = this.usernameField.getText()).indexOf("@") != -1) {
                    username = username.substring(0, username.indexOf("@"));
                }
                this.menuLabels[this.menuLabels.length - 7] = "Logout Yahoo";
                this.showConnecting();
                this.setScreen(Assets.backgroundImage, (short) 32, (short) -1, (short) 2);
                this.midlet.joinPublicIm(Assets.yahooGateway, username, this.passwordField.getText());
                String savedName = this.usernameField.getText();
                String savedPassword = this.passwordField.getText();
                nameBytes = savedName.getBytes();
                passwordBytes = savedPassword.getBytes();

                try {
                    try {
                        RecordStore.deleteRecordStore("loginyahoo");
                    } catch (RecordStoreException e) {
                        ;
                    }

                    (store = RecordStore.openRecordStore("loginyahoo", true)).addRecord(nameBytes, 0, nameBytes.length);
                    store.addRecord(passwordBytes, 0, passwordBytes.length);
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void showHomePage() {
        this.resetScroll();
        this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
    }

    private void logoutYahoo() {
        ConnectionHandler.logout(Assets.yahooGateway);
        this.menuLabels[this.menuLabels.length - 7] = "Login Yahoo";
        this.resetScroll();
        this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
        this.updateContactList();
    }

    private void showContacts2() {
        this.showLoginScreen();
        this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
    }

    private void handleLoginMenu() {
        if (this.menu.getItem(this.menu.getSelected()).equals("Login")) {
            if (this.usernameField.getText().equals("")) {
                this.saveState();
                this.midlet.errorMessage("Please enter username", (short) 12);
            } else {
                if (this.passwordField.getText().equals("")) {
                    this.saveState();
                    this.midlet.errorMessage("Please enter password", (short) 12);
                    return;
                }

                Assets.debugMode = false;
                this.startIdleTimer();
                this.startPingTimer();
                this.loggedOut = false;
                this.showConnecting();
                this.setScreen(Assets.backgroundImage, (short) -1, (short) -1, (short) 2);
                this.midlet.requestLogin(this.usernameField.getText(), this.passwordField.getText());
                this.saveLogin(Assets.username, Assets.password);

                return;
            }
        } else if (this.menu.getItem(this.menu.getSelected()).equals("Register")) {
            this.midlet.display.setCurrent(this.midlet.register);
        } else if (this.menu.getItem(this.menu.getSelected()).equals("Help")) {
            this.helpLines.removeAllElements();
            this.firstHelpLine = 0;
            this.lastHelpLine = -1;
            this.helpLineCount = 264 / Assets.lineHeight - 3;
            StringBuffer buffer = new StringBuffer();
            InputStream in = this.getClass().getResourceAsStream("/help.txt");

            int ch;
            // read the help text line by line, skipping carriage returns
            try {
                while ((ch = in.read()) != -1) {
                    if (ch != 13) {
                        if (ch == 10) {
                            this.wrapText(decodeUtf8(buffer.toString()));
                            buffer = new StringBuffer();
                        } else {
                            buffer.append((char) ch);
                        }
                    }
                }
            } catch (IOException e) {
            }

            this.wrapText(decodeUtf8(buffer.toString()));
            this.setScreen(Assets.backgroundImage, (short) 41, (short) -1, (short) 1);
        } else if (this.menu.getItem(this.menu.getSelected()).equals("About")) {
            this.setScreen(Assets.backgroundImage, (short) 42, (short) -1, (short) 1);
        } else if (this.menu.getItem(this.menu.getSelected()).equals("New Username")) {
            this.midlet.formHandle.showSignInForm();
            this.openNewUsername();
        }
    }

    private void openNewUsername() {
        this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
    }

    private void showHomeScreen() {
        this.resetScroll();
        this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
    }

    private void processPendingCommands() {
        if (Assets.pendingInvitations.isEmpty()) {
            this.internalState = Short.parseShort((String) Assets.savedScreen.remove("internal_state"));
            this.leftSoftkey = Short.parseShort((String) Assets.savedScreen.remove("left_softkey"));
            this.rightSoftkey = Short.parseShort((String) Assets.savedScreen.remove("right_softkey"));
            this.setScreen(Assets.backgroundImage, internalState, leftSoftkey, rightSoftkey);
        } else {
            String kind = (String) Assets.pendingInvitations.elementAt(0);
            String room = (String) Assets.pendingInvitations.elementAt(1);
            String sender = (String) Assets.pendingInvitations.elementAt(2);
            String text = (String) Assets.pendingInvitations.elementAt(3);
            if (kind.equals("invitation")) {
                this.showInvite(room, sender, text);
                this.setScreen(Assets.backgroundImage, (short) 30, (short) 8, (short) 2);
            } else if (kind.equals("decline")) {
                this.showDecline(room, sender, text);
                this.setScreen(Assets.backgroundImage, (short) 44, (short) 8, (short) -1);
            }

            for (int i = 0; i < 4; ++i) {
                Assets.pendingInvitations.removeElementAt(0);
            }

        }
    }

    private void confirmPending() {
        Assets.colorIndex = this.themeOnEntry;
        this.resetScroll();
        this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
    }

    private void showApprovalMenu() {
        this.menu.clear();
        this.menu.addItem("Approve");
        this.menu.addItem("Reject");
        this.setScreen(this.frameBuffer, (short) 38, (short) -1, (short) -1);
    }

    private void showHomeList() {
        this.resetScroll();
        this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
    }

    private void showFriendRequests() {
        this.setScreen(Assets.backgroundImage, (short) 35, (short) 9, (short) 1);
    }

    private void showFriendList() {
        this.resetFrenCursor();
        this.setScreen(Assets.backgroundImage, (short) 35, (short) 9, (short) 1);
    }

    private void respondToBuddyRequest() {
        this.showConnecting();
        this.setScreen(Assets.backgroundImage, (short) 37, (short) -1, (short) 2);
        if (this.menu.getItem(this.menu.getSelected()).equals("Approve")) {
            String memberName = (String) this.frens.elementAt(this.cursorPos);
            String loginName;
            String userNick = UrlEncoder.encode(loginName = this.loadLoginName());
            String memberNick = UrlEncoder.encode(memberName);
            String origin = "JUZFRENS";
            String action = "ACCEPT";
            String url = "http://api.chatzone.example:8080/api/im/update_buddy_request.php";
            String userEnc = "0";
            if (StringUtils.containsNonAscii(loginName)) {
                userEnc = "1";
                userNick = UrlEncoder.encode(StringUtils.utf8Hex(loginName));
            }

            String memberEnc = "0";
            if (StringUtils.containsNonAscii(memberName)) {
                memberEnc = "1";
                memberNick = UrlEncoder.encode(StringUtils.utf8Hex(memberName));
            }

            StringBuffer body;
            (body = new StringBuffer()).append(new StringBuffer().append("USER_NICKNAME=").append(userNick).toString());
            body.append(new StringBuffer().append("&USER_NICK_ENC=").append(userEnc).toString());
            body.append(new StringBuffer().append("&MEMBER_NICKNAME=").append(memberNick).toString());
            body.append(new StringBuffer().append("&MEMBER_NICK_ENC=").append(memberEnc).toString());
            body.append(new StringBuffer().append("&ORIGIN=").append(origin).toString());
            body.append(new StringBuffer().append("&ACTION=").append(action).toString());
            body.append("&APP=IM");
            HttpRequest request;
            (request = new HttpRequest(url)).setBody(body);
            new Thread(new ApplyTextForcedRunnable(this, request)).start();
        } else if (this.menu.getItem(this.menu.getSelected()).equals("Reject")) {
            String memberName = (String) this.frens.elementAt(this.cursorPos);
            String loginName;
            String userNick = UrlEncoder.encode(loginName = this.loadLoginName());
            String memberNick = UrlEncoder.encode(memberName);
            String origin = "JUZFRENS";
            String action = "REJECT";
            String url = "http://api.chatzone.example:8080/api/im/update_buddy_request.php";
            String userEnc = "0";
            if (StringUtils.containsNonAscii(loginName)) {
                userEnc = "1";
                userNick = UrlEncoder.encode(StringUtils.utf8Hex(loginName));
            }

            String memberEnc = "0";
            if (StringUtils.containsNonAscii(memberName)) {
                memberEnc = "1";
                memberNick = UrlEncoder.encode(StringUtils.utf8Hex(memberName));
            }

            StringBuffer body;
            (body = new StringBuffer()).append(new StringBuffer().append("USER_NICKNAME=").append(userNick).toString());
            body.append(new StringBuffer().append("&USER_NICK_ENC=").append(userEnc).toString());
            body.append(new StringBuffer().append("&MEMBER_NICKNAME=").append(memberNick).toString());
            body.append(new StringBuffer().append("&MEMBER_NICK_ENC=").append(memberEnc).toString());
            body.append(new StringBuffer().append("&ORIGIN=").append(origin).toString());
            body.append(new StringBuffer().append("&ACTION=").append(action).toString());
            body.append("&APP=IM");
            HttpRequest request;
            (request = new HttpRequest(url)).setBody(body);
            new Thread(new ApplyTextRunnable(this, request)).start();
        }

    }

    private void showRequestList() {
        this.setScreen(Assets.backgroundImage, (short) 35, (short) 9, (short) 1);
    }

    private void handleTabBarTap(int x) {
        boolean hit = false;
        short rowTop = 0;

        // find the visible tab under the pointer
        for (int row = 0; row < Assets.visibleTabs; ++row) {
            if (row == Assets.visibleTabs) {
                break;
            }

            if (row == this.activeUsers.size()) {
                break;
            }

            rowTop = (short) (row * 54 + 11);
            if (x > rowTop && x < rowTop + 59 - 5) {
                rowTop = (short) row;
                hit = true;
                break;
            }
        }

        if (hit) {
            this.selectedPos = (short) (rowTop + (this.selectedPos - this.columnFocus));
            this.columnFocus = rowTop;
            if (this.selectedPos == 0) {
                this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
            } else if (this.selectedPos == 1) {
                this.setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
            } else if (this.selectedPos == 2) {
                this.setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
            } else {
                this.updateRowTypes();
                this.setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
            }

        }
    }


	private void stepTab(boolean back) {
		if (back) {
			selectedPos = (short) (selectedPos - 1);
		} else {
			selectedPos = (short) (selectedPos + 1);
		}
		// Any selectedPos other than 0, 1 or 2, including a negative one after stepping back,
		// resets the layout and shows the default screen.
		if (selectedPos == 0) {
			setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
			return;
		} else if (selectedPos == 1) {
			setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
			return;
		} else if (selectedPos == 2) {
			setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
			return;
		} else {
			updateRowTypes();
			setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
			return;
		}
	}

	public final void showEmoticonPicker() {
		setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
		// Blocks the calling thread for 100 ms between the two screen changes.
		sleep(100);
		emoticonColumn = 0;
		emoticonRow = 0;
		setScreen(frameBuffer, (short) 40, (short) 8, (short) 2);
		return;
	}

	// Draws a line of text, replacing emoticon codes with 14px icons
	private void drawFormattedText(Graphics g, int y, int y2, int x, String text) {
		// Rows sit at y * lineHeight + y2, and every piece starts at x + 10 plus the width drawn
		// so far on this line.
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		int drawnUpTo = 0;
		int offset = 0;
		int length = text.length();
		// drawnUpTo marks the first character not yet drawn. Text is flushed as a segment only
		// when a space or an emoticon code is reached, so a code in the middle of a word still
		// splits it.
		for (int i = 0; i < length; i++) {
			char c;
			if ((c = text.charAt(i)) == ' ') {
				if (drawnUpTo != i) {
					String segment = text.substring(drawnUpTo, i);
					// The segment is drawn trimmed but advanced by its untrimmed width, so the
					// spacing around it is kept.
					g.drawString(segment.trim(), x + 10 + offset, y * Assets.lineHeight + y2, 0);
					offset += font.stringWidth(segment);
				}
				g.drawChar(c, x + 10 + offset, y * Assets.lineHeight + y2, 0);
				offset += font.charWidth(c);
				drawnUpTo = i + 1;
			} else {
				char c2 = ' ';
				char extra1 = ' ';
				int iconIndex = -1;
				int cSkip = 0;
				switch (c) {
					case ':':
						// Lookahead past the end of the text reads as a space, so a code cut off
						// at the end of the string never matches and charAt never goes out of
						// range.
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						// Longer codes must be tested before their prefixes. If ":)" were checked
						// first, ":))" would become one icon followed by a literal ')'.
						if (c2 == ')' && extra1 == ')') {
							iconIndex = 7;
							cSkip = 2;
						} else if (c2 == ')' || (c2 == '-' && extra1 == ')')) {
							iconIndex = 0;
							cSkip = (c2 == ')') ? 1 : 2;
						} else if (c2 == '(' && extra1 == '(') {
							iconIndex = 1;
							cSkip = 2;
						} else if (c2 == '(' || (c2 == '-' && extra1 == '(')) {
							iconIndex = 6;
							cSkip = (c2 == '(') ? 1 : 2;
						} else if (c2 == '-' && extra1 == '/') {
							iconIndex = 19;
							cSkip = 2;
						} else if (c2 == '"' && extra1 == '>') {
							iconIndex = 13;
							cSkip = 2;
						} else if (c2 == '*' || (c2 == '-' && extra1 == '*')) {
							iconIndex = 23;
							cSkip = (c2 == '*') ? 1 : 2;
						} else if (c2 == '>' || (c2 == '-' && extra1 == '>')) {
							iconIndex = 35;
							cSkip = (c2 == '>') ? 1 : 2;
						} else if (c2 == '|' || (c2 == '-' && extra1 == '|')) {
							iconIndex = 9;
							cSkip = (c2 == '|') ? 1 : 2;
						} else if (c2 == '-' && extra1 == '&') {
							iconIndex = 32;
							cSkip = 2;
						} else if (c2 == '-' && extra1 == '<') {
							iconIndex = 21;
							cSkip = 2;
						} else if (c2 == 'D' || c2 == 'd' || (c2 == '-' && (extra1 == 'D' || extra1 == 'd'))) {
							iconIndex = 8;
							cSkip = (c2 == 'D' || c2 == 'd') ? 1 : 2;
						} else if (c2 == 'P' || c2 == 'p' || (c2 == '-' && (extra1 == 'p' || extra1 == 'P'))) {
							iconIndex = 3;
							cSkip = (c2 == 'P' || c2 == 'p') ? 1 : 2;
						} else if (c2 == 'X' || c2 == 'x' || (c2 == '-' && (extra1 == 'X' || extra1 == 'x'))) {
							iconIndex = 11;
							cSkip = (c2 == 'X' || c2 == 'x') ? 1 : 2;
						} else if (c2 == 'O' || c2 == 'o' || (c2 == '-' && (extra1 == 'O' || extra1 == 'o'))) {
							iconIndex = 18;
							cSkip = (c2 == 'O' || c2 == 'o') ? 1 : 2;
						} else if (c2 == '-' && (extra1 == 'T' || extra1 == 't')) {
							iconIndex = 29;
							cSkip = 2;
						} else if (c2 == '-' && (extra1 == 'S' || extra1 == 's')) {
							iconIndex = 24;
							cSkip = 2;
						} else if (c2 == '-' && (extra1 == 'B' || extra1 == 'b')) {
							iconIndex = 33;
							cSkip = 2;
						} else if (c2 == '^' && (extra1 == 'O' || extra1 == 'o')) {
							iconIndex = 34;
							cSkip = 2;
						} else if (c2 == '-' && (extra1 == 'W' || extra1 == 'w')) {
							iconIndex = 17;
							cSkip = 2;
						}
						break;
					case ';':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == ';' && extra1 == ')') {
							iconIndex = 22;
							cSkip = 2;
						} else if (c2 == ')' || (c2 == '-' && extra1 == ')')) {
							iconIndex = 4;
							cSkip = (c2 == ')') ? 1 : 2;
						}
						break;
					case '>':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						// A four-character code needs a third lookahead character; only ">:D<"
						// uses it here.
						char temp = (i < length - 3) ? text.charAt(i + 3) : ' ';
						if (c2 == ':' && (extra1 == 'P' || extra1 == 'p')) {
							iconIndex = 28;
							cSkip = 2;
						} else if (c2 == ':' && extra1 == ')') {
							iconIndex = 31;
							cSkip = 2;
						} else if (c2 == ':' && (extra1 == 'D' || extra1 == 'd') && temp == '<') {
							iconIndex = 30;
							cSkip = 3;
						}
						break;
					case '=':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (extra1 == '~' && (c2 == 'P' || c2 == 'p')) {
							iconIndex = 16;
							cSkip = 2;
						}
						break;
					case '/':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == ':' && extra1 == ')') {
							iconIndex = 25;
							cSkip = 2;
						}
						break;
					case '@':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '-' && extra1 == ')') {
							iconIndex = 20;
							cSkip = 2;
						}
						break;
					case '8':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '-' && extra1 == '|') {
							iconIndex = 26;
							cSkip = 2;
						} else if (c2 == '-' && extra1 == '}') {
							iconIndex = 27;
							cSkip = 2;
						}
						break;
					case '~':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if ((c2 == 'X' || c2 == 'x') && extra1 == '(') {
							iconIndex = 14;
							cSkip = 2;
						}
						break;
					case 'B':
					case 'b':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '-' && extra1 == ')') {
							iconIndex = 5;
							cSkip = 2;
						}
						break;
					case 'I':
					case 'i':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '-' && extra1 == ')') {
							iconIndex = 10;
							cSkip = 2;
						}
						break;
					case 'O':
					case 'o':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						char extra2 = (i < length - 3) ? text.charAt(i + 3) : ' ';
						if (c2 == ':' && extra1 == '-' && extra2 == ')') {
							iconIndex = 15;
							cSkip = 3;
						}
						break;
					case 'X':
					case 'x':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '(' || c2 == '-' && extra1 == '(') {
							iconIndex = 2;
							cSkip = (c2 == '(') ? 1 : 2;
						}
						break;
				}
				// cSkip is the number of characters after i that the code uses, 1 to 3. The loop's
				// own i++ steps past the last of them.
				if (cSkip != 0) {
					if (drawnUpTo != i) {
						String segment = text.substring(drawnUpTo, i);
						g.drawString(segment.trim(), x + 10 + offset, y * Assets.lineHeight + y2, 0);
						offset += font.stringWidth(segment);
					}
					drawEmoticon(g, (short) iconIndex, x + 10 + offset, y * Assets.lineHeight + y2);
					// Every emoticon advances the line by a fixed 14 px, whatever the font width.
					offset += 14;
					if (cSkip == 3) {
						// For example, ">:D<" at i = 5 draws one icon, sets drawnUpTo to 9 and i
						// to 8, and the loop then resumes at 9.
						drawnUpTo = i + 4;
						i += 3;
					} else if (cSkip == 2) {
						drawnUpTo = i + 3;
						i += 2;
					} else if (cSkip == 1) {
						drawnUpTo = i + 2;
						i++;
					}
				}
			}
		}
		// Whatever follows the last space or code is drawn here. For an empty string this draws an
		// empty string.
		String tail = text.substring(drawnUpTo, length);
		g.drawString(tail.trim(), x + 10 + offset, y * Assets.lineHeight + y2, 0);
		return;
	}

	/**
	 * The emoticon image is a horizontal strip of 14 px cells. Shifting it left by iconIndex * 14
	 * inside a 14 x 14 clip shows one cell; index 7 draws the strip at x - 98.
	 */
	private static void drawEmoticon(Graphics g, short iconIndex, int x, int y) {

		g.setClip(x, y, 14, 14);
		g.drawImage(Assets.emoticonImage, x - (iconIndex * 14), y, 0);
		// The clip is reset to a fixed 240 x 320 area rather than to the clip in force before the
		// call.
		g.setClip(0, 0, 240, 320);
		return;
	}

	private static void drawIcon24(Graphics g, short iconIndex, int x, int y) {

		g.setClip(x, y, 24, 24);
		g.drawImage(Assets.presenceIconImage, x - (iconIndex * 24), y, 0);
		g.setClip(0, 0, 240, 320);
		return;
	}

	private static void drawIcon11(Graphics g, short iconIndex, int x, int y) {

		g.setClip(x, 30, 11, 11);
		g.drawImage(Assets.arrowLeftRightImage, x - (iconIndex * 11), 30, 0);
		g.setClip(0, 0, 240, 320);
		return;
	}

	private static void drawBanner(Graphics g, short tabIndex, int x, int y) {

		g.setClip(x, 28, 59, 19);
		g.drawImage(Assets.tabAllImage, x - (tabIndex * 59), 28, 0);
		g.setClip(0, 0, 240, 320);
		return;
	}

	private static void drawIconFrame(Graphics g, short iconIndex, int x, int y) {

		// Cells in this strip have variable widths, so labelWidths gives the width and
		// labelOffsets gives the left edge for each index.
		g.setClip(x, y, Assets.labelWidths[iconIndex], 14);
		g.drawImage(Assets.textSelectedImage, x - Assets.labelOffsets[iconIndex], y, 0);
		g.setClip(0, 0, 240, 320);
		return;
	}

	public final void loginAfterRegister() {

		usernameField.setText(Assets.midlet.register.nicknameField.getString());
		passwordField.setText(Assets.midlet.register.passwordField.getString());
		Assets.loginButton.setSelected(true);
		usernameField.setSelected(false);
		passwordField.setSelected(false);
		Assets.registerButton.setSelected(false);
		// The fields are refilled from the register form and the login handler runs before the
		// canvas becomes the current display.
		onLoginPressed();
		midlet.display.setCurrent(this);
	}

	private void refreshStatus() {
		if (idleAway) {
			// Presence is sent once per set of the idleAway flag, and the flag is cleared so the
			// next call does not resend it.
			Presence.sendPresence("available", "");
			ContactRegistry.ownJid.setPresence("online");
			idleAway = false;
		}
		if (ContactRegistry.ownJid.getPresence().equals("online")) {
			// The idle timer is stopped before it is started, so repeated calls restart the
			// countdown rather than stacking timers.
			stopIdleTimer();
			startIdleTimer();
		}
		return;
	}

	private static String truncateText(String text, int maxWidth) {
		// The text is shortened only when it reaches maxWidth. The result is the first prefix
		// whose width with ".." reaches the limit, minus one more character. If no prefix reaches
		// it, the result is the text without its last character plus "..".
		if (Assets.plainFont.stringWidth(text) >= maxWidth) {
			String result = "";
			for (int i = 0; i < text.length(); i++) {
				String sub = text.substring(0, i);
				result = sub + "..";
				if (Assets.plainFont.stringWidth(result) >= maxWidth) {
					result = text.substring(0, i - 1) + "..";
					break;
				}
			}
			return result;
		}
		return text;
	}

	private static void sleep(long ms) {
		try {
			// An interrupt ends the wait early and is only printed; the caller continues.
			Thread.sleep(ms);
			return;
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			return;
		}
	}

	public final void saveState() {
		// A state of -2 is never written, so the settings keep their previous values.
		if (internalState == -2) {
			return;
		}
		Assets.savedScreen.put("internal_state", String.valueOf(internalState));
		Assets.savedScreen.put("left_softkey", String.valueOf(leftSoftkey));
		Assets.savedScreen.put("right_softkey", String.valueOf(rightSoftkey));
	}

	// Splits the text into lines no wider than 220 pixels
	private void wrapText(String helpText) {

		String remaining = "";
		String word = "";
		int wordWidth = 0;
		int lineWidth = 0;
		int totalWidth = 0;
		int maxWidth = 220;
		int needsSplit = 0;
		int len = helpText.length();
		for (int p = 0; p < len; p++) {
			// The first pass only decides whether any split is needed; text under 220 px becomes
			// one line unchanged.
			if ((totalWidth += Assets.plainFont.charWidth(helpText.charAt(p))) >= maxWidth) {
				needsSplit = 1;
				break;
			}
		}
		if (needsSplit == 0) {
			helpLines.addElement(helpText);
			lastHelpLine++;
			return;
		}
		for (int ix = 0; ix < helpText.length(); ix++) {
			char ch;
			wordWidth += Assets.plainFont.charWidth(ch = helpText.charAt(ix));
			// Each word keeps its trailing space, because a word is closed only after the space is
			// appended to it.
			word = word + ch;
			// A single run of characters wider than 220 px is cut mid-word. Any pending line is
			// emitted first so the order is kept.
			if (wordWidth > 220) {
				if (lineWidth > 0) {
					helpLines.addElement(remaining);
					lastHelpLine++;
					remaining = "";
					lineWidth = 0;
					helpLines.addElement(word);
					lastHelpLine++;
					word = "";
					wordWidth = 0;
				} else {
					helpLines.addElement(word);
					lastHelpLine++;
					word = "";
					wordWidth = 0;
				}
			} else if (ch == ' ') {
				if (lineWidth + wordWidth > 220) {
					helpLines.addElement(remaining);
					lastHelpLine++;
					remaining = "" + word;
					lineWidth = 0 + wordWidth;
					word = "";
					wordWidth = 0;
				} else {
					remaining = remaining + word;
					lineWidth = lineWidth + wordWidth;
					word = "";
					wordWidth = 0;
				}
			}
		}
		// The final partial word is joined to the pending line if it fits and becomes its own line
		// if it does not.
		if (lineWidth > 0 && wordWidth > 0) {
			if (lineWidth + wordWidth > 220) {
				helpLines.addElement(remaining);
				lastHelpLine++;
				helpLines.addElement(word);
				lastHelpLine++;
				return;
			}
			remaining = remaining + word;
			helpLines.addElement(remaining);
			lastHelpLine++;
			return;
		}
		if (wordWidth <= 0) {
			if (lineWidth > 0) {
				helpLines.addElement(remaining);
				lastHelpLine++;
			}
			return;
		}
		helpLines.addElement(word);
		lastHelpLine++;
		return;
	}

	// Builds an RGB value from three consecutive channel entries of the palette
	public static int paletteColorA(int index) {

		String hexColor = "";
		for (int i = 0; i < 3; i++) {
			String hexChannel;
			// Each channel must be in 0–255 to give exactly two hex digits. For example, channels
			// 255, 0, 16 become "ff0010", which is 0xFF0010.
			if ((hexChannel = Integer.toHexString(Assets.colorRed[index * 3 + i])).length() < 2) {
				hexChannel = "0" + hexChannel;
			}
			hexColor = hexColor + hexChannel;
		}
		return Integer.parseInt(hexColor, 16);
	}

	public static int paletteColorB(int index) {

		String hexColor = "";
		for (int i = 0; i < 3; i++) {
			String hexChannel;
			if ((hexChannel = Integer.toHexString(Assets.colorBlue[index * 3 + i])).length() < 2) {
				hexChannel = "0" + hexChannel;
			}
			hexColor = hexColor + hexChannel;
		}
		return Integer.parseInt(hexColor, 16);
	}

	private static int paletteColorC(int index) {

		String hexColor = "";
		for (int i = 0; i < 3; i++) {
			String hexChannel;
			if ((hexChannel = Integer.toHexString(Assets.colorGreen[index * 3 + i])).length() < 2) {
				hexChannel = "0" + hexChannel;
			}
			hexColor = hexColor + hexChannel;
		}
		return Integer.parseInt(hexColor, 16);
	}

	/** Called before each keep-alive ping; the canvas has nothing to set up for it. */
	public final void prepare() {
	}

	/** A keep-alive ping that could not be written: the connection is gone unless we logged out. */
	public final void showError() {
		if (!loggedOut) {
			midlet.unauthorizedEvent("Please check your GPRS setting, as well as the GPRS setting for JAVA in accordance with your celullar operator.");
		}
	}

	public final void stopMarqueeTimer() {
		// Calling this with no timer running is allowed. Nulling both fields lets a later start
		// create a fresh Timer, since a cancelled Timer cannot be rescheduled.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = null;
		refreshTask = null;
		rowMode = false;
	}

	private void resetSendState() {
		rowMode = false;
		rowModePending = true;
	}

	private void startTickerTimer() {
		idleTimer = new Timer();
		refreshTask2 = new RotateTask(this);
		// This is a one-shot schedule with a delay of Assets.tickerRestartSeconds.
		idleTimer.schedule(refreshTask2, Assets.tickerRestartSeconds * 1000);
	}

	public final void handleResume() {
		// This does nothing unless tickerMode is set; redraw and pause flags are cleared only in state
		// 3.
		if (tickerMode) {
			if (internalState == 3) {
				needsRedraw = false;
				caretMode = false;
			}
			tickerMode = false;
			tickerPending = true;
		}
		return;
	}

    /**
     * messages, chatLog and items are parallel: entry i of each belongs to the same ticker
     * message, so they are only ever added to or removed from together.
     */
    /**
     * Per-message ticker state as a string: "0" waiting or shown, activeState's value while on
     * screen, nextState's value once queued for removal.
     */
    /**
     * Current x of the ticker text; it starts at 235, the right edge of the ticker clip, and moves
     * one pixel left per call to drawTicker.
     */
    /**
     * contacts, statusList, roomKinds, contactNotes and roomNicknames share one index per row, so
     * every removal must take out the same index from all five.
     */
    /**
     * The code treats selectedIndex2 - scrollOffset2 as the index of the first visible row, so
     * scrollOffset2 is the selection's position inside the visible window.
     */
    /**
     * Index of the last row of the list; -1 means the list is empty.
     */
    private short tabsDirty = 0;

    /**
     * Draws one frame of the ticker and, once the current message has scrolled out, picks the next
     * waiting one.
     */
    private void drawTicker(Graphics graphics, int i) {
        int rowHeight = 24;
        int fontHeight = Assets.plainFont.getHeight();
        // Centres the text in a 24-pixel row: with a 16-pixel font, textY = margin + 4.
        int textY = this.margin + (rowHeight - fontHeight) / 2;
        graphics.setColor(0);
        graphics.setFont(Assets.plainFont);
        this.currentName = ContactRegistry.ownJid.getPresence();
        this.tickerX = this.tickerX - 1;
        graphics.drawImage(Assets.tabPlayerImage, 0, 47, 0);
        this.drawPresenceIcon(graphics, this.currentName, 10, this.margin);
        // The text may only appear between x = 39 and x = 235, so a message starting at 235 slides
        // in from the right edge of that strip.
        graphics.setClip(39, textY, 196, fontHeight);
        graphics.drawString(this.currentMessage, this.tickerX, textY, 0);
        // Restores the clip to the whole 240x320 screen for later drawing.
        graphics.setClip(0, 0, 240, 320);
        // the current message has scrolled out to the left: move on to the next one
        if (this.tickerX < 39 - Assets.plainFont.stringWidth(this.currentMessage)) {
            this.tickerX = 235;
            // Marks the message just shown as done, and drops messages queued for removal; counter
            // is decremented for rows before it so it still points at the same next message.
            for (int index = 0; index < this.items.size(); ++index) {
                if (this.items.elementAt(index).equals(String.valueOf(this.activeState))) {
                    this.items.setElementAt(String.valueOf(0), index);
                }
                if (!this.items.elementAt(index).equals(String.valueOf(this.nextState))) continue;
                if (index < this.counter) {
                    --this.counter;
                }
                this.removeMessage(index);
                // Stay on this index, which now holds the element that followed the removed one.
                --index;
            }
            if (!this.messages.isEmpty()) {
                // Every message has been shown: the ticker stops and the screen goes back to a
                // normal redraw.
                if (this.counter == this.messages.size()) {
                    this.startTickerTimer();
                    if (this.internalState == 3) {
                        this.caretMode = false;
                    }
                    if (this.internalState == 2 && this.rowMode) {
                        this.resetSendState();
                    }
                    this.tickerMode = false;
                    this.needsRedraw = true;
                    return;
                }
                this.currentMessage = (String)this.messages.elementAt(this.counter);
                this.items.setElementAt(String.valueOf(this.activeState), this.counter);
                ++this.counter;
            } else {
                if (this.internalState == 3) {
                    this.caretMode = false;
                }
                if (this.internalState == 2 && this.rowMode) {
                    this.resetSendState();
                }
                this.tickerMode = false;
                this.needsRedraw = true;
                this.currentMessage = "";
            }
        }
    }

    /**
     * Appends a message to the ticker; messages from "server" are shown without a "nick : "
     * prefix.
     */
    public final void addMessage(ChatMessage chatMessage) {
        if (chatMessage.nick.equals("server")) {
            this.messages.addElement(chatMessage.body);
        } else {
            this.messages.addElement(new StringBuffer().append(chatMessage.nick).append(" : ").append(chatMessage.body).toString());
        }
        this.chatLog.addElement(chatMessage.from);
        this.items.addElement(String.valueOf(0));
    }

    private void removeMessage(int index) {
        this.messages.removeElementAt(index);
        this.chatLog.removeElementAt(index);
        this.items.removeElementAt(index);
    }

    // Draws text with the bitmap font: letters, digits, brackets, ':', '>' and '<' have glyphs, other characters become a gap
    private static void drawText(Graphics graphics, String text, int x, int y, boolean selected) {
        for (int i = 0; i < text.length(); ++i) {
            byte glyph;
            byte code = (byte)text.charAt(i);
            // Upper and lower case share glyphs 0-25, digits take 26-35, '(' 36, ')' 37, ':' 38,
            // '>' 39 and '<' 40.
            if (code > 96 && code < 123) {
                glyph = (byte)(code - 97);
            } else if (code > 64 && code < 91) {
                glyph = (byte)(code - 65);
            } else if (code > 47 && code < 58) {
                glyph = (byte)(code - 48 + 26);
            } else if (code == 40 || code == 41) {
                glyph = (byte)(code - 40 + 36);
            } else if (code == 58) {
                glyph = (byte)(code - 58 + 38);
            } else if (code == 62) {
                glyph = (byte)(code - 62 + 39);
            } else if (code == 60) {
                glyph = (byte)(code - 60 + 40);
            } else {
                x += 4;
                continue;
            }
            // Only this glyph's width is left visible, and the strip image is shifted left by the
            // glyph's offset so that glyph lands at x.
            graphics.setClip(x, y, Assets.charWidths[glyph], y);
            if (selected) {
                graphics.drawImage(Assets.charSelectedImage, x - Assets.charOffsets[glyph], y, 0);
            } else {
                graphics.drawImage(Assets.charImage, x - Assets.charOffsets[glyph], y, 0);
            }
            // Glyphs are separated by one pixel.
            x += Assets.charWidths[glyph] + 1;
        }
        graphics.setClip(0, 0, 240, 320);
    }

    // Width of the text in the bitmap font, using the same glyph mapping as drawText
    private static int measureText(String text) {
        byte glyph;
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            byte code = (byte)text.charAt(i);
            if (code > 96 && code < 123) {
                glyph = (byte)(code - 97);
            } else if (code > 64 && code < 91) {
                glyph = (byte)(code - 65);
            } else if (code > 47 && code < 58) {
                glyph = (byte)(code - 48 + 26);
            } else if (code == 40 || code == 41) {
                glyph = (byte)(code - 40 + 36);
            } else if (code == 60) {
                glyph = (byte)(code - 60 + 40);
            } else if (code == 62) {
                glyph = (byte)(code - 62 + 39);
            } else if (code == 58) {
                glyph = (byte)(code - 58 + 38);
            } else {
                width += 5;
                continue;
            }
            // The first glyph gets no leading gap: for glyph widths 5 and 6, "ab" measures 5 + (6
            // + 1) = 12.
            if (i == 0) {
                width += Assets.charWidths[glyph];
                continue;
            }
            width += Assets.charWidths[glyph] + 1;
        }
        return width;
    }

    /**
     * Marks a contact as gone once its room has left: "server" and "server_owner" rows stay, reset
     * to disconnected and "Guest", "create" rows are removed, and other kinds keep their row.
     */
    public final void removeUser(String jid) {
        boolean found = false;
        JabberId contact = null;
        Vector rooms = ContactRegistry.conversations;
        for (int i = 0; i < this.contacts.size(); ++i) {
            contact = (JabberId)this.contacts.elementAt(i);
            // Only the bare JID is compared, so any resource on the incoming JID is ignored.
            if (!contact.getBareJid().equals(JabberId.stripResource(jid))) continue;
            break;
        }
        // A JID no longer listed (a room Logout Room has already dropped) leaves every row as it is.
        if (contact == null || !contact.getBareJid().equals(JabberId.stripResource(jid))) return;
        for (int i = 0; i < rooms.size(); ++i) {
            // chatRoom is a field and keeps the last room checked; the removals below rely on it
            // being the matching room.
            this.chatRoom = (ChatPane)rooms.elementAt(i);
            if (!JabberId.stripResource(this.chatRoom.contact).equals(contact.getBareJid())) continue;
            found = true;
            break;
        }
        if (found) {
            String kind;
            this.removeContactsFromGroup(contact.getBareJid());
            int index = this.contacts.indexOf(contact);
            // Entries in roomKinds can be "server", "server_owner" or "create".
            if (!(kind = (String)this.roomKinds.elementAt(index)).equals("server") && !kind.equals("server_owner")) {
                if (kind.equals("create")) {
                    ContactRegistry.rooms.remove(contact.getBareJid());
                    this.contacts.removeElementAt(index);
                    this.statusList.removeElementAt(index);
                    this.roomKinds.removeElementAt(index);
                    this.roomExpanded.remove(contact);
                    this.contactNotes.removeElementAt(index);
                    this.roomNicknames.removeElementAt(index);
                    this.friendList.removeElement(contact);
                    // The list is one row shorter, so the last index moves down with it.
                    --this.lastIndex;
                    ConnectionHandler.leaveRoom(contact);
                    rooms.removeElement(this.chatRoom);
                    // activeUsers, Assets.tabTitles and activeTags are parallel too; losing one
                    // entry also drops a tab, so focus goes back to column 1 and the tabs are
                    // marked for a redraw.
                    if (this.activeUsers.contains(contact)) {
                        int activeIndex = this.activeUsers.indexOf(contact);
                        this.activeUsers.removeElementAt(activeIndex);
                        Assets.tabTitles.removeElementAt(activeIndex);
                        this.activeTags.removeElementAt(activeIndex);
                        --this.focusMax;
                        this.selectedPos = 1;
                        this.columnFocus = 1;
                    }
                    // A row at or above the selection went away: the selection moves up one to
                    // stay on the same contact, and scrollOffset2 moves with it when the window is
                    // already at the top.
                    if (this.selectedIndex2 >= index) {
                        if (this.selectedIndex2 - this.scrollOffset2 == 0 && this.scrollOffset2 != 0) {
                            --this.scrollOffset2;
                        }
                        if (this.selectedIndex2 != 0) {
                            --this.selectedIndex2;
                        }
                    } else if (this.selectedIndex2 < index && this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2) == this.lastIndex && this.scrollOffset2 != Assets.tabHeightB - 1 && this.selectedIndex2 - this.scrollOffset2 > 0) {
                        ++this.scrollOffset2;
                    }
                }
            } else {
                this.roomExpanded.put(contact, "0");
                // This 13-character note is longer than 12, so disconnectLongNames will pick up
                // this row.
                this.contactNotes.setElementAt("Disconnected0", index);
                this.roomNicknames.setElementAt("Guest", index);
                ConnectionHandler.leaveRoom(contact);
                ConnectionHandler.leaveServerRoom(contact.getBareJid());
                rooms.removeElement(this.chatRoom);
                if (this.activeUsers.contains(contact)) {
                    index = this.activeUsers.indexOf(contact);
                    this.activeUsers.removeElementAt(index);
                    Assets.tabTitles.removeElementAt(index);
                    this.activeTags.removeElementAt(index);
                    --this.focusMax;
                    this.selectedPos = 1;
                    this.columnFocus = 1;
                    return;
                }
            }
        }
    }

    /**
     * Removes the contact's row outright, whatever its kind, after its room has left.
     */
    public final void deleteUser(String jid) {
        boolean found = false;
        JabberId contact = null;
        Vector rooms = ContactRegistry.conversations;
        for (int i = 0; i < this.contacts.size(); ++i) {
            contact = (JabberId)this.contacts.elementAt(i);
            if (!contact.getBareJid().equals(JabberId.stripResource(jid))) continue;
            break;
        }
        // A room no longer listed leaves every row as it is, as in removeUser.
        if (contact == null || !contact.getBareJid().equals(JabberId.stripResource(jid))) return;
        for (int i = 0; i < rooms.size(); ++i) {
            this.chatRoom = (ChatPane)rooms.elementAt(i);
            if (!JabberId.stripResource(this.chatRoom.contact).equals(contact.getBareJid())) continue;
            found = true;
            break;
        }
        if (found) {
            this.removeContactsFromGroup(contact.getBareJid());
            rooms.removeElement(this.chatRoom);
            int index = this.contacts.indexOf(contact);
            this.contacts.removeElementAt(index);
            this.roomExpanded.remove(contact);
            this.statusList.removeElementAt(index);
            this.roomKinds.removeElementAt(index);
            this.friendList.removeElement(contact);
            this.roomNicknames.removeElementAt(index);
            this.contactNotes.removeElementAt(index);
            ContactRegistry.rooms.remove(contact.getBareJid());
            --this.lastIndex;
            if (this.selectedIndex2 >= index) {
                if (this.selectedIndex2 - this.scrollOffset2 == 0 && this.scrollOffset2 != 0) {
                    --this.scrollOffset2;
                }
                if (this.selectedIndex2 != 0) {
                    --this.selectedIndex2;
                }
            } else if (this.selectedIndex2 < index && this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2) == this.lastIndex && this.scrollOffset2 != Assets.tabHeightB - 1 && this.selectedIndex2 - this.scrollOffset2 > 0) {
                ++this.scrollOffset2;
            }
            if (this.activeUsers.contains(contact)) {
                index = this.activeUsers.indexOf(contact);
                this.activeUsers.removeElementAt(index);
                Assets.tabTitles.removeElementAt(index);
                this.activeTags.removeElementAt(index);
                --this.focusMax;
                this.selectedPos = 1;
                this.columnFocus = 1;
            }
        }
    }

    /**
     * Like removeUser, but rows of every kind other than "server" and "server_owner" are removed,
     * and an open server row is collapsed.
     */
    public final void disconnectUser(String jid) {
        boolean found = false;
        JabberId contact = null;
        Vector rooms = ContactRegistry.conversations;
        for (int i = 0; i < this.contacts.size(); ++i) {
            contact = (JabberId)this.contacts.elementAt(i);
            if (!contact.getBareJid().equals(JabberId.stripResource(jid))) continue;
            break;
        }
        for (int i = 0; i < rooms.size(); ++i) {
            this.chatRoom = (ChatPane)rooms.elementAt(i);
            if (!JabberId.stripResource(this.chatRoom.contact).equals(contact.getBareJid())) continue;
            found = true;
            break;
        }
        if (found) {
            this.removeContactsFromGroup(contact.getBareJid());
            rooms.removeElement(this.chatRoom);
            int index = this.contacts.indexOf(contact);
            String kind = (String)this.roomKinds.elementAt(index);
            if (kind.equals("server") || kind.equals("server_owner")) {
                int size;
                this.contactNotes.setElementAt("Disconnected0", index);
                String state = (String)this.roomExpanded.get(contact);
                // "1" means the room's row is expanded; collapsing it removes the entries listed
                // under it.
                if (state.equals("1")) {
                    this.roomExpanded.put(contact, "0");
                    size = this.friendList.size();
                    int row = this.friendList.indexOf(contact);
                    // drop the sub-entries listed under the room's row
                    for (int i = row + 1; i < size; ++i) {
                        String entry;
                        try {
                            // Removal always happens just below the room's row, so each pass sees
                            // the next sub-entry; the first entry without "/" ends the run.
                            entry = (String)this.friendList.elementAt(row + 1);
                            if (entry.indexOf("/") == -1) break;
                            this.friendList.removeElementAt(row + 1);
                            --this.lastIndex;
                            // A row above the selection went away, so the selection moves up with
                            // its entry.
                            if (row < this.selectedIndex2) {
                                if (this.selectedIndex2 - this.scrollOffset2 == 0 && this.scrollOffset2 != 0) {
                                    --this.scrollOffset2;
                                }
                                --this.selectedIndex2;
                            }
                            int lastVisible = this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2);
                            if (lastVisible != this.lastIndex || this.scrollOffset2 == Assets.tabHeightB - 1 || this.selectedIndex2 - this.scrollOffset2 <= 0) continue;
                            ++this.scrollOffset2;
                        }
                        catch (Exception exception) {
                            break;
                        }
                    }
                }
                ConnectionHandler.leaveServerRoom(contact.getBareJid());
            } else {
                this.contacts.removeElementAt(index);
                this.roomExpanded.remove(contact);
                this.statusList.removeElementAt(index);
                this.roomKinds.removeElementAt(index);
                this.friendList.removeElement(contact);
                this.roomNicknames.removeElementAt(index);
                this.contactNotes.removeElementAt(index);
                ContactRegistry.rooms.remove(contact.getBareJid());
                --this.lastIndex;
                if (this.selectedIndex2 >= index) {
                    if (this.selectedIndex2 - this.scrollOffset2 == 0 && this.scrollOffset2 != 0) {
                        --this.scrollOffset2;
                    }
                    if (this.selectedIndex2 != 0) {
                        --this.selectedIndex2;
                    }
                } else if (this.selectedIndex2 < index && this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2) == this.lastIndex && this.scrollOffset2 != Assets.tabHeightB - 1 && this.selectedIndex2 - this.scrollOffset2 > 0) {
                    ++this.scrollOffset2;
                }
            }
            if (this.activeUsers.contains(contact)) {
                index = this.activeUsers.indexOf(contact);
                this.activeUsers.removeElementAt(index);
                Assets.tabTitles.removeElementAt(index);
                this.activeTags.removeElementAt(index);
                --this.focusMax;
                this.selectedPos = 1;
                this.columnFocus = 1;
            }
        }
    }

    /**
     * With removedByAdmin, jid is taken as room/nick: a notice goes into both the ticker and the
     * room, and the roster is left as it is.
     */
    public final void kickOrBanUser(String jid, boolean removedByAdmin, boolean kicked) {
        boolean found = false;
        JabberId contact = null;
        Vector rooms = ContactRegistry.conversations;
        for (int i = 0; i < this.contacts.size(); ++i) {
            contact = (JabberId)this.contacts.elementAt(i);
            if (!contact.getBareJid().equals(JabberId.stripResource(jid))) continue;
            break;
        }
        for (int i = 0; i < rooms.size(); ++i) {
            this.chatRoom = (ChatPane)rooms.elementAt(i);
            if (!JabberId.stripResource(this.chatRoom.contact).equals(contact.getBareJid())) continue;
            found = true;
            break;
        }
        if (removedByAdmin) {
            // With no '/', indexOf gives -1 and the whole jid is used as the nick.
            String nick = jid.substring(jid.indexOf('/') + 1, jid.length());
            this.chatRoom.kicked = true;
            ChatMessage chatMessage;
            if (kicked) {
                chatMessage = new ChatMessage("", new StringBuffer().append(nick).append(" has been kicked by admin").toString(), JabberId.stripResource(jid));
            } else {
                chatMessage = new ChatMessage("", new StringBuffer().append(nick).append(" has been banned by admin").toString(), JabberId.stripResource(jid));
            }
            this.addMessage(chatMessage);
            this.chatRoom.addWrapped(chatMessage);
            ContactRegistry.occupants.remove(jid);
            this.updateChatMembership(jid, "unknown", false);
            this.midlet.newMessageEvent(this.chatRoom);
            return;
        }
        if (found) {
            this.removeContactsFromGroup(contact.getBareJid());
            rooms.removeElement(this.chatRoom);
            int index = this.contacts.indexOf(contact);
            String kind = (String)this.roomKinds.elementAt(index);
            if (kind.equals("server") || kind.equals("server_owner")) {
                int size;
                this.contactNotes.setElementAt("Disconnected0", index);
                String state = (String)this.roomExpanded.get(contact);
                if (state.equals("1")) {
                    this.roomExpanded.put(contact, "0");
                    size = this.friendList.size();
                    int row = this.friendList.indexOf(contact);
                    // drop the sub-entries listed under the room's row
                    for (int i = row + 1; i < size; ++i) {
                        String entry;
                        try {
                            entry = (String)this.friendList.elementAt(row + 1);
                            if (entry.indexOf("/") == -1) break;
                            this.friendList.removeElementAt(row + 1);
                            --this.lastIndex;
                            // A row above the selection went away, so the selection moves up with
                            // its entry.
                            if (row < this.selectedIndex2) {
                                if (this.selectedIndex2 - this.scrollOffset2 == 0 && this.scrollOffset2 != 0) {
                                    --this.scrollOffset2;
                                }
                                --this.selectedIndex2;
                            }
                            int lastVisible = this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2);
                            if (lastVisible != this.lastIndex || this.scrollOffset2 == Assets.tabHeightB - 1 || this.selectedIndex2 - this.scrollOffset2 <= 0) continue;
                            ++this.scrollOffset2;
                        }
                        catch (Exception exception) {
                            break;
                        }
                    }
                }
                ConnectionHandler.leaveServerRoom(contact.getBareJid());
            } else {
                this.contacts.removeElementAt(index);
                this.roomExpanded.remove(contact);
                this.statusList.removeElementAt(index);
                this.roomKinds.removeElementAt(index);
                this.friendList.removeElement(contact);
                this.roomNicknames.removeElementAt(index);
                this.contactNotes.removeElementAt(index);
                ContactRegistry.rooms.remove(contact.getBareJid());
                --this.lastIndex;
                if (this.selectedIndex2 >= index) {
                    if (this.selectedIndex2 - this.scrollOffset2 == 0 && this.scrollOffset2 != 0) {
                        --this.scrollOffset2;
                    }
                    if (this.selectedIndex2 != 0) {
                        --this.selectedIndex2;
                    }
                } else if (this.selectedIndex2 < index && this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2) == this.lastIndex && this.scrollOffset2 != Assets.tabHeightB - 1 && this.selectedIndex2 - this.scrollOffset2 > 0) {
                    ++this.scrollOffset2;
                }
            }
            if (this.activeUsers.contains(contact)) {
                index = this.activeUsers.indexOf(contact);
                this.activeUsers.removeElementAt(index);
                Assets.tabTitles.removeElementAt(index);
                this.activeTags.removeElementAt(index);
                --this.focusMax;
                this.selectedPos = 1;
                this.columnFocus = 1;
            }
        }
    }

    /**
     * Forgets every row whose note is longer than 12 characters; "Disconnected0" (13) qualifies,
     * and so does "disconnected" plus any non-empty suffix.
     */
    public final void disconnectLongNames() {
        for (int i = 0; i < this.contacts.size(); ++i) {
            String note = (String)this.contactNotes.elementAt(i);
            if (note.length() <= 12) continue;
            JabberId contact = (JabberId)this.contacts.elementAt(i);
            ConnectionHandler.leaveServerRoom(contact.getBareJid());
        }
    }

    /**
     * Only the first contact with a matching bare JID is updated; the screen is redrawn only in
     * state 22.
     */
    public final void setUserStatus(String jid, String suffix) {
        JabberId contact;
        for (int i = 0; i < this.contacts.size(); ++i) {
            contact = (JabberId)this.contacts.elementAt(i);
            if (!contact.getBareJid().equals(JabberId.stripResource(jid))) continue;
            this.contactNotes.setElementAt(new StringBuffer().append("disconnected").append(suffix).toString(), i);
            break;
        }
        if (this.internalState == 22) {
            this.needsRedraw = true;
        }
    }

    public final void updateUserRole(String jid, String role) {
        JabberId target = new JabberId(jid);
        int index = 0;
        for (int i = 0; i < this.contacts.size(); ++i) {
            JabberId contact = (JabberId)this.contacts.elementAt(i);
            if (!target.getBareJid().equals(contact.getBareJid())) continue;
            index = this.contacts.indexOf(contact);
            break;
        }
        // Only a switch between "server" and "server_owner" is applied; any other role leaves the
        // row unchanged.
        if (this.roomKinds.elementAt(index).equals("server") && role.equals("server_owner")) {
            this.roomKinds.setElementAt(role, index);
        } else if (this.roomKinds.elementAt(index).equals("server_owner") && role.equals("server")) {
            this.roomKinds.setElementAt(role, index);
        }
    }

    /**
     * Falls back to "Guest" when the "login" store cannot be opened; it is opened without create,
     * so a missing store gives "Guest".
     */
    private String loadLoginName() {
        String name = "Guest";
        try {
            RecordStore recordStore = RecordStore.openRecordStore("login", false);
            int count = recordStore.getNumRecords();
            if (count != 0) {
                try {
                    new String(recordStore.getRecord(count));
                }
                catch (Exception exception) {
                }
                name = (String)this.savedLogins.elementAt(0);
            }
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException recordStoreException) {
            name = "Guest";
        }
        return name;
    }

    /**
     * Keeps a single record: an existing store is deleted and created again, so the new URL
     * becomes record 1 again, the record readRecordStore reads. A failure to store is ignored.
     */
    public static void saveProfilePicUrl(String url) {
        byte[] bytes = url.getBytes();
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("profilePicURL", true);
            int count = recordStore.getNumRecords();
            if (count > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("profilePicURL");
                recordStore = RecordStore.openRecordStore("profilePicURL", true);
            }
            recordStore.addRecord(bytes, 0, bytes.length);
        }
        catch (RecordStoreException recordStoreException) {
        }
        finally {
            try {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException exception) {}
        }
    }

    /**
     * Returns record 1 of the store as a string, or null when the store is empty; a missing store
     * is created empty.
     */
    private static String readRecordStore(String storeName) {
        String value = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            int count = recordStore.getNumRecords();
            byte[] record = null;
            if (count > 0) {
                record = recordStore.getRecord(1);
                value = new String(record, 0, record.length);
            }
        }
        catch (RecordStoreException recordStoreException) {
        }
        finally {
            try {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException exception) {}
        }
        return value;
    }


    private Image frameImage;
    private Image thumbnailImage;

    



    public static void savePendingFriendCount(String count) {
        RecordStore recordStore = null;
        // getBytes and the String(byte[]...) constructors in the loaders both use the platform
        // default encoding, so values round-trip only on the same device encoding.
        byte[] bytes = count.getBytes();

        try {
            recordStore = RecordStore.openRecordStore("pendingFrndCount", true);
            // Deleting and recreating the store, rather than deleting the record, restarts record
            // IDs at 1, so the single value is always stored as record 1, where the loaders read
            // it.
            if (recordStore.getNumRecords() > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("pendingFrndCount");
                recordStore = RecordStore.openRecordStore("pendingFrndCount", true);
            }

            recordStore.addRecord(bytes, 0, bytes.length);
        } catch (RecordStoreException e) {
            // Error saving record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Returns record 1 of the named store as a string, or null when the store is empty or cannot
     * be read.
     */
    private static String loadStoredString(String recordStoreName) {
        RecordStore recordStore = null;
        String loadedData = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            if (recordStore.getNumRecords() > 0) {
                byte[] storedBytes = recordStore.getRecord(1);
                loadedData = new String(storedBytes, 0, storedBytes.length);
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                // Ignore
            }
        }

        return loadedData;
    }

    public static void saveUserProfile(String profileName, String gender, String country, String state, String relationship, String birthMonth, String birthDay, String birthYear, String interests, String occupation) {
        RecordStore recordStore = null;
        // Every argument is encoded before the store is opened, so a null argument throws here and
        // leaves the existing profile untouched.
        byte[] nameBytes = profileName.getBytes();
        byte[] genderBytes = gender.getBytes();
        byte[] countryBytes = country.getBytes();
        byte[] stateBytes = state.getBytes();
        byte[] relationshipBytes = relationship.getBytes();
        byte[] birthMonthBytes = birthMonth.getBytes();
        byte[] birthDayBytes = birthDay.getBytes();
        byte[] birthYearBytes = birthYear.getBytes();
        byte[] interestsBytes = interests.getBytes();
        byte[] occupationBytes = occupation.getBytes();

        // The old profile is deleted before the new records are added. If an add fails partway,
        // the store keeps fewer than ten records, and loadUserProfile then returns an array of
        // nulls.
        try {
            recordStore = RecordStore.openRecordStore("userprofile", true);
            int recordCount = recordStore.getNumRecords();

            if (recordCount > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("userprofile");
                recordStore = RecordStore.openRecordStore("userprofile", true);
            }

            // These ten records form the stored profile layout. Record IDs 1 to 10 follow this
            // call order, and loadUserProfile reads them back by those IDs, so reordering or
            // inserting a field here must be mirrored there.
            recordStore.addRecord(nameBytes, 0, nameBytes.length);
            recordStore.addRecord(genderBytes, 0, genderBytes.length);
            recordStore.addRecord(countryBytes, 0, countryBytes.length);
            recordStore.addRecord(stateBytes, 0, stateBytes.length);
            recordStore.addRecord(relationshipBytes, 0, relationshipBytes.length);
            recordStore.addRecord(birthMonthBytes, 0, birthMonthBytes.length);
            recordStore.addRecord(birthDayBytes, 0, birthDayBytes.length);
            recordStore.addRecord(birthYearBytes, 0, birthYearBytes.length);
            recordStore.addRecord(interestsBytes, 0, interestsBytes.length);
            recordStore.addRecord(occupationBytes, 0, occupationBytes.length);
        } catch (RecordStoreException e) {
            // Error saving record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    private static String[] loadUserProfile(String recordStoreName) {
        RecordStore recordStore = null;
        String[] profileData = null;

        try {
            // Opening with create set to true creates an empty store as a side effect on first
            // read.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            int recordCount = recordStore.getNumRecords();
            // The array is sized by the record count, but records 1 to 10 are always read. An
            // empty store yields a zero-length array. A store with records but fewer than ten
            // throws on the missing ID, which is caught, so the caller gets an array whose slots
            // are all null.
            profileData = new String[recordCount];

            if (recordStore.getNumRecords() > 0) {
                byte[] nameBytes = recordStore.getRecord(1);
                byte[] genderBytes = recordStore.getRecord(2);
                byte[] countryBytes = recordStore.getRecord(3);
                byte[] stateBytes = recordStore.getRecord(4);
                byte[] relationshipBytes = recordStore.getRecord(5);
                byte[] birthMonthBytes = recordStore.getRecord(6);
                byte[] birthDayBytes = recordStore.getRecord(7);
                byte[] birthYearBytes = recordStore.getRecord(8);
                byte[] interestsBytes = recordStore.getRecord(9);
                byte[] occupationBytes = recordStore.getRecord(10);

                String name = new String(nameBytes, 0, nameBytes.length);
                String gender = new String(genderBytes, 0, genderBytes.length);
                String country = new String(countryBytes, 0, countryBytes.length);
                String state = new String(stateBytes, 0, stateBytes.length);
                String relationship = new String(relationshipBytes, 0, relationshipBytes.length);
                String birthMonth = new String(birthMonthBytes, 0, birthMonthBytes.length);
                String birthDay = new String(birthDayBytes, 0, birthDayBytes.length);
                String birthYear = new String(birthYearBytes, 0, birthYearBytes.length);
                String interests = new String(interestsBytes, 0, interestsBytes.length);
                String occupation = new String(occupationBytes, 0, occupationBytes.length);

                profileData[0] = name;
                profileData[1] = gender;
                profileData[2] = country;
                profileData[3] = state;
                profileData[4] = relationship;
                profileData[5] = birthMonth;
                profileData[6] = birthDay;
                profileData[7] = birthYear;
                profileData[8] = interests;
                profileData[9] = occupation;
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }

        return profileData;
    }

    /**
     * This writes to "frndprofile" using the same delete, recreate and add sequence as
     * saveUserProfile.
     */
    private static void saveFriendProfile(String profileName, String gender, String country, String state, String relationship, String birthMonth, String birthDay, String birthYear, String interests, String occupation) {
        RecordStore recordStore = null;
        byte[] nameBytes = profileName.getBytes();
        byte[] genderBytes = gender.getBytes();
        byte[] countryBytes = country.getBytes();
        byte[] stateBytes = state.getBytes();
        byte[] relationshipBytes = relationship.getBytes();
        byte[] birthMonthBytes = birthMonth.getBytes();
        byte[] birthDayBytes = birthDay.getBytes();
        byte[] birthYearBytes = birthYear.getBytes();
        byte[] interestsBytes = interests.getBytes();
        byte[] occupationBytes = occupation.getBytes();

        try {
            recordStore = RecordStore.openRecordStore("frndprofile", true);
            int recordCount = recordStore.getNumRecords();

            if (recordCount > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("frndprofile");
                recordStore = RecordStore.openRecordStore("frndprofile", true);
            }

            // This uses the same ten-record layout as saveUserProfile, and loadFriendProfile reads
            // it back by IDs 1 to 10.
            recordStore.addRecord(nameBytes, 0, nameBytes.length);
            recordStore.addRecord(genderBytes, 0, genderBytes.length);
            recordStore.addRecord(countryBytes, 0, countryBytes.length);
            recordStore.addRecord(stateBytes, 0, stateBytes.length);
            recordStore.addRecord(relationshipBytes, 0, relationshipBytes.length);
            recordStore.addRecord(birthMonthBytes, 0, birthMonthBytes.length);
            recordStore.addRecord(birthDayBytes, 0, birthDayBytes.length);
            recordStore.addRecord(birthYearBytes, 0, birthYearBytes.length);
            recordStore.addRecord(interestsBytes, 0, interestsBytes.length);
            recordStore.addRecord(occupationBytes, 0, occupationBytes.length);
        } catch (RecordStoreException e) {
            // Error saving record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    private static String[] loadFriendProfile(String recordStoreName) {
        RecordStore recordStore = null;
        String[] profileData = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            int recordCount = recordStore.getNumRecords();
            // This has the same sizing and partial-store behaviour as loadUserProfile: the array
            // is empty when there are no records, and all null when fewer than ten records exist.
            profileData = new String[recordCount];

            if (recordStore.getNumRecords() > 0) {
                byte[] nameBytes = recordStore.getRecord(1);
                byte[] genderBytes = recordStore.getRecord(2);
                byte[] countryBytes = recordStore.getRecord(3);
                byte[] stateBytes = recordStore.getRecord(4);
                byte[] relationshipBytes = recordStore.getRecord(5);
                byte[] birthMonthBytes = recordStore.getRecord(6);
                byte[] birthDayBytes = recordStore.getRecord(7);
                byte[] birthYearBytes = recordStore.getRecord(8);
                byte[] interestsBytes = recordStore.getRecord(9);
                byte[] occupationBytes = recordStore.getRecord(10);

                String name = new String(nameBytes, 0, nameBytes.length);
                String gender = new String(genderBytes, 0, genderBytes.length);
                String country = new String(countryBytes, 0, countryBytes.length);
                String state = new String(stateBytes, 0, stateBytes.length);
                String relationship = new String(relationshipBytes, 0, relationshipBytes.length);
                String birthMonth = new String(birthMonthBytes, 0, birthMonthBytes.length);
                String birthDay = new String(birthDayBytes, 0, birthDayBytes.length);
                String birthYear = new String(birthYearBytes, 0, birthYearBytes.length);
                String interests = new String(interestsBytes, 0, interestsBytes.length);
                String occupation = new String(occupationBytes, 0, occupationBytes.length);

                profileData[0] = name;
                profileData[1] = gender;
                profileData[2] = country;
                profileData[3] = state;
                profileData[4] = relationship;
                profileData[5] = birthMonth;
                profileData[6] = birthDay;
                profileData[7] = birthYear;
                profileData[8] = interests;
                profileData[9] = occupation;
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }

        return profileData;
    }

    /**
     * This behaves the same as loadStoredString: it returns record 1, or null when the store is
     * empty or cannot be read.
     */
    private static String loadStoredValue(String recordStoreName) {
        RecordStore recordStore = null;
        String loadedData = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            if (recordStore.getNumRecords() > 0) {
                byte[] storedBytes = recordStore.getRecord(1);
                loadedData = new String(storedBytes, 0, storedBytes.length);
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                // Ignore
            }
        }

        return loadedData;
    }

    private static void saveSelectedBackground(String backgroundData) {
        RecordStore recordStore = null;
        byte[] backgroundBytes = backgroundData.getBytes();

        try {
            recordStore = RecordStore.openRecordStore("selectedbackground", true);
            int recordCount = recordStore.getNumRecords();

            if (recordCount > 0) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("selectedbackground");
                recordStore = RecordStore.openRecordStore("selectedbackground", true);
            }

            recordStore.addRecord(backgroundBytes, 0, backgroundBytes.length);
        } catch (RecordStoreException e) {
            // Error saving record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Returns the stored background name, or "Background01" when the store is empty. It returns
     * null only if the store operation fails.
     */
    private String loadBackgroundName(String recordStoreName) {
        RecordStore recordStore = null;
        String loadedData = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            int recordCount = recordStore.getNumRecords();

            // On a first run the default name is persisted as well as returned, so later reads
            // find a record. The nested save opens this same already-open store. MIDP
            // reference-counts opens, so the close in that save does not close this handle.
            if (recordCount > 0) {
                byte[] storedBytes = recordStore.getRecord(1);
                loadedData = new String(storedBytes, 0, storedBytes.length);
            } else if (recordCount == 0) {
                saveSelectedBackground("Background01");
                loadedData = "Background01";
            }
        } catch (RecordStoreException e) {
            // Error loading record
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                // Ignore
            }
        }

        return loadedData;
    }

    /**
     * The flag argument is ignored. caretMode is always cleared and the result is always false.
     */
    static boolean clearCaretMode(AvatarScreen avatarScreen, boolean loading) {
        avatarScreen.caretMode = false;
        return false;
    }

    /**
     * Response codes are matched by prefix, so any longer string starting with a listed code is
     * handled the same way. Any unrecognised response is dropped silently, without saveState or a
     * message.
     */
    static void handleProfileImageResponse(AvatarScreen avatarScreen, String response) {
        if (response.startsWith("400")) {
            // On "400", the second split element is taken as the image URL, so the response must
            // yield at least two parts. A null split result falls through with no message shown.
            Vector parts = StringUtils.split(response, "[$%^]");

            if (parts != null) {
                String imageUrl = (String) parts.elementAt(1);

                // Only plain http URLs are fetched, on a separate thread so the canvas thread is
                // not blocked. The loader receives this screen and is expected to deliver the
                // image back into it. Any other URL gets the download error.
                if (imageUrl.startsWith("http://")) {
                    avatarScreen.showConnecting();
                    avatarScreen.setScreen(Assets.backgroundImage, (short) 62, (short) -1, (short) 2);
                    HttpRequest request = new HttpRequest();
                    new Thread(new LoadImageRunnable(avatarScreen, request, imageUrl)).start();
                    return;
                }

                // saveState runs before every error message in these handlers, so the screen state
                // is stored before the alert replaces it.
                avatarScreen.saveState();
                avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 22);
            }
        } else if (response.startsWith("401")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 17);
        } else if (response.startsWith("402")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Something is wrong. We are unable to find user account. Please try again", (short) 17);
        } else if (response.startsWith("102") || response.startsWith("251")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 17);
        } else if (response.startsWith("You have chosen")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 17);
        } else if (response.startsWith("Please check")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 17);
        }
    }

    /**
     * Each image setter stores its image and then switches to its own screen code, so a new image
     * shows up only through that setScreen call.
     */
    static void setFrameImage(AvatarScreen avatarScreen, Image frameImage) {
        avatarScreen.frameImage = frameImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 61, (short) -1, (short) 1);
    }

    /**
     * This follows the same response protocol as handleProfileImageResponse, but the download is
     * started through LoadIconRunnable with its own screen code.
     */
    static void handleBannerResponse(AvatarScreen avatarScreen, String response) {
        if (response.startsWith("400")) {
            Vector parts = StringUtils.split(response, "[$%^]");

            if (parts != null) {
                String imageUrl = (String) parts.elementAt(1);

                if (imageUrl.startsWith("http://")) {
                    avatarScreen.showConnecting();
                    avatarScreen.setScreen(Assets.backgroundImage, (short) 60, (short) -1, (short) 2);
                    HttpRequest request = new HttpRequest();
                    new Thread(new LoadIconRunnable(avatarScreen, request, imageUrl)).start();
                    return;
                }

                avatarScreen.saveState();
                avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 22);
            }
        } else if (response.startsWith("401")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 17);
        } else if (response.startsWith("402")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Something is wrong. We are unable to find user account. Please try again", (short) 17);
        } else if (response.startsWith("102") || response.startsWith("251")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 17);
        } else if (response.startsWith("You have chosen")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 17);
        } else if (response.startsWith("Please check")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 17);
        }
    }

    /**
     * The icon is stored in aboutImage.
     */
    static void setIconImage(AvatarScreen avatarScreen, Image iconImage) {
        avatarScreen.aboutImage = iconImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 59, (short) -1, (short) 1);
    }

    static void setBannerImage(AvatarScreen avatarScreen, Image bannerImage) {
        avatarScreen.bannerImage = bannerImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 57, (short) -1, (short) 1);
    }

    static void setAvatarImage(AvatarScreen avatarScreen, Image avatarImage) {
        avatarScreen.avatarImage = avatarImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 55, (short) -1, (short) 1);
    }

    /**
     * Unlike the image handlers, numeric codes here must match exactly, while server text messages
     * still match by prefix. The caller's short is passed unchanged to every message.
     */
    static void handleFriendRequestResponse(AvatarScreen avatarScreen, String response, short count) {
        if (response.equals("500")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Your friend request has been sent.", count);
        } else if (response.equals("501")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Sorry, we can't add your nickname to your buddy list.", count);
        } else if (response.equals("502")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("This user is already in your buddy list.", count);
        } else if (response.equals("503")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Sorry, this nickname doesn't exist.", count);
        } else if (response.equals("504")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Sorry, this nickname doesn't exist.", count);
        } else if (response.equals("102") || response.equals("251") || response.equals("505")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", count);
        } else if (response.startsWith("You have chosen")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, count);
        } else if (response.startsWith("Please check")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, count);
        }
    }

    static void setEmblemImage(AvatarScreen avatarScreen, Image emblemImage) {
        avatarScreen.emblemImage = emblemImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 68, (short) -1, (short) 1);
    }

    /**
     * This follows the same response protocol as handleProfileImageResponse, but the download uses
     * ThumbnailLoader, and the error messages use 25 and 24 where the other image handlers use 22
     * and 17.
     */
    static void handleThumbnailResponse(AvatarScreen avatarScreen, String response) {
        if (response.startsWith("400")) {
            Vector parts = StringUtils.split(response, "[$%^]");

            if (parts != null) {
                String imageUrl = (String) parts.elementAt(1);

                if (imageUrl.startsWith("http://")) {
                    avatarScreen.showConnecting();
                    avatarScreen.setScreen(Assets.backgroundImage, (short) 71, (short) -1, (short) 2);
                    HttpRequest request = new HttpRequest();
                    new Thread(new ThumbnailLoader(avatarScreen, request, imageUrl)).start();
                    return;
                }

                avatarScreen.saveState();
                avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 25);
            }
        } else if (response.startsWith("401")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 24);
        } else if (response.startsWith("402")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Something is wrong. We are unable to find user account. Please try again", (short) 24);
        } else if (response.startsWith("102") || response.startsWith("251")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 24);
        } else if (response.startsWith("You have chosen")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 24);
        } else if (response.startsWith("Please check")) {
            avatarScreen.saveState();
            avatarScreen.midlet.errorMessage(response, (short) 24);
        }
    }

    static void setThumbImage(AvatarScreen avatarScreen, Image thumbImage) {
        avatarScreen.thumbnailImage = thumbImage;
        avatarScreen.setScreen(Assets.backgroundImage, (short) 70, (short) -1, (short) 1);
    }
    private boolean pressedOnCell = false;
    public boolean loading = false;
    /**
     * Starts at 235, the same value resetTickerX restores.
     */
    private short menuWidth;
    private short topIndex = 0;
    /**
     * Starts at -1 while the other list indexes start at 0.
     */

    // Handles the server reply to a profile picture request and starts the download.
    static void handleImageDownloadResponse(AvatarScreen screen, String response) {
        // Replies are matched by prefix and the first matching branch wins; a reply matching none
        // is ignored.
        if (response.startsWith("400")) {
            Vector fields;
            // If the reply cannot be split, the method returns without closing the screen or
            // showing an error.
            if ((fields = StringUtils.split(response, "[$%^]")) != null) {
                String url;
                if ((url = (String) fields.elementAt(1)).startsWith("http://")) {
                    // Both calls finish before the thread is started, so the screen is already
                    // switched when the download task runs.
                    screen.showConnecting();
                    screen.setScreen(Assets.backgroundImage, (short) 69, (short) -1, (short) 2);
                    HttpRequest connector = new HttpRequest();
                    // The download runs on its own thread, so this handler returns without waiting
                    // for it.
                    new Thread(new ImageLoadTask(screen, connector, url)).start();
                    return;
                }
                // Each failure closes the screen before showing the message.
                screen.saveState();
                screen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 25);
            }
            return;
        }
        if (response.startsWith("401")) {
            screen.saveState();
            screen.midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 24);
            return;
        }
        if (response.startsWith("402")) {
            screen.saveState();
            screen.midlet.errorMessage("Something is wrong. We are unable to find user account. Please try again", (short) 24);
            return;
        }
        if (response.startsWith("102") || response.startsWith("251")) {
            screen.saveState();
            screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 24);
            return;
        }
        if (response.startsWith("You have chosen")) {
            screen.saveState();
            screen.midlet.errorMessage(response, (short) 24);
            return;
        }
        if (response.startsWith("Please check")) {
            screen.saveState();
            screen.midlet.errorMessage(response, (short) 24);
        }
    }

    // Handles a friend profile reply: saves the details and the profile picture URL.
    static void handleFriendProfileResponse(AvatarScreen screen, String response) {
        // Field 0 is the status, fields 1 to 10 the profile values and field 11 the picture URL. A
        // reply with fewer than 12 fields makes elementAt throw, and nothing in this method
        // catches it.
        if (response.startsWith("400")) {
            String separator = "[$%^]";
            String status = "";
            String field1 = "";
            String field2 = "";
            String field3 = "";
            String field4 = "";
            String field5 = "";
            String field6 = "";
            String field7 = "";
            String field8 = "";
            String field9 = "";
            String field10 = "";
            String pictureUrl = "";
            Vector fields;
            if ((fields = StringUtils.split(response, separator)) != null) {
                status = ((String) fields.elementAt(0)).trim();
                field1 = (String) fields.elementAt(1);
                field2 = (String) fields.elementAt(2);
                field3 = (String) fields.elementAt(3);
                field4 = (String) fields.elementAt(4);
                field5 = (String) fields.elementAt(5);
                field6 = (String) fields.elementAt(6);
                field7 = (String) fields.elementAt(7);
                field8 = (String) fields.elementAt(8);
                field9 = (String) fields.elementAt(9);
                field10 = (String) fields.elementAt(10);
                pictureUrl = (String) fields.elementAt(11);
            }
            // If split returned null, status stays "" so nothing is saved, but the profile screen
            // below is still shown.
            if (status.equals("400")) {
                // Empty values are replaced with "not available" before saving, so the saved
                // values are never empty.
                if (field1.equals("")) {
                    field1 = "not available";
                }
                if (field2.equals("")) {
                    field2 = "not available";
                }
                if (field3.equals("")) {
                    field3 = "not available";
                }
                if (field4.equals("")) {
                    field4 = "not available";
                }
                if (field5.equals("")) {
                    field5 = "not available";
                }
                if (field6.equals("")) {
                    field6 = "not available";
                }
                if (field7.equals("")) {
                    field7 = "not available";
                }
                if (field8.equals("")) {
                    field8 = "not available";
                }
                if (field9.equals("")) {
                    field9 = "not available";
                }
                if (field10.equals("")) {
                    field10 = "not available";
                }
                if (pictureUrl.equals("")) {
                    pictureUrl = "not available";
                }
                saveFriendProfile(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10);
                RecordStore store = null;
                // An empty URL has already become "not available", so that text is what gets
                // stored.
                byte[] data = pictureUrl.getBytes();
                try {
                    // Keep only the latest picture URL in the store.
                    if ((store = RecordStore.openRecordStore("frndProfilePicURL", true)).getNumRecords() > 0) {
                        store.closeRecordStore();
                        RecordStore.deleteRecordStore("frndProfilePicURL");
                        store = RecordStore.openRecordStore("frndProfilePicURL", true);
                    }
                    store.addRecord(data, 0, data.length);
                } catch (RecordStoreException error) {
                } finally {
                    try {
                        // Runs on success and failure alike. RecordStore errors are swallowed, so
                        // the screen switch below still happens.
                        store.closeRecordStore();
                    } catch (RecordStoreException error) {
                    }
                }
            }
            screen.setScreen(Assets.backgroundImage, (short) 46, (short) 11, (short) 1);
            return;
        }
        // Error branches here show the message without calling saveState.
        if (response.startsWith("401")) {
            screen.midlet.errorMessage("Sorry, you may only view the profiles of JuzFrens users!", (short) 4);
            return;
        }
        if (!response.startsWith("102") && !response.startsWith("251")) {
            if (response.startsWith("Please check your")) {
                screen.midlet.errorMessage(response, (short) 4);
                return;
            }
            if (response.startsWith("You have chosen")) {
                screen.midlet.errorMessage(response, (short) 4);
            }
            return;
        }
        screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 4);
    }

    /**
     * Parses the same layout as the friend profile reply but without the picture URL field, and
     * shows screen 51 on success. Only "102" counts as busy here; a "251" reply matches no branch
     * and is ignored.
     */
    static void handleProfileViewResponse(AvatarScreen screen, String response) {
        if (response.startsWith("400")) {
            String separator = "[$%^]";
            String status = "";
            String field1 = "";
            String field2 = "";
            String field3 = "";
            String field4 = "";
            String field5 = "";
            String field6 = "";
            String field7 = "";
            String field8 = "";
            String field9 = "";
            String field10 = "";
            Vector fields;
            if ((fields = StringUtils.split(response, separator)) != null) {
                status = ((String) fields.elementAt(0)).trim();
                field1 = (String) fields.elementAt(1);
                field2 = (String) fields.elementAt(2);
                field3 = (String) fields.elementAt(3);
                field4 = (String) fields.elementAt(4);
                field5 = (String) fields.elementAt(5);
                field6 = (String) fields.elementAt(6);
                field7 = (String) fields.elementAt(7);
                field8 = (String) fields.elementAt(8);
                field9 = (String) fields.elementAt(9);
                field10 = (String) fields.elementAt(10);
            }
            if (status.equals("400")) {
                if (field1.equals("")) {
                    field1 = "not available";
                }
                if (field2.equals("")) {
                    field2 = "not available";
                }
                if (field3.equals("")) {
                    field3 = "not available";
                }
                if (field4.equals("")) {
                    field4 = "not available";
                }
                if (field5.equals("")) {
                    field5 = "not available";
                }
                if (field6.equals("")) {
                    field6 = "not available";
                }
                if (field7.equals("")) {
                    field7 = "not available";
                }
                if (field8.equals("")) {
                    field8 = "not available";
                }
                if (field9.equals("")) {
                    field9 = "not available";
                }
                if (field10.equals("")) {
                    field10 = "not available";
                }
                saveFriendProfile(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10);
            }
            screen.setScreen(Assets.backgroundImage, (short) 51, (short) 11, (short) 1);
            return;
        }
        if (response.startsWith("401")) {
            screen.saveState();
            screen.midlet.errorMessage("Sorry, you may only view the profiles of JuzFrens users!", (short) 17);
            return;
        }
        if (response.startsWith("102")) {
            screen.saveState();
            screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 17);
            return;
        }
        if (response.startsWith("You have chosen")) {
            screen.saveState();
            screen.midlet.errorMessage(response, (short) 17);
            return;
        }
        if (response.startsWith("Please check")) {
            screen.saveState();
            screen.midlet.errorMessage(response, (short) 17);
        }
    }

    /**
     * Same parsing as handleProfileViewResponse; it differs only in the screen shown on success
     * (66) and the code passed to errorMessage (24).
     */
    static void handleProfileDetailsResponse(AvatarScreen screen, String response) {
        if (response.startsWith("400")) {
            String separator = "[$%^]";
            String status = "";
            String field1 = "";
            String field2 = "";
            String field3 = "";
            String field4 = "";
            String field5 = "";
            String field6 = "";
            String field7 = "";
            String field8 = "";
            String field9 = "";
            String field10 = "";
            Vector fields;
            if ((fields = StringUtils.split(response, separator)) != null) {
                status = ((String) fields.elementAt(0)).trim();
                field1 = (String) fields.elementAt(1);
                field2 = (String) fields.elementAt(2);
                field3 = (String) fields.elementAt(3);
                field4 = (String) fields.elementAt(4);
                field5 = (String) fields.elementAt(5);
                field6 = (String) fields.elementAt(6);
                field7 = (String) fields.elementAt(7);
                field8 = (String) fields.elementAt(8);
                field9 = (String) fields.elementAt(9);
                field10 = (String) fields.elementAt(10);
            }
            if (status.equals("400")) {
                if (field1.equals("")) {
                    field1 = "not available";
                }
                if (field2.equals("")) {
                    field2 = "not available";
                }
                if (field3.equals("")) {
                    field3 = "not available";
                }
                if (field4.equals("")) {
                    field4 = "not available";
                }
                if (field5.equals("")) {
                    field5 = "not available";
                }
                if (field6.equals("")) {
                    field6 = "not available";
                }
                if (field7.equals("")) {
                    field7 = "not available";
                }
                if (field8.equals("")) {
                    field8 = "not available";
                }
                if (field9.equals("")) {
                    field9 = "not available";
                }
                if (field10.equals("")) {
                    field10 = "not available";
                }
                saveFriendProfile(field1, field2, field3, field4, field5, field6, field7, field8, field9, field10);
            }
            screen.setScreen(Assets.backgroundImage, (short) 66, (short) 11, (short) 1);
            return;
        }
        if (response.startsWith("401")) {
            screen.saveState();
            screen.midlet.errorMessage("Sorry, you may only view the profiles of JuzFrens users!", (short) 24);
            return;
        }
        if (response.startsWith("102")) {
            screen.saveState();
            screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 24);
            return;
        }
        if (response.startsWith("You have chosen")) {
            screen.saveState();
            screen.midlet.errorMessage(response, (short) 24);
            return;
        }
        if (response.startsWith("Please check")) {
            screen.saveState();
            screen.midlet.errorMessage(response, (short) 24);
        }
    }

    // Handles a search reply: fields 3 and 4 are the page texts, results start at field 5.
    static void handleSearchResponse(AvatarScreen screen, String response) {
        // Any exception while parsing, such as a non-numeric count or a missing field, lands in
        // the catch and shows screen 48 instead of the results.
        try {
            if (response.startsWith("400")) {
                Vector fields;
                if ((fields = StringUtils.split(response, "[$%^]")) == null) {
                    return;
                }
                // Field 1 is the total match count and field 2 the page size; both must parse as
                // integers. Fields 3 and 4 hold the page texts.
                String totalText = ((String) fields.elementAt(1)).trim();
                String pageSizeText = (String) fields.elementAt(2);
                screen.currentPageText = (String) fields.elementAt(3);
                screen.lastPageText = (String) fields.elementAt(4);
                if (totalText.equals("0")) {
                    screen.midlet.errorMessage("Sorry there are no matches for your search. Please try again.", (short) 16);
                    return;
                }
                int pageSize = Integer.parseInt(pageSizeText);
                int total;
                // At most one page is kept. With total 23 and pageSize 10, ten names are copied
                // from fields 5 to 14.
                if ((total = Integer.parseInt(totalText)) > pageSize) {
                    screen.searchResults = new String[pageSize];
                    int length = screen.searchResults.length;
                    for (int i = 0; i < length; i++) {
                        screen.searchResults[i] = (String) fields.elementAt(i + 5);
                    }
                } else if (total == pageSize) {
                    screen.searchResults = new String[total];
                    int length = screen.searchResults.length;
                    for (int i = 0; i < length; i++) {
                        screen.searchResults[i] = (String) fields.elementAt(i + 5);
                    }
                }
                // The list cursor is reset only after searchResults holds the new page.
                screen.resetListCursor();
                screen.setScreen(Assets.backgroundImage, (short) 50, (short) 9, (short) 1);
            } else {
                if (response.startsWith("401")) {
                    screen.midlet.errorMessage("There are no users available for chat at the moment. Try again in a few minutes.",
                            (short) 16);
                    return;
                }
                if (response.startsWith("402")) {
                    screen.midlet.errorMessage("Sorry, no search results available.", (short) 16);
                    return;
                }
                if (response.startsWith("102") || response.startsWith("251")) {
                    screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 16);
                    return;
                }
                if (response.startsWith("Please check your")) {
                    screen.midlet.errorMessage(response, (short) 16);
                    return;
                }
                if (response.startsWith("You have chosen")) {
                    screen.midlet.errorMessage(response, (short) 16);
                }
            }
        } catch (Exception error) {
            screen.resetListCursor();
            screen.setScreen(Assets.backgroundImage, (short) 48, (short) 10, (short) 1);
        }
    }

    // Handles the pending friend request list reply.
    static void handlePendingRequestsResponse(AvatarScreen screen, String response) {
        try {
            if (response.startsWith("400")) {
                Vector fields;
                if ((fields = StringUtils.split(response, "[$%^]")) == null) {
                    return;
                }
                String totalText = ((String) fields.elementAt(1)).trim();
                fields.elementAt(2);
                screen.currentPageText = (String) fields.elementAt(3);
                screen.lastPageText = (String) fields.elementAt(4);
                // The list is cleared before the zero check, so a reply with total "0" leaves
                // frens empty.
                screen.frens.removeAllElements();
                if (totalText.equals("0")) {
                    screen.midlet.errorMessage("Sorry there are no add friend request available.", (short) 19);
                    return;
                }
                int total = Integer.parseInt(totalText);
                // Reads total names starting at field 5. If the reply holds fewer, elementAt
                // throws and the catch shows menu screen 27.
                for (int i = 0; i < total; i++) {
                    String name = (String) fields.elementAt(i + 5);
                    screen.frens.addElement(name);
                }
                screen.resetFrenCursor();
                screen.setScreen(Assets.backgroundImage, (short) 35, (short) 9, (short) 1);
            } else {
                // 401 and 402 are reported as a busy server here, while the search handler gives
                // each its own message.
                if (response.startsWith("102") || response.startsWith("251") || response.startsWith("402") || response.startsWith("401")) {
                    screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 19);
                    return;
                }
                if (response.startsWith("Please check your")) {
                    screen.midlet.errorMessage(response, (short) 19);
                    return;
                }
                if (response.startsWith("You have chosen")) {
                    screen.midlet.errorMessage(response, (short) 19);
                }
            }
        } catch (Exception error) {
            screen.resetScroll();
            screen.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
        }
    }

    // Handles the reply to accepting (accepted == true) or rejecting a friend request.
    static void handleFriendRequestReply(AvatarScreen screen, String response, boolean accepted) {
        try {
            if (response.startsWith("500")) {
                String countText;
                // The stored count is decremented only when it is not "0", so this path never
                // stores a negative count; "3" becomes "2". A non-numeric stored value throws and
                // goes to the catch.
                if (!(countText = loadStoredString("pendingFrndCount")).equals("0")) {
                    savePendingFriendCount(String.valueOf(Integer.parseInt(countText) - 1));
                }
                String message = "";
                if (accepted) {
                    message = "Successfully accepted. Please give us a few minutes to update your friend list.";
                } else {
                    message = "Successfully rejected.";
                }
                screen.midlet.errorMessage(message, (short) 19);
                return;
            }
            if (response.startsWith("501")) {
                String message = "";
                if (accepted) {
                    message = "Sorry you cannot add yourself.";
                } else {
                    message = "Sorry you cannot reject yourself.";
                }
                screen.midlet.errorMessage(message, (short) 19);
                return;
            }
            if (response.startsWith("502") || response.startsWith("503")) {
                screen.midlet.errorMessage("Sorry user account not found.", (short) 19);
                return;
            }
            if (response.startsWith("102") || response.startsWith("251") || response.startsWith("504")) {
                screen.midlet.errorMessage("Ohoh! The JuzFrens server is a little busy. Please try again.", (short) 19);
                return;
            }
            if (response.startsWith("Please check your")) {
                screen.midlet.errorMessage(response, (short) 19);
                return;
            }
            if (response.startsWith("You have chosen")) {
                screen.midlet.errorMessage(response, (short) 19);
            }
        } catch (Exception error) {
            screen.resetScroll();
            screen.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
        }
    }

    /**
     * Returns the stored key so the call can sit inside an expression.
     */
    static int setMarqueeX(AvatarScreen screen, int marqueeX) {
        screen.marqueeX = marqueeX;
        return marqueeX;
    }

    static short getMenuWidth(AvatarScreen screen) {
        return screen.menuWidth;
    }

    /**
     * The argument is ignored; tickerMode is always set to false and false is returned.
     */
    static boolean clearTickerMode(AvatarScreen screen, boolean value) {
        screen.tickerMode = false;
        return false;
    }

    /**
     * The argument is ignored; counter is always reset to 0.
     */
    static int resetCounter(AvatarScreen screen, int value) {
        screen.counter = 0;
        return 0;
    }

    /**
     * The argument is ignored; tickerX is always restored to 235.
     */
    static int resetTickerX(AvatarScreen screen, int value) {
        screen.tickerX = 235;
        return 235;
    }

    static String setCurrentMessage(AvatarScreen screen, String currentMessage) {
        screen.currentMessage = currentMessage;
        return currentMessage;
    }

    static int getCounter(AvatarScreen screen) {
        return screen.counter;
    }

    static int incrementCounter(AvatarScreen screen) {
        // Post-increment, so the value before the increment is returned; the first call after
        // resetCounter returns 0.
        return screen.counter++;
    }

    /**
     * The argument is ignored; tickerPending is always set to true.
     */
    static boolean setTickerPending(AvatarScreen screen, boolean value) {
        screen.tickerPending = true;
        return true;
    }

    /**
     * chatLog and items are parallel: removing a message must remove the same index from both.
     */
    private short selectedPos = 0;


    private void joinRoom() {
        int roomFound = 0;

        // activeUsers and activeTags always start with the three fixed tabs "menu", "chat" and
        // "frens", each tagged "normal_group". Every later tab goes into both lists and into
        // Assets.tabTitles at the same index, so the three stay in step.
        if (activeUsers == null) {
            activeUsers = new Vector();
            activeUsers.addElement("menu");
            activeUsers.addElement("chat");
            activeUsers.addElement("frens");
        }
        if (activeTags == null) {
            activeTags = new Vector();
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
        }
        // selectedContact must also be in contacts, because roomNicknames and roomKinds are read
        // at its index there. An indexOf result of -1 would make elementAt throw.
        selectedContact = (JabberId) friendList.elementAt(selectedIndex2);
        
        // On a bare-JID match, chatRoom is left on that conversation. Without one, a new group
        // pane replaces it below.
        Vector convList = ContactRegistry.conversations;
        for (int j = 0; j < convList.size(); ++j) {
            chatRoom = (ChatPane) convList.elementAt(j);
            String bareConv = JabberId.stripResource(chatRoom.contact);
            String contactJid = selectedContact.getBareJid();
            if (bareConv.equals(contactJid)) {
                roomFound = 1; break;
            }
        }
        
        if (roomFound == 0) {
            Assets.tabTitles.addElement(selectedContact.nickname); 
            activeUsers.addElement(selectedContact);
            activeTags.addElement("normal_group");
            selectedPos = (short) (Assets.tabTitles.size() - 1);
            focusMax = (short) (Assets.tabTitles.size() - 1);

            if (focusMax <= Assets.visibleTabs - 1) {
                columnFocus = selectedPos;
            } else if (focusMax > Assets.visibleTabs - 1) {
                columnFocus = (short) (Assets.visibleTabs - 1);
            }
            
            int idx = contacts.indexOf(selectedContact);
            String jid = (String) roomNicknames.elementAt(idx);
            String presenceOwner = (String) roomKinds.elementAt(idx);

            StringBuffer pres;
            // The "server" and "server_owner" roles send only presence to room/nick. Any other
            // role also submits the muc#owner form. Every value passes through escapeXml so quotes
            // or angle brackets in a JID or nick cannot break the stanza markup.
            if (presenceOwner.equals("server") || presenceOwner.equals("server_owner")) {
                JabberId obj = selectedContact;
                String str = jid;

                String to = obj.getBareJid();
                String serverId = str;

                pres = new StringBuffer();
                pres.append("<presence to='").append(XmlParser.escapeXml(to)).append("/").append(XmlParser.escapeXml(serverId)).append("'></presence>");
                ContactRegistry.writer.append(pres.toString());
                
            } else {
                JabberId obj = selectedContact;
                String str = jid;
                String presenceTo = obj.getBareJid();

                String myJidFull = ContactRegistry.ownJid.getFullJid();

                // join the room and mark it as not public
                StringBuffer msg;
                
                msg = new StringBuffer();
                msg.append("<presence to='");
                msg.append(XmlParser.escapeXml(presenceTo));
                msg.append("/");
                msg.append(XmlParser.escapeXml(str));
                msg.append("'></presence>");
                msg.append("<iq from='");
                msg.append(XmlParser.escapeXml(myJidFull));
                msg.append("' id='hide_room' to='");
                msg.append(XmlParser.escapeXml(presenceTo));
                msg.append("' type='set'><query xmlns='http://jabber.org/protocol/muc#owner'>");
                msg.append("<x xmlns='jabber:x:data' type='submit'>");
                msg.append("<field var='FORM_TYPE'>");
                msg.append("<value>http://jabber.org/protocol/muc#roomconfig</value></field>");
                msg.append("<field var='muc#roomconfig_publicroom'><value>0</value></field>");
                msg.append("</x></query></iq>");
                ContactRegistry.writer.append(msg.toString());
            }
            // The new pane is marked active and added to ContactRegistry.conversations. A later call
            // then finds it in the bare-JID scan above and takes the else branch.
            ChatPane newChatPane = new MessageStanza(selectedContact, "groupchat", "");
            chatRoom = newChatPane;
            chatRoom.active = true;
            ContactRegistry.conversations.addElement(newChatPane);
            
        } else {
            if (!activeUsers.contains(selectedContact)) {
                Assets.tabTitles.addElement(selectedContact.nickname); 

                activeUsers.addElement(selectedContact);
                activeTags.addElement("normal_group");
                selectedPos = (short) (Assets.tabTitles.size() - 1);
                focusMax = (short) (Assets.tabTitles.size() - 1);

                if (focusMax <= Assets.visibleTabs - 1) {
                    columnFocus = selectedPos;
                } else if (focusMax > Assets.visibleTabs - 1) {
                    columnFocus = (short) (Assets.visibleTabs - 1);
                }

            } else { // already in the list
                // The room already has a tab, so it is focused and any "message" tag on it is
                // reset. Its column is 0 when more than two tabs follow it, otherwise it is pinned
                // toward the last column.
                selectedPos = (short) activeUsers.indexOf(selectedContact);

                if (focusMax <= Assets.visibleTabs - 1) {
                    columnFocus = selectedPos;
                } else {
                    if ((focusMax - selectedPos > 2)) {
                        columnFocus = 0;
                    } else {
                        columnFocus = (short) ((Assets.visibleTabs - 1) - (focusMax - selectedPos));
                    }
                }

                
                if (!activeTags.elementAt(selectedPos).equals("normal_group")) {
                    activeTags.setElementAt("normal_group", selectedPos);
                }

            }
        }

    }
    

    public final void onMessageReceived(ChatPane pending) {
        JabberId from = null;
        int contactFound = 0;
                
        // These flags are cleared before any lookup, so they end up false even when the method
        // returns early. In run(), a false needsRedraw sends internalState to dispatchKey instead
        // of painting.
        needsRedraw = false;
        caretMode = false;
        scrolling = false;

        allFriends = ContactRegistry.getContacts();
        if (activeUsers == null) {
            activeUsers = new Vector();
            activeUsers.addElement("menu");
            activeUsers.addElement("chat");
            activeUsers.addElement("frens");
        }
        if (activeTags == null) {
            activeTags = new Vector();
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
        }

        for (int j = 0; j < allFriends.size(); ++j) {
            from = (JabberId) allFriends.elementAt(j);
            
            String fromJid = from.getBareJid();
            String contactJid = JabberId.stripResource(pending.contact);
            
            if (fromJid.equals(contactJid)) {
                contactFound = 1;
                break;
            }
        }

        if (contactFound != 0) {
           
            // With contactMap empty, the "Recent Frens" header is inserted without a check. The
            // branch below inserts it only if index 0 does not already hold it.
            if (contactMap.isEmpty()) { 
                JabberId contact = new JabberId(from.getFullJid(), from.getPresence());
                contact.nickname = from.nickname;
                contact.statusMessage = from.statusMessage;
                contact.group = "Recent Frens";
                contactMap.put(from.getBareJid(), contact);
                // recentOnlineCount counts only contacts whose presence is not "offline", while
                // recentCount counts every new recent contact.
                if (!from.getPresence().equals("offline")) {
                    ++recentOnlineCount;
                }
                ++recentCount;
                
                menuItems.insertElementAt("Recent Frens", 0);
                recentExpanded = "0";
                ++itemCount;
                
                // Inserting a row at index 0 pushes the list down, so selectedRow moves by one to
                // stay on the same entry, never past itemCount. editRow follows only while it
                // equals selectedRow and is below tabHeightB - 1.
                if (selectedRow - editRow == 0 && editRow < Assets.tabHeightB - 1) {
                    ++editRow;
                }
                if (selectedRow != itemCount) {
                    ++selectedRow;
                }
            } else if (!contactMap.containsKey(from.getBareJid())) {
                JabberId contact = new JabberId(from.getFullJid(), from.getPresence());
                contact.nickname = from.nickname;
                contact.statusMessage = from.statusMessage;
                contact.group = "Recent Frens";
                contactMap.put(from.getBareJid(), contact);
                if (!from.getPresence().equals("offline")) {
                    ++recentOnlineCount;
                }
                ++recentCount;

                if (!menuItems.elementAt(0).equals("Recent Frens")) {
                    menuItems.insertElementAt("Recent Frens", 0);
                    recentExpanded = "0";
                    ++itemCount;
                    if (selectedRow - editRow == 0 && editRow < Assets.tabHeightB - 1) {
                        ++editRow;
                    }
                    if (selectedRow != itemCount) {
                        ++selectedRow;
                    }
                }
                // While page "1" is showing, the contact is also placed in sorted position in
                // menuItems. The cursor shifts only if that position is at or above selectedRow.
                if (recentExpanded.equals("1")) {
                    insertContactSorted(contact);                    
                    ++itemCount;
                    
                    int index = menuItems.indexOf(contact);

                    if (selectedRow >= index) {
                        if (selectedRow - editRow == 0 && editRow < Assets.tabHeightB - 1) {
                            ++editRow;
                        }
                        if (selectedRow != itemCount) {
                            ++selectedRow;
                        }
                    }
                }
            }
        } else {
            // A sender missing from the contact list is looked up by its full contact string. With
            // no match, the method returns having only cleared the three flags above.
            from = (JabberId) ContactRegistry.occupants.get(pending.contact);
            if (from == null) {
                return;
            }
        }

        int userIndex = activeUsers.indexOf(from);
        if (userIndex == -1) {
            if (Assets.soundOn) {
                // A failure to play the alert is ignored so the tab update below still runs.
                try {
                    player.start();
                } catch (Exception e) {
                }
            }

            if (Assets.vibrateOn) {
                Assets.midlet.display.vibrate(1000);
            }

            // The offsets 3, 2 and 1 put the new tab either after the three fixed tabs or right
            // after the selection. selectedPos 0 or 1 both give index 3, and selectedPos 5 gives
            // index 6. The same insert goes into all three parallel lists.
            if (selectedPos == 0) {
                Assets.tabTitles.insertElementAt(from.nickname, selectedPos + 3);
                activeUsers.insertElementAt(from, selectedPos + 3);
                activeTags.insertElementAt("message", selectedPos + 3);
            } else if (selectedPos == 1) {
                Assets.tabTitles.insertElementAt(from.nickname, selectedPos + 2);
                activeUsers.insertElementAt(from, selectedPos + 2);
                activeTags.insertElementAt("message", selectedPos + 2);
            } else {
                Assets.tabTitles.insertElementAt(from.nickname, selectedPos + 1);
                activeUsers.insertElementAt(from, selectedPos + 1);
                activeTags.insertElementAt("message", selectedPos + 1);
            }

            focusMax = (short) (Assets.tabTitles.size() - 1);

            // When every tab fits in visibleTabs columns, the column equals the index. Otherwise the
            // selection sits in column 0 while enough tabs follow it. Near the end it is pinned so
            // the last tab lands in the last column: visibleTabs 4, focusMax 7 and selectedPos 6 give
            // column 3 - 1 = 2.
            if (focusMax <= Assets.visibleTabs - 1) {
                columnFocus = selectedPos;
            } else {
                if (focusMax - selectedPos > (Assets.visibleTabs - 2)) {
                    columnFocus = 0;
                } else {
                    columnFocus = (short) ((Assets.visibleTabs - 1) - (focusMax - selectedPos));
                }
            }

            // dirty keeps later messages from starting another timer. No timer starts while tickerMode
            // or tickerPending is set.
            if (!dirty && !tickerMode && !tickerPending) {
                startTickerTimer();
                
                dirty = true;
            }
        } else if (selectedPos != userIndex) {
            if (Assets.soundOn) {
                try {
                    player.start();
                } catch (Exception e) {
                }
            }

            if (Assets.vibrateOn) {
                Assets.midlet.display.vibrate(1000);
            }

            Assets.tabTitles.removeElementAt(userIndex);
            activeUsers.removeElementAt(userIndex);
            activeTags.removeElementAt(userIndex);
            focusMax--;

            // Removing an entry before the selection shifted the selection left by one. Inserting
            // at selectedPos therefore lands the sender right after it, and selectedPos is
            // decremented to follow the selected tab. With userIndex 2 and selectedPos 5, the
            // selected tab moves to 4 and the sender goes to 5.
            if (userIndex < selectedPos) {
                Assets.tabTitles.insertElementAt(from.nickname, selectedPos);
                activeUsers.insertElementAt(from, selectedPos);
                activeTags.insertElementAt("message", selectedPos);
                focusMax++;
                selectedPos--;
            } else {
                if (selectedPos == 0) {
                    Assets.tabTitles.insertElementAt(from.nickname, selectedPos + 3);
                    activeUsers.insertElementAt(from, selectedPos + 3);
                    activeTags.insertElementAt("message", selectedPos + 3);
                    focusMax++;
                } else if (selectedPos == 1) {
                    Assets.tabTitles.insertElementAt(from.nickname, selectedPos + 2);
                    activeUsers.insertElementAt(from, selectedPos + 2);
                    activeTags.insertElementAt("message", selectedPos + 2);
                    focusMax++;
                } else {
                    Assets.tabTitles.insertElementAt(from.nickname, selectedPos + 1);
                    activeUsers.insertElementAt(from, selectedPos + 1);
                    activeTags.insertElementAt("message", selectedPos + 1);
                    focusMax++;
                }
            }

            if (focusMax <= Assets.visibleTabs - 1) {
                columnFocus = selectedPos;
            } else {
                if (focusMax - selectedPos > (Assets.visibleTabs - 2)) {
                    columnFocus = 0;
                } else {
                    columnFocus = (short) ((Assets.visibleTabs - 1) - (focusMax - selectedPos));
                }
            }
            if (!dirty && !tickerMode && !tickerPending) {
                startTickerTimer();
                
                dirty = true;
            }
        } else {
            removeMessage(chatLog.size() - 1);
            handleResume();
            needsRedraw = true;
        }
    }
    

    /**
     * Applies the same alert and tab reordering as onMessageReceived for the contact of chat,
     * without the recent-contacts bookkeeping.
     */
    public final void onRoomMessageReceived(ChatPane chat) {
        JabberId match = null;

        needsRedraw = false;
        caretMode = false;
        scrolling = false;

        if (activeUsers == null) {
            activeUsers = new Vector();
            activeUsers.addElement("menu");
            activeUsers.addElement("chat");
            activeUsers.addElement("frens");
        }
        if (activeTags == null) {
            activeTags = new Vector();
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
            activeTags.addElement("normal_group");
        }
        for (int k = 0; k < contacts.size() && !(match = (JabberId) contacts.elementAt(k)).getBareJid().equals(JabberId.stripResource(chat.contact)); ++k) {
            continue;
        }
        // A room no longer listed has no row to alert, so the method returns as onMessageReceived
        // does for an unknown sender.
        if (match == null || !match.getBareJid().equals(JabberId.stripResource(chat.contact))) {
            return;
        }
        if (!activeUsers.contains(match)) {
            if (Assets.soundOn) {
                try {
                    player.start();
                } catch (Exception e) {
                }
            }

            if (Assets.vibrateOn) {
                Assets.midlet.display.vibrate(1000);
            }

            if (selectedPos == 0) {
                Assets.tabTitles.insertElementAt(match.nickname, selectedPos + 3);
                activeUsers.insertElementAt(match, selectedPos + 3);
                activeTags.insertElementAt("message", selectedPos + 3);
                focusMax++;
            } else if (selectedPos == 1) {
                Assets.tabTitles.insertElementAt(match.nickname, selectedPos + 2);
                activeUsers.insertElementAt(match, selectedPos + 2);
                activeTags.insertElementAt("message", selectedPos + 2);
                focusMax++;
            } else {
                Assets.tabTitles.insertElementAt(match.nickname, selectedPos + 1);
                activeUsers.insertElementAt(match, selectedPos + 1);
                activeTags.insertElementAt("message", selectedPos + 1);
                focusMax++;
            }

            if (focusMax <= Assets.visibleTabs - 1) {
                columnFocus = selectedPos;
            } else {
                if (focusMax - selectedPos > (Assets.visibleTabs - 2)) {
                    columnFocus = 0;
                } else {
                    columnFocus = (short) ((Assets.visibleTabs - 1) - (focusMax - selectedPos));
                }
            }

            if (!dirty && !tickerMode && !tickerPending) {
                startTickerTimer();
                dirty = true;
            }
        } else {
            int indx = activeUsers.indexOf(match);
            if (selectedPos != indx) {
                if (Assets.soundOn) {
                    try {
                        player.start();
                    } catch (Exception e) {
                    }
                }

                if (Assets.vibrateOn) {
                    Assets.midlet.display.vibrate(1000);
                }

                Assets.tabTitles.removeElementAt(indx);
                activeUsers.removeElementAt(indx);
                activeTags.removeElementAt(indx);
                --focusMax;

                if (indx < selectedPos) {
                    Assets.tabTitles.insertElementAt(match.nickname, selectedPos);
                    activeUsers.insertElementAt(match, selectedPos);
                    activeTags.insertElementAt("message", selectedPos);
                    ++focusMax;
                    --selectedPos;
                } else {
                    if (selectedPos == 0) {
                        Assets.tabTitles.insertElementAt(match.nickname, selectedPos + 3);
                        activeUsers.insertElementAt(match, selectedPos + 3);
                        activeTags.insertElementAt("message", selectedPos + 3);
                        ++focusMax;
                    } else if (selectedPos == 1) {
                        Assets.tabTitles.insertElementAt(match.nickname, selectedPos + 2);
                        activeUsers.insertElementAt(match, selectedPos + 2);
                        activeTags.insertElementAt("message", selectedPos + 2);
                        ++focusMax;
                    } else {
                        Assets.tabTitles.insertElementAt(match.nickname, selectedPos + 1);
                        activeUsers.insertElementAt(match, selectedPos + 1);
                        activeTags.insertElementAt("message", selectedPos + 1);
                        ++focusMax;
                    }
                }
                if (focusMax <= Assets.visibleTabs - 1) {
                    columnFocus = selectedPos;
                } else {
                    if (focusMax - selectedPos > (Assets.visibleTabs - 2)) {
                        columnFocus = 0;
                    } else {
                        columnFocus = (short) ((Assets.visibleTabs - 1) - (focusMax - selectedPos));
                    }
                }
                if (!dirty && !tickerMode && !tickerPending) {
                    startTickerTimer();
                    
                    dirty = true;
                }
            } else {
                removeMessage(chatLog.size() - 1);
                handleResume();
                needsRedraw = true;
            }
        }
    }

    
    /**
     * Works on the tab at selectedPos. A conversation whose contact equals the full JID is
     * preferred, and the second pass falls back to a bare-JID match.
     */
    private void updateRowTypes() {
        int found = 0;
        selectedContact = (JabberId) activeUsers.elementAt(selectedPos);
        Vector convList = ContactRegistry.conversations;
        for (int j = 0; j < convList.size(); ++j) {
            chatRoom = (ChatPane) convList.elementAt(j);
            if (chatRoom.contact.equals(selectedContact.getFullJid())) {
                found = 1; break;
            }
        }
        
        if (found == 0) {
            for (int j = 0; j < convList.size(); ++j) {
                chatRoom = (ChatPane) convList.elementAt(j);
                String bareConv = JabberId.stripResource(chatRoom.contact);
                String contactJid = selectedContact.getBareJid();
                if (bareConv.equals(contactJid)) {
                    break;
                }
            }
        }
        // update the state of this chat's messages, dropping those in state 0
        if (activeTags.elementAt(selectedPos).equals("message")) {
            if (chatRoom.active) {
                activeTags.setElementAt("normal_group", selectedPos);
            } else {
                activeTags.setElementAt("normal_single", selectedPos);
            }
            // items runs parallel to chatLog and holds each status as a decimal string, so an
            // entry reading "1" (activeState) is rewritten to "2" (nextState).
            for (int j = 0; j < chatLog.size(); ++j) {
                String mjid = (String) chatLog.elementAt(j);
                String jid = JabberId.stripResource(mjid);
                String contactJid = JabberId.stripResource(chatRoom.contact);
                if (jid.equals(contactJid)) {
                    String c = (String) items.elementAt(j);
                    if (c.equals(String.valueOf(activeState))) {
                        items.setElementAt(String.valueOf(nextState), j);
                    } else if (c.equals(String.valueOf(0))) {
                        // counter drops by one when an entry before it is removed, so it keeps
                        // pointing at the same entry. j is stepped back so the entry that slides
                        // into j is not skipped.
                        if (j < counter) {
                            --counter;
                        }
                        removeMessage(j);
                        --j;
                    }
                }
            }
        }
    }


    private void resetTabs() {
        scrollOffset = 0;
        maxIndex = 3;
    }

    
    public final void resetScroll() {
        selectedPos = 0;
        columnFocus = 0;        
        // Outside offline mode, menuIndex is capped at menuLabels.length - 2, which is 12 for the
        // 14 labels. "Login Facebook" at index 13 is therefore reachable only offline.
        if (Assets.offlineMode || menuIndex <= menuLabels.length - 2) {
        } else {
            menuIndex = (short) (menuLabels.length - 2);
        }
    }

    
    private void resetListCursor() {
        selectedIndex = 0;
        resultScroll = 0;
    }

    
    private void resetMatchListCursor() {
        matchCursor = 0;
        matchScroll = 0;
    }    

    private void resetFrenCursor() {
        cursorPos = 0;
        anchorPos = 0;
        // With frens empty, cursorMax becomes -1.
        cursorMax = (short) (frens.size() - 1);
    }

    /**
     * Loops while paused is true. When needsRedraw is false, a tick only forwards internalState to
     * dispatchKey. A Throwable from paintCurrentState is printed, and the frame is still painted
     * and flushed, so one failed frame does not end the loop.
     */
    public final void run() {
        while (running) {
            try {
                Thread.sleep(Assets.frameDelayMs);
            } catch (InterruptedException interruptedexception) {
            }
            if (!needsRedraw) {
                dispatchKey(internalState);
                continue;
            }
            try {
                paintCurrentState();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }            
            paint(getGraphics());
            flushGraphics();
        }
    }
    
    private void dispatchKey(int state) {
        // States are dropped while no painter is set.
        if (painter != null) {
            painter.paintFrame(state);
        }
    }

	
	private short statusIndex = 0;
	private short searchItem = 0;
	private short searchScroll = 0;
	private short maxRows = 0;
	private short emailRow = 0;

	// Turns a string whose chars hold UTF-8 bytes into the decoded text;
	// a malformed sequence returns the input unchanged
	private static String decodeUtf8(String utf8) {
		StringBuffer buf = new StringBuffer();
		char[] s = utf8.toCharArray();
		for (int i = 0; i < s.length; i++) {
			if (s[i] < 0x80) {
				buf.append(s[i]);
				continue;
			}
			// Leads above 0xEF start four-byte sequences, which one char cannot hold, so the input
			// is returned undecoded.
			if (s[i] > 0xef) {
				return utf8;
			}
			char code = 0;
			char tmp;
			int extra = 0;
			tmp = s[i];
			// All of the top three bits are set, so this is a three-byte lead followed by two
			// continuation bytes.
			if ((tmp | 0xe0) == tmp) {
				extra = 2;
			} else {
				// Values 0x80 to 0xBF cannot start a sequence and make the whole input come back
				// unchanged.
				if ((tmp | 0xc0) != tmp) {
					return utf8;
				}
				extra = 1;
			}
			// The mask keeps the lead byte's payload bits: 0x0F for a three-byte lead, 0x1F for a
			// two-byte one. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
			code = (char) (tmp & ((1 << (6 - extra)) - 1));
			for (int k = 0; k < extra; k++) {
				i++;
				// A sequence cut off by the end of the string, or followed by a byte above 0xBF,
				// is treated as malformed.
				if (i == s.length || s[i] > 0xbf) {
					return utf8;
				}
				code = (char) ((code << 6) | (s[i] & 0x3f));
			}
			buf.append(code);
		}

		return buf.toString();
	}

	/**
	 * Inserts a group name before the first group that sorts after it by char code, so uppercase
	 * sorts before lowercase. Entries that are not groups are skipped.
	 */
	private void insertNameSorted(String string) {
		int j = string.length();
		boolean flag = false;
		for (int index = 0; index < menuItems.size(); index++) {
			if (Assets.groups.contains(menuItems
					.elementAt(index))) {
				String str = (String) menuItems.elementAt(index);
				int l = str.length();
				for (int j1 = 0; j1 < l; j1++) {
					// The new name is a shorter prefix of this one, so it goes first. Equal names
					// fall through and are compared with the next group.
					if (j1 == j) {
						menuItems.insertElementAt(string, index);
						flag = true;
						break;
					}
					char c = str.charAt(j1);
					char c1 = string.charAt(j1);
					if (c > c1) {
						menuItems.insertElementAt(string, index);
						flag = true;
						break;
					}
					if (c < c1)
						break;
				}

				if (flag)
					break;
			}
		}

		if (!flag)
			menuItems.addElement(string);
	}

	/**
	 * Within the group's block, online contacts come before offline ones, and each part is ordered
	 * by name. If the header is absent, indexOf gives -1 and scanning starts at index 0.
	 */
	private void insertContactSorted(JabberId contact) {
		int i = menuItems.indexOf(contact.group);
		boolean flag = false;
		int j = menuItems.size();
		newName = contact.nickname;
		int k = newName.length();
		for (int w = i + 1; w < j; w++) {
			try {
				probeContact = (JabberId) menuItems.elementAt(w);
			} catch (Exception exception) {
				menuItems.insertElementAt(contact, w);
				flag = true;
				break;
			}
			selectedName = probeContact.nickname;
			if (probeContact.getPresence().equals("offline")
					&& !contact.getPresence().equals("offline")) {
				menuItems.insertElementAt(contact, w);
				flag = true;
				break;
			}
			// An offline newcomer skips every online entry before any name is compared.
			if (!probeContact.getPresence().equals("offline")
					&& contact.getPresence().equals("offline"))
				continue;
			int l = selectedName.length();
			for (int i1 = 0; i1 < l; i1++) {
				if (i1 == k) {
					menuItems.insertElementAt(contact, w);
					flag = true;
					break;
				}
				char c = selectedName.charAt(i1);
				char c1 = newName.charAt(i1);
				if (c < c1)
					break;
				if (c > c1) {
					menuItems.insertElementAt(contact, w);
					flag = true;
					break;
				}
			}

			if (flag)
				break;
		}

		if (!flag)
			menuItems.addElement(contact);
	}

	/**
	 * j is the number of contacts already under the group header. Probing starts at the middle,
	 * for example header 4 and j=5 gives k=4+2+1=7.
	 */
	private void insertContactBinary(JabberId contact, int j) {
		int i = menuItems.indexOf(contact.group);
		int k = 0;
		newName = contact.nickname;
		int l = newName.length();
		if (j == 0) {
			menuItems.insertElementAt(contact, i + 1);
			return;
		}
		if (j % 2 == 0)
			k = i + j / 2;
		else
			k = (i + j / 2) + 1;
		for (;;) {
			try {
				// Every insertion below leaves j at 0, so this check ends the loop on the next
				// pass.
				if (j == 0)
					break;
				probeContact = (JabberId) menuItems.elementAt(k);
				selectedName = probeContact.nickname;
				int i1 = selectedName.length();
				if (probeContact.getPresence().equals("offline")
						&& !contact.getPresence().equals("offline")) {
					if (j % 2 == 0)
						j = j / 2 - 1;
					else
						j /= 2;
					if (j <= 0)
						menuItems.insertElementAt(contact, k);
					k -= j / 2 + 1;
					continue;
				}
				if (!probeContact.getPresence().equals("offline")
						&& contact.getPresence().equals("offline")) {
					j /= 2;
					if (j <= 0) {
						menuItems.insertElementAt(contact, k + 1);
						continue;
					}
					if (j % 2 == 0)
						k += j / 2;
					else
						k += j / 2 + 1;
					continue;
				}
				for (int j1 = 0; j1 < i1; j1++) {
					if (j1 == l) {
						if (j % 2 == 0)
							j = j / 2 - 1;
						else
							j /= 2;
						if (j <= 0) {
							menuItems.insertElementAt(contact, k);
							break;
						}
						k -= j / 2 + 1;
						break;
					}
					char c = selectedName.charAt(j1);
					char c1 = newName.charAt(j1);
					if (c < c1) {
						j /= 2;
						if (j <= 0) {
							menuItems.insertElementAt(contact, k + 1);
							break;
						}
						if (j % 2 == 0)
							k += j / 2;
						else
							k += j / 2 + 1;
						break;
					}
					if (c > c1) {
						if (j % 2 == 0)
							j = j / 2 - 1;
						else
							j /= 2;
						if (j <= 0) {
							menuItems.insertElementAt(contact, k);
							break;
						}
						k -= j / 2 + 1;
						break;
					}
					if (j1 == i1 - 1) {
						j /= 2;
						if (j <= 0) {
							menuItems.insertElementAt(contact, k);
							break;
						}
						if (j % 2 == 0)
							k += j / 2;
						else
							k += j / 2 + 1;
					}
				}

			} catch (Exception exception) {
				// A failed probe, such as an index past the end or a header string, ends the
				// search without inserting.
				break;
			}
		}
	}

	/**
	 * Sorts into friendList by name, comparing only with entries that are also in contacts.
	 */
	private void insertRoomSorted(JabberId contact) {
		int j = 0;
		boolean flag = false;
		String s = contact.nickname;
		for (j = 0; j < friendList.size(); j++) {
			if (contacts.contains(friendList.elementAt(j))) {
				JabberId contact1 = (JabberId) friendList.elementAt(j);
				String s1 = contact1.nickname;
				for (int k = 0; k < s1.length(); k++) {
					if (k == s.length()) {
						friendList.insertElementAt(contact, j);
						flag = true;
						break;
					}
					if (s1.charAt(k) > s.charAt(k)) {
						friendList.insertElementAt(contact, j);
						flag = true;
						break;
					}
					if (s1.charAt(k) < s.charAt(k))
						break;
				}

				if (flag)
					break;
			}
		}

		if (!flag)
			friendList.addElement(contact);
	}

	public final void joinRoomAs(String s) {
		int index = 0;
		if (Assets.joiningInvitedRoom)
			index = contacts.indexOf(invitedRoom);
		else
			index = contacts.indexOf(selectedContact);
		// contactNotes and roomNicknames are indexed in step with contacts.
		contactNotes.setElementAt("0", index);
		roomNicknames.setElementAt(s, index);
		joinRoom();
		setScreen(Assets.backgroundImage, (short) 3, (short) 9,
				(short) 4);
		if (Assets.joiningInvitedRoom) {
			Assets.joiningInvitedRoom = false;
			// Assets.pendingInvitations holds records of four entries: a kind, then three arguments. Only the
			// first record is handled per call.
			if (!Assets.pendingInvitations.isEmpty()) {
				saveState();
				String s1 = (String) Assets.pendingInvitations
						.elementAt(0);
				String s2 = (String) Assets.pendingInvitations
						.elementAt(1);
				String s3 = (String) Assets.pendingInvitations
						.elementAt(2);
				String s4 = (String) Assets.pendingInvitations
						.elementAt(3);
				if (s1.equals("invitation")) {
					showInvite(s2, s3, s4);
					setScreen(Assets.backgroundImage,
							(short) 30, (short) 8, (short) 2);
				} else if (s1.equals("decline")) {
					showDecline(s2, s3, s4);
					setScreen(Assets.backgroundImage,
							(short) 44, (short) 8, (short) -1);
				}
				// The four entries are dropped even when the kind is neither invitation nor
				// decline.
				for (int i = 0; i < 4; i++)
					Assets.pendingInvitations.removeElementAt(0);

			}
		}
	}

	public final void renameContact(String name) {
		selectedContact.nickname = name;
		String s1 = (new StringBuffer())
				.append("<iq from='")
				.append(XmlParser.escapeXml(ContactRegistry.ownJid
						.getFullJid()))
				.append("' type='set' id='Set_roster'><query xmlns='jabber:iq:roster'><item jid='")
				.append(XmlParser.escapeXml(selectedContact.getFullJid()))
				.append("' name='").append(XmlParser.escapeXml(selectedContact.nickname))
				.append("'><group>")
				.append(XmlParser.escapeXml(selectedContact.group))
				.append("</group></item></query></iq>").toString();
		// Values are XML-escaped, so quotes or angle brackets in a nickname cannot break the
		// stanza.
		ContactRegistry.writer.append(s1);
		// Removing and reinserting keeps the sort order after the rename, and itemCount ends where
		// it started.
		menuItems.removeElement(selectedContact);
		itemCount--;
		insertContactSorted(selectedContact);
		itemCount++;
		// contactMap, keyed by bare JID, holds a second object for the same contact, and that one
		// must be renamed too.
		if (contactMap.containsKey(selectedContact.getBareJid())) {
			JabberId contact1 = (JabberId) contactMap.get(selectedContact
					.getBareJid());
			contact1.nickname = name;
			if (menuItems.elementAt(0).equals("Recent Frens")
					&& recentExpanded.equals("1")) {
				menuItems.removeElement(contact1);
				itemCount--;
				insertContactSorted(contact1);
				itemCount++;
			}
		}
		setScreen(Assets.backgroundImage, (short) 2, (short) 9,
				(short) 0);
	}

	public final void setPresence(String s) {
		String s1 = null;
		short status = scrollOffset;
		// 0 is online, 1 is dnd and 2 is xa. Only online restarts the idle timer.
		if (status == 0) {
			startIdleTimer();
			s1 = "online";
		} else if (status == 1) {
			idleAway = false;
			stopIdleTimer();
			s1 = "dnd";
		} else if (status == 2) {
			idleAway = false;
			stopIdleTimer();
			s1 = "xa";
		}
		Presence.sendPresence(s1, s);
		if (s1.equals("dnd"))
			s1 = "dnd";
		// An empty status text sends the presence type alone.
		if (s.equals(""))
			Presence.sendPresenceType(s1);
		else
			Presence.sendPresence(s1, s);
		showMenuTab();
		setScreen(Assets.backgroundImage, (short) 2, (short) 9,
				(short) 0);
	}

	public final void moveContactToGroup(String string) {
		// An empty name or "Recent Frens" leaves the contact where it is.
		if (!string.equals("")) {
			if (!string.equals("Recent Frens")) {
				menuItems.removeElement(selectedContact);
				itemCount--;
				// Keeps the cursor and scroll within the list that is now one shorter.
				if (selectedRow - editRow == 0 && editRow != 0)
					editRow--;
				if (selectedRow != 0)
					selectedRow--;
				// The alert count always moves to the new group. The message count moves only for
				// contacts that are not offline.
				adjustMemberCount(selectedContact.group, false);
				if (!selectedContact.getPresence().equals("offline"))
					adjustOnlineCount(selectedContact.group, false);
				selectedContact.group = string;
				if (Assets.groupStates.isEmpty())
					Assets.groupStates.put(selectedContact.group,
							"0");
				else if (!Assets.groupStates
						.containsKey(selectedContact.group))
					Assets.groupStates.put(selectedContact.group,
							"0");
				// A new group gets "0" in onlineCounts and memberCounts, kept parallel to Assets.groups.
				if (Assets.groups.isEmpty()) {
					Assets.groups.addElement(selectedContact.group);
					onlineCounts.addElement("0");
					memberCounts.addElement("0");
				} else if (!Assets.groups.contains(selectedContact.group)) {
					Assets.groups.addElement(selectedContact.group);
					onlineCounts.addElement("0");
					memberCounts.addElement("0");
				}
				adjustMemberCount(selectedContact.group, true);
				if (!selectedContact.getPresence().equals("offline"))
					adjustOnlineCount(selectedContact.group, true);
				insertNameSorted(selectedContact.group);
				itemCount++;
				ConnectionHandler.updateContact(selectedContact);
				updateContactList();
				setScreen(Assets.backgroundImage, (short) 2,
						(short) 9, (short) 0);
			}
		}
	}

	/**
	 * An empty number sends nothing, and any send error is ignored.
	 */
	public static void sendInviteSms(String s) {
		if (!s.equals("")) {
			try {
				MessageConnection messageconnection = (MessageConnection) Connector
						.open((new StringBuffer()).append("sms://").append(s)
								.toString());
				TextMessage textmessage = (TextMessage) messageconnection
						.newMessage("text");
				textmessage
						.setPayloadText("Hi, I'm using a fun chat app called ChatPal Messenger & I'd like you to join too. You can get it at http://m.chatpal.example/download.php?TYPE=IM&TC=IMV");
				messageconnection.send(textmessage);
				messageconnection.close();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Polls every 100 ms until busy2, set by beginBusy, is cleared.
	 */
	public final void waitWhileBusy() {
		while (busy2) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException interruptedexception) {
				interruptedexception.printStackTrace();
			}
		}

	}

	private void beginBusy() {
		busy2 = true;
	}

	/**
	 * Assumes a 320-pixel screen and 24-pixel rows. With a 40-pixel image, j=36, k=(320-72)/24=10,
	 * so 8 rows.
	 */
	private static final int getMaxVisibleRows() {
		int i = 0, j = 0, k = 0;
		if (Assets.selectedImage == null)
			Assets.loadSelected();
		i = Assets.selectedImage.getHeight();
		j = (i - 24) / 2 + 28;
		k = (320 - (j + j)) / 24;
		return k - 2;
	}

	private static final int getMaxVisibleItems() {
		int i = 0, j = 0, k = 0;
		if (Assets.selectedImage == null)
			Assets.loadSelected();
		i = Assets.selectedImage.getHeight();
		j = (i - 24) / 2 + 28;
		k = (320 - (j + j)) / 24;
		return k - 2;
	}

	public final void removeSelectedItem() {
		// searchResults and chatItems are parallel and must lose the same index.
		frens.removeElementAt(searchItem);
		chatItems.removeElementAt(searchItem);
		if (frens.isEmpty()) {
			Assets.offlineMode = false;
			// Steps back from the last label so the cursor stays within menuLabels.
			if (menuIndex == menuLabels.length - 1)
				menuIndex--;
			if (menuScroll == menuLabels.length - 1)
				menuScroll--;
			resetScroll();
			setScreen(Assets.backgroundImage, (short) 27,
					(short) 10, (short) 7);
			return;
		} else {
			resetFrenCursor();
			setScreen(Assets.backgroundImage, (short) 35,
					(short) 9, (short) 1);
			return;
		}
	}

	/**
	 * With font height 16, padding 4 and y=0, this is true for 272 < x < 288. Each higher y moves
	 * the band up.
	 */
	private boolean isInMenuArea(int x, int y) {
		if (x > (292 - ((Assets.plainFont.getHeight() * (1 + y * 2)) + (menu.padding * (y + 1)))))
			if (x < (292 - ((Assets.plainFont.getHeight() * y) + (menu.padding * (1 + y * 2)))))
				return true;
		return false;
	}

	private boolean isOverLeftSoftkey(int x, int y) {
		// y > 292 is the soft-key bar. The hit width is the label glyph plus a 2*rowCount margin.
		return x < Assets.commandWidths[10] + 2 * rowCount
				&& y > 292;
	}

	private boolean isOverRightSoftkey(int x, int y) {
		// Measured in from the 240-pixel right edge.
		return x > 240 - Assets.commandWidths[2] - 2 * rowCount && y > 292;
	}

	private boolean isOverLeftKeyAt(int x, int y, short s) {
		return x < Assets.commandWidths[s] + 2 * rowCount
				&& y > 292;
	}

	private boolean isOverRightKeyAt(int x, int y, short s) {
		return x > 240 - Assets.commandWidths[s] - 2 * rowCount && y > 292;
	}

	private void showLoginMenu() {
		menu.clear();
		this.menu.addItem("Login");
		this.menu.addItem("New Username");
		this.menu.addItem("Register");
		this.menu.addItem("Help");
		this.menu.addItem("About");
		setScreen(frameBuffer, (short) 34, (short) -1, (short) -1);
	}

	private void exitApp() {
		midlet.exit();
	}

	private void onLoginPressed() {
		if (usernameField.isSelected()) {
			// With no saved usernames a free editor opens. Otherwise the saved list is offered
			// under screenState 9.
			if (savedLogins.isEmpty()) {
				screenState = 0;
				midlet.display.setCurrent(midlet.formHandle);
				midlet.formHandle.showCredentialsForm();
			} else {
				screenState = 9;
				midlet.display.setCurrent(midlet.formHandle.usernameList);
				midlet.formHandle.populateUsernames(savedLogins);
			}
		} else if (passwordField.isSelected()) {
			screenState = 0;
			midlet.display.setCurrent(midlet.formHandle);
			midlet.formHandle.showPasswordForm();
		} else if (Assets.loginButton.isSelected()) {
			// The username is checked first, so only one error is shown at a time.
			if (usernameField.getText().equals("")) {
				saveState();
				midlet.errorMessage("Please enter username", (short) 12);
				return;
			}
			if (passwordField.getText().equals("")) {
				saveState();
				midlet.errorMessage("Please enter password", (short) 12);
				return;
			}
			Assets.debugMode = false;
			startIdleTimer();
			startPingTimer();
			loggedOut = false;
			showConnecting();
			setScreen(Assets.backgroundImage, (short) -1,
					(short) -1, (short) 2);
			midlet.requestLogin(usernameField.getText(), passwordField
					.getText());
			saveLogin(Assets.username,
					Assets.password);
		} else if (Assets.registerButton.isSelected())
			midlet.display.setCurrent(midlet.register);
	}

	private void logout() {
		loggedOut = true;
		idleAway = false;
		// Timers stop and the connection closes before the session is cleared and the login screen
		// shown.
		stopIdleTimer();
		stopPingTimer();
		midlet.communicationManager.disconnect();
		clearSession();
		showLoginScreen();
		setScreen(Assets.backgroundImage, (short) 1, (short) 9,
				(short) 5);
	}

	private void showContactMenu() {
		try {
			selectedContact = (JabberId) menuItems.elementAt(selectedRow);
			if (!selectedContact.getDomain().equals(Assets.msnGateway)) {
				if (selectedContact.getDomain().equals(Assets.yahooGateway));
			}
			if (selectedContact.group.equals("Recent Frens"))
				isRecentFrens = true;
			else
				isRecentFrens = false;
		} catch (Exception exception) {
			// A group header string fails the cast and gets the reduced menu without contact
			// actions.
			isRecentFrens = true;
		}
		menu.clear();
		if (!this.isRecentFrens) {
			this.menu.addItem("Chat");
			this.menu.addItem("View Profile");
			this.menu.addItem("Change Nickname");
			this.menu.addItem("Change Group");
			this.menu.addItem("Remove User");
			this.menu.addItem("Report Abuse");
		}
		this.menu.addItem("Change Status");
		// hideOffline 0 means offline contacts are shown, so hiding them is offered.
		if (this.hideOffline == 0)
			this.menu.addItem("Hide Offline");
		else
			this.menu.addItem("Show Offline");
		this.menu.addItem("Change Background");
		setScreen(frameBuffer, (short) -3, (short) -1, (short) -1);
	}

}
