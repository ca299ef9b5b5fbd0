package unnamed;

import com.tallerex.chat.ChatMidlet;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

//Main chat screen: login, contact list and menus
public final class ChatCanvas extends GameCanvas implements Runnable  {
	private int lastKey = 0; 
	
	public ChatMidlet midlet;
	private Image backImage = null;
	private Image backgroundImage = null;
	private Graphics graphics;
	private boolean paused;
	private boolean paused2 = false;
	private boolean visible = true;
	public boolean connected = false;
	public boolean connected2 = false;
	private byte nextState = 2;
	public boolean busy = false;
	private boolean dirty = false;
	public boolean connected3 = false;
	private boolean busy2 = false;
	public boolean online = false;
	private Vector friendsList = null;
	private Vector alertCounts = null;
	public short screenState = 0;
	private short rowCount;
	private short bottomEdge;
	private MessageList menu;
	private Vector friendList;
	public Vector contacts;
	private Vector contactNotes;
	public Vector contactRoles;
	public Hashtable contactMap;
	private String currentPage;
	private short recentCount;
	private short selectedIndex2 = 0;
	private short statusIndex = 0;
	private static short ROW_HEIGHT = 30;
	public String[] menuLabels = { "Profile", "Matches", "Pending Frens",
			"Search", "Photos", "Videos", "Login MSN", "Login Yahoo",
			"Login GTalk", "Invite Friends", "Image/Video upload",
			"Topup credit", "Settings", "Login Facebook" };
	private short menuIndex = 0;
	private short menuScroll = 0;
	private short selectedIndex = 0;
	public Vector searchResults2 = new Vector();
	public Vector searchResults;
	public Vector chatItems;
	private short searchItem = 0;
	private short editRow = 0;
	private short searchScroll = 0;
	private JabberId selectedMessage = null;
	private String selectedName = null;
	private String newName = null;
	private Vector menuItems;
	private short selectedRow = 0;
	private short itemCount = 0;
	private short maxRows = 0;
	private short emailRow = 0;
	public JabberId selectedContact = null;
	private JabberId invitedRoom = null;
	private boolean isRecentFrens;
	public short hideOffline = 0;
	public InputField usernameField = null;
	public InputField passwordField = null;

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
			if (com.tallerex.chat.Assets.chatList.contains(menuItems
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
		newName = contact.name;
		int k = newName.length();
		for (int w = i + 1; w < j; w++) {
			try {
				selectedMessage = (JabberId) menuItems.elementAt(w);
			} catch (Exception exception) {
				menuItems.insertElementAt(contact, w);
				flag = true;
				break;
			}
			selectedName = selectedMessage.name;
			if (selectedMessage.getStatus().equals("offline")
					&& !contact.getStatus().equals("offline")) {
				menuItems.insertElementAt(contact, w);
				flag = true;
				break;
			}
			// An offline newcomer skips every online entry before any name is compared.
			if (!selectedMessage.getStatus().equals("offline")
					&& contact.getStatus().equals("offline"))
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
		newName = contact.name;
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
				selectedMessage = (JabberId) menuItems.elementAt(k);
				selectedName = selectedMessage.name;
				int i1 = selectedName.length();
				if (selectedMessage.getStatus().equals("offline")
						&& !contact.getStatus().equals("offline")) {
					if (j % 2 == 0)
						j = j / 2 - 1;
					else
						j /= 2;
					if (j <= 0)
						menuItems.insertElementAt(contact, k);
					k -= j / 2 + 1;
					continue;
				}
				if (!selectedMessage.getStatus().equals("offline")
						&& contact.getStatus().equals("offline")) {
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
	private void insertContactByGroup(JabberId contact) {
		int j = 0;
		boolean flag = false;
		String s = contact.name;
		for (j = 0; j < friendList.size(); j++) {
			if (contacts.contains(friendList.elementAt(j))) {
				JabberId contact1 = (JabberId) friendList.elementAt(j);
				String s1 = contact1.name;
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

	public final void updateContactStatus(String s) {
		int index = 0;
		if (com.tallerex.chat.Assets.fullScreen)
			index = contacts.indexOf(invitedRoom);
		else
			index = contacts.indexOf(selectedContact);
		// contactNotes and contactRoles are indexed in step with contacts.
		contactNotes.setElementAt("0", index);
		contactRoles.setElementAt(s, index);
		joinRoom();
		setScreen(com.tallerex.chat.Assets.backgroundImage, (short) 3, (short) 9,
				(short) 4);
		if (com.tallerex.chat.Assets.fullScreen) {
			com.tallerex.chat.Assets.fullScreen = false;
			// historyList holds records of four entries: a kind, then three arguments. Only the
			// first record is handled per call.
			if (!com.tallerex.chat.Assets.historyList.isEmpty()) {
				saveState();
				String s1 = (String) com.tallerex.chat.Assets.historyList
						.elementAt(0);
				String s2 = (String) com.tallerex.chat.Assets.historyList
						.elementAt(1);
				String s3 = (String) com.tallerex.chat.Assets.historyList
						.elementAt(2);
				String s4 = (String) com.tallerex.chat.Assets.historyList
						.elementAt(3);
				if (s1.equals("invitation")) {
					showInvite(s2, s3, s4);
					setScreen(com.tallerex.chat.Assets.backgroundImage,
							(short) 30, (short) 8, (short) 2);
				} else if (s1.equals("decline")) {
					showDecline(s2, s3, s4);
					setScreen(com.tallerex.chat.Assets.backgroundImage,
							(short) 44, (short) 8, (short) -1);
				}
				// The four entries are dropped even when the kind is neither invitation nor
				// decline.
				for (int i = 0; i < 4; i++)
					com.tallerex.chat.Assets.historyList.removeElementAt(0);

			}
		}
	}

	public final void renameContact(String name) {
		selectedContact.name = name;
		JabberId contact = selectedContact;
		String s1 = (new StringBuffer())
				.append("<iq from='")
				.append(XmlParser.escapeXml(ContactRegistry.currentContact
						.getFullJid()))
				.append("' type='set' id='Set_roster'><query xmlns='jabber:iq:roster'><item jid='")
				.append(XmlParser.escapeXml(contact.getFullJid()))
				.append("' name='").append(XmlParser.escapeXml(contact.name))
				.append("'><group>")
				.append(XmlParser.escapeXml(contact.group))
				.append("</group></item></query></iq>").toString();
		// Values are XML-escaped, so quotes or angle brackets in a nickname cannot break the
		// stanza.
		ContactRegistry.roster.append(s1);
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
			contact1.name = name;
			if (menuItems.elementAt(0).equals("Recent Frens")
					&& currentPage.equals("1")) {
				menuItems.removeElement(contact1);
				itemCount--;
				insertContactSorted(contact1);
				itemCount++;
			}
		}
		setScreen(com.tallerex.chat.Assets.backgroundImage, (short) 2, (short) 9,
				(short) 0);
	}

	public final void setPresence(String s) {
		String s1 = null;
		short status = statusIndex;
		// 0 is online, 1 is dnd and 2 is xa. Only online restarts the idle timer.
		if (status == 0) {
			startIdleTimer();
			s1 = "online";
		} else if (status == 1) {
			online = false;
			stopIdleTimer();
			s1 = "dnd";
		} else if (status == 2) {
			online = false;
			stopIdleTimer();
			s1 = "xa";
		}
		Presence.sendPresence(s1, s);
		if (s1.equals("dnd"))
			s1 = "dnd";
		// An empty status text sends the presence type alone.
		if (s.equals(""))
			ContactRegistry.currentContact.sendPresenceType(s1);
		else
			ContactRegistry.currentContact.sendPresence(s1, s);
		showMenuTab();
		setScreen(com.tallerex.chat.Assets.backgroundImage, (short) 2, (short) 9,
				(short) 0);
	}

	public final void moveContactToGroup(String string) {
		// An empty name or "Recent Frens" leaves the contact where it is.
		if (!string.equals("")) {
			if (!string.equals("Recent Frens")) {
				menuItems.removeElement(selectedContact);
				itemCount--;
				// Keeps the cursor and scroll within the list that is now one shorter.
				if (selectedRow - maxRows == 0 && maxRows != 0)
					maxRows--;
				if (selectedRow != 0)
					selectedRow--;
				// The alert count always moves to the new group. The message count moves only for
				// contacts that are not offline.
				adjustAlertCount(selectedContact.group, false);
				if (!selectedContact.getStatus().equals("offline"))
					adjustMessageCount(selectedContact.group, false);
				selectedContact.group = string;
				if (com.tallerex.chat.Assets.cachedValues.isEmpty())
					com.tallerex.chat.Assets.cachedValues.put(selectedContact.group,
							"0");
				else if (!com.tallerex.chat.Assets.cachedValues
						.containsKey(selectedContact.group))
					com.tallerex.chat.Assets.cachedValues.put(selectedContact.group,
							"0");
				// A new group gets "0" in friendsList and alertCounts, kept parallel to chatList.
				if (com.tallerex.chat.Assets.chatList.isEmpty()) {
					com.tallerex.chat.Assets.chatList.addElement(selectedContact.group);
					friendsList.addElement("0");
					alertCounts.addElement("0");
				} else if (!com.tallerex.chat.Assets.chatList.contains(selectedContact.group)) {
					com.tallerex.chat.Assets.chatList.addElement(selectedContact.group);
					friendsList.addElement("0");
					alertCounts.addElement("0");
				}
				adjustAlertCount(selectedContact.group, true);
				if (!selectedContact.getStatus().equals("offline"))
					adjustMessageCount(selectedContact.group, true);
				insertNameSorted(selectedContact.group);
				itemCount++;
				ConnectionHandler.updateContact(selectedContact);
				updateContactList();
				setScreen(com.tallerex.chat.Assets.backgroundImage, (short) 2,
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
		if (com.tallerex.chat.Assets.selectedImage == null)
			com.tallerex.chat.Assets.loadSelected();
		i = com.tallerex.chat.Assets.selectedImage.getHeight();
		j = (i - 24) / 2 + 28;
		k = (320 - (j + j)) / 24;
		return k - 2;
	}

	private static final int getMaxVisibleItems() {
		int i = 0, j = 0, k = 0;
		if (com.tallerex.chat.Assets.selectedImage == null)
			com.tallerex.chat.Assets.loadSelected();
		i = com.tallerex.chat.Assets.selectedImage.getHeight();
		j = (i - 24) / 2 + 28;
		k = (320 - (j + j)) / 24;
		return k - 2;
	}

	public final void removeSelectedItem() {
		// searchResults and chatItems are parallel and must lose the same index.
		searchResults.removeElementAt(searchItem);
		chatItems.removeElementAt(searchItem);
		if (searchResults.isEmpty()) {
			com.tallerex.chat.Assets.offlineMode = false;
			// Steps back from the last label so the cursor stays within menuLabels.
			if (menuIndex == menuLabels.length - 1)
				menuIndex--;
			if (menuScroll == menuLabels.length - 1)
				menuScroll--;
			resetScroll();
			setScreen(com.tallerex.chat.Assets.backgroundImage, (short) 27,
					(short) 10, (short) 7);
			return;
		} else {
			resetFrenCursor();
			setScreen(com.tallerex.chat.Assets.backgroundImage, (short) 35,
					(short) 9, (short) 1);
			return;
		}
	}

	/**
	 * With font height 16, padding 4 and y=0, this is true for 272 < x < 288. Each higher y moves
	 * the band up.
	 */
	private boolean isInMenuArea(int x, int y) {
		if (x > (292 - ((com.tallerex.chat.Assets.plainFont.getHeight() * (1 + y * 2)) + (menu.padding * (y + 1)))))
			if (x < (292 - ((com.tallerex.chat.Assets.plainFont.getHeight() * y) + (menu.padding * (1 + y * 2)))))
				return true;
		return false;
	}

	private boolean isOverLeftSoftkey(int x, int y) {
		// y > 292 is the soft-key bar. The hit width is the label glyph plus a 2*rowCount margin.
		return x < com.tallerex.chat.Assets.glyphWidths[10] + 2 * rowCount
				&& y > 292;
	}

	private boolean isOverRightSoftkey(int x, int y) {
		// Measured in from the 240-pixel right edge.
		return x > 240 - com.tallerex.chat.Assets.glyphWidths[2] - 2 * rowCount && y > 292;
	}

	private boolean isOverLeftKeyAt(int x, int y, short s) {
		return x < com.tallerex.chat.Assets.glyphWidths[s] + 2 * rowCount
				&& y > 292;
	}

	private boolean isOverRightKeyAt(int x, int y, short s) {
		return x > 240 - com.tallerex.chat.Assets.glyphWidths[s] - 2 * rowCount && y > 292;
	}

	private void showLoginMenu() {
		ChatCanvas screen;
		screen = this;
		menu.clear();
		screen.menu.addItem("Login");
		screen.menu.addItem("New Username");
		screen.menu.addItem("Register");
		screen.menu.addItem("Help");
		screen.menu.addItem("About");
		setScreen(backgroundImage, (short) 34, (short) -1, (short) -1);
	}

	private void exitApp() {
		midlet.exit();
	}

	private void onLoginPressed() {
		if (usernameField.isSelected()) {
			// With no saved usernames a free editor opens. Otherwise the saved list is offered
			// under screenState 9.
			if (searchResults2.isEmpty()) {
				screenState = 0;
				midlet.display.setCurrent(midlet.formHandle);
				midlet.formHandle.editUsername();
			} else {
				screenState = 9;
				midlet.display.setCurrent(midlet.formHandle.usernameList);
				midlet.formHandle.showUsernames(searchResults2);
			}
		} else if (passwordField.isSelected()) {
			screenState = 0;
			midlet.display.setCurrent(midlet.formHandle);
			midlet.formHandle.editPassword();
		} else if (com.tallerex.chat.Assets.loginButton.isFocused()) {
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
			com.tallerex.chat.Assets.debugMode = false;
			startIdleTimer();
			startPingTimer();
			connected3 = false;
			showConnecting();
			setScreen(com.tallerex.chat.Assets.backgroundImage, (short) -1,
					(short) -1, (short) 2);
			midlet.requestLogin(usernameField.getText(), passwordField
					.getText());
			saveLogin(com.tallerex.chat.Assets.helpText,
					com.tallerex.chat.Assets.titleText);
		} else if (com.tallerex.chat.Assets.registerButton.isFocused())
			midlet.display.setCurrent(midlet.register);
	}

	private void goOnline() {
		connected3 = true;
		online = false;
		// Timers stop and the connection closes before the session is cleared and the login screen
		// shown.
		stopIdleTimer();
		stopPingTimer();
		midlet.communicationManager.close();
		clearSession();
		showLoginScreen();
		setScreen(com.tallerex.chat.Assets.backgroundImage, (short) 1, (short) 9,
				(short) 5);
	}

	private void showContactMenu() {
		try {
			selectedContact = (JabberId) menuItems.elementAt(selectedRow);
			if (!selectedContact.getKind().equals(com.tallerex.chat.Assets.statusMessage)) {
				if (selectedContact.getKind().equals(com.tallerex.chat.Assets.errorMessage));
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
		ChatCanvas screen;
		screen = this;
		menu.clear();
		if (!screen.isRecentFrens) {
			screen.menu.addItem("Chat");
			screen.menu.addItem("View Profile");
			screen.menu.addItem("Change Nickname");
			screen.menu.addItem("Change Group");
			screen.menu.addItem("Remove User");
			screen.menu.addItem("Report Abuse");
		}
		screen.menu.addItem("Change Status");
		// hideOffline 0 means offline contacts are shown, so hiding them is offered.
		if (screen.hideOffline == 0)
			screen.menu.addItem("Hide Offline");
		else
			screen.menu.addItem("Show Offline");
		screen.menu.addItem("Change Background");
		setScreen(backgroundImage, (short) -3, (short) -1, (short) -1);
	}

}
