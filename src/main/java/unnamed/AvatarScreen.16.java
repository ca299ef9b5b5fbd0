package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Room list screen. friendList mixes two kinds of row: JabberId rows for rooms and String
 * "room/nick" rows for occupants. contacts, statusList, actionList, contactNotes and contactRoles
 * are parallel, indexed by a room's position in contacts, so they must be changed together.
 */
public final class AvatarScreen extends GameCanvas implements Runnable
{
private Image backImage = null;
public ChatMidlet midlet;

private Image backgroundImage = null;
public boolean needsRedraw = true;   
private boolean started = false;
public boolean connected = false;
public boolean connected2 = false;
private TimerTask refreshTask = null;
private Vector chatLog = new Vector();
public Vector items = new Vector(); 
public byte activeState = 1;
private byte nextState = 2;
public boolean busy = false;
private int counter = 0;
public boolean connected3 = false;
private boolean clicked = false;
public short screenState = 0;
private short rowCount;
private short bottomEdge;
private PopupMenu menu;
private Vector friendList;
private Vector statusList;
private Vector contactNotes;     
public Vector contactRoles;
private Vector actionList;
private short recentCount;
private short selectedIndex2 = 0;
private static short ROW_HEIGHT = 30;
private short scrollOffset2 = 0;
private short lastIndex = -1;
public String[] menuLabels = {"Profile", "Matches", "Pending Frens", "Search", "Photos", "Videos", "Login MSN",
        "Login Yahoo", "Login GTalk", "Invite Friends", "Image/Video upload", "Topup credit", "Settings",
        "Login Facebook"};
private short menuOffset = 0;
private short menuCursor = 0;
private String selectedName = null;
private Vector activeUsers;
private Vector activeTags;
private short columnFocus = 0;
private ChatPane chatRoom = null;
public JabberId selectedContact = null;
private JabberId pendingItem = null;
private boolean roomSelected;
private boolean nameTooLong;
private short roomIndex = 0;
private short focusMax = 2;       

/**
 * Logs out each gateway that is in the matching state and resets its menu label. Then it announces
 * unavailability, drops the connection and returns to the login screen.
 */
private void sendOfflinePresence() {
    if (Assets.menuOpen && Assets.loggedIn == true && Assets.showAvatars == false) {
                        ConnectionHandler.logoutService(Assets.statusMessage);    
                        // The labels are indexed from the end. With 14 entries, length-8 is 6
                        // ("Login MSN"), length-7 is 7 and length-6 is 8. Adding a label before
                        // the end shifts these.
                        menuLabels[menuLabels.length-8] = "Login MSN";
                       } 
                       if (Assets.connecting && Assets.searchActive == true && Assets.showStatus == false) {
                        ConnectionHandler.logoutService(Assets.errorMessage);   
                        menuLabels[menuLabels.length-7] = "Login Yahoo";
                       } 
                       if (Assets.reconnecting && Assets.chatActive == true && Assets.autoLogin == false) {
                        ConnectionHandler.logoutService(Assets.infoMessage);  
                        menuLabels[menuLabels.length-6] = "Login GTalk";
                     }  
                     stopIdleTimer();
                     stopPingTimer();
                   StringBuffer buf = new StringBuffer();
                   buf.append("<presence type='unavailable'></presence>");
                   // Sent before disconnect() below, while the connection is still open.
                   ContactRegistry.roster.send(buf.toString());             
                  connected3 = true;                  
                  if (ContactRegistry.contacts != null) {
                  ContactRegistry.contacts.removeAllElements();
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

private Vector pendingJoins;
private Vector inviteList; 
private Hashtable contactByName;
public Vector contacts;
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
  nameTooLong = true;

  }
  else {
  nameTooLong = false;
  }
  roomSelected = true;
  }
  catch (Exception e) {
  roomSelected = false;
  }

  menu.clear(); 
  
  if (roomSelected == true) {
  menu.addItem("Join Room");
    if (nameTooLong == false) {
  // Logout is offered only for a room that is currently joined.
  menu.addItem("Logout Room");  
  }
  menu.addItem("Create Room");   
  int index = contacts.indexOf(friendList.elementAt(selectedIndex2));
  String action = (String) actionList.elementAt(index);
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
       if (actionList.elementAt(localContactIndex).equals("server_owner") || actionList.elementAt(localContactIndex).equals("owner")) {
      found = true;
      }
      if (found == true) {
      menu.addItem("Ban User"); 
      menu.addItem("Kick User");
      }
   }
  }
  setScreen(backgroundImage, (short) 24, (short) -1, (short) -1);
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
                                Assets.midlet.chatCanvas.openPrivateChat(flag);
                                }
                               else if (ChatInputForm.nicknameMode == 0) {
                                    Assets.midlet.chatCanvas.openPublicChat(flag);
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
                nameTooLong = true;
                
                }
                else {
                nameTooLong = false;
                }
                roomSelected = true;
                }
                catch (Exception e) {
                roomSelected = false;
                }
                if (roomSelected == false) {      
                // Tabs start as three fixed group entries. activeUsers, activeTags and
                // Assets.friendsList are added to and removed from at the same positions.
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
                Vector rooms = ContactRegistry.contacts;
                String fren = (String) friendList.elementAt(selectedIndex2); 
                selectedContact = (JabberId) ContactRegistry.contactsByLabel.get(fren);
                if (selectedContact == null) { 
                selectedContact = new JabberId(fren);       
                // With no resource, the node becomes the tab title.
                if (selectedContact.getResource() == null) {
                                 selectedContact.presence = selectedContact.getNode();
                              } else {
                                 selectedContact.presence = selectedContact.getResource();
                              }
                selectedContact.group = "Private Message";
                ContactRegistry.addContactByAlias(selectedContact);
                }                            
                for (int i = 0; i < rooms.size(); i++) {
                    chatRoom = (ChatPane) rooms.elementAt(i);
                    if (chatRoom.contact.equals(fren)) {
                      roomFound = true;
                        break;
                    }                  
                }
                if (roomFound == false) {
                Assets.friendsList.addElement(selectedContact.presence);
                activeUsers.addElement(selectedContact);                
                activeTags.addElement("normal_single");
                roomIndex = (short) (Assets.friendsList.size()-1);        
                focusMax = (short) (Assets.friendsList.size()-1);
                // The new tab is last. If all tabs fit within gapSmall slots, focus is its own
                // index; otherwise it is the last slot. Example: gapSmall 3 with tabs 0..5 gives
                // focusMax 5 and columnFocus 2.
                if (focusMax <= Assets.gapSmall-1) {
                columnFocus = roomIndex;
                }
                else if (focusMax > Assets.gapSmall-1) {
                columnFocus = (short) (Assets.gapSmall-1);
                }                                                                                 
                openChatWindow();
                }
                else {
                // The pane exists but its tab was closed, so the tab is added back without opening
                // a new window.
                if (activeUsers.contains(selectedContact) == false) {
                Assets.friendsList.addElement(selectedContact.presence);
                activeUsers.addElement(selectedContact);                
                activeTags.addElement("normal_single");
                roomIndex = (short) (Assets.friendsList.size()-1);    
                focusMax = (short) (Assets.friendsList.size()-1);  
                if (focusMax <= Assets.gapSmall-1) {
                columnFocus = roomIndex;
                }
                else if (focusMax > Assets.gapSmall-1) {
                columnFocus = (short) (Assets.gapSmall-1);
                }                             
                }
                else {
                // The tab already exists. Example: gapSmall 3, focusMax 6, roomIndex 5 gives
                // offset 1 and columnFocus 1. For roomIndex 2 the gap of 4 exceeds 2, so the focus
                // slot is 0.
                roomIndex = (short) activeUsers.indexOf(selectedContact);
                if (focusMax <= Assets.gapSmall-1) {
                columnFocus = roomIndex;
                }
                else if (focusMax-roomIndex > 2) {
                   columnFocus = 0;
                }
                else {
                int offset = focusMax-roomIndex;
                columnFocus = (short) (Assets.gapSmall-1-offset);              
                }            
         
                if (activeTags.elementAt(roomIndex).equals("normal_single") == false) {
                activeTags.setElementAt("normal_single", roomIndex);                
                }                       
                
                }
                }
                setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);  
                  clicked = false;
                  return;
                  }
                  if (nameTooLong == false) {
                  // toggle the selected room between expanded and collapsed
                  for (int i = 0; i < contacts.size(); i++) {
                  JabberId myContact = (JabberId) contacts.elementAt(i);                  
                  int index2 = friendList.indexOf(myContact);
                  // The value is "1" while the room's occupant rows are expanded and "0" while
                  // collapsed.
                  String expanded = (String) contactByName.get(myContact);
                  if (selectedIndex2 == index2) {
                  if (expanded.equals("0")) {
                                    contactByName.put(myContact, "1");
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
                                contactByName.put(myContact, "0");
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
                                   if (selectedIndex2+(Assets.visibleRows-1-scrollOffset2) == lastIndex && scrollOffset2 != Assets.visibleRows-1 && selectedIndex2-scrollOffset2 > 0) {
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
                  Assets.midlet.chatCanvas.openPrivateChat(name);
                  }
                  else if (ChatInputForm.nicknameMode == 0) {
                                    Assets.midlet.chatCanvas.openPublicChat(name);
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
  layoutMenu();
  setScreen(Assets.backgroundImage, (short) 48, (short) 10, (short) 1);  
}

private void showUploadForm() {
   setScreen(Assets.backgroundImage, (short) 66, (short) 11, (short) 1);   
}

private void showTopupForm() {
   layoutForm();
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
                                Assets.midlet.chatCanvas.openPrivateChat(flag);
                                }
                               else if (ChatInputForm.nicknameMode == 0) {
                                    Assets.midlet.chatCanvas.openPublicChat(flag);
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
                   Vector rooms = ContactRegistry.contacts;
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
                        String str = (String) contactByName.get(selectedContact);
                            if (str.equals("1")) {  
                           contactByName.put(selectedContact, "0");                           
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
                                   if (selectedIndex2+(Assets.visibleRows-1-scrollOffset2) == lastIndex && scrollOffset2 != Assets.visibleRows-1 && selectedIndex2-scrollOffset2 > 0) {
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
                          Assets.friendsList.removeElementAt(roomPos);
                          activeTags.removeElementAt(roomPos);
                          focusMax--;                                                              
                        }                        

String role = (String) actionList.elementAt(index);
                        // Server rooms stay listed and are only left on the server. Other rooms
                        // are dropped from every per-room list at the same index.
                        if (role.equals("server") || role.equals("server_owner")) {
                        ConnectionHandler.leaveServerRoom(selectedContact.getBareJid());                        
                        }  
                        else {                          
                      ContactRegistry.contactsByKey.remove(selectedContact.getBareJid());
                      contacts.removeElementAt(index);                      
                      statusList.removeElementAt(index); 
                      actionList.removeElementAt(index); 
                      contactByName.remove(selectedContact);    
                      contactNotes.removeElementAt(index);
                      contactRoles.removeElementAt(index); 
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
                     if (selectedIndex2+(Assets.visibleRows-1-scrollOffset2) == lastIndex && scrollOffset2 != Assets.visibleRows-1 && selectedIndex2-scrollOffset2 > 0) {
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
midlet.formHandle.prepareCreateRoom();
midlet.display.setCurrent(midlet.formHandle);
showRoomView() ;
}
else if (menu.getItem(menu.getSelected()).equals("Refresh")) {    
  showConnecting();
  setScreen(Assets.backgroundImage, (short) 21, (short) -1, (short) 2); 
  ConnectionHandler.refreshRooms(Assets.currentUser);   
}
else if (menu.getItem(menu.getSelected()).equals("Invite Frens")) {
screenState = 10;   
selectedContact = (JabberId) friendList.elementAt(selectedIndex2);   
int res;
// -1 means there is no one to invite; the error is shown and the screen stays.
if ((res = midlet.formHandle.prepareInvite()) == -1) {
 midlet.errorMessage("Sorry, you have no online frens that you can invite", (short) 14);    
 return;
}
showRoomView() ;              
}  
else if (menu.getItem(menu.getSelected()).equals("Ban User")) {
screenState = 14;    
midlet.formHandle.prepareUserAction();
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
midlet.formHandle.prepareUserAction();
midlet.display.setCurrent(midlet.formHandle);
selectedName = (String) friendList.elementAt(selectedIndex2);
pendingItem = new JabberId(selectedName);                   
}
}

private void showRoomView() {
setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
}
}
