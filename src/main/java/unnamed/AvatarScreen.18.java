package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AvatarScreen extends GameCanvas implements Runnable {

    public ChatMidlet midlet;

    private Image backImage = null;
    private Image backgroundImage = null;

    public boolean needsRedraw = true;
    private boolean paused2 = false;
    private boolean visible = true;
    private TimerTask refreshTask = null;
    private Timer idleTimer = null;
    private boolean dirty = false;
    public boolean connected3 = false;
    private boolean busy2 = false;
    private short fontHeight;
    private String backgroundName;
    public short screenState = 0;
    public short cursorX = 0;
    public short cursorY2 = 0;
    private short bottomEdge;
    private ActionMenu menu;
    private Vector friendList;
    private Hashtable contactByName;
    public Vector contacts;
    private Vector statusList;
    private Vector contactNotes;
    public Vector contactRoles;
    private Vector actionList;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private short lastIndex = -1;
    private static short ROW_HEIGHT = 30;
    private static short ROW_HEIGHT2 = 30;
    public String[] menuLabels = {"Profile", "Matches", "Pending Frens", "Search", "Photos", "Videos", "Login MSN",
                "Login Yahoo", "Login GTalk", "Invite Friends", "Image/Video upload", "Topup credit", "Settings", "Login Facebook"};
    private short selectedIndex = 0;
    public Vector frens;
    private short cursorPos = 0;
    private int accountType = 0;
    private Vector activeUsers;
    private short columnFocus = 0;
    public ChatContact selectedContact = null;
    private ChatContact pendingItem = null;
    private ChatContact inviter = null;
    private ChatContact invitedRoom = null;
    private short rowCursor = 0;
    public short internalState = 0;
    public InputField usernameField = null;
    public InputField passwordField = null;
    private Vector helpLines = new Vector<>();
    private int firstHelpLine = 0;
    private int helpSelected = -1;
    private int helpLineCount = 0;

    private void sendSearch(String gender, String age, String lookingFor, String packet, String online) {
        String loginName;
        String nick = StringCodec.encode(loginName = loadLoginName());
        String origin = "JUZFRENS";
        String url = "http://api.chatzone.example:8080/api/im/search.php?";
        String enc = "0";
        if (SettingsStore.containsNonAscii(loginName)) {
            enc = "1";
            nick = StringCodec.encode(SettingsStore.decodeUtf8Safe(loginName));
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
        new Thread(new SearchTask(this, request)).start();
    }

    private void enterRoom() {
        if (friendList.isEmpty()) {
            return;
        }
        Assets.fullScreen = true;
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
            ChatForm.nicknameMode = 0;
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
        Assets.fullScreen = false;
        String roomJid = this.invitedRoom.getBareJid();
        String inviterJid = this.inviter.getBareJid();
        String reasonText = reason;
        String declineTo = inviterJid;
        String messageTo = roomJid;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(new StringBuffer().append("<message from='").append(JidParser.escapeXml(ChatSession.currentContact.getFullJid())).append("' to='").toString());
        buffer.append(JidParser.escapeXml(messageTo));
        buffer.append("'><x xmlns='http://jabber.org/protocol/muc#user'><decline to='");
        buffer.append(JidParser.escapeXml(declineTo));
        buffer.append("'><reason>");
        buffer.append(JidParser.escapeXml(reasonText));
        buffer.append("</reason></decline></x></message>");
        buffer.append("<presence/>");
        ChatSession.roster.send(buffer.toString());
        ChatSession.contactsByKey.remove(this.invitedRoom.getBareJid());
        int contactIndex = this.contacts.indexOf(this.invitedRoom);
        this.contacts.removeElementAt(contactIndex);
        this.statusList.removeElementAt(contactIndex);
        this.actionList.removeElementAt(contactIndex);
        this.contactByName.remove(this.invitedRoom);
        this.contactNotes.removeElementAt(contactIndex);
        this.contactRoles.removeElementAt(contactIndex);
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
        if (Assets.historyList.isEmpty()) {
            this.internalState = Short.parseShort((String) Assets.settingsMap.remove("internal_state"));
            this.cursorX = Short.parseShort((String) Assets.settingsMap.remove("left_softkey"));
            this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
            this.setScreen(Assets.backgroundImage, internalState, cursorX, cursorY2);
        } else {
            String kind = (String) Assets.historyList.elementAt(0);
            String room = (String) Assets.historyList.elementAt(1);
            String sender = (String) Assets.historyList.elementAt(2);
            String text = (String) Assets.historyList.elementAt(3);
            if (kind.equals("invitation")) {
                this.showInvite(room, sender, text);
                this.setScreen(Assets.backgroundImage, (short) 30, (short) 8, (short) 2);
            } else if (kind.equals("decline")) {
                this.showDecline(room, sender, text);
                this.setScreen(Assets.backgroundImage, (short) 44, (short) 8, (short) -1);
            }

            // each pending entry takes four slots
            for (int i = 0; i < 4; ++i) {
                Assets.historyList.removeElementAt(0);
            }
        }
    }

    public final void kickUser(String reason) {
        String ownJid = ChatSession.currentContact.getBareJid();
        String roomJid = this.pendingItem.getBareJid();
        String nick = this.pendingItem.getResource();
        String reasonText = reason;
        String itemNick = nick;
        String toJid = roomJid;
        String fromJid = ownJid;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("<iq from='");
        buffer.append(JidParser.escapeXml(fromJid));
        buffer.append("' id='ban_user' to='");
        buffer.append(JidParser.escapeXml(toJid));
        buffer.append("' type='set'><query xmlns='http://jabber.org/protocol/muc#admin'><item nick='");
        buffer.append(JidParser.escapeXml(itemNick));
        buffer.append("' role='none'><reason>");
        buffer.append(JidParser.escapeXml(reasonText));
        buffer.append("</reason></item></query></iq>");
        ChatSession.roster.send(buffer.toString());
        this.setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
    }

    public final void banUser(String reason) {
        String ownJid = ChatSession.currentContact.getBareJid();
        String roomJid = this.pendingItem.getBareJid();
        String bannedJid = this.selectedContact.getFullJid();
        String reasonText = reason;
        String itemJid = bannedJid;
        String toJid = roomJid;
        String fromJid = ownJid;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("<iq from='");
        buffer.append(JidParser.escapeXml(fromJid));
        buffer.append("' id='ban_user' to='");
        buffer.append(JidParser.escapeXml(toJid));
        buffer.append("' type='set'><query xmlns='http://jabber.org/protocol/muc#admin'><item affiliation='outcast' jid='");
        buffer.append(JidParser.escapeXml(itemJid));
        buffer.append("'><reason>");
        buffer.append(JidParser.escapeXml(reasonText));
        buffer.append("</reason></item></query></iq>");
        ChatSession.roster.send(buffer.toString());
        this.setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
    }

    public final void handleServerError(String code) {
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
        } else if (Assets.loginButton.isFocused()) {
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
                this.midlet.joinPublicIm(Assets.errorMessage, username, this.passwordField.getText());
                String savedName = this.usernameField.getText();
                String savedPassword = this.passwordField.getText();
                String nameCopy = savedName;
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
                    RecordStoreException error = e;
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
        AppSettings.clearLogin(Assets.errorMessage);
        this.menuLabels[this.menuLabels.length - 7] = "Login Yahoo";
        this.resetScroll();
        this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
        this.updateContactList();
    }

    private void showContacts2() {
        this.showLoginScreen();
        this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
    }

    private void handleMenuCommand2() {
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
                this.connected3 = false;
                this.showConnecting();
                this.setScreen(Assets.backgroundImage, (short) -1, (short) -1, (short) 2);
                this.midlet.requestLogin(this.usernameField.getText(), this.passwordField.getText());
                this.saveLogin(Assets.helpText, Assets.titleText);

                return;
            }
        } else if (this.menu.getItem(this.menu.getSelected()).equals("Register")) {
            this.midlet.display.setCurrent(this.midlet.register);
        } else if (this.menu.getItem(this.menu.getSelected()).equals("Help")) {
            this.helpLines.removeAllElements();
            this.firstHelpLine = 0;
            this.helpSelected = -1;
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
        if (Assets.historyList.isEmpty()) {
            this.internalState = Short.parseShort((String) Assets.settingsMap.remove("internal_state"));
            this.cursorX = Short.parseShort((String) Assets.settingsMap.remove("left_softkey"));
            this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
            this.setScreen(Assets.backgroundImage, internalState, cursorX, cursorY2);
        } else {
            String kind = (String) Assets.historyList.elementAt(0);
            String room = (String) Assets.historyList.elementAt(1);
            String sender = (String) Assets.historyList.elementAt(2);
            String text = (String) Assets.historyList.elementAt(3);
            if (kind.equals("invitation")) {
                this.showInvite(room, sender, text);
                this.setScreen(Assets.backgroundImage, (short) 30, (short) 8, (short) 2);
            } else if (kind.equals("decline")) {
                this.showDecline(room, sender, text);
                this.setScreen(Assets.backgroundImage, (short) 44, (short) 8, (short) -1);
            }

            for (int i = 0; i < 4; ++i) {
                Assets.historyList.removeElementAt(0);
            }

        }
    }

    private void confirmPending() {
        Assets.selectedIndex = this.accountType;
        this.resetScroll();
        this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
    }

    private void showApprovalMenu() {
        this.menu.clear();
        this.menu.addItem("Approve");
        this.menu.addItem("Reject");
        this.setScreen(this.backgroundImage, (short) 38, (short) -1, (short) -1);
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
            String userNick = StringCodec.encode(loginName = this.loadLoginName());
            String memberNick = StringCodec.encode(memberName);
            String origin = "JUZFRENS";
            String action = "ACCEPT";
            String url = "http://api.chatzone.example:8080/api/im/update_buddy_request.php";
            String userEnc = "0";
            if (SettingsStore.containsNonAscii(loginName)) {
                userEnc = "1";
                userNick = StringCodec.encode(SettingsStore.decodeUtf8Safe(loginName));
            }

            String memberEnc = "0";
            if (SettingsStore.containsNonAscii(memberName)) {
                memberEnc = "1";
                memberNick = StringCodec.encode(SettingsStore.decodeUtf8Safe(memberName));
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
            new Thread(new ApproveTask(this, request)).start();
        } else if (this.menu.getItem(this.menu.getSelected()).equals("Reject")) {
            String memberName = (String) this.frens.elementAt(this.cursorPos);
            String loginName;
            String userNick = StringCodec.encode(loginName = this.loadLoginName());
            String memberNick = StringCodec.encode(memberName);
            String origin = "JUZFRENS";
            String action = "REJECT";
            String url = "http://api.chatzone.example:8080/api/im/update_buddy_request.php";
            String userEnc = "0";
            if (SettingsStore.containsNonAscii(loginName)) {
                userEnc = "1";
                userNick = StringCodec.encode(SettingsStore.decodeUtf8Safe(loginName));
            }

            String memberEnc = "0";
            if (SettingsStore.containsNonAscii(memberName)) {
                memberEnc = "1";
                memberNick = StringCodec.encode(SettingsStore.decodeUtf8Safe(memberName));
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
            Thread rejectThread;
            (rejectThread = new Thread(new RejectTask(this, request))).start();
        }

    }

    private void showRequestList() {
        this.setScreen(Assets.backgroundImage, (short) 35, (short) 9, (short) 1);
    }

    private void handlePointerPress(int y) {
        boolean hit = false;
        short rowTop = 0;

        // find the visible row under the pointer
        for (int row = 0; row < Assets.gapSmall; ++row) {
            if (row == Assets.gapSmall) {
                break;
            }

            if (row == this.activeUsers.size()) {
                break;
            }

            rowTop = (short) (row * 54 + 11);
            if (y > rowTop && y < rowTop + 59 - 5) {
                rowTop = (short) row;
                hit = true;
                break;
            }
        }

        if (hit) {
            this.rowCursor = (short) (rowTop + (this.rowCursor - this.columnFocus));
            this.columnFocus = rowTop;
            if (this.rowCursor == 0) {
                this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
            } else if (this.rowCursor == 1) {
                this.setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
            } else if (this.rowCursor == 2) {
                this.setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
            } else {
                this.updateRowTypes();
                this.setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
            }

        }
    }
}
