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
    private boolean paused;
    private boolean connected = false;
    private boolean paused2 = false;
    private boolean visible = true;
    private int tickCount = 0;
    public boolean active = false;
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
    public boolean busy = false;
    private boolean dirty = false;
    private int counter = 0;
    private String currentMessage = "";
    private boolean updating = false;
    private int bottomY = 235;
    private boolean visible2 = true;
    public boolean connected3 = false;
    private boolean busy2 = false;
    public boolean online = false;
    private Thread thread;
    private int bottomOffset = 0;
    private JabberId currentContact = null;
    private short fontHeight;
    private short groupTextX;
    private short contentTop;
    private short listTop;
    private short prefixWidth = 0;
    public String statusText = null;
    private String backgroundName;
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
    public short cursorX = 0;
    public short cursorY2 = 0;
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
    private String currentPage;
    public short focusIndex;
    private short recentCount;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private short lastIndex = -1;
    private short firstVisible = 0;
    private short lastVisible = 0;
    // settings defaults
    private static boolean defaultSoundOn = true;
    private static boolean defaultVibrateOn = true;
    private static boolean autoAway = true;
    private static boolean autoLoginMsn = true;
    private static boolean autoLoginYahoo = true;
    private static boolean autoLoginGTalkOn = true;

    private static short VISIBLE_ROWS = (short) 5;
    private static short ROW_HEIGHT = (short) 30;
    private static short ROW_HEIGHT2 = (short) 30;
    private static short MARGIN = (short) 2;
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
    private short dragDelta = 0;
    public Vector savedLogins = new Vector();
    public Vector frens;
    public Vector chatItems;
    private short cursorPos = 0;
    private short anchorPos = 0;
    private short cursorMax = 0;
    private int accountType = 0;
    private JabberId selectedMessage = null;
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
    private short chatScroll = 0;
    private ChatPane chatRoom = null;
    public JabberId selectedContact = null;
    private JabberId pendingItem = null;
    private JabberId inviter = null;
    private JabberId invitedRoom = null;
    private boolean isRecentFrens;
    private boolean roomSelected;
    private boolean nameTooLong;
    private short rowOffset = 0;
    private short focusMax = (short) 2;
    private short lastMessageIndex;
    private short startChatIndex;
    public short hideOffline = 0;
    private static int commandLeft = StatusCodes.LEFT_COMMAND;
    private static int backKey = StatusCodes.BACK_COMMAND;
    public short internalState = 0;
    public InputField usernameField = null;
    public InputField passwordField = null;
    public InputField btnItem1 = null;
    public InputField ageField = null;
    public InputField btnItem3 = null;
    public InputField btnItem4 = null;
    private int[] colorTable = {32768, 8421376, 8388736, 51400};
    private Timer pingTimer = null;
    private TimerTask pingTask = null;
    private Player player = null;
    private int horizontalOffset = 0;
    private int keyHeld = 0;
    private Vector helpLines = new Vector();
    private int firstHelpLine = 0;
    private int helpSelected = -1;
    private int helpLineCount = 0;
    private String[] searchResults;
    private String helpTitle;
    private String aboutText;
    private String helpText;
    private String noticeText;
    private String footerText;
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
        if (Assets.selectedImage == null) Assets.loadSelectedImage();
        if (Assets.tabPlayerImage == null) Assets.loadPlayerImage();
        // Half of the extra height the selection image has over a 24-pixel row. For example, an
        // image 30 high gives (30 - 24) / 2 = 3.
        int listGap = (Assets.selectedImage.getHeight() - 24) / 2;
        // Rows of 24 pixels that fit in a 320-high screen after the fixed top block, the tab bar
        // and the padding. For example, a tab bar 20 high and a gap of 3 give 320 - (47 + 20 + 3 +
        // 31) = 219, and 219 / 24 = 9 rows, with integer division dropping the remainder.
        Assets.listRows = (short) ((320 - (47 + Assets.tabPlayerImage.getHeight() + listGap + (listGap + 28))) / 24);

        if (Assets.selectedImage == null) Assets.loadSelectedImage();
        if (Assets.tabPlayerImage == null) Assets.loadPlayerImage();
        int chatGap = (Assets.selectedImage.getHeight() - 24) / 2;
        // Same space as listRows, but divided by the font line height and one row shorter.
        Assets.chatRows = (short) ((320 - (47 + Assets.tabPlayerImage.getHeight() + chatGap + (chatGap + 28))) / Assets.lineHeight - 1);

        if (Assets.selectedImage == null) Assets.loadSelectedImage();
        if (Assets.tabPlayerImage == null) Assets.loadPlayerImage();
        int barHeight = (Assets.selectedImage.getHeight() - 24) / 2 + 28;
        // The bar height is taken off twice, once at the top and once at the bottom. For example,
        // a gap of 3 gives a bar of 31, and (320 - 62) / 24 = 10 rows.
        Assets.gridRows = (short) ((320 - (barHeight + barHeight)) / 24);
        Assets.menuRows = 7;

        if (Assets.selectedImage == null) Assets.loadSelectedImage();
        if (Assets.tabPlayerImage == null) Assets.loadPlayerImage();
        int shortGap = (Assets.selectedImage.getHeight() - 24) / 2;
        // Two rows fewer than listRows for the same screen space.
        Assets.shortListRows = (short) ((320 - (47 + Assets.tabPlayerImage.getHeight() + shortGap + (shortGap + 28))) / 24 - 2);

        // Initialize all core data vectors and collections
        RosterData.init();

        if (frens == null) frens = new Vector();
        if (chatItems == null) chatItems = new Vector();
        if (menuItems == null) menuItems = new Vector();
        if (Assets.currentChatList == null) Assets.currentChatList = new Vector();
        if (chatHistory == null) chatHistory = new Vector();
        if (chatQueue == null) chatQueue = new Vector();
        // Titles, keys and groups are parallel by index: menu, chat, frens.
        if (Assets.tabTitles == null) {
            Assets.tabTitles = new Vector();
            Assets.tabTitles.addElement("Menu");
            Assets.tabTitles.addElement("Chat");
            Assets.tabTitles.addElement("Frens");
        }
        if (tabKeys == null) {
            tabKeys = new Vector();
            tabKeys.addElement("menu");
            tabKeys.addElement("chat");
            tabKeys.addElement("frens");
        }
        if (tabGroups == null) {
            tabGroups = new Vector();
            tabGroups.addElement("normal_group");
            tabGroups.addElement("normal_group");
            tabGroups.addElement("normal_group");
        }
        if (Assets.cachedValues == null) Assets.cachedValues = new Hashtable();
        initCollections();
        // The background name must be read before loadBackground uses it, and backImage is taken
        // from the loaded map afterwards.
        Assets.selectedBackground = loadBackgroundName("selectedbackground");
        if (Assets.backgroundMap == null) Assets.loadBackground(Assets.selectedBackground);
        if (Assets.headerImage == null) Assets.loadHeaderImage();
        if (Assets.textSelectedImage == null) Assets.loadTextSelectedImage();
        if (Assets.commandSelectedImage == null) Assets.loadCommandSelectedImage();
        if (Assets.logoImage == null) Assets.loadLogoImage();
        if (Assets.matchesLogoImage == null) Assets.loadMatchesLogoImage();
        if (Assets.loginButton == null) Assets.loadLoginButton();
        if (Assets.registerButton == null) Assets.loadRegisterButton();
        if (Assets.searchButton == null) Assets.loadSearchButton();
        if (Assets.popularButton == null) Assets.loadPopularButton();
        if (Assets.nearbyButton == null) Assets.loadNearbyButton();
        if (Assets.charSelectedImage == null) Assets.loadCharSelectedImage();
        if (Assets.tabAllImage == null) Assets.loadTabAllImage();
        if (Assets.arrowLeftRightImage == null) Assets.loadArrowLeftRightImage();
        if (Assets.fontMap == null) Assets.loadFontMap();
        if (Assets.presenceIconImage == null) Assets.loadPresenceIconImage();
        if (Assets.emoticonImage == null) Assets.loadEmoticonImage();
        if (Assets.emoticonZoomImage == null) Assets.loadEmoticonZoomImage();
        if (Assets.sliderImage == null) Assets.loadSliderImage();
        if (Assets.arrowButton == null) Assets.loadArrowButton();
        if (Assets.recentButton == null) Assets.loadRecentButton();
        if (Assets.tabPlayerImage == null) Assets.loadPlayerImage();
        if (Assets.selectedImage == null) Assets.loadSelectedImage();
        if (Assets.chatIcon == null) Assets.loadChatIcon();
        if (Assets.friendsIcon == null) Assets.loadFriendsIcon();
        if (Assets.friendsHomeIcon == null) Assets.loadFriendsHomeIcon();
        if (Assets.chatSelectedIcon == null) Assets.loadChatSelectedIcon();
        if (Assets.homeSelectedIcon == null) Assets.loadHomeSelectedIcon();
        if (Assets.friendsSelectedIcon == null) Assets.loadFriendsSelectedIcon();
        backImage = Assets.backgroundMap;
        rowCount = (short) 6;
        boxHeight = (short) 234;
        bottomEdge = (short) 298;

        fontHeight = (short) Assets.arrowButton.getHeight();
        groupTextX = (short) Assets.arrowButton.getWidth();
        listTop = (short) ((Assets.selectedImage.getHeight() - 24) / 2);
        contentTop = (short) (47 + Assets.tabPlayerImage.getHeight() + listTop);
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
    private void clearSession() {

        if (tabKeys != null) {
            tabKeys.removeAllElements();
            tabKeys = null;
        }

        if (tabGroups != null) {
            tabGroups.removeAllElements();
            tabGroups = null;
        }
        if (Assets.tabTitles != null) {
            Assets.tabTitles.removeAllElements();
            Assets.tabTitles = null;
        }
        if (menuItems != null) {
            menuItems.removeAllElements();
            menuItems = null;
        }

        if (Assets.cachedValues != null) {
            Assets.cachedValues.clear();
            Assets.cachedValues = null;
        }

        if (Assets.currentChatList != null) {
            Assets.currentChatList.removeAllElements();
            Assets.currentChatList = null;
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
        currentPage = "0";
        recentCount = 0;
        focusIndex = 0;
        if (RosterData.contactList != null) {
            RosterData.contactList.removeAllElements();
        }
        // Unlike contactList, these RosterData tables are cleared without null checks, so they
        // must already exist when a session is cleared.
        RosterData.presenceTable.clear();
        RosterData.nameTable.clear();
        RosterData.groupTable.clear();
        RosterData.groupList.removeAllElements();
        RosterData.avatarTable.clear();
        friendTotal = 0;
        friendOffset = 0;
        // -1 marks no friend as selected, where the other cursors reset to 0.
        friendCursor = -1;
        chatScroll = 0;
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
        anchorPos = 0;
        cursorMax = 0;
        cursorPos = 0;
        horizontalOffset = 0;
        keyHeld = 0;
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
        busy = false;
        dirty = false;
        updating = false;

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
        maxIndex = (short) 3;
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
        Assets.loginButton.setVisible(false);
        Assets.registerButton.setVisible(false);
    }

    private void showConnecting() {
        if (Assets.sliderImage == null) Assets.loadSliderImage();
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
}
