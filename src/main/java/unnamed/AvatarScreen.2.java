package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class AvatarScreen extends GameCanvas implements Runnable {

    private Image backgroundImage = null;
    public boolean needsRedraw = true;
    private boolean paused;
    private boolean paused2 = false;
    public boolean connected2 = false;
    public boolean busy = false;
    public boolean online = false;
    private int bottomOffset = 0;
    private JabberId currentContact = null;
    private String currentGroup = null;
    private Vector friendsList = null;
    private Vector alertCounts = null;
    public short screenState = 0;
    private short scrollOffset = 0;
    private short maxIndex = 0;
    private short rowCount;
    private Dialog dialog = null;
    private Vector friendList;
    private Vector pendingJoins;
    private Vector inviteList;
    private Vector blockList;
    private Hashtable contactByName;
    public Vector contacts;
    private Vector statusList;
    private Vector contactNotes;
    public Vector contactRoles;
    private Vector actionList;
    public Hashtable contactMap;
    private String currentPage;
    private short recentCount;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    /**
     * Starts at -1 so that it equals the last index of an empty contacts list.
     */
    private short lastIndex = -1;
    private short firstVisible = 0;
    private short lastVisible = 0;
    private static short VISIBLE_ROWS = 5;
    private static short ROW_HEIGHT2 = 30;
    public Vector frens;
    private short cursorPos = 0;
    private int rowIndex = 0;
    private Vector menuItems;
    private Vector allFriends;
    private short selectedRow = 0;
    private short itemCount = 0;
    private short editRow = 0;
    private Vector activeUsers;
    private Vector activeTags;
    private short columnFocus = 0;
    public JabberId selectedContact = null;
    private JabberId inviter = null;
    private JabberId invitedRoom = null;
    private short tabIndex = 0;
    private short focusMax = 2;
    /**
     * 1 hides contacts whose display name is "offline"; 0 shows all of them.
     */
    public short hideOffline = 0;

    public InputField btnItem1 = null;
    public InputField ageField = null;
    public InputField btnItem3 = null;
    public InputField btnItem4 = null;

    private void layoutForm() {
        screenState = 0;
        scrollOffset = 0;
        maxIndex = 1;
        // Splits the vertical space left on the 240x320 screen into six gaps. For example, a logo
        // 60 high and buttons 40 high give (320 - (60 + 28 + 40 + 40 + 95)) / 6 = 57 / 6 = 9 with
        // integer division.
        bottomOffset = (320 - (com.tallerex.chat.Assets.matchesLogoImage.getHeight() + 28 + com.tallerex.chat.Assets.popularButton.getHeight() + com.tallerex.chat.Assets.nearbyButton.getHeight() + 95)) / 6;
        // Centres the button horizontally on the 240-pixel-wide screen.
        int popularX = (240 - com.tallerex.chat.Assets.popularButton.getWidth()) / 2;
        // The first button sits four gaps below the logo. With the numbers above, 56 + 60 + 36 =
        // 152, and the second button is at 152 + 40 + 9 = 201.
        int popularY = 56 + com.tallerex.chat.Assets.matchesLogoImage.getHeight() + (bottomOffset << 2);
        int nearbyX = (240 - com.tallerex.chat.Assets.nearbyButton.getWidth()) / 2;
        int nearbyY = popularY + com.tallerex.chat.Assets.popularButton.getHeight() + bottomOffset;
        com.tallerex.chat.Assets.popularButton.setX(popularX);
        com.tallerex.chat.Assets.popularButton.setY(popularY);
        com.tallerex.chat.Assets.nearbyButton.setX(nearbyX);
        com.tallerex.chat.Assets.nearbyButton.setY(nearbyY);
        com.tallerex.chat.Assets.popularButton.setVisible(true);
        com.tallerex.chat.Assets.nearbyButton.setVisible(false);
    }

    private void layoutMenu() {
        screenState = 0;
        scrollOffset = 0;
        maxIndex = 4;
        short lineHeight = com.tallerex.chat.Assets.lineHeight;
        int top = 70;
        // lineHeight * 2 / 2 equals lineHeight, so the fields are spaced lineHeight + 14 apart.
        // With lineHeight 20 they sit at 70, 104, 138 and 172.
        int top1 = top + lineHeight * 2 / 2 + 14;
        int top2 = top1 + lineHeight * 2 / 2 + 14;
        int top3 = top2 + lineHeight * 2 / 2 + 14;
        // Fields are created only once, so later calls keep the first positions even if lineHeight
        // changes.
        if (btnItem1 == null) {
            btnItem1 = new InputField(60, top, 120, lineHeight);
        }
        if (ageField == null) {
            ageField = new InputField(60, top1, 120, lineHeight);
        }
        if (btnItem3 == null) {
            btnItem3 = new InputField(60, top2, 120, lineHeight);
        }
        if (btnItem4 == null) {
            btnItem4 = new InputField(60, top3, 120, lineHeight);
        }
        if (com.tallerex.chat.Assets.searchButton == null) {
            com.tallerex.chat.Assets.loadLoginButton();
        }
        int searchX = (240 - com.tallerex.chat.Assets.searchButton.getWidth()) / 2;
        int searchY1 = ageField.getY() + lineHeight * 3 / 2;
        int searchY2 = btnItem3.getY() + lineHeight * 3 / 2;
        int searchY3 = btnItem4.getY() + lineHeight * 3 / 2;
        com.tallerex.chat.Assets.searchButton.setX(searchX);
        // Each setY overwrites the previous one, so only the position 1.5 line heights below
        // btnItem4 takes effect.
        com.tallerex.chat.Assets.searchButton.setY(searchY1);
        com.tallerex.chat.Assets.searchButton.setY(searchY2);
        com.tallerex.chat.Assets.searchButton.setY(searchY3);
        btnItem1.setSelected(true);
        ageField.setSelected(false);
        btnItem3.setSelected(false);
        btnItem4.setSelected(false);
        com.tallerex.chat.Assets.searchButton.setVisible(false);
    }

    public final void showPendingFrens2() {
        ensureDialog();
        // frens must be non-null here.
        dialog.show("You have " + frens.size() + " pending frens.");
    }

    public final void showSubscribeRequest() {
        ensureDialog();
        // selectedContact must be set before this is called.
        dialog.show(selectedContact.getNode() + " want subscribe your presence ?");
    }

    /**
     * The single dialog is reused and moved back to its fixed position on every call.
     */
    private void ensureDialog() {
        if (dialog == null) {
            dialog = new Dialog(17, 137, 205, 160, com.tallerex.chat.Assets.plainFont);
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
            inviter.presence = inviter.getNode();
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
            invitedRoom.presence = invitedRoom.getNode();
            ContactRegistry.addContactByKey(invitedRoom);
            contacts.addElement(invitedRoom);
            statusList.addElement("0");
            contactByName.put(invitedRoom, "0");
            contactNotes.addElement("Disconnected" + "0");
            actionList.addElement("create");
            insertContactByGroup(invitedRoom);
            contactRoles.addElement("Guest");
            lastIndex++;
        }
        ensureDialog();
        dialog.show(inviter.presence + " invites you to join room " + invitedRoom.presence + ". Do you accept?" + '\n' + "Reason : " + reason);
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
            inviter.presence = inviter.getNode();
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
            invitedRoom.presence = invitedRoom.getNode();
        }
        ensureDialog();
        dialog.show(inviter.presence + " declined your invitation to room " + invitedRoom.presence + '\n' + "Reason : " + reason);
    }

    public final void showMenuTab() {
        tabIndex = 1;
        columnFocus = 1;
        ensureLists();
    }

    private void ensureLists() {
        if (com.tallerex.chat.Assets.arrowButton == null) {
            com.tallerex.chat.Assets.loadArrowButton();
        }
        if (com.tallerex.chat.Assets.tabPlayerImage == null) {
            com.tallerex.chat.Assets.loadTabPlayer();
        }
        if (com.tallerex.chat.Assets.selectedImage == null) {
            com.tallerex.chat.Assets.loadSelected();
        }
        if (menuItems == null) {
            menuItems = new Vector();
        }
        if (com.tallerex.chat.Assets.chatList == null) {
            com.tallerex.chat.Assets.chatList = new Vector();
        }
        if (friendsList == null) {
            friendsList = new Vector();
        }
        if (alertCounts == null) {
            alertCounts = new Vector();
        }
        // Assets.friendsList, activeUsers and activeTags are seeded in parallel with the three
        // fixed tabs. Entries from index 3 on belong to contacts.
        if (com.tallerex.chat.Assets.friendsList == null) {
            com.tallerex.chat.Assets.friendsList = new Vector();
            com.tallerex.chat.Assets.friendsList.addElement("Menu");
            com.tallerex.chat.Assets.friendsList.addElement("Chat");
            com.tallerex.chat.Assets.friendsList.addElement("Frens");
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
        if (com.tallerex.chat.Assets.cachedValues == null) {
            com.tallerex.chat.Assets.cachedValues = new Hashtable();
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
        if (contactByName == null) {
            contactByName = new Hashtable();
        }
        if (contactRoles == null) {
            contactRoles = new Vector();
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
        if (actionList == null) {
            actionList = new Vector();
        }
        if (inviteList == null) {
            inviteList = new Vector();
        }
    }

    /**
     * contacts, statusList, contactNotes, actionList and contactRoles must grow together so one
     * index addresses one contact in all of them. ensureCollections must have run first.
     */
    public final void addContact(JabberId contact) {
        contacts.addElement(contact);
        statusList.addElement("0");
        contactByName.put(contact, "0");
        contactNotes.addElement("Disconnected" + "0");
        actionList.addElement("server");
        insertContactByGroup(contact);
        contactRoles.addElement("Guest");
        // lastIndex starts at -1 and tracks contacts.size() - 1.
        lastIndex++;
    }

    /**
     * Drops every contact whose bare JID is not in ContactRegistry.pendingRequests. contacts,
     * contactNotes, contactRoles and statusList are parallel lists, so each removal takes the same
     * index from all of them, keeping them in step.
     */
    public final void pruneContacts() {
        for (int index = 0; index < contacts.size(); index++) {
            JabberId contact = (JabberId) contacts.elementAt(index);
            if (!ContactRegistry.pendingRequests.contains(contact.getBareJid())) {
                contacts.removeElementAt(index);
                contactByName.remove(contact);
                contactNotes.removeElementAt(index);
                friendList.removeElement(contact);
                contactRoles.removeElementAt(index);
                statusList.removeElementAt(index);
                ContactRegistry.contactsByJid.remove(contact.getBareJid());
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
                } else if (selectedIndex2 < index && selectedIndex2 + (com.tallerex.chat.Assets.tabHeightB - 1 - scrollOffset2) == lastIndex) {
                    if (scrollOffset2 != com.tallerex.chat.Assets.tabHeightB - 1 && selectedIndex2 - scrollOffset2 > 0) {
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

    private void rebuildRows() {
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
            for (int i = 0; i < com.tallerex.chat.Assets.chatList.size(); i++) {
                currentGroup = (String) com.tallerex.chat.Assets.chatList.elementAt(i);
                insertNameSorted(currentGroup);
                itemCount++;
                // A group with no cachedValues entry defaults to "0", and only groups marked "1"
                // get their contacts listed.
                if (!com.tallerex.chat.Assets.cachedValues.containsKey(currentGroup)) {
                    com.tallerex.chat.Assets.cachedValues.put(currentGroup, "0");
                }
                String state;
                if ((state = (String) com.tallerex.chat.Assets.cachedValues.get(currentGroup)).equals("1")) {
                    rowIndex = 0;
                    for (int j = 0; j < size; j++) {
                        currentContact = (JabberId) allFriends.elementAt(j);
                        // With hideOffline 1, contacts whose display name is "offline" are left
                        // out. With hideOffline 0, every contact of the group is listed.
                        if (currentContact.group.equals(currentGroup) && hideOffline == 1 && !currentContact.getDisplayName().equals("offline")) {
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
            // are listed only when currentPage is "1".
            if (contactMap.size() != 0) {
                menuItems.insertElementAt("Recent Frens", 0);
                itemCount++;
                if (currentPage.equals("1")) {
                    rowIndex = 0;
                    Enumeration enumeration = contactMap.elements();
                    while (enumeration.hasMoreElements()) {
                        JabberId contact = (JabberId) enumeration.nextElement();
                        if (hideOffline == 1 && !contact.getDisplayName().equals("offline")) {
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
        if (com.tallerex.chat.Assets.chatList.isEmpty()) {
            com.tallerex.chat.Assets.chatList.addElement(contact.group);
            friendsList.addElement("0");
            alertCounts.addElement("0");
        } else if (!com.tallerex.chat.Assets.chatList.contains(contact.group)) {
            com.tallerex.chat.Assets.chatList.addElement(contact.group);
            friendsList.addElement("0");
            alertCounts.addElement("0");
        }
        if (com.tallerex.chat.Assets.cachedValues.isEmpty()) {
            com.tallerex.chat.Assets.cachedValues.put(contact.group, "0");
        } else if (!com.tallerex.chat.Assets.cachedValues.containsKey(contact.group)) {
            com.tallerex.chat.Assets.cachedValues.put(contact.group, "0");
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
                // activeUsers, Assets.friendsList and activeTags are parallel lists, so the same
                // index is removed from all three.
                int indexOf = activeUsers.indexOf(match);
                activeUsers.removeElementAt(indexOf);
                com.tallerex.chat.Assets.friendsList.removeElementAt(indexOf);
                activeTags.removeElementAt(indexOf);
                focusMax--;
                // If the closed entry was the last one and was focused, focus moves back one.
                if (tabIndex == com.tallerex.chat.Assets.friendsList.size()) {
                    tabIndex--;
                    if (focusMax < com.tallerex.chat.Assets.gapSmall - 1) {
                        columnFocus--;
                    }
                    if (tabIndex > 2) {
                        updateRowTypes();
                        needsRedraw = true;
                    }
                } else if (tabIndex > 2) {
                    if (focusMax < tabIndex + (com.tallerex.chat.Assets.gapSmall - 1 - columnFocus)) {
                        if (tabIndex - columnFocus != 0) {
                            columnFocus++;
                        }
                    }
                    updateRowTypes();
                    needsRedraw = true;
                }
                // Reaching index 2 puts the screen back on the background layout.
                if (tabIndex == 2) {
                    setScreen(com.tallerex.chat.Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
                }
            }
            if (contactMap.containsKey(contact.getBareJid())) {
                contactMap.remove(contact.getBareJid());
                recentCount--;
                if (currentPage.equals("1") && hideOffline == 0) {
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
                        } else if (selectedRow < indexOf && selectedRow + (com.tallerex.chat.Assets.tabHeightB - 1 - editRow) == itemCount) {
                            if (editRow != com.tallerex.chat.Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                                editRow++;
                            }
                        }
                    }
                }
                removeRecentHeader();
            }
        }
        if (hideOffline == 0) {
            String state = (String) com.tallerex.chat.Assets.cachedValues.get(contact.group);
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
                    if (selectedRow >= indexOf + 1) {
                        if (selectedRow + (com.tallerex.chat.Assets.tabHeightB - 1 - editRow) == itemCount) {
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
                    } else if (selectedRow < indexOf && selectedRow + (com.tallerex.chat.Assets.tabHeightB - 1 - editRow) == itemCount) {
                        if (editRow != com.tallerex.chat.Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                            editRow++;
                        }
                    }
                }

            }
        }
    }

    public final void setContactOnline(JabberId contact, boolean removing) {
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
                if (selectedRow - editRow == 0 && editRow < com.tallerex.chat.Assets.tabHeightB - 1) {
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
        // Rows change only for a group whose cachedValues entry is "1" and only when hideOffline
        // is 1. A true removing flag inserts the contact; false removes it.
        if ((state = (String) com.tallerex.chat.Assets.cachedValues.get(contact.group)).equals("1") && hideOffline == 1) {
            if (removing) {
                insertContactSorted(contact);
                itemCount++;
                int indexOf1 = menuItems.indexOf(contact);
                if (selectedRow >= indexOf1) {
                    if (selectedRow - editRow == 0 && editRow < com.tallerex.chat.Assets.tabHeightB - 1) {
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
                } else if (selectedRow < indexOf && selectedRow + (com.tallerex.chat.Assets.tabHeightB - 1 - editRow) >= itemCount) {
                    if (editRow != com.tallerex.chat.Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                        editRow++;
                    }
                }
            }
        }
        updateContactList();
    }

    public final void addRecent(JabberId contact, boolean removing) {
        boolean notFound = true;
        JabberId match = null;
        itemCount = (short) (menuItems.size() - 1);
        // Ensures the "Recent Frens" header sits at index 0. Inserting it shifts every row down,
        // so the selection follows.
        if (!menuItems.elementAt(0).equals("Recent Frens")) {
            menuItems.insertElementAt("Recent Frens", 0);
            itemCount++;
            if (selectedRow - editRow == 0 && editRow < com.tallerex.chat.Assets.tabHeightB - 1) {
                editRow++;
            }
            if (selectedRow != itemCount) {
                selectedRow++;
            }
        }
        // Rows under the recent header change only when currentPage is "1". Here a false removing
        // flag takes the contact's row out and a true one inserts it.
        if (currentPage.equals("1")) {
            if (!removing) {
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
                    } else if (selectedRow < indexOf && selectedRow + (com.tallerex.chat.Assets.tabHeightB - 1 - editRow) >= itemCount) {
                        if (editRow != com.tallerex.chat.Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                            editRow++;
                        }
                    }
                }
            } else {
                insertContactSorted(contact);
                itemCount++;
                int indexOf = menuItems.indexOf(contact);
                if (selectedRow >= indexOf) {
                    if (selectedRow - editRow == 0 && editRow < com.tallerex.chat.Assets.tabHeightB - 1) {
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
        if ((state = (String) com.tallerex.chat.Assets.cachedValues.get(contact.group)).equals("1")) {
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
            } else if (selectedRow < indexOf && selectedRow + (com.tallerex.chat.Assets.tabHeightB - 1 - editRow) >= itemCount) {
                if (editRow != com.tallerex.chat.Assets.tabHeightB - 1 && selectedRow - editRow > 0) {
                    editRow++;
                }
            }
            insertContactSorted(contact);
            indexOf = menuItems.indexOf(contact);
            itemCount++;
            if (selectedRow >= indexOf) {
                if (selectedRow - editRow == 0 && editRow < com.tallerex.chat.Assets.tabHeightB - 1) {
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
     * only when currentPage is "1".
     */
    public final void refreshRow(JabberId contact) {
        if (currentPage.equals("1")) {
            menuItems.removeElement(contact);
            itemCount--;
            insertContactSorted(contact);
            itemCount++;
        }
    }

}
