package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class AvatarScreen extends GameCanvas implements Runnable {
    public ChatMidlet midlet;

    private Image backImage = null;

    private Image backgroundImage = null;
    private Graphics graphics;

    public boolean needsRedraw = true;

    private boolean paused2 = false;
    public boolean connected = false;
    public boolean connected2 = false;

    private TimerTask refreshTask = null;
    public Vector messages = new Vector();
    private Timer idleTimer = null;

    private TimerTask refreshTask2 = null;

    public boolean busy = false;
    private boolean updating = false;
    private boolean busy2 = false;
    public boolean online = false;

    private short prefixWidth = 0;
    public short screenState = 0;

    private short scrollOffset = 0;
    private short maxIndex = 0;
    private short groupScrollOffset = 0;

    public short cursorX = 0;
    public short cursorY2 = 0;
    private short rowCount;
    private short boxHeight;
    private short bottomEdge;

    private MessageList menu;
    private Vector friendList;

    public Vector contacts;
    private Vector actionList;
    public Hashtable contactMap;
    private String currentPage;
 
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private static short VISIBLE_ROWS = 5;
    private static short ROW_HEIGHT2 = 30;
    private static short MARGIN = 2;
    private short chatScroll = 0;
    private int rowIndex = 0;

    private Vector menuItems;
    private Vector allFriends;
    private short selectedRow = 0;
    private short itemCount = 0;
    private short editRow = 0;

    private Vector activeUsers;
    private Vector activeTags;
    private short columnFocus = 0;
    private ChatPane chatRoom = null;
    public JabberId selectedContact = null;
    private boolean isRecentFrens;
    private short focusIndex = 0;
    private short focusMax = 2;
    private short lastMessageIndex;
    private short fontStyle;
    public short hideOffline = 0;
    private int horizontalOffset = 0;
    private int keyHeld = 0;
    private Vector helpLines = new Vector();

    private void handleRowSelect() {
        if (menuItems.isEmpty())
            return;
        busy2 = true;
        if (selectedRow == 0 && menuItems.elementAt(0).equals("Recent Frens")) {
            if (currentPage.equals("0")) {
                rowIndex = 0;
                currentPage = "1";
                Enumeration e = contactMap.elements();
                while (e.hasMoreElements()) {
                    JabberId item = (JabberId) e.nextElement();
                    if (hideOffline == 1 && !((JabberId) item).getDisplayName().equals("offline")) {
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
                currentPage = "0";
                int countIdx = selectedRow + 1;
                while(countIdx < menuItems.size()) {
                    if(!Assets.chatList.contains(menuItems.elementAt(selectedRow + 1)))
                    {
                        menuItems.removeElementAt(selectedRow + 1);
                        itemCount--;
                    }else{
                        break;
                    }
                    countIdx++;
                }

            }
            needsRedraw = true;
            return;
        } else {
            allFriends = ContactRegistry.getContacts();

            boolean tabSelected = false;
            for (int groupIndex = 0; groupIndex < Assets.chatList.size(); groupIndex++) {
                String groupValue = (String) Assets.chatList.elementAt(groupIndex);
                int groupBase = menuItems.indexOf((Object) groupValue);

                String groupState = (String) Assets.cachedValues.get(groupValue);
                if (selectedRow == groupBase) {
                    tabSelected = true;
                    if (groupState.equals("0")) {
                        int friendCount = allFriends.size();
                        Assets.cachedValues.put(groupValue, "1");
                        rowIndex = 0;

                        for (int listIndex = 0; listIndex < friendCount; listIndex++) {
                            JabberId account;
                            account = (JabberId) allFriends.elementAt(listIndex);
                            if (account.group.equals(groupValue) && hideOffline == 1 && !((JabberId) account).getDisplayName().equals("offline")) {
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
                        Assets.cachedValues.put(groupValue, "0");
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

                Vector contactSnapshot = ContactRegistry.contacts;

                for (int findIndex = 0; findIndex < contactSnapshot.size(); findIndex++) {

                    chatRoom = (ChatPane) contactSnapshot.elementAt(findIndex);

                    String roomJid = JabberId.stripResource(chatRoom.contact);

                    if (roomJid.equals(selectedContact.getBareJid())) {
                        found = true;

                        break;
                    }
                }
                if (!found) {

                    Assets.friendsList.addElement(selectedContact.presence);

                    activeUsers.addElement(selectedContact);

                    activeTags.addElement("normal_single");

                    focusIndex = (short) (Assets.friendsList.size() - 1);

                    focusMax = (short) (Assets.friendsList.size() - 1);

                    if (focusMax <= Assets.gapSmall - 1) {

                        columnFocus = focusIndex;

                    } else if (focusMax > Assets.gapSmall - 1) {

                        columnFocus = (short) (Assets.gapSmall - 1);

                    }

                    openChatWindow();
                } else {

                    if (!activeUsers.contains(selectedContact)) {

                        Assets.friendsList.addElement(selectedContact.presence);

                        activeUsers.addElement(selectedContact);

                        activeTags.addElement("normal_single");

                        focusIndex = (short) (Assets.friendsList.size() - 1);

                        focusMax = (short) (Assets.friendsList.size() - 1);

                        if (focusMax <= Assets.gapSmall - 1) {

                            columnFocus = focusIndex;

                        } else if (focusMax > Assets.gapSmall - 1) {

                            columnFocus = (short) (Assets.gapSmall - 1);

                        }
                    } else {

                        focusIndex = (short) activeUsers.indexOf(selectedContact);

                        if (focusMax <= Assets.gapSmall - 1) {

                            columnFocus = focusIndex;

                        } else if (focusMax - focusIndex > 2) {

                            columnFocus = 0;

                        } else {

                            columnFocus = (short) (Assets.gapSmall - 1 - (focusMax - focusIndex));

                        }

                        if (!activeTags.elementAt(focusIndex).equals("normal_single")) {

                            activeTags.setElementAt("normal_single", focusIndex);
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
                maxIndex = (short) Assets.chatList.size();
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
                    if (TextCodec.needsEncoding(nn)) {
                        nickEnc = "1";
                        nickname = UrlEncoder.encode(TextCodec.encode(nn));
                    }
                    StringBuffer params = new StringBuffer();
                    params.append("NICKNAME=" + nickname);
                    params.append("&ENC=" + nickEnc);
                    params.append("&ORIGIN=" + "CHATPALS");
                    params.append("&SCREEN_SIZE=" + "240X320");
                    params.append("&APP=IM");
                    HttpRequest request = new HttpRequest("http://api.chatpals.example:8080/api/im/member_profile.php");
                    request.setParameters(params);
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
                String userNick = UrlEncoder.encode(loadLoginName());
                String userNickEnc = "0";
                if (TextCodec.needsEncoding(userNick)) {
                    userNickEnc = "1";
                    userNick = UrlEncoder.encode(TextCodec.encode(userNick));
                }
                String friendNick = UrlEncoder.encode(fn);
                String friendNickEnc = "0";
                if (TextCodec.needsEncoding(fn)) {
                    friendNickEnc = "1";
                    friendNick = UrlEncoder.encode(TextCodec.encode(fn));
                }
                StringBuffer params = new StringBuffer();
                params.append("USER_NICKNAME=" + userNick);
                params.append("&USER_NICK_ENC=" + userNickEnc);
                params.append("&FRIEND_NICKNAME=" + friendNick);
                params.append("&FRIEND_NICK_ENC=" + friendNickEnc);
                params.append("&ORIGIN=" + "CHATPALS");
                params.append("&APP=IM");
                HttpRequest request = new HttpRequest("http://api.chatpals.example:8080/api/im/remove_friend.php");
                request.setParameters(params);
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
        if (jid.indexOf("@chatpals.example") != -1) {
            return true;
        }
        return false;
    }

    private void paintProfile(Graphics graphics) {
        try {
            helpLines.removeAllElements();
            Font labelFont = Font.getFont(0, 1, 8);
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

            drawTitleBar(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);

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

        JabberId focused = (JabberId) activeUsers.elementAt(focusIndex);

        int userIndex = contacts.indexOf(focused);
        if (userIndex != -1) {
            String role = (String) actionList.elementAt(userIndex);
            if (role.equals("owner")) {
                AvatarScreen.this.menu.addItem("Invite Frens");
            }
        }

        AvatarScreen.this.menu.addItem("Type");
        AvatarScreen.this.menu.addItem("Send Photo");
        AvatarScreen.this.menu.addItem("Emoticon");
        AvatarScreen.this.menu.addItem("Clear");

        setScreen(backgroundImage, (short) (-4), (short) (-1), (short) (-1));
    }

    private void removeTab() {

        Assets.friendsList.removeElementAt(focusIndex);

        activeUsers.removeElementAt(focusIndex);
        activeTags.removeElementAt(focusIndex);

        focusMax--;

        if (focusIndex == Assets.friendsList.size()) {

            focusIndex--;

            if (focusMax < Assets.gapSmall - 1) {

                columnFocus--;

            }

            if (focusIndex != 2) {

                updateRowTypes();

            }

        } else {

            if (focusMax < focusIndex + (Assets.gapSmall - 1 - columnFocus) && focusIndex - columnFocus != 0) {

                columnFocus++;

            }

            updateRowTypes();

        }

        if (focusIndex == 2) {

            setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);

        } else {

            needsRedraw = true;
        }
    }

    private void runMenuCommand() {
        if (menu.getItem(menu.getSelected()).equals("Clear")) {
            ((ChatPane) chatRoom).messages.removeAllElements();
            setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);

        } else if (menu.getItem(menu.getSelected()).equals("Emoticon")) {
            restart();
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
        String emoticon = Assets.emoticonCodes[horizontalOffset + 6 * keyHeld];
        form.messageBox.insert(emoticon, form.messageBox.size());
        midlet.display.setCurrent(midlet.formHandle.messageBox);
        setScreen(Assets.backgroundImage, (short) 3, (short) 8, (short) 2);
    }
}
