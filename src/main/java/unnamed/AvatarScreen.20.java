package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Chat canvas that scrolls incoming messages across a ticker and keeps the room list in several
 * vectors that share one index per row.
 */
public final class AvatarScreen
extends GameCanvas
implements Runnable {
    public ChatMidlet midlet;
    public boolean needsRedraw = true;
    private boolean paused2 = false;
    public boolean connected = false;
    public boolean connected2 = false;
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    /**
     * messages, chatLog and items are parallel: entry i of each belongs to the same ticker
     * message, so they are only ever added to or removed from together.
     */
    public Vector messages = new Vector();
    private Vector chatLog = new Vector();
    /**
     * Per-message ticker state as a string: "0" waiting or shown, activeState's value while on
     * screen, nextState's value once queued for removal.
     */
    public Vector items = new Vector();
    private byte mode = 0;
    public byte activeState = 1;
    private byte nextState = 2;
    public boolean busy = false;
    private int counter = 0;
    private String currentMessage = "";
    private boolean updating = false;
    /**
     * Current x of the ticker text; it starts at 235, the right edge of the ticker clip, and moves
     * one pixel left per call to drawTicker.
     */
    private int bottomY = 235;
    private boolean visible2 = true;
    private boolean busy2 = false;
    private String currentName = null;
    private short margin;
    private short scrollOffset = 0;
    private short rowCount;
    private short bottomEdge;
    private Vector friendList;
    private Hashtable contactByName;
    /**
     * contacts, statusList, actionList, contactNotes and contactRoles share one index per row, so
     * every removal must take out the same index from all five.
     */
    public Vector contacts;
    private Vector statusList;
    private Vector contactNotes;
    public Vector contactRoles;
    private Vector actionList;
    /**
     * The code treats selectedIndex2 - scrollOffset2 as the index of the first visible row, so
     * scrollOffset2 is the selection's position inside the visible window.
     */
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    /**
     * Index of the last row of the list; -1 means the list is empty.
     */
    private short lastIndex = -1;
    public Vector searchResults2 = new Vector();
    private Vector activeUsers;
    private Vector activeTags;
    private short columnFocus = 0;
    private ChatRoom chatRoom = null;
    public JabberId selectedContact = null;
    private short tabsDirty = 0;
    private short focusMax = 2;
    public short internalState = 0;

    /**
     * Draws one frame of the ticker and, once the current message has scrolled out, picks the next
     * waiting one.
     */
    private void drawTicker(Graphics graphics, int i) {
        Assets.plainFont.getHeight();
        int rowHeight = 24;
        int fontHeight = Assets.plainFont.getHeight();
        // Centres the text in a 24-pixel row: with a 16-pixel font, textY = margin + 4.
        int textY = this.margin + (rowHeight - fontHeight) / 2;
        graphics.setColor(0);
        graphics.setFont(Assets.plainFont);
        this.currentName = ContactRegistry.currentContact.getDisplayName();
        this.bottomY = this.bottomY - 1;
        graphics.drawImage(Assets.tabPlayerImage, 0, 47, 0);
        this.drawPresenceIcon(graphics, this.currentName, 10, this.margin);
        // The text may only appear between x = 39 and x = 235, so a message starting at 235 slides
        // in from the right edge of that strip.
        graphics.setClip(39, textY, 196, fontHeight);
        graphics.drawString(this.currentMessage, this.bottomY, textY, 0);
        // Restores the clip to the whole 240x320 screen for later drawing.
        graphics.setClip(0, 0, 240, 320);
        // the current message has scrolled out to the left: move on to the next one
        if (this.bottomY < 39 - Assets.plainFont.stringWidth(this.currentMessage)) {
            this.bottomY = 235;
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
                    this.startReconnectTimer();
                    if (this.internalState == 3) {
                        this.paused2 = false;
                    }
                    if (this.internalState == 2 && this.connected) {
                        this.resetSendState();
                    }
                    this.busy = false;
                    this.needsRedraw = true;
                    return;
                }
                this.currentMessage = (String)this.messages.elementAt(this.counter);
                this.items.setElementAt(String.valueOf(this.activeState), this.counter);
                ++this.counter;
            } else {
                if (this.internalState == 3) {
                    this.paused2 = false;
                }
                if (this.internalState == 2 && this.connected) {
                    this.resetSendState();
                }
                this.busy = false;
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
            graphics.setClip(x, y, Assets.emoticonWidths[glyph], y);
            if (selected) {
                graphics.drawImage(Assets.charSelectedImage, x - Assets.emoticonOffsets[glyph], y, 0);
            } else {
                graphics.drawImage(Assets.charImage, x - Assets.emoticonOffsets[glyph], y, 0);
            }
            // Glyphs are separated by one pixel.
            x += Assets.emoticonWidths[glyph] + 1;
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
                width += Assets.emoticonWidths[glyph];
                continue;
            }
            width += Assets.emoticonWidths[glyph] + 1;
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
        Vector rooms = ContactRegistry.contacts;
        for (int i = 0; i < this.contacts.size(); ++i) {
            contact = (JabberId)this.contacts.elementAt(i);
            // Only the bare JID is compared, so any resource on the incoming JID is ignored.
            if (!contact.getBareJid().equals(JabberId.stripResource(jid))) continue;
            break;
        }
        for (int i = 0; i < rooms.size(); ++i) {
            // chatRoom is a field and keeps the last room checked; the removals below rely on it
            // being the matching room.
            this.chatRoom = (ChatRoom)rooms.elementAt(i);
            if (!JabberId.stripResource(this.chatRoom.roomId).equals(contact.getBareJid())) continue;
            found = true;
            break;
        }
        if (found) {
            String kind;
            this.removeContactsFromGroup(contact.getBareJid());
            int index = this.contacts.indexOf(contact);
            // Entries in actionList can be "server", "server_owner" or "create".
            if (!(kind = (String)this.actionList.elementAt(index)).equals("server") && !kind.equals("server_owner")) {
                if (kind.equals("create")) {
                    ContactRegistry.contactsByKey.remove(contact.getBareJid());
                    this.contacts.removeElementAt(index);
                    this.statusList.removeElementAt(index);
                    this.actionList.removeElementAt(index);
                    this.contactByName.remove(contact);
                    this.contactNotes.removeElementAt(index);
                    this.contactRoles.removeElementAt(index);
                    this.friendList.removeElement(contact);
                    // The list is one row shorter, so the last index moves down with it.
                    --this.lastIndex;
                    AppSettings.forgetContact(contact);
                    rooms.removeElement(this.chatRoom);
                    // activeUsers, Assets.friendsList and activeTags are parallel too; losing one
                    // entry also drops a tab, so focus goes back to column 1 and the tabs are
                    // marked for a redraw.
                    if (this.activeUsers.contains(contact)) {
                        int activeIndex = this.activeUsers.indexOf(contact);
                        this.activeUsers.removeElementAt(activeIndex);
                        Assets.friendsList.removeElementAt(activeIndex);
                        this.activeTags.removeElementAt(activeIndex);
                        --this.focusMax;
                        this.tabsDirty = 1;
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
                this.contactByName.put(contact, "0");
                // This 13-character note is longer than 12, so disconnectLongNames will pick up
                // this row.
                this.contactNotes.setElementAt("Disconnected0", index);
                this.contactRoles.setElementAt("Guest", index);
                AppSettings.forgetContact(contact);
                AppSettings.forgetContact(contact.getBareJid());
                rooms.removeElement(this.chatRoom);
                if (this.activeUsers.contains(contact)) {
                    index = this.activeUsers.indexOf(contact);
                    this.activeUsers.removeElementAt(index);
                    Assets.friendsList.removeElementAt(index);
                    this.activeTags.removeElementAt(index);
                    --this.focusMax;
                    this.tabsDirty = 1;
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
        Vector rooms = ContactRegistry.contacts;
        for (int i = 0; i < this.contacts.size(); ++i) {
            contact = (JabberId)this.contacts.elementAt(i);
            if (!contact.getBareJid().equals(JabberId.stripResource(jid))) continue;
            break;
        }
        for (int i = 0; i < rooms.size(); ++i) {
            this.chatRoom = (ChatRoom)rooms.elementAt(i);
            if (!JabberId.stripResource(this.chatRoom.roomId).equals(contact.getBareJid())) continue;
            found = true;
            break;
        }
        if (found) {
            this.removeContactsFromGroup(contact.getBareJid());
            rooms.removeElement(this.chatRoom);
            int index = this.contacts.indexOf(contact);
            this.contacts.removeElementAt(index);
            this.contactByName.remove(contact);
            this.statusList.removeElementAt(index);
            this.actionList.removeElementAt(index);
            this.friendList.removeElement(contact);
            this.contactRoles.removeElementAt(index);
            this.contactNotes.removeElementAt(index);
            ContactRegistry.contactsByKey.remove(contact.getBareJid());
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
                Assets.friendsList.removeElementAt(index);
                this.activeTags.removeElementAt(index);
                --this.focusMax;
                this.tabsDirty = 1;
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
        Vector rooms = ContactRegistry.contacts;
        for (int i = 0; i < this.contacts.size(); ++i) {
            contact = (JabberId)this.contacts.elementAt(i);
            if (!contact.getBareJid().equals(JabberId.stripResource(jid))) continue;
            break;
        }
        for (int i = 0; i < rooms.size(); ++i) {
            this.chatRoom = (ChatRoom)rooms.elementAt(i);
            if (!JabberId.stripResource(this.chatRoom.roomId).equals(contact.getBareJid())) continue;
            found = true;
            break;
        }
        if (found) {
            this.removeContactsFromGroup(contact.getBareJid());
            rooms.removeElement(this.chatRoom);
            int index = this.contacts.indexOf(contact);
            String kind = (String)this.actionList.elementAt(index);
            if (kind.equals("server") || kind.equals("server_owner")) {
                int size;
                this.contactNotes.setElementAt("Disconnected0", index);
                String state = (String)this.contactByName.get(this.selectedContact);
                // "1" means the selected row is expanded; collapsing it removes the entries listed
                // under it.
                if (state.equals("1")) {
                    this.contactByName.put(this.selectedContact, "0");
                    size = this.friendList.size();
                    // drop the sub-entries listed under the selected row
                    for (int i = this.selectedIndex2 + 1; i < size; ++i) {
                        String entry;
                        try {
                            // Removal always happens just below the selection, so each pass sees
                            // the next sub-entry; the first entry without "/" ends the run.
                            entry = (String)this.friendList.elementAt(this.selectedIndex2 + 1);
                            if (entry.indexOf("/") == -1) break;
                            this.friendList.removeElementAt(this.selectedIndex2 + 1);
                            --this.lastIndex;
                            int lastVisible = this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2);
                            if (lastVisible != this.lastIndex || this.scrollOffset2 == Assets.tabHeightB - 1 || this.selectedIndex2 - this.scrollOffset2 <= 0) continue;
                            ++this.scrollOffset2;
                        }
                        catch (Exception exception) {
                            break;
                        }
                    }
                }
                AppSettings.forgetContact(contact.getBareJid());
            } else {
                this.contacts.removeElementAt(index);
                this.contactByName.remove(contact);
                this.statusList.removeElementAt(index);
                this.actionList.removeElementAt(index);
                this.friendList.removeElement(contact);
                this.contactRoles.removeElementAt(index);
                this.contactNotes.removeElementAt(index);
                ContactRegistry.contactsByKey.remove(contact.getBareJid());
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
                Assets.friendsList.removeElementAt(index);
                this.activeTags.removeElementAt(index);
                --this.focusMax;
                this.tabsDirty = 1;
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
        Vector rooms = ContactRegistry.contacts;
        for (int i = 0; i < this.contacts.size(); ++i) {
            contact = (JabberId)this.contacts.elementAt(i);
            if (!contact.getBareJid().equals(JabberId.stripResource(jid))) continue;
            break;
        }
        for (int i = 0; i < rooms.size(); ++i) {
            this.chatRoom = (ChatRoom)rooms.elementAt(i);
            if (!JabberId.stripResource(this.chatRoom.roomId).equals(contact.getBareJid())) continue;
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
            this.chatRoom.addMessage(chatMessage);
            ContactRegistry.contactsByAlias.remove(jid);
            this.updateChatMembership(jid, "unknown", false);
            this.midlet.newMessageEvent(this.chatRoom);
            return;
        }
        if (found) {
            this.removeContactsFromGroup(contact.getBareJid());
            rooms.removeElement(this.chatRoom);
            int index = this.contacts.indexOf(contact);
            String kind = (String)this.actionList.elementAt(index);
            if (kind.equals("server") || kind.equals("server_owner")) {
                int size;
                this.contactNotes.setElementAt("Disconnected0", index);
                String state = (String)this.contactByName.get(this.selectedContact);
                if (state.equals("1")) {
                    this.contactByName.put(this.selectedContact, "0");
                    size = this.friendList.size();
                    // drop the sub-entries listed under the selected row
                    for (int i = this.selectedIndex2 + 1; i < size; ++i) {
                        String entry;
                        try {
                            entry = (String)this.friendList.elementAt(this.selectedIndex2 + 1);
                            if (entry.indexOf("/") == -1) break;
                            this.friendList.removeElementAt(this.selectedIndex2 + 1);
                            --this.lastIndex;
                            int lastVisible = this.selectedIndex2 + (Assets.tabHeightB - 1 - this.scrollOffset2);
                            if (lastVisible != this.lastIndex || this.scrollOffset2 == Assets.tabHeightB - 1 || this.selectedIndex2 - this.scrollOffset2 <= 0) continue;
                            ++this.scrollOffset2;
                        }
                        catch (Exception exception) {
                            break;
                        }
                    }
                }
                AppSettings.forgetContact(contact.getBareJid());
            } else {
                this.contacts.removeElementAt(index);
                this.contactByName.remove(contact);
                this.statusList.removeElementAt(index);
                this.actionList.removeElementAt(index);
                this.friendList.removeElement(contact);
                this.contactRoles.removeElementAt(index);
                this.contactNotes.removeElementAt(index);
                ContactRegistry.contactsByKey.remove(contact.getBareJid());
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
                Assets.friendsList.removeElementAt(index);
                this.activeTags.removeElementAt(index);
                --this.focusMax;
                this.tabsDirty = 1;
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
            AppSettings.forgetContact(contact.getBareJid());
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
        if (this.actionList.elementAt(index).equals("server") && role.equals("server_owner")) {
            this.actionList.setElementAt(role, index);
        } else if (this.actionList.elementAt(index).equals("server_owner") && role.equals("server")) {
            this.actionList.setElementAt(role, index);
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
                name = (String)this.searchResults2.elementAt(0);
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
}
