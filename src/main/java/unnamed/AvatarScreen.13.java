package unnamed;
import com.tallerex.chat.Assets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class AvatarScreen extends GameCanvas implements Runnable {

    // Graphics Variables
    private Image backImage = null;
    private Image backgroundImage = null;
    
    // General Global Variables
    private boolean connecting=false;
    private boolean connecting2=false;
    public boolean connected2=false;
    public boolean busy=false;
    private boolean visible2=true;

    private short listTop;
    private short prefixWidth = 0;
    public String currentText = null;

    // Arrays for Parallel Vectors
    private Vector friendsList = null;
    /**
     * Decimal-string counters parallel to Assets.chatList, one entry per group in each.
     */
    private Vector alertCounts = null;
    private short rowCount;
    private short bottomEdge;
    private Vector friendList;
        /**
         * pendingJoins, inviteList and blockList are parallel: a member's full JID, its
         * conference, and its colorTable index as a decimal string.
         */
        private Vector pendingJoins;
        private Vector inviteList;
        private Vector blockList;

    /**
     * Looked up by JabberId. A value of "1" makes updateChatMembership mirror member changes into
     * friendList.
     */
    private Hashtable contactByName;

        public Vector contacts;
        /**
         * statusList, contactNotes and contactRoles are parallel to contacts: the next colour
         * index, the member count, and the user's own nickname in that contact's conference.
         */
        private Vector statusList;
            private Vector contactNotes;
            public Vector contactRoles;
            public Hashtable contactMap;
            private short selectedIndex2=0;
            private short scrollOffset2=0;
            /**
             * Last index of friendList, or -1 when it is empty.
             */
            private short lastIndex=-1;
            
    // Options Variables
    private static boolean defaultSoundOn = true;
    private static boolean defaultVibrateOn = true;
    private static boolean autoAway = true;
    private static boolean autoLoginMsn = true;
    private static boolean autoLoginYahoo = true;
    private static boolean autoLoginGTalkOn = true;
    /**
     * adjustOption keeps these ranges: VISIBLE_ROWS 0..30, both row heights 15..60 in steps of 15,
     * and MARGIN 0..2.
     */
    private static short VISIBLE_ROWS = 5;
    private static short ROW_HEIGHT = 30;
    private static short ROW_HEIGHT2 = 30;
    private static short MARGIN = 2;

    private short chatScroll = 0;
    private short cursorPos = 0;

    private Vector menuItems;
    private Vector allFriends;

    private short selectedRow = 0;
    private short itemCount=0;
    private short editRow = 0;
    /**
     * activeUsers and activeTags are parallel to Assets.friendsList.
     */
    private Vector activeUsers;
    private Vector activeTags;
    private short columnFocus = 0;
    private ChatPane chatRoom = null;   // chat pane being drawn

    public JabberId selectedContact = null;
    private short focusTop = 0;
    private short focusMax = 2;
    private short lastMessageIndex;
    private short fontStyle;
    public short hideOffline = 0;
    /**
     * Indexed by the 0..3 values kept in blockList and statusList; the colour cycle relies on
     * exactly four entries.
     */
    private int[] colorTable = new int[]{32768,  // Dark Green
                                        8421376,  // Olive
                                        8388736,   // Purple
                                        51400    // Cyan
                                        };

    private void drawMessages2(Graphics g){
        int top = this.listTop + 8;
        int i2 = 0;
        String ownNick = "";
        Font f = Font.getFont(0, 1, 8);
        Vector messages = chatRoom.messages;
        int visibleCount = Assets.tabHeightC;
        int size = messages.size();

        if (size < visibleCount) {
            visibleCount = size;
        }

        // When scrolled back in a longer history, draw from lastMessageIndex instead
        if (!this.connecting || size == visibleCount) {
            // Following the newest message resets the scroll anchor, so later anchored drawing
            // starts from the end of the history.
            this.lastMessageIndex = (short) (size - 1);
            this.fontStyle = (short) (size - 1);

            // Draws the newest visibleCount messages in order. With 12 messages and tabHeightC of
            // 5, indices 7 to 11 go on rows 0 to 4.
            for (int index = size - visibleCount; index < size; ++index) {
                ChatMessage message = (ChatMessage) messages.elementAt(index);
                String line = message.format();
                String from = message.from;
                int contactIndex = 0;

                // contactIndex stays 0 when no contact's bare JID matches the sender, so the first
                // contact's entry in contactRoles is used.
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
                        ownNick = (String) this.contactRoles.elementAt(contactIndex);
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
        } else if (this.visible2) {
            // visible2 only chooses the painting direction; both paths cover the same messages.
            this.drawMessagesForward(g, messages);
        } else {
            this.drawMessagesBackward(g, messages);
        }

    }

    private void drawMessagesForward(Graphics g, Vector messages) {
        int top = this.listTop + 8;
        int i2 = 0;
        String ownNick = "";
        Font f = Font.getFont(0, 1, 8);
        short last = this.lastMessageIndex;

        // Draws the tabHeightC messages ending at lastMessageIndex, top row first, so
        // lastMessageIndex must be at least tabHeightC - 1. With last 12 and tabHeightC 5, indices
        // 8 to 12 are drawn.
        for (int index = last - (Assets.tabHeightC - 1); index <= last; ++index) {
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
                    ownNick = (String) this.contactRoles.elementAt(contactIndex);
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
        int i2 = Assets.tabHeightC - 1;
        int top = this.listTop + 8;
        String ownNick = "";
        Font f = Font.getFont(0, 1, 8);
        short last = this.lastMessageIndex;

        for (int index = last; index >= last - (Assets.tabHeightC - 1); --index) {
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
                    ownNick = (String) this.contactRoles.elementAt(contactIndex);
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

                // The loop runs tabHeightC times, so i2 reaches row 0 on the last pass; the guard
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
        // registered in ContactRegistry.contacts, which updateChatMembership searches when a
        // member leaves.
        chatRoom = new MessageStanza(selectedContact, "chat", "");
        Vector chats = ContactRegistry.contacts;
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
     * would be shown. That means the map is empty, or hideOffline is 1 and every display name is
     * "offline". menuItems must not be empty.
     */
    private void removeRecentHeader() {
        boolean allHidden = true;
        Enumeration e = this.contactMap.elements();

        while(e.hasMoreElements()) {
            JabberId contact = (JabberId)e.nextElement();
            if(this.hideOffline == 1 && !contact.getDisplayName().equals("offline")) {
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
     * Handles each group of Assets.chatList that is still in the menu. A group with no friends is
     * dropped from chatList, cachedValues and both counters. A group whose friends are all hidden
     * leaves the menu and is cached as "0". A group with no friends also counts as all hidden, so
     * both removals happen.
     */
    public final void updateContactList() {
        this.allFriends = ContactRegistry.getContacts();

        for(int groupIndex = 0; groupIndex < Assets.chatList.size(); ++groupIndex) {
            boolean allHidden = true;
            boolean noMembers = true;
            String group = (String)Assets.chatList.elementAt(groupIndex);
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
                    if (friend.group.equals(group) && this.hideOffline == 1 && !friend.getDisplayName().equals("offline")) {
                        allHidden = false;
                        break;
                    }

                    if (friend.group.equals(group) && this.hideOffline == 0) {
                        allHidden = false;
                        break;
                    }
                }

                if (noMembers) {
                    index0 = Assets.chatList.indexOf(group);
                    Assets.chatList.removeElement(group);
                    Assets.cachedValues.remove(group);
                    // friendsList and alertCounts are parallel to Assets.chatList, so they lose
                    // the index the group had there.
                    this.friendsList.removeElementAt(index0);
                    this.alertCounts.removeElementAt(index0);
                }

                if (allHidden) {
                    index0 = this.menuItems.indexOf(group);
                    this.menuItems.removeElement(group);

                    Assets.cachedValues.put(group, "0");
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
     * The counter is a decimal string parallel to Assets.chatList. The group must be listed there,
     * or indexOf gives -1 and elementAt throws. No bound is applied, so the count can drop below
     * zero.
     */
    public final void adjustMessageCount(String group, boolean joined) {
        int index = Assets.chatList.indexOf(group);
        if(joined) {
            int i = Integer.parseInt((String)this.friendsList.elementAt(index));
            ++i;
            this.friendsList.setElementAt(String.valueOf(i), index);
        } else {
            int i = Integer.parseInt((String)this.friendsList.elementAt(index));
            --i;
            this.friendsList.setElementAt(String.valueOf(i), index);
        }

    }

    /**
     * Same rule as adjustMessageCount, applied to alertCounts.
     */
    public final void adjustAlertCount(String group, boolean joined) {
        int index = Assets.chatList.indexOf(group);
        if(joined) {
            int i = Integer.parseInt((String)this.alertCounts.elementAt(index));
            ++i;
            this.alertCounts.setElementAt(String.valueOf(i), index);
        } else {
            int i = Integer.parseInt((String)this.alertCounts.elementAt(index));
            --i;
            this.alertCounts.setElementAt(String.valueOf(i), index);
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

        String groupFlag = (String) this.contactByName.get(match);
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
            if((thisContact = (JabberId) ContactRegistry.contactsByLabel.get(member)) != null) {
                // activeUsers, Assets.friendsList and activeTags are parallel, so they lose the
                // same index.
                if(this.activeUsers.contains(thisContact)) {
                    index1 = this.activeUsers.indexOf(thisContact);
                    this.activeUsers.removeElementAt(index1);
                    Assets.friendsList.removeElementAt(index1);
                    this.activeTags.removeElementAt(index1);

                    --this.focusMax;
                    // Keeps focusTop on the same entry when an earlier entry is removed, and keeps
                    // it within focusMax.
                    if (index1 < this.focusTop) {
                        --this.focusTop;
                    }

                    if (this.focusTop > this.focusMax) {
                        --this.focusTop;
                    }

                    if (this.focusMax < Assets.gapSmall - 1) {
                        this.columnFocus = this.focusTop;
                    }
                }

                boolean b0 = false;
                ChatPane roster = null;
                Vector contacts = ContactRegistry.contacts;
                if(this.focusTop > 2) {
                    this.trimRecentRows();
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
                    ContactRegistry.contacts.removeElement(roster);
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
            JabberId contact = (JabberId) ContactRegistry.contactsByAlias.get(member);
            if(contact.getBareJid().equals(bareJid)) {
                JabberId conf = (JabberId) ContactRegistry.contactsByKey.get(bareJid);
                int contactIndex = this.contacts.indexOf(conf);
                int memberIndex = this.pendingJoins.indexOf(member);
                this.pendingJoins.removeElementAt(memberIndex);
                ContactRegistry.contactsByAlias.remove(member);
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
                VISIBLE_ROWS = increase?(short)(VISIBLE_ROWS + 1):(short)(VISIBLE_ROWS - 1);
                if(VISIBLE_ROWS < 0) {
                    VISIBLE_ROWS = 30;
                } else if(VISIBLE_ROWS > 30) {
                    VISIBLE_ROWS = 0;
                }
                return;
            case 3:
                autoAway = !autoAway;
                return;
            case 4:
                autoLoginMsn = !autoLoginMsn;
                return;
            case 5:
                autoLoginYahoo = !autoLoginYahoo;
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
                Assets.selectedIndex = increase? ++Assets.selectedIndex: --Assets.selectedIndex;
                if(Assets.selectedIndex < 0) {
                    Assets.selectedIndex = Assets.listRows;
                } else if(Assets.selectedIndex > Assets.listRows) {
                    Assets.selectedIndex = 0;
                }

                this.setScreen(Assets.backgroundImage, (short)17, (short)8, (short)2);
                break;
            case 51:
                MARGIN = increase?(short)(MARGIN + 1):(short)(MARGIN - 1);
                if(MARGIN < 0) {
                    MARGIN = 2;
                } else if(MARGIN > 2) {
                    MARGIN = 0;
                }
        }

    }

}
