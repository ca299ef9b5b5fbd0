package unnamed;
import com.tallerex.chat.Assets;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas for the chat screens on a 240x320 display: a scrolling tab bar, contact and group lists,
 * a chat list, a contact header and the message log. List rows are 24 px high.
 */
public final class AvatarScreen extends GameCanvas implements Runnable {
    public boolean busy = false;
    private boolean visible2 = true;
    private int bottomOffset = 0;

    private JabberId currentContact = null;

    private String currentName = null;
    private String backgroundName;
    private short margin;
    private short listTop;
    private short contentTop;
    private short groupTextX;
    private short prefixWidth = 0;
    private short fontHeight;

    private Vector friendList;
    public Vector messages = new Vector();
    public Vector activeTags;
    private Vector alertCounts = null;
    private Vector menuItems;
    private Vector tabTypes;

    private short currentRow = 0;
    private short editRow = 0;
    private short rowCount = 0;
    private short bottomEdge;
    private short selectedRow = 0;
    private short columnFocus = 0;
    private short itemCount = 0;
    private short lastIndex = -1;

    private short recentCount;

    private Hashtable contactByName;
    private Vector contactNotes;
    private Vector friendsList = null;
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    private TimerTask refreshTask2 = null;
    private Image backgroundImage = null;
    private ChatPane chatRoom = null;

    private int blinkCounter = 0;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private short lastMessageIndex;
    private short maxIndex;
    private int lastKey = 0;

    private boolean connecting = false;
    public boolean connected = false;
    public boolean connected2 = false;
    public String currentText = null;
    private String title;
    private String currentPage;
    private short focusMax = 2;
    public short focusIndex;
    private short fontStyle;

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
        // Centres a fontHeight-tall icon in the 24 px row; fontHeight 16 gives an offset of 4.
        int iconOffsetY = (24 - this.fontHeight) / 2;
        int textOffsetY = (24 - Assets.plainFont.getHeight()) / 2;

        Assets.arrowButton.setX(10);
        // Shows Assets.tabHeightB rows with the selected one at line editRow, never before index 0
        // or past itemCount.
        for (int i = row - y; i <= row + (Assets.tabHeightB - 1 - y) && i <= this.itemCount && i >= 0; i++) {
            short rowY = (short) (line * 24 + this.listTop);
            if (this.selectedRow == i) {
                g.drawImage(Assets.selectedImage, 5, rowY - this.contentTop, Graphics.LEFT | Graphics.TOP);
            }

            // Entries are the "Recent Frens" string, a group name found in Assets.chatList, or a
            // JabberId contact.
            if (this.menuItems.elementAt(i).equals("Recent Frens")) {
                if (this.currentPage.equals("0")) {
                    Assets.recentButton.setActive(false);
                } else {
                    Assets.recentButton.setActive(true);
                }

                Assets.recentButton.setY(rowY + iconOffsetY);
                Assets.recentButton.setX(10);
                Assets.recentButton.paint(g);
                g.drawString("Recent Frens" + " (" + this.focusIndex + "/" + this.recentCount + ")", 15 + this.groupTextX, rowY + textOffsetY, 0);
            } else if (Assets.chatList.contains(this.menuItems.elementAt(i))) {
                try {
                    this.backgroundName = (String) this.menuItems.elementAt(i);
                } catch (Exception ex) {
                    // A failed cast also skips line++, so the next entry is drawn in this row's
                    // slot.
                    continue;
                }

                int i2 = Assets.chatList.indexOf(this.backgroundName);

                // Each group name in chatList needs an entry in cachedValues. The arrow is
                // inactive when that value is "0".
                if (Assets.cachedValues.get(this.backgroundName).equals("0")) {
                    Assets.arrowButton.setActive(false);
                } else {
                    Assets.arrowButton.setActive(true);
                }

                Assets.arrowButton.setY(rowY + iconOffsetY);
                Assets.arrowButton.paint(g);

                // Leaves room for the "(999/999)" suffix and a 20 px margin. With groupTextX 0 the
                // name gets 220 px minus the suffix width.
                this.backgroundName = this.truncateText(this.backgroundName, 240 - this.groupTextX - Assets.plainFont.stringWidth("(999/999)") - 20);
                // The counts come from alertCounts and friendsList at the group's chatList index,
                // not at the row index.
                g.drawString(this.backgroundName + " (" + this.alertCounts.elementAt(i2) + "/" + this.friendsList.elementAt(i2) + ")", 15 + this.groupTextX, rowY + textOffsetY, 0);
            } else {
                try {
                    this.currentContact = (JabberId) this.menuItems.elementAt(i);
                } catch (Exception ex) {
                    continue;
                }

                this.drawPresenceIcon(g, this.currentContact.getDisplayName(), 10 + this.groupTextX, rowY);
                if (this.currentContact.statusMessage.equals("")) {
                    this.backgroundName = this.currentContact.presence;
                } else {
                    this.backgroundName = this.currentContact.presence + " (" + this.currentContact.statusMessage + ")";
                }

                // Subtracts 24 px for the presence icon and a 20 px margin, so with groupTextX 0
                // the text gets 196 px.
                this.backgroundName = this.truncateText(this.backgroundName, 240 - this.groupTextX - 24 - 20);
                if (this.selectedRow == i && connected2) {
                    // Selected entry scrolls its full text inside a clipped box
                    int markY = this.editRow * 24 + this.listTop;
                    int markOffsetY = (24 - Assets.plainFont.getHeight()) / 2;
                    if (this.currentContact.statusMessage.equals("")) {
                        this.backgroundName = this.currentContact.presence;
                    } else {
                        this.backgroundName = this.currentContact.presence + " (" + this.currentContact.statusMessage + ")";
                    }

                    // lastKey is the marquee x position here. Each repaint of the selected row
                    // moves the full text one pixel left inside the clip box, and this method
                    // never resets it.
                    this.lastKey--;
                    g.setClip(15 + this.groupTextX + 24, markY + markOffsetY, 240 - this.groupTextX - 24 - 20, Assets.plainFont.getHeight());
                    g.drawString(this.backgroundName, this.lastKey, markY + markOffsetY, 0);
                    g.setClip(0, 0, 240, 320);
                } else {
                    g.drawString(this.backgroundName, 15 + this.groupTextX + 24, rowY + textOffsetY, 0);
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

            // Entries found in activeTags are JabberId contacts and index contactNotes in the same
            // order. Other entries are address strings.
            if (this.activeTags.contains(this.friendList.elementAt(i))) {
                this.currentContact = (JabberId) this.friendList.elementAt(i);
                this.title = this.currentContact.presence;
                int index = this.activeTags.indexOf(this.currentContact);
                int iconOffsetY = (24 - this.fontHeight) / 2;
                // The arrow is inactive when contactByName maps this contact to "0".
                if (this.contactByName.get(this.currentContact).equals("0")) {
                    Assets.arrowButton.setActive(false);
                } else {
                    Assets.arrowButton.setActive(true);
                }

                Assets.arrowButton.setY(rowY + iconOffsetY);
                Assets.arrowButton.paint(g);
                int textOffsetY = (24 - Assets.plainFont.getHeight()) / 2;
                this.title = this.truncateText(this.title, 240 - this.groupTextX - Assets.plainFont.stringWidth("(999)") - 20);
                String note;
                // Notes longer than 12 characters show only from character 12 on, in black.
                // Shorter ones are shown whole, in blue.
                if ((note = (String) this.contactNotes.elementAt(index)).length() > 12) {
                    g.drawString(this.title + " (" + note.substring(12, note.length()) + ")", 15 + this.groupTextX, rowY + textOffsetY, 0);
                } else {
                    g.setColor(0, 0, 255);
                    g.setFont(Assets.plainFont);
                    g.drawString(this.title + " (" + this.contactNotes.elementAt(index) + ")", 15 + this.groupTextX, rowY + textOffsetY, 0);
                    g.setColor(0, 0, 0);
                    g.setFont(Assets.plainFont);
                }
            } else {
                this.drawChatIcon(g, (short) 0, 10 + this.groupTextX, rowY);
                int textOffsetY = (24 - Assets.plainFont.getHeight()) / 2;
                // Plain entries are addresses; only the part after '/' is shown
                this.title = (String) this.friendList.elementAt(i);
                // With no '/', indexOf gives -1 and the whole string is shown.
                this.title = this.title.substring(this.title.indexOf('/') + 1, this.title.length());
                this.title = this.truncateText(this.title, 240 - this.groupTextX - 24 - 20);
                g.drawString(this.title, 15 + this.groupTextX + 24, rowY + textOffsetY, 0);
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
        // focusMax + 1 tabs fit in gapSmall slots.
        if (this.focusMax < Assets.gapSmall) {
            this.drawIcon11(g, (short) 1, 0, 30);
            this.drawIcon11(g, (short) 3, 229, 30);
        } else if (this.currentRow + (Assets.gapSmall - 1 - this.columnFocus) < this.focusMax && this.currentRow - this.columnFocus <= 0) {
            this.drawIcon11(g, (short) 1, 0, 30);
            this.drawIcon11(g, (short) 2, 229, 30);
        } else {
            if (this.currentRow - this.columnFocus > 0 && this.currentRow + (Assets.gapSmall - 1 - this.columnFocus) == this.focusMax) {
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
        // The window shows gapSmall tabs with the focused tab at slot columnFocus and ends after
        // focusMax.
        for (int i = currentRow - columnFocus; i <= currentRow + (Assets.gapSmall - 1 - columnFocus); i++) {
            String title;
            if (currentRow == i) {
                title = (String) Assets.friendsList.elementAt(i);
                if (tabTypes.elementAt(i).equals("normal_single")) {
                    drawBanner(g, (short) 1, row, col);
                } else if (tabTypes.elementAt(i).equals("normal_group")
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

                if (tabTypes.elementAt(i).equals("normal_group")
                        && (title.equals("Menu") || title.equals("Chat") || title.equals("Frens"))) {
                    row += 59 - 35;
                } else {
                    row += 59 + 5;
                }
            } else {
                title = (String) Assets.friendsList.elementAt(i);
                if (i == focusMax && currentRow == focusMax) {
                    return;
                }
                if (tabTypes.elementAt(i).equals("normal_single")) {
                    drawBanner(g, (short) 0, row, col);
                } else if (tabTypes.elementAt(i).equals("normal_group")) {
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

                if (tabTypes.elementAt(i).equals("normal_group")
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
        this.currentName = ContactRegistry.currentContact.getDisplayName();
        g.drawImage(Assets.tabPlayerImage, 0, 47, 0);
        this.drawPresenceIcon(g, this.currentName, 10, this.margin);

        if (!"".equals(ContactRegistry.currentContact.statusMessage)) {
            this.backgroundName = ContactRegistry.currentContact.getNode() + " (" + ContactRegistry.currentContact.statusMessage + ")";
        } else {
            this.backgroundName = ContactRegistry.currentContact.getNode();
        }

        // 240 - 10 - 34 leaves 196 px for the node and status, which are drawn after the 29 px
        // presence icon.
        this.backgroundName = this.truncateText(this.backgroundName, 240 - 10 - 34);
        g.drawString(this.backgroundName, 10 + 29, this.margin + (24 - Assets.plainFont.getHeight()) / 2, 0);
    }

    private void drawMessages(Graphics g) {
        int colY;
        int i;
        String prefix;

        colY = this.listTop + 8;
        i = 0;
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int messagesCount;
        Vector msgs = ((ChatPane) this.chatRoom).messages;

        // At most tabHeightC of the newest messages are shown.
        messagesCount = Assets.tabHeightC;
        if (msgs.size() < messagesCount) {
            messagesCount = msgs.size();
        }

        // While connecting with more messages than fit, drawing goes to the scrolled views and
        // lastMessageIndex keeps the position set elsewhere. Otherwise it is pinned to the newest
        // message below.
        if (this.connecting && msgs.size() != messagesCount) {
            if (this.visible2) {
                drawRecentMessages(g, msgs);
            } else {
                drawMessagesReversed(g, msgs);
            }
            return;
        }

        this.lastMessageIndex = (short) (msgs.size() - 1);
        this.fontStyle = (short) (msgs.size() - 1);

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

        // Draws the tabHeightC messages ending at lastMessageIndex, oldest at the top. For
        // example, tabHeightC 8 and lastMessageIndex 20 give indices 13 to 20, so lastMessageIndex
        // must be at least tabHeightC - 1.
        for (int col = this.lastMessageIndex - (Assets.tabHeightC - 1); col <= this.lastMessageIndex; col++) {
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

        int col = Assets.tabHeightC - 1;
        int colY = this.listTop + 8;
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        // Walks the same window newest first, starting in the bottom slot and moving up. col stops
        // at 0, so the slots match those of drawRecentMessages.
        for (int i = this.lastMessageIndex; i >= this.lastMessageIndex - (Assets.tabHeightC - 1); i--) {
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

}
