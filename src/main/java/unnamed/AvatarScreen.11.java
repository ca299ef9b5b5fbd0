package unnamed;
import com.tallerex.chat.Assets;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AvatarScreen extends GameCanvas implements Runnable {
    private Image backImage = null;
    private Image backgroundImage = null;
    private Graphics graphics;
    public boolean needsRedraw = true;
    private boolean paused;
    private boolean connecting = false;
    private boolean paused2 = false;
    private boolean visible = true;
    private int blinkCounter = 0;
    public boolean busy = false;
    private boolean dirty = false;
    private int counter = 0;
    private boolean updating = false;
    private boolean visible2 = true;
    private boolean busy2 = false;
    private Thread thread;
    private short contentTop;
    private short scrollOffset = 0;
    private short maxIndex = 0;
    public short cursorX = 0;
    public short cursorY2 = 0;
    private Vector friendList;
    private Hashtable contactByName;
    public Vector contacts;
    private Vector statusList;
    private Vector contactNotes;
    public Vector contactRoles;
    private Vector actionList;
    public Hashtable contactMap;
    private String currentPage;
    public short focusIndex;
    private short recentCount;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private short lastIndex = -1;
    private static boolean defaultSoundOn = true;
    private static boolean defaultVibrateOn = true;
    private static boolean autoAway = true;
    private static boolean autoLoginMsn = true;
    private static boolean autoLoginGTalkOn = true;
    private static short VISIBLE_ROWS = 5;
    private static short ROW_HEIGHT = 30;
    private static short ROW_HEIGHT2 = 30;
    private static short MARGIN = 2;
    private short chatCursor = 0;
    public Vector searchResults2 = new Vector<>();
    private short cursorPos = 0;
    private short anchorPos = 0;
    private short cursorMax = 0;
    private Vector menuItems;
    private Vector allFriends;
    private short itemCount = 0;
    private ChatPane chatRoom = null;
    public JabberId selectedContact = null;
    public short internalState = 0;
    public InputField usernameField = null;
    public InputField passwordField = null;
    private int horizontalOffset = 0;
    private void handleFirstButton(int x, int y) {
        refreshStatus();
        if (isOverRightKeyAt(x, y, (short) 2))
            showSearchForm();
    }

    private void handleSecondButton(int x, int y) {
		refreshStatus();
		if (isOverRightKeyAt(x, y, (short) 2))
			showProfileForm();
	}

    private void handleThirdButton(int x, int y) {
		refreshStatus();
		if (isOverRightKeyAt(x, y, (short) 2))
			showSettingsForm();
	}

    private void handleFourthButton(int x, int y) {
		refreshStatus();
		if (isOverRightKeyAt(x, y, (short) 2))
			showUploadForm();
	}

    private void handleListTap(int x, int y) {
		refreshStatus();
		if (isOverLeftKeyAt(x, y, (short) 9)) {
			showApprovalMenu();
		} else if (isOverRightKeyAt(x, y, (short) 1)) {
			showHomeList();
		}

		else if (y > 28 + contentTop && y < 292) {
			boolean itemFound = false;
			short selectedIndex = 0;

			for (int i = 0; i < Assets.tabHeightA && i != Assets.tabHeightA && i != cursorMax + 1; i = i + 1) {
				selectedIndex = (short) (28 + contentTop + i * 24);
				if (y > selectedIndex
						&& y < selectedIndex + 24)
				{
					itemFound = true;
					selectedIndex = (short) (i);
					break;
				}
			}
			if (itemFound) {
				cursorPos = (short) (selectedIndex + (cursorPos - anchorPos));
				anchorPos = selectedIndex;
				needsRedraw = true;
			}
		}
	}

	private void handleTabTap(int x, int y) {
        // Check if tap is within bounds of any emoticon
        if (x > 73 && x < 87) {
            horizontalOffset = 0;  // First emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 89 && x < 103) {
            horizontalOffset = 1;  // Second emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 105 && x < 119) {
            horizontalOffset = 2;  // Third emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 121 && x < 135) {
            horizontalOffset = 3;  // Fourth emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 137 && x < 151) {
            horizontalOffset = 4;  // Fifth emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        } else if (x > 153 && x < 167) {
            horizontalOffset = 5;  // Sixth emoticon
            needsRedraw = true;
            sleep(50L);
            insertEmoticon();
        }
    }

    private void handleRosterTap(int x, int y)
 {
		if (isOverLeftKeyAt(x, y, (short) 8))
			showHomeScreen();

		else if (isOverRightKeyAt(x, y, (short) 2))
			confirmPending();

		else if (y > 28 + contentTop && y < 292) {
			boolean itemFound = false;
			short selectedIndex = 0;
			for (int i = 0; i < Assets.tabHeightA && i != Assets.tabHeightA && i != Assets.listRows + 1; i = i + 1) {
				selectedIndex = (short) (28 + contentTop + i * 24);
				if (y > selectedIndex
						&& y < selectedIndex + 24)
				{
					itemFound = true;
					selectedIndex = (short) (i);
					break;
				}
			}
			if (itemFound) {
				cursorPos = (short) (selectedIndex + (cursorPos - anchorPos));
				anchorPos = selectedIndex;
				needsRedraw = true;
				sleep(25L);
				Assets.selectedIndex = cursorPos;
				setScreen(Assets.backgroundImage, (short) 43, (short) 8, (short) 2);
			}
		}
	}

	public final void addRoom(String roomName, String notes)
 {
		if (!notes.equals("server")) {
			String roomJid = roomName + "@" + Assets.currentUser;
			JabberId room = new JabberId(roomJid);
			room.presence = roomName;
			if (ContactRegistry.contactsByKey.isEmpty()) {
				ContactRegistry.addContactByKey(room);
				contacts.addElement(room);
				statusList.addElement("0");
				contactByName.put(room, "0");
				contactNotes.addElement("0");
				actionList.addElement("owner");
				insertContactByGroup(room);
				contactRoles.addElement(notes);
				lastIndex = (short) (lastIndex + 1);
			}
			else if (!ContactRegistry.contactsByKey.containsKey(room.getBareJid()))
			 {
				ContactRegistry.addContactByKey(room);
				contacts.addElement(room);
				statusList.addElement("0");
				contactByName.put(room, "0");
				contactNotes.addElement("0");
				actionList.addElement("owner");
				insertContactByGroup(room);
				contactRoles.addElement(notes);
				lastIndex = (short) (lastIndex + 1);
			}
			else {
				Assets.midlet.errorMessage("Jid Room Null", (short) 4);
				return;
			}
			selectedIndex2 = (short) friendList.indexOf(room);
			if (selectedIndex2 > Assets.tabHeightB - 1)
				scrollOffset2 = (short) (Assets.tabHeightB - 1);
			else
				scrollOffset2 = selectedIndex2;
			joinRoom();
			setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
		}
	}

    public final void sendInvites(Vector targets, String reason) {
        for (int i = 0; i < targets.size(); i++) {
            JabberId target = (JabberId) targets.elementAt(i);
            String myBareJid = selectedContact.getBareJid();
            String fromBareJid = myBareJid;
            String toBareJid = target.getBareJid();
            String inviteReason = reason;
            
            StringBuffer buffer = new StringBuffer();
            buffer.append("<message from='" + 
                XmlUtil.xmlEscape(ContactRegistry.currentContact.getFullJid()) + 
                "' to='");
            buffer.append(XmlUtil.xmlEscape(fromBareJid));
            buffer.append("'><x xmlns='http://jabber.org/protocol/muc#user'>");
            buffer.append("<invite to='");
            buffer.append(XmlUtil.xmlEscape(toBareJid));
            buffer.append("'><reason>");
            buffer.append(XmlUtil.xmlEscape(inviteReason));
            buffer.append("</reason></invite></x></message>");
            buffer.append("<presence/>");
            
            ContactRegistry.roster.append(buffer.toString());
        }
    }

    public final void addRecentContact(String chatHistory) {
        // Early return if no message
        if (chatHistory.equals("")) {
            return;
        }

        ChatMessage message;
        connecting = false;

        // Get all friends from contacts
        allFriends = ContactRegistry.getContacts();
        
        // Look for the chat partner among all contacts
        int shouldIncludeContact = 1;
        JabberId foundContact = null;
        for (int i = 0; i < allFriends.size(); i++) {
            foundContact = (JabberId) allFriends.elementAt(i);
            String currentContactJid = JabberId.stripResource(chatRoom.contact);
            String foundContactJid = foundContact.getBareJid();
            
            if (currentContactJid.equals(foundContactJid)) {
                shouldIncludeContact = 0;
                break;
            }
        }

        // Add contact to recent contacts if it's new
        if (shouldIncludeContact == 0) {
            // Add to empty contact map
            if (contactMap.isEmpty()) {
                JabberId recentContact = new JabberId(foundContact.getBareJid(), foundContact.getDisplayName());
                recentContact.presence = foundContact.presence;
                recentContact.statusMessage = foundContact.statusMessage;
                recentContact.group = "Recent Frens";
                
                contactMap.put(foundContact.getBareJid(), recentContact);
                
                if (!foundContact.getDisplayName().equals("offline")) {
                    focusIndex = (short)(focusIndex + 1);
                }
                
                recentCount = (short)(recentCount + 1);
                menuItems.insertElementAt("Recent Frens", 0);
                currentPage = "0";
                itemCount = (short)(itemCount + 1);
            }
            // Add to non-empty contact map if contact doesn't exist
            else if (!contactMap.containsKey(foundContact.getBareJid())) {
                JabberId recentContact = new JabberId(foundContact.getFullJid(), foundContact.getDisplayName());
                recentContact.presence = foundContact.presence;
                recentContact.statusMessage = foundContact.statusMessage;
                recentContact.group = "Recent Frens";
                
                contactMap.put(foundContact.getBareJid(), recentContact);
                
                if (!foundContact.getDisplayName().equals("offline")) {
                    focusIndex = (short)(focusIndex + 1);
                }
                
                recentCount = (short)(recentCount + 1);
                
                // Add Recent Frens menu item if not present
                if (!menuItems.elementAt(0).equals("Recent Frens")) {
                    menuItems.insertElementAt("Recent Frens", 0);
                    currentPage = "0";
                    itemCount = (short)(itemCount + 1);
                }
                
                // Also list it directly when page "1" is shown
                if (currentPage.equals("1")) {
                    insertContactSorted(recentContact);
                    itemCount = (short)(itemCount + 1);
                }
            }
        }

        // Add message to chat view
        if (chatRoom.active) {
            int contactIndex = 0;
            
            // Find contact index
            for (int i = 0; i < contacts.size(); i++) {
                JabberId contact = (JabberId) contacts.elementAt(i);
                if (chatRoom.contact.equals(contact.getBareJid())) {
                    contactIndex = contacts.indexOf(contact);
                    break;
                }
            }
            
            String senderId = chatRoom.contact + "/" + ((String) contactRoles.elementAt(contactIndex));
            message = new ChatMessage(true, "", chatHistory, senderId);
        } else {
            message = new ChatMessage(false, "", chatHistory, ContactRegistry.currentContact.getNode());
        }
        
        ((ChatView) chatRoom).appendMessage(message);
        
        if (busy) {
            handleResume();
        }
    }
    private void drawTitleBar(Graphics graphics, short icon1, short icon2, int index1, int index2, int i)
	 {
		if (graphics == null) {
			return;
		}
		graphics.setColor(paletteColorA(Assets.selectedIndex));
		graphics.fillRect(0, 292, 239, 27);
		graphics.setColor(paletteColorC(Assets.selectedIndex));
		graphics.drawRect(0, 292, 239, 27);
		graphics.setColor(paletteColorC(Assets.selectedIndex));
		graphics.drawRect(1, 293, 237, 25);
		if (icon1 != -1) {
			drawIcon(graphics, icon1, index1, i, true);
		}
		if (icon2 != -1) {
			drawIcon(graphics, icon2, index2, i, false);
		}
	}

    private static void drawIcon(Graphics graphics, short icon, int xPos, int yPos, boolean isLeftAligned) {
        if (isLeftAligned) {
            graphics.setClip(xPos, yPos, Assets.glyphWidths[icon], 14);
            graphics.drawImage(
                Assets.commandSelectedImage, 
                xPos - Assets.glyphOffsets[icon], 
                yPos, 
                0
            );
        } else {
            graphics.setClip(
                xPos - Assets.glyphWidths[icon], 
                yPos, 
                Assets.glyphWidths[icon], 
                14
            );
            graphics.drawImage(
                Assets.commandSelectedImage, 
                xPos - Assets.glyphWidths[icon] - Assets.glyphOffsets[icon], 
                yPos, 
                0
            );
        }
        graphics.setClip(0, 0, 240, 320);
    }

    public final synchronized void setScreen(Image loadingImage, short icon, short bg, short screenId)
 {
		backImage = loadingImage;
		internalState = icon;
		cursorX = bg;
		cursorY2 = screenId;
		if (icon == 3) {
			connecting = false;
			paused2 = false;
		}
		if (icon != 27 && icon != 22 && icon != 2 && icon != 3) {
			if (busy)
				handleResume();
		}
		needsRedraw = true;
	}

    public final void showNotify() {
        paused = true;
        if (backgroundImage == null) {
            backgroundImage = Image.createImage(240, 320);
            graphics = backgroundImage.getGraphics();
        }
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void hideNotify() {
    }

    // Logins are kept as username/password pairs; the given user is written last
    private void saveLogin(String username, String token)
 {
		int size = searchResults2.size();
		boolean found = false;
		int index = 0;
		byte[] usernameBytes = ((String) username).getBytes();
		byte[] tokenBytes = ((String) token).getBytes();
		try {
			try
			 {
				RecordStore.deleteRecordStore("login");
			} catch (RecordStoreException ex) {
			}
			RecordStore rs = RecordStore.openRecordStore("login", true);
			int i = 0;
			for (i = 0; i < size; i = i + 1)
			 {
				if (searchResults2.elementAt(i).equals(username))
				{
					found = true;
					index = i;
					break;
				}
			}
			if (found) {
				for (i = size - 1; i >= 0; i = i - 1)
				{
					if (index == (i - 1))
					{
						i = i - 1;
					}
					else {
						String line0 = ((String) searchResults2.elementAt(i));
						byte[] line0b = line0.getBytes();
						rs.addRecord(line0b, 0, line0b.length);
						i = i - 1;
						String line1 = ((String) searchResults2.elementAt(i));
						byte[] line1b = line1.getBytes();
						rs.addRecord(line1b, 0, line1b.length);
					}
				}
				rs.addRecord(tokenBytes, 0, tokenBytes.length);
				String line0 = ((String) searchResults2.elementAt(index));
				byte[] line0b = line0.getBytes();
				rs.addRecord(line0b, 0, line0b.length);
			} else {
				for (i = i - 1; i >= 0; i = i - 1)
				{
					String line0 = ((String) searchResults2.elementAt(i));
					byte[] line0b = line0.getBytes();
					rs.addRecord(line0b, 0, line0b.length);
				}
				rs.addRecord(tokenBytes, 0, tokenBytes.length);
				rs.addRecord(usernameBytes, 0, usernameBytes.length);
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

    public final void removeLogin(int index) {
        try {
            searchResults2.removeElementAt((index << 1) + 1);
            searchResults2.removeElementAt(index << 1);
            
            if (index == 0 && searchResults2.isEmpty()) {
                usernameField.setText("");
                passwordField.setText("");
            }
            else if (index == 0) {
                usernameField.setText((String)searchResults2.elementAt(0));
                passwordField.setText((String)searchResults2.elementAt(1));
            }

            AvatarScreen screen = this;
            int size = screen.searchResults2.size();
            
            try {
                try {
                    RecordStore.deleteRecordStore("login");
                } catch (RecordStoreException e) {
                    // Ignore
                }

                RecordStore store = RecordStore.openRecordStore("login", true);
                
                for (int i = size - 1; i >= 0; i = i - 1) {
                    String line = (String) screen.searchResults2.elementAt(i);
                    byte[] lineBytes = line.getBytes();
                    store.addRecord(lineBytes, 0, lineBytes.length);
                }
                
                store.closeRecordStore();
            }
            catch (RecordStoreException error) {
                error.printStackTrace();
            }
        }
        catch (Exception e) {
            // Ignore
        }
    }

    private void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("setting", false);
            int numRecords = store.getNumRecords();
            
            if (numRecords > 1) {
                // Get last 9 settings records
                String soundSetting = new String(store.getRecord(numRecords - 8));
                String vibrateSetting = new String(store.getRecord(numRecords - 7));
                String maxRowsSetting = new String(store.getRecord(numRecords - 6));
                String avatarsSetting = new String(store.getRecord(numRecords - 5));
                String statusSetting = new String(store.getRecord(numRecords - 4));
                String spareSetting1 = new String(store.getRecord(numRecords - 3));
                String spareSetting2 = new String(store.getRecord(numRecords - 2));
                String spareSetting3 = new String(store.getRecord(numRecords - 1));
                String autoLoginSetting = new String(store.getRecord(numRecords));
                
                // Parse boolean settings
                if (soundSetting.equals("true")) {
                    Assets.soundOn = true;
                } else {
                    Assets.soundOn = false;
                }

                if (vibrateSetting.equals("true")) {
                    Assets.vibrateOn = true;
                } else {
                    Assets.vibrateOn = false;
                }

                // Parse numeric settings
                Assets.maxRows = Short.parseShort(maxRowsSetting);

                if (avatarsSetting.equals("true")) {
                    Assets.showAvatars = true;
                } else {
                    Assets.showAvatars = false;
                }

                if (statusSetting.equals("true")) {
                    Assets.showStatus = true;
                } else {
                    Assets.showStatus = false;
                }

                // Parse spare settings
                Short.parseShort(spareSetting1);
                Short.parseShort(spareSetting2);
                Short.parseShort(spareSetting3);

                if (autoLoginSetting.equals("true")) {
                    Assets.autoLogin = true;
                } else {
                    Assets.autoLogin = false;
                }
            }
            else {
                // Create default settings
                byte[] defaultSettings = new byte[9];
                int index = 0;

                // Set default sound setting
                if (defaultSoundOn) {
                    Assets.soundOn = true;
                    defaultSettings[index++] = 0;
                } else {
                    Assets.soundOn = false;
                    defaultSettings[index++] = 1;
                }

                // Set default vibrate setting
                if (defaultVibrateOn) {
                    Assets.vibrateOn = true;
                    defaultSettings[index++] = 0;
                } else {
                    Assets.vibrateOn = false;
                    defaultSettings[index++] = 1;
                }

                // Set default rows
                Assets.maxRows = VISIBLE_ROWS;
                defaultSettings[index++] = (byte) VISIBLE_ROWS;

                // Set default show avatars
                if (autoAway) {
                    Assets.showAvatars = true;
                    defaultSettings[index++] = 0;
                } else {
                    Assets.showAvatars = false;
                    defaultSettings[index++] = 1;
                }

                // Set default show status
                if (autoLoginMsn) {
                    Assets.showStatus = true;
                    defaultSettings[index++] = 0;
                } else {
                    Assets.showStatus = false;
                    defaultSettings[index++] = 1;
                }

                // Set default spare settings
                defaultSettings[index++] = (byte) MARGIN;
                defaultSettings[index++] = (byte) ROW_HEIGHT2;
                defaultSettings[index++] = (byte) ROW_HEIGHT;

                // Set default auto login
                if (autoLoginGTalkOn) {
                    Assets.autoLogin = true;
                    defaultSettings[index] = 0;
                } else {
                    Assets.autoLogin = false;
                    defaultSettings[index] = 1;
                }

                saveSettings(defaultSettings);
            }
            
            store.closeRecordStore();
        }
        catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }

    private static void saveSettings(byte[] settings) {
        try {
            try {
                RecordStore.deleteRecordStore("setting");
            } catch (RecordStoreException exception) {
                // Ignore if record doesn't exist
            }
            RecordStore store = RecordStore.openRecordStore("setting", true);
            store.addRecord(settings, 0, settings.length);

            store.closeRecordStore();
        } catch (RecordStoreException error) {
            error.printStackTrace();
        }
    }
}
