package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AvatarScreen extends GameCanvas implements Runnable {
	   private ScrollingTicker connectionHandler = null;
	   public ChatMidlet midlet;	   
	   private Image backgroundImage = null;	
	   public boolean needsRedraw = true;	   
	   private boolean paused2 = false;	   
	   public boolean connected = false;
	   public boolean connected2 = false;
	   public Vector messages = new Vector();
	   private TimerTask refreshTask2 = null;	   
	   public boolean busy = false;
	   public boolean connected3 = false;
	   private boolean busy2 = false;
	   public boolean online = false;
	   public short pendingAction = 0;
	   public short screenState = 0;
	   public short cursorY = 0;
	   private short scrollOffset = 0;
	   public short cursorX = 0;
	   public short cursorY2 = 0;
	   private short rowCount;
	   private short recentCount;	   
	   private short selectedIndex2 = 0;	   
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
	   public String[] menuLabels = new String[]{
			    "Profile", "Matches", "Pending Frens", "Search",
			    "Photos", "Videos", "Login MSN", "Login Yahoo",
			    "Login GTalk", "Invite Friends", "Image/Video upload",
			    "Topup credit", "Settings", "Login Facebook"
			};
	   private short menuIndex = 0;
	   private short menuScroll = 0;
	   private int accountType = 0;
	   private Vector menuItems;
	   private short selectedRow = 0;
	   private short itemCount = 0;
	   private short editRow = 0;	   
	   public JabberId selectedContact = null;	   
	   public short internalState = 0;
	   public InputField usernameField = null;
	   public InputField passwordField = null;
	   
private void openForm() {
		if(!midlet.formHandle.emotionMode) {
			this.setScreen(Assets.backgroundImage, (short)3, (short)9, (short)4);
		} else {
			midlet.display.setCurrent(midlet.formHandle.messageBox);
		}

	}
	
	private void reloadHome() {
		this.setScreen(Assets.backgroundImage, (short)1, (short)9, (short)5);
	}

	private void reloadHomeAgain() {
		this.setScreen(Assets.backgroundImage, (short)1, (short)9, (short)5);
	}
	
	private void openAlertScreen() {
		this.setScreen(Assets.backgroundImage, (short)45, (short)11, (short)1);
	}
	
	private void openNoticeScreen() {
		this.setScreen(Assets.backgroundImage, (short)46, (short)11, (short)1);
	}	
	
private void editMessage() {
		
		// Entry 3 goes offline; any other entry asks for a status message
		if(this.scrollOffset == 3) {
			busy2 = true;
			this.online = false;
			this.stopIdleTimer();
			Presence.sendPresenceType("unavailable");
			ContactRegistry.currentContact.setDisplayName("offline");
			this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
			return;
		}
		this.screenState = 3;
		ChatInputForm formHandle;
		(formHandle = this.midlet.formHandle).deleteAll();
		try {
			if (!formHandle.inputField.getLabel().equals("Message")) {
				formHandle.inputField.setLabel("Message");
			}
			if (formHandle.inputField.getConstraints() != 0) {
				formHandle.inputField.setConstraints(0);
			}
			if (formHandle.inputField.getMaxSize() != 50) {
				formHandle.inputField.setMaxSize(50);
			}
		} catch (final Exception ex) {
		}
		formHandle.append(formHandle.inputField);
		formHandle.inputField.setString("");
		this.midlet.display.setCurrent(formHandle);
		
	}
	
	private void showContactsList() {
		this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
	}
	private void editContact() {
		
		// The entry after the last group asks for a new group name
		if(this.scrollOffset == Assets.chatList.size()) {
			this.screenState = 5;
			ChatInputForm formHandle;
			(formHandle = this.midlet.formHandle).deleteAll();
			try {
				if (!formHandle.inputField.getLabel().equals("Group")) {
					formHandle.inputField.setLabel("Group");
				}
				if (formHandle.inputField.getConstraints() != 0) {
					formHandle.inputField.setConstraints(0);
				}
				if (formHandle.inputField.getMaxSize() != 50) {
					formHandle.inputField.setMaxSize(50);
				}
			} catch (final Exception ex) {
			}
			formHandle.append(formHandle.inputField);
			formHandle.inputField.setString("");
			this.midlet.display.setCurrent(formHandle);
		} else {
			busy2 = true;
			this.menuItems.removeElement(this.selectedContact);
			--this.itemCount;
			if (this.selectedRow - this.editRow == 0 && this.editRow != 0) {
				--this.editRow;
			}
			if (this.selectedRow != 0) {
				--this.selectedRow;
			}
			adjustAlertCount(this.selectedContact.group, false);
			if (!this.selectedContact.getDisplayName().equals("offline")) {
				adjustMessageCount(this.selectedContact.group, false);
			}
			this.selectedContact.group = (String) Assets.chatList.elementAt(this.scrollOffset);
			adjustAlertCount(this.selectedContact.group, true);
			if (!this.selectedContact.getDisplayName().equals("offline")) {
				adjustMessageCount(this.selectedContact.group, true);
			}
			if(Assets.cachedValues.get(this.selectedContact.group).equals("1")) {
				final int index = this.menuItems.indexOf(this.selectedContact.group);
				this.insertContactSorted(this.selectedContact);
				++this.itemCount;
				if (this.selectedRow >= index + 1) {
					if (this.selectedRow + (Assets.tabHeightB - 1 - this.editRow) == this.itemCount) {
						++this.editRow;
					}
					if (this.selectedRow != this.itemCount) {
						++this.selectedRow;
					}
				}
			}
			if (!this.menuItems.contains(this.selectedContact.group)) {
				this.insertNameSorted(this.selectedContact.group);
				++this.itemCount;
			}
			AppSettings.saveContact(this.selectedContact);
			this.updateContactList();
			
			this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
		}
		
	}
	
	private void showMainMenu() {
		this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
	}
	
	private void restoreSavedState() {
		this.internalState = Short.parseShort((String) Assets.settingsMap.remove("internal_state"));
		this.cursorX = Short.parseShort((String) Assets.settingsMap.remove("left_softkey"));
		this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
		if(this.cursorY == 1) {
			AppSettings.addContact(selectedContact);
			this.cursorY = 0;
		} else {
			AppSettings.addContact(selectedContact);
			JabberId contact = this.selectedContact;
			String s = new StringBuffer().append("<presence from='").append(XmlParser.escapeXml(ContactRegistry.currentContact.getFullJid())).append("' to='")
					.append(XmlParser.escapeXml(contact.getFullJid())).append("' type='subscribe'/>").toString();
			ContactRegistry.roster.append(s);
		}
		this.setScreen(Assets.backgroundImage, this.internalState, this.cursorX, this.cursorY2);
	}
	
	private void unsubscribeContact() {
		if(this.cursorY == 0) {
			JabberId contact = this.selectedContact;
			String s = new StringBuffer().append("<presence from='").append(XmlParser.escapeXml(ContactRegistry.currentContact.getFullJid())).append("' to='")
					.append(XmlParser.escapeXml(contact.getFullJid())).append("' type='unsubscribed'/>").toString();
			ContactRegistry.roster.append(s);
		}
		this.internalState = Short.parseShort((String) Assets.settingsMap.remove("internal_state"));
		this.cursorX = Short.parseShort((String) Assets.settingsMap.remove("left_softkey"));
		this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
		this.setScreen(Assets.backgroundImage, this.internalState, this.cursorX, this.cursorY2);
	}
	
	// Leaves a dialog according to the action that opened it; without a matching action the session is closed
	private void handlePendingAction() {
		if (this.pendingAction == 12) {
			this.pendingAction = 0;
			this.internalState = Short.parseShort((String) Assets.settingsMap.remove("internal_state"));
			this.cursorX = Short.parseShort((String) Assets.settingsMap.remove("left_softkey"));
			this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
			this.setScreen(Assets.backgroundImage, this.internalState, this.cursorX, this.cursorY2);
		} else if (this.pendingAction == 8) {
			this.refreshStatus();
			this.pendingAction = 0;
			if (Assets.menuOpen && Assets.showEmoticons) {
				AppSettings.logout(Assets.statusMessage);
				this.menuLabels[this.menuLabels.length - 8] = "Login MSN";
				this.updateContactList();
			} else if (Assets.connecting && Assets.notifyEnabled) {
				AppSettings.logout(Assets.errorMessage);
				this.menuLabels[this.menuLabels.length - 7] = "Login Yahoo";
				this.updateContactList();
			} else if (Assets.reconnecting && Assets.showTimestamps) {
				AppSettings.logout(Assets.infoMessage);
				this.menuLabels[this.menuLabels.length - 6] = "Login GTalk";
				this.updateContactList();
			}
			this.internalState = Short.parseShort((String) Assets.settingsMap.remove("internal_state"));
			if (this.internalState != 15 && this.internalState != 32 && this.internalState != 73) {
				this.cursorX = Short.parseShort((String) Assets.settingsMap.remove("left_softkey"));
				this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
				this.setScreen(Assets.backgroundImage, this.internalState, this.cursorX, this.cursorY2);
				return;
			}
			this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
			this.showMenuTab();
			this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
			return;
		} else if (this.pendingAction == 10) {
			this.refreshStatus();
			this.pendingAction = 0;
			this.internalState = Short.parseShort((String) Assets.settingsMap.remove("internal_state"));
			if (this.internalState == 39) {
				this.showPendingFrens2();
			}
			this.cursorX = Short.parseShort((String) Assets.settingsMap.remove("left_softkey"));
			this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
			this.setScreen(Assets.backgroundImage, this.internalState, this.cursorX, this.cursorY2);
			return;
		} else {
			if (this.pendingAction == 13) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.ensureCollections();
				this.setScreen(Assets.backgroundImage, (short)22, (short)9, (short)6);
				return;
			}
			if (this.pendingAction == 14) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.ensureCollections();
				this.setScreen(Assets.backgroundImage, (short)22, (short)9, (short)6);
				return;
			}
			if (this.pendingAction == 15) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)3, (short)9, (short)4);
				return;
			}
			if (this.pendingAction == 1) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.showMenuTab();
				this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
				return;
			}
			if (this.pendingAction == 5) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.internalState = Short.parseShort((String) Assets.settingsMap.remove("internal_state"));
				if (this.internalState == 29) {
					this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
					return;
				}
				this.cursorX = Short.parseShort((String) Assets.settingsMap.remove("left_softkey"));
				this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
				this.setScreen(Assets.backgroundImage, this.internalState, this.cursorX, this.cursorY2);
				return;
			}
			if (this.pendingAction == 7) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.internalState = Short.parseShort((String) Assets.settingsMap.remove("internal_state"));
				if (this.internalState != 28 && this.internalState != 29) {
					this.cursorX = Short.parseShort((String) Assets.settingsMap.remove("left_softkey"));
					this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
					this.setScreen(Assets.backgroundImage, this.internalState, this.cursorX, this.cursorY2);
					return;
				}
				this.cursorY2 = Short.parseShort((String) Assets.settingsMap.remove("right_softkey"));
				this.resetScroll();
				this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
				return;
			}
			if (this.pendingAction == 9) {
				this.pendingAction = 0;
				this.showLoginScreen();
				this.setScreen(Assets.backgroundImage, (short)1, (short)9, (short)5);
				return;
			}
			if (this.pendingAction == 6) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.resetScroll();
				this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
				return;
			}
			if (this.pendingAction == 4) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.showMenuTab();
				this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
				return;
			}
			if (this.pendingAction == 2 || this.pendingAction == 3) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)22, (short)9, (short)6);
				return;
			}
			if (this.pendingAction == 16) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.layoutMenu();
				this.setScreen(Assets.backgroundImage, (short)48, (short)10, (short)1);
				return;
			}
			if (this.pendingAction == 17) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.resetListCursor();
				this.setScreen(Assets.backgroundImage, (short)50, (short)9, (short)1);
				return;
			}
			if (this.pendingAction == 18) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.showMenuTab();
				this.setScreen(Assets.backgroundImage, (short)2, (short)9, (short)0);
				return;
			}
			if (this.pendingAction == 19) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.resetScroll();
				this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
				return;
			}
			if (this.pendingAction == 20) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)45, (short)11, (short)1);
				return;
			}
			if (this.pendingAction == 21) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)46, (short)11, (short)1);
				return;
			}
			if (this.pendingAction == 22) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)51, (short)11, (short)1);
				return;
			}
			if (this.pendingAction == 23) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)63, (short)10, (short)1);
				return;
			}
			if (this.pendingAction == 24) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.resetChatCursor();
				this.setScreen(Assets.backgroundImage, (short)65, (short)9, (short)1);
				return;
			}
			if (this.pendingAction == 25) {
				this.refreshStatus();
				this.pendingAction = 0;
				this.setScreen(Assets.backgroundImage, (short)66, (short)11, (short)1);
				return;
			}

		}
		
		this.stopIdleTimer();
		this.stopPingTimer();
		this.connected3 = true;
		this.online = false;
		if (ContactRegistry.contacts != null) {
			ContactRegistry.contacts.removeAllElements();
		}
		this.midlet.communicationManager.disconnect();
		this.clearSession();
		this.showLoginScreen();
		this.setScreen(Assets.backgroundImage, (short)1, (short)9, (short)5);
	}
	
	private void loginMsn() {
		
		
		if(this.usernameField.isSelected()) {
			this.screenState = 0;
			this.midlet.display.setCurrent(this.midlet.formHandle);
			this.midlet.formHandle.showCredentialsForm();
		} else if(this.passwordField.isSelected()) {
			this.screenState = 0;
			this.midlet.display.setCurrent(this.midlet.formHandle);
			this.midlet.formHandle.showPasswordForm();
		} else if(Assets.loginButton.isPressed()) {	
			if(this.usernameField.getText().equals("")) {
				this.saveState();
				this.midlet.errorMessage("Please enter username", (short)12);
				return;
			} else if(this.passwordField.getText().equals("")) {
				this.saveState();
				this.midlet.errorMessage("Please enter password", (short)12);
				return;
			}
			this.menuLabels[this.menuLabels.length - 8] = "Logout MSN";
			this.showConnecting();
			this.setScreen(Assets.backgroundImage, (short)15, (short)-1, (short)2);
			this.midlet.joinPublicIm(Assets.statusMessage, this.usernameField.getText(), this.passwordField.getText());
			String k = this.usernameField.getText();
			final String l = this.passwordField.getText();
			final byte[] byte6 = k.getBytes();
			final byte[] array = l.getBytes();
			// Keep the entered credentials for the next login
			try {
				try {
					RecordStore.deleteRecordStore("loginmsn");
				}
				catch (RecordStoreException ex) {}
				final RecordStore recordStore = RecordStore.openRecordStore("loginmsn", true);
				recordStore.addRecord(byte6, 0, byte6.length);
				recordStore.addRecord(array, 0, array.length);
				recordStore.closeRecordStore();
			}
			catch (RecordStoreException ex2) {
				ex2.printStackTrace();
			}
		}
	}
	
private void cancelLogin() {
		
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
	}

	private void loginMsnFinish() {
		AppSettings.logout(Assets.statusMessage);

		if(Assets.menuOpen) { this.menuLabels[this.menuLabels.length - 8] = "Login MSN"; }
		
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);

		updateContactList();
	}
	
	private void loginGTalk() {
		if(this.usernameField.isSelected()) {
			this.screenState = 0;
			this.midlet.display.setCurrent(this.midlet.formHandle);
			this.midlet.formHandle.showCredentialsForm();
		} else if(this.passwordField.isSelected()) {
			this.screenState = 0;
			this.midlet.display.setCurrent(this.midlet.formHandle);
			this.midlet.formHandle.showPasswordForm();
		} else if(Assets.loginButton.isPressed()) {	
			if(this.usernameField.getText().equals("")) {
				this.saveState();
				this.midlet.errorMessage("Please enter username", (short)12);
				return;
			} else if(this.passwordField.getText().equals("")) {
				this.saveState();
				this.midlet.errorMessage("Please enter password", (short)12);
				return;
			}
			this.menuLabels[this.menuLabels.length - 6] = "Logout GTalk";
			this.showConnecting();
			this.setScreen(Assets.backgroundImage, (short)73, (short)-1, (short)2);
			this.midlet.joinPublicIm(Assets.infoMessage, this.usernameField.getText(), this.passwordField.getText());
			String k = this.usernameField.getText();
			final String l = this.passwordField.getText();
			final byte[] byte6 = k.getBytes();
			final byte[] array = l.getBytes();
			// Keep the entered credentials for the next login
			try {
				try {
					RecordStore.deleteRecordStore("logingmail");
				}
				catch (RecordStoreException ex) {}
				final RecordStore recordStore = RecordStore.openRecordStore("logingmail", true);
				recordStore.addRecord(byte6, 0, byte6.length);
				recordStore.addRecord(array, 0, array.length);
				recordStore.closeRecordStore();
			}
			catch (RecordStoreException ex2) {
				ex2.printStackTrace();
			}
		}		
	}
	
	private void cancelGTalkLogin() {
		
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
	}

	private void loginGTalkFinish() {
		AppSettings.logout(Assets.infoMessage);
		this.menuLabels[this.menuLabels.length - 6] = "Login GTalk";		
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);

		updateContactList();
	}
	
private void saveSettings() {
		
		// Each flag is stored as 0 for on and 1 for off
		final byte[] oldValues = new byte[9];
		if (AvatarScreen.defaultSoundOn) {
			Assets.soundOn = true;
			oldValues[0] = 0;
		}
		else {
			Assets.soundOn = false;
			oldValues[0] = 1;
		}
		if (AvatarScreen.defaultVibrateOn) {
			Assets.vibrateOn = true;
			oldValues[1] = 0;
		}
		else {
			Assets.vibrateOn = false;
			oldValues[1] = 1;
		}
		Assets.maxRows = AvatarScreen.VISIBLE_ROWS;
		oldValues[2] = (byte)AvatarScreen.VISIBLE_ROWS;
		if (AvatarScreen.autoAway) {
			Assets.showAvatars = true;
			oldValues[3] = 0;
		}
		else {
			Assets.showAvatars = false;
			oldValues[3] = 1;
		}
		if (AvatarScreen.autoLoginMsn) {
			Assets.showStatus = true;
			oldValues[4] = 0;
		}
		else {
			Assets.showStatus = false;
			oldValues[4] = 1;
		}
		oldValues[5] = (byte)AvatarScreen.MARGIN;
		oldValues[6] = (byte)AvatarScreen.ROW_HEIGHT2;
		oldValues[7] = (byte)AvatarScreen.ROW_HEIGHT;
		if (AvatarScreen.autoLoginGTalkOn) {
			Assets.autoLogin = true;
			oldValues[8] = 0;
		}
		else {
			Assets.autoLogin = false;
			oldValues[8] = 1;
		}
		this.writeSettings(oldValues);
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
	}
	
	private void saveSessionId() {
		Assets.selectedIndex = this.accountType;
		this.resetScroll();
		this.setScreen(Assets.backgroundImage, (short)27, (short)10, (short)7);
	}

}
