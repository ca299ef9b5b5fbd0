package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class ChatCanvas extends GameCanvas implements Runnable {

    private ScrollingTicker connectionHandler = null;
    public ChatMidlet midlet;
    private Image backImage = null;
    private Image backgroundImage = null;
    public boolean needsRedraw = true;
    private boolean paused;
    private boolean connecting = false;
    private boolean paused2 = false;
    private TimerTask refreshTask = null;
    /**
     * chatLog and items are parallel: removing a message must remove the same index from both.
     */
    private Vector chatLog = new Vector();
    public Vector items = new Vector();
    public byte activeState = 1;
    private byte nextState = 2;
    public boolean busy = false;
    private boolean dirty = false;
    private int counter = 0;
    private boolean updating = false;
    public boolean online = false;
    private short scrollOffset = 0;
    private short maxIndex = 0;
    private short bottomEdge;
    private Vector friendList;
    public Vector contacts;
    public Vector contactRoles;
    private Vector actionList;
    public Hashtable contactMap;
    private String currentPage;
    public short focusIndex;
    private short recentCount;
    private short selectedIndex2 = 0;
    private short lastIndex = -1;
    private static short ROW_HEIGHT = 30;
    private static short ROW_HEIGHT2 = 30;
    private static short MARGIN = 2;
    public String menuLabels[] = {
        "Profile", "Matches", "Pending Frens", "Search", "Photos", "Videos", "Login MSN", "Login Yahoo", "Login GTalk", "Invite Friends", "Image/Video upload", "Topup credit", "Settings", "Login Facebook"
    };
    private short menuIndex = 0;
    private short menuScroll = 0;
    private short selectedIndex = 0;
    private short dragDelta = 0;
    private short chatCursor = 0;
    private short chatScroll = 0;    
    public Vector frens;    
    private short cursorPos = 0;
    private short anchorPos = 0;
    private short cursorMax = 0;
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
    private short selectedPos = 0;
    private short focusMax = 2;
    public short internalState = 0;
    private Player player = null;


    private void joinRoom() {
        int roomFound = 0;

        // activeUsers and activeTags always start with the three fixed tabs "menu", "chat" and
        // "frens", each tagged "normal_group". Every later tab goes into both lists and into
        // Assets.friendsList at the same index, so the three stay in step.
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
        // selectedContact must also be in contacts, because contactRoles and actionList are read
        // at its index there. An indexOf result of -1 would make elementAt throw.
        selectedContact = (JabberId) friendList.elementAt(selectedIndex2);
        
        // On a bare-JID match, chatRoom is left on that conversation. Without one, a new group
        // pane replaces it below.
        Vector convList = ContactRegistry.contacts;
        for (int j = 0; j < convList.size(); ++j) {
            chatRoom = (ChatPane) convList.elementAt(j);
            String bareConv = JabberId.stripResource(chatRoom.contact);
            String contactJid = selectedContact.getBareJid();
            if (bareConv.equals(contactJid)) {
                roomFound = 1; break;
            }
        }
        
        if (roomFound == 0) {
            com.tallerex.chat.Assets.friendsList.addElement(selectedContact.presence); 
            activeUsers.addElement(selectedContact);
            activeTags.addElement("normal_group");
            selectedPos = (short) (com.tallerex.chat.Assets.friendsList.size() - 1);
            focusMax = (short) (com.tallerex.chat.Assets.friendsList.size() - 1);

            if (focusMax <= com.tallerex.chat.Assets.gapSmall - 1) {
                columnFocus = selectedPos;
            } else if (focusMax > com.tallerex.chat.Assets.gapSmall - 1) {
                columnFocus = (short) (com.tallerex.chat.Assets.gapSmall - 1);
            }
            
            int idx = contacts.indexOf(selectedContact);
            String jid = (String) contactRoles.elementAt(idx);
            String presenceOwner = (String) actionList.elementAt(idx);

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
                ContactRegistry.roster.append(pres.toString());
                
            } else {
                JabberId obj = selectedContact;
                String str = jid;
                String presenceTo = obj.getBareJid();

                String myJidFull = ContactRegistry.currentContact.getFullJid();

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
                ContactRegistry.roster.append(msg.toString());
            }
            // The new pane is marked active and added to ContactRegistry.contacts. A later call
            // then finds it in the bare-JID scan above and takes the else branch.
            ChatPane newChatPane = new MessageStanza(selectedContact, "groupchat", "");
            chatRoom = newChatPane;
            chatRoom.active = true;
            Vector contacts2 = ContactRegistry.contacts;
            contacts2.addElement(newChatPane);
            
        } else {
            if (!activeUsers.contains(selectedContact)) {
                com.tallerex.chat.Assets.friendsList.addElement(selectedContact.presence); 

                activeUsers.addElement(selectedContact);
                activeTags.addElement("normal_group");
                selectedPos = (short) (com.tallerex.chat.Assets.friendsList.size() - 1);
                focusMax = (short) (com.tallerex.chat.Assets.friendsList.size() - 1);

                if (focusMax <= com.tallerex.chat.Assets.gapSmall - 1) {
                    columnFocus = selectedPos;
                } else if (focusMax > com.tallerex.chat.Assets.gapSmall - 1) {
                    columnFocus = (short) (com.tallerex.chat.Assets.gapSmall - 1);
                }

            } else { // already in the list
                // The room already has a tab, so it is focused and any "message" tag on it is
                // reset. Its column is 0 when more than two tabs follow it, otherwise it is pinned
                // toward the last column.
                selectedPos = (short) activeUsers.indexOf(selectedContact);

                if (focusMax <= com.tallerex.chat.Assets.gapSmall - 1) {
                    columnFocus = selectedPos;
                } else {
                    if ((focusMax - selectedPos > 2)) {
                        columnFocus = 0;
                    } else {
                        columnFocus = (short) ((com.tallerex.chat.Assets.gapSmall - 1) - (focusMax - selectedPos));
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
        paused2 = false;
        connecting = false;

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
                JabberId contact = new JabberId(from.getFullJid(), from.getDisplayName());
                contact.presence = from.presence;
                contact.statusMessage = from.statusMessage;
                contact.group = "Recent Frens";
                contactMap.put(from.getBareJid(), contact);
                // focusIndex counts only contacts whose display name is not "offline", while
                // recentCount counts every new recent contact.
                if (!from.getDisplayName().equals("offline")) {
                    ++focusIndex;
                }
                ++recentCount;
                
                menuItems.insertElementAt("Recent Frens", 0);
                currentPage = "0";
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
                JabberId contact = new JabberId(from.getFullJid(), from.getDisplayName());
                contact.presence = from.presence;
                contact.statusMessage = from.statusMessage;
                contact.group = "Recent Frens";
                contactMap.put(from.getBareJid(), contact);
                if (!from.getDisplayName().equals("offline")) {
                    ++focusIndex;
                }
                ++recentCount;

                if (!menuItems.elementAt(0).equals("Recent Frens")) {
                    menuItems.insertElementAt("Recent Frens", 0);
                    currentPage = "0";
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
                if (currentPage.equals("1")) {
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
            from = (JabberId) ContactRegistry.contactsByLabel.get(pending.contact);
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
                Assets.friendsList.insertElementAt(from.presence, selectedPos + 3);
                activeUsers.insertElementAt(from, selectedPos + 3);
                activeTags.insertElementAt("message", selectedPos + 3);
            } else if (selectedPos == 1) {
                Assets.friendsList.insertElementAt(from.presence, selectedPos + 2);
                activeUsers.insertElementAt(from, selectedPos + 2);
                activeTags.insertElementAt("message", selectedPos + 2);
            } else {
                Assets.friendsList.insertElementAt(from.presence, selectedPos + 1);
                activeUsers.insertElementAt(from, selectedPos + 1);
                activeTags.insertElementAt("message", selectedPos + 1);
            }

            focusMax = (short) (Assets.friendsList.size() - 1);

            // When every tab fits in gapSmall columns, the column equals the index. Otherwise the
            // selection sits in column 0 while enough tabs follow it. Near the end it is pinned so
            // the last tab lands in the last column: gapSmall 4, focusMax 7 and selectedPos 6 give
            // column 3 - 1 = 2.
            if (focusMax <= Assets.gapSmall - 1) {
                columnFocus = selectedPos;
            } else {
                if (focusMax - selectedPos > (Assets.gapSmall - 2)) {
                    columnFocus = 0;
                } else {
                    columnFocus = (short) ((com.tallerex.chat.Assets.gapSmall - 1) - (focusMax - selectedPos));
                }
            }

            // dirty keeps later messages from starting another timer. No timer starts while busy
            // or updating is set.
            if (!dirty && !busy && !updating) {
                startReconnectTimer();
                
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

            Assets.friendsList.removeElementAt(userIndex);
            activeUsers.removeElementAt(userIndex);
            activeTags.removeElementAt(userIndex);
            focusMax--;

            // Removing an entry before the selection shifted the selection left by one. Inserting
            // at selectedPos therefore lands the sender right after it, and selectedPos is
            // decremented to follow the selected tab. With userIndex 2 and selectedPos 5, the
            // selected tab moves to 4 and the sender goes to 5.
            if (userIndex < selectedPos) {
                Assets.friendsList.insertElementAt(from.presence, selectedPos);
                activeUsers.insertElementAt(from, selectedPos);
                activeTags.insertElementAt("message", selectedPos);
                focusMax++;
                selectedPos--;
            } else {
                if (selectedPos == 0) {
                    Assets.friendsList.insertElementAt(from.presence, selectedPos + 3);
                    activeUsers.insertElementAt(from, selectedPos + 3);
                    activeTags.insertElementAt("message", selectedPos + 3);
                    focusMax++;
                } else if (selectedPos == 1) {
                    Assets.friendsList.insertElementAt(from.presence, selectedPos + 2);
                    activeUsers.insertElementAt(from, selectedPos + 2);
                    activeTags.insertElementAt("message", selectedPos + 2);
                    focusMax++;
                } else {
                    Assets.friendsList.insertElementAt(from.presence, selectedPos + 1);
                    activeUsers.insertElementAt(from, selectedPos + 1);
                    activeTags.insertElementAt("message", selectedPos + 1);
                    focusMax++;
                }
            }

            if (focusMax <= Assets.gapSmall - 1) {
                columnFocus = selectedPos;
            } else {
                if (focusMax - selectedPos > (Assets.gapSmall - 2)) {
                    columnFocus = 0;
                } else {
                    columnFocus = (short) ((com.tallerex.chat.Assets.gapSmall - 1) - (focusMax - selectedPos));
                }
            }
            if (!dirty && !busy && !updating) {
                startReconnectTimer();
                
                dirty = true;
            }
        } else {
            removeMessage(chatLog.size() - 1);
            handleResume();
        }
    }
    

    /**
     * Applies the same alert and tab reordering as onMessageReceived for the contact of chat,
     * without the recent-contacts bookkeeping.
     */
    public final void onStatusChanged(ChatPane chat) {
        JabberId match = null;

        needsRedraw = false;
        paused2 = false;
        connecting = false;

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
        for (int k = 0; k < friendList.size() && !(match = (JabberId) contacts.elementAt(k)).getBareJid().equals(JabberId.stripResource(chat.contact)); ++k) {
            continue;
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
                Assets.friendsList.insertElementAt(match.presence, selectedPos + 3);
                activeUsers.insertElementAt(match, selectedPos + 3);
                activeTags.insertElementAt("message", selectedPos + 3);
                focusMax++;
            } else if (selectedPos == 1) {
                Assets.friendsList.insertElementAt(match.presence, selectedPos + 2);
                activeUsers.insertElementAt(match, selectedPos + 2);
                activeTags.insertElementAt("message", selectedPos + 2);
                focusMax++;
            } else {
                Assets.friendsList.insertElementAt(match.presence, selectedPos + 1);
                activeUsers.insertElementAt(match, selectedPos + 1);
                activeTags.insertElementAt("message", selectedPos + 1);
                focusMax++;
            }

            if (focusMax <= Assets.gapSmall - 1) {
                columnFocus = selectedPos;
            } else {
                if (focusMax - selectedPos > (Assets.gapSmall - 2)) {
                    columnFocus = 0;
                } else {
                    columnFocus = (short) ((com.tallerex.chat.Assets.gapSmall - 1) - (focusMax - selectedPos));
                }
            }

            if (!dirty && !busy && !updating) {
                startReconnectTimer();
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

                Assets.friendsList.removeElementAt(indx);
                activeUsers.removeElementAt(indx);
                activeTags.removeElementAt(indx);
                --focusMax;

                if (indx < selectedPos) {
                    Assets.friendsList.insertElementAt(match.presence, selectedPos);
                    activeUsers.insertElementAt(match, selectedPos);
                    activeTags.insertElementAt("message", selectedPos);
                    ++focusMax;
                    --selectedPos;
                } else {
                    if (selectedPos == 0) {
                        Assets.friendsList.insertElementAt(match.presence, selectedPos + 3);
                        activeUsers.insertElementAt(match, selectedPos + 3);
                        activeTags.insertElementAt("message", selectedPos + 3);
                        ++focusMax;
                    } else if (selectedPos == 1) {
                        Assets.friendsList.insertElementAt(match.presence, selectedPos + 2);
                        activeUsers.insertElementAt(match, selectedPos + 2);
                        activeTags.insertElementAt("message", selectedPos + 2);
                        ++focusMax;
                    } else {
                        Assets.friendsList.insertElementAt(match.presence, selectedPos + 1);
                        activeUsers.insertElementAt(match, selectedPos + 1);
                        activeTags.insertElementAt("message", selectedPos + 1);
                        ++focusMax;
                    }
                }
                if (focusMax <= Assets.gapSmall - 1) {
                    columnFocus = selectedPos;
                } else {
                    if (focusMax - selectedPos > (Assets.gapSmall - 2)) {
                        columnFocus = 0;
                    } else {
                        columnFocus = (short) ((com.tallerex.chat.Assets.gapSmall - 1) - (focusMax - selectedPos));
                    }
                }
                if (!dirty && !busy && !updating) {
                    startReconnectTimer();
                    
                    dirty = true;
                }
            } else {
                removeMessage(chatLog.size() - 1);
                handleResume();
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
        Vector convList = ContactRegistry.contacts;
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
        dragDelta = 0;
    }

    
    private void resetChatCursor() {
        chatCursor = 0;
        chatScroll = 0;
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
        while (paused) {
            try {
                Thread.sleep(Assets.pollIntervalSec);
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
    
    private void dispatchKey(int keyCode) {
        // Key codes are dropped while no connectionHandler is set.
        if (connectionHandler != null) {
            connectionHandler.handleKey(keyCode);
        }
    }

}
