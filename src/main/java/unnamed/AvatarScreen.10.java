package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas that hosts many screens at once. internalState picks which screen reacts to a tap, and
 * handlers set redraw to ask for a repaint.
 */
public final class AvatarScreen extends GameCanvas implements Runnable {

	public ChatMidlet midlet;

	private Image backImage = null;
	private Image backgroundImage = null;
	private Graphics graphics;

	public boolean redraw = true;
	private boolean paused;
	private boolean paused2 = false;
	private boolean active = true;

	public boolean onlineMode = false;
	public boolean refreshMode = false;

	private Timer taskTimer = null;
	private int redrawCounter = 0;
	public Vector contacts = new Vector();
	private byte permission = 2;

	public boolean online = false;
	private boolean syncInProgress = false;
	private int keyState = 0;
	private boolean resetPending = false;
	private boolean firstLaunch = true;
	private boolean lostFocus = false;
	public boolean needsRestore = false;

	/**
	 * Y of the first list row. Rows below it are 24 px tall, and list taps count only above y 292.
	 */
	private short listTop;
	private short listOffset;
	public String statusMessage = null;
	private String contactName;
	public short screenState = 0;
	/**
	 * Also holds the chosen status 0..3 in state 4 and the selected option in state 11.
	 */
	private short scrollOffset = 0;
	private short scrollLimit = 0;
	private short scrollRow = 0;
	private MessageList menu;
	private Vector friendList;
	private Vector pendingRequests;
	public short currentTab;
	private short selectedIndex2 = 0;
	private short scrollOffset2 = 0;
	/**
	 * In state 17, firstVisible is the selected setting and lastVisible is its row on screen.
	 */
	private short firstVisible = 0;
	private short lastVisible = 0;
	/**
	 * Order matches the setting rows tapped in state 17, and the array's length caps that scan.
	 */
	private static String[] settingLabels = {"Sound : ", "Vibrate : ", "Auto away : ", "Automatic login MSN : ",
			"Automatic login Yahoo : ", "Automatic Login GTalk : "};
	/**
	 * Tap order in state 27. The last entry is reachable by tap only when Assets.offlineMode is
	 * set.
	 */
	public String[] menuLabels = {"Profile", "Matches", "Pending Frens", "Search", "Photos", "Videos", "Login MSN",
			"Login Yahoo", "Login GTalk", "Invite Friends", "Image/Video upload", "Topup credit", "Settings",
			"Login Facebook"};
	/**
	 * menuIndex - menuScroll is the entry shown in the first visible row of state 27.
	 */
	private short menuIndex = 0;
	private short menuScroll = 0;
	public Vector chatMessages;
	private short itemCount = 0;
	private Vector menuItems;
	/**
	 * selectedRow - editRow is the item in the first visible row of state 2.
	 */
	private short selectedRow = 0;
	private short lastRow = 0;
	private short editRow = 0;
	private short columnFocus = 0;
	private short totalRows = 0;
	private short focusMax = 2;
	private short tabWidth;
	private short tabHeight;
	public short internalState = 0;

	public InputField usernameField = null;
	public InputField passwordField = null;
	public InputField btnItem1 = null;
	public InputField ageField = null;
	public InputField btnItem3 = null;
	public InputField btnItem4 = null;

	/**
	 * Option row 0..5 last tapped in state 40.
	 */
	private int keyHeld = 0;


	/**
	 * Taps in states without a case are ignored. Hit tests use strict comparisons throughout, so a
	 * pixel on a boundary belongs to no target.
	 */
	protected final void pointerPressed(int x, int y) {
		// Route the tap to the handler of the screen currently shown
		switch (internalState) {
			case -4:
				// Most states share this fallback: an Exception resets scrolling and calls
				// setScreen with 27, 10, 7. An OutOfMemoryError is caught and ignored, which drops
				// the tap and leaves the screen as it was.
				try {
					refreshStatus();
					if (this.isOverLeftSoftkey(x, y)) {
						this.runMenuCommand();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.returnToList();
					}
					else if (this.isInMenuArea(y, 2)) {
						// The area number runs opposite to the entry index. With three entries,
						// areas 2, 1, 0 select entries 0, 1, 2. With any other size, area 2 is
						// ignored and areas 1 and 0 select entries 0 and 1.
						if (this.menu.size() == 3) {
							this.menu.setSelected(0);
							this.redraw = true;
							// The 50 ms pause comes after the redraw request and before the
							// command runs, so the highlighted entry can be painted first.
							this.sleep(50L);
							this.runMenuCommand();
						}
					}
					else if (this.isInMenuArea(y, 1)) {
						if (this.menu.size() == 3) {
							this.menu.setSelected(1);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.runMenuCommand();
					}
					else if (this.isInMenuArea(y, 0)) {
						if (this.menu.size() == 3) {
							this.menu.setSelected(2);
						}
						else {
							this.menu.setSelected(1);
						}
						this.redraw = true;
						this.sleep(50L);
						this.runMenuCommand();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case -3:
				try {
					refreshStatus();
					if (this.isOverLeftSoftkey(x, y)) {
						this.handleCommand();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.cancelMenu();
					}
					else if (this.isInMenuArea(y, 3)) {
						// With four entries, areas 3..0 select entries 0..3. With any other size,
						// areas 3 and 2 are ignored and areas 1 and 0 select entries 0 and 1.
						if (this.menu.size() == 4) {
							this.menu.setSelected(0);
							this.redraw = true;
							this.sleep(50L);
							this.handleCommand();
						}
					}
					else if (this.isInMenuArea(y, 2)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(1);
							this.redraw = true;
							this.sleep(50L);
							this.handleCommand();
						}
					}
					else if (this.isInMenuArea(y, 1)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(2);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleCommand();
					}
					else if (this.isInMenuArea(y, 0)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(3);
						}
						else {
							this.menu.setSelected(1);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleCommand();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case -2:
				try {
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.handlePendingAction();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case -1:
				try {
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.goOnline();
					}
				}
				catch (Exception ex) {
					// This state falls back to the login screen and setScreen with 1, 9, 5,
					// without resetScroll.
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 3:
				try {
					refreshStatus();
					this.handleResume();
					// Both flags are cleared first. Only a tap that misses every target below sets
					// them back to true.
					this.redraw = false;
					this.paused2 = false;
					if (this.isOverLeftKeyAt(x, y, (short) 9)) {
						this.buildMenu();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 4)) {
						this.removeTab();
					}
					else if ((y > 28) && (y < 47)) {
						if ((x > 11) && (x < 229)) {
							this.handlePointerPress(x);
						}
						else if ((x < 11) && ((this.totalRows - this.columnFocus) > 0)) {
							this.stepScreen(true);
						}
						else if ((x > 229)
								&& ((this.totalRows + (Assets.gapSmall - 1 - this.columnFocus)) < this.focusMax)) {
							this.stepScreen(false);
						}
						else {
							this.redraw = true;
							this.paused2 = true;
						}
					}
					else if ((y > this.listTop) && (y < 292)) {
						this.screenState = 2;
						this.midlet.formHandle.reset();
						this.midlet.display.setCurrent(this.midlet.formHandle.formScreen);
					}
					else {
						this.redraw = true;
						this.paused2 = true;
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 1:
				try {
					if ((x > usernameField.getX())
							&& (x < (usernameField.getX() + usernameField.getWidth()))
							&& (y > usernameField.getY())
							&& (y < (usernameField.getY() + usernameField.getHeight()))) {
						// Exactly one of the four login controls ends up selected, and
						// onLoginPressed runs on the same tap, so one tap both focuses and
						// activates a control. Both bounds are strict, so a tap on a control's
						// edge hits nothing.
						usernameField.setSelected(true);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						Assets.registerButton.setSelected(false);
						redraw = true;
						onLoginPressed();
					}
					else if ((x > passwordField.getX())
							&& (x < (passwordField.getX() + passwordField.getWidth()))
							&& (y > passwordField.getY())
							&& (y < (passwordField.getY() + passwordField.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(true);
						Assets.loginButton.setSelected(false);
						Assets.registerButton.setSelected(false);
						redraw = true;
						onLoginPressed();
					}
					else if ((x > Assets.loginButton.getX())
							&& (x < (Assets.loginButton.getX() + Assets.loginButton
							.getWidth()))
							&& (y > Assets.loginButton.getY())
							&& (y < (Assets.loginButton.getY() + Assets.loginButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(true);
						Assets.registerButton.setSelected(false);
						redraw = true;
						onLoginPressed();
					}
					else if ((x > Assets.registerButton.getX())
							&& (x < (Assets.registerButton.getX() + Assets.registerButton
							.getWidth()))
							&& (y > Assets.registerButton.getY())
							&& (y < (Assets.registerButton.getY() + Assets.registerButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						Assets.registerButton.setSelected(true);
						redraw = true;
						onLoginPressed();
					}
					else if (isOverLeftKeyAt(x, y, (short) 9)) {
						showLoginMenu();
					}
					else if (isOverRightKeyAt(x, y, (short) 5)) {
						exitApp();
					}
				}
				catch (Exception ex) {
					// This state's fallback only calls showLoginScreen, with no setScreen.
					showLoginScreen();
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 35:
				try {
					handleListTap(x, y);
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 43:
				try {
					handleRosterTap(x, y);
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 56:
				try {
					handleFirstButton(x, y);
				}
				catch (Exception ex) {
					// The button states 56, 58, 60 and 69 fall back with setScreen alone, each
					// with its own second argument and no resetScroll.
					this.setScreen(Assets.backgroundImage, (short) 45, (short) 11, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 60:
				try {
					handleThirdButton(x, y);
				}
				catch (Exception ex) {
					this.setScreen(Assets.backgroundImage, (short) 51, (short) 11, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 58:
				try {
					handleSecondButton(x, y);
				}
				catch (Exception ex) {
					this.setScreen(Assets.backgroundImage, (short) 46, (short) 11, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 69:
				try {
					handleFourthButton(x, y);
				}
				catch (Exception ex) {
					this.setScreen(Assets.backgroundImage, (short) 66, (short) 11, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 19:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.joinRoom();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showRoomList();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 24:
				try {
					refreshStatus();
					if (this.isOverLeftSoftkey(x, y)) {
						this.handleMenuCommand();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.onMenuSelect();
					}
					else if (this.isInMenuArea(y, 3)) {
						// The entry chosen depends on menu.size(). With four entries, areas 3..0
						// select entries 0..3. With three, areas 2..0 select 0..2. With two, area
						// 1 selects 0, area 0 selects 1, and area 2 also gives 0. With one entry,
						// areas 2..0 all select 0. Area 3 answers only when there are four
						// entries.
						if (this.menu.size() == 4) {
							this.menu.setSelected(0);
							this.redraw = true;
							this.sleep(50L);
							this.handleMenuCommand();
						}
					}
					else if (this.isInMenuArea(y, 2)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(1);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleMenuCommand();
					}
					else if (this.isInMenuArea(y, 1)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(2);
						}
						else if (this.menu.size() == 3) {
							this.menu.setSelected(1);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleMenuCommand();
					}
					else if (this.isInMenuArea(y, 0)) {
						if (this.menu.size() == 4) {
							this.menu.setSelected(3);
						}
						else if (this.menu.size() == 3) {
							this.menu.setSelected(2);
						}
						else if (this.menu.size() == 2) {
							this.menu.setSelected(1);
						}
						else {
							this.menu.setSelected(0);
						}
						this.redraw = true;
						this.sleep(50L);
						this.handleMenuCommand();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 27:
				try {
					refreshStatus();
					this.handleResume();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.handleMenuCommand2();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 7)) {
						this.confirmLogout();
					}
					else if ((y > this.listTop) && (y < 292)) {
						boolean found = false;
						short row = 0;
						// Rows are 24 px tall, starting at listTop. The scan stops after
						// Assets.gapLarge rows or at the end of menuLabels. Unless
						// Assets.offlineMode is set, it also stops one short of the last label, so
						// that entry can only be tapped in that mode.
						for (int index = 0; (index < Assets.gapLarge)
								&& (index != this.menuLabels.length)
								&& (Assets.offlineMode || (index != (this.menuLabels.length - 1))); index++) {
							row = (short) ((index * 24) + this.listTop);
							if ((y > row) && (y < (row + 24))) {
								found = true;
								row = (short) index;
								// Every hit appends a space and the row number to statusMessage.
								this.statusMessage = new StringBuffer().append(this.statusMessage).append(" ")
										.append(row).toString();
								break;
							}
						}
						if (found) {
							// menuIndex - menuScroll is the entry shown in the first visible row,
							// so the tapped entry is that plus row. Example: menuIndex 7 and
							// menuScroll 2 put entry 5 at the top; a tap on row 3 gives menuIndex
							// 8 and menuScroll 3.
							this.menuIndex = (short) (row + (this.menuIndex - this.menuScroll));
							this.menuScroll = row;
							this.redraw = true;
							this.handleMenuCommand2();
						}
					}
					else if ((y > 28) && (y < 47)) {
						if ((x > 11) && (x < 229)) {
							this.handlePointerPress(x);
						}
						else if ((x < 11) && ((this.totalRows - this.columnFocus) > 0)) {
							this.stepScreen(true);
						}
						else if ((x > 229)
								&& ((this.totalRows + (Assets.gapSmall - 1 - this.columnFocus)) < this.focusMax)) {
							this.stepScreen(false);
						}
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 2:
				try {
					refreshStatus();
					// stopPollTimer runs on every tap in this state, before any target is tested.
					this.stopPollTimer();
					this.handleResume();
					if (this.isOverLeftKeyAt(x, y, (short) 9)) {
						this.showContactMenu();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 0)) {
						this.openEditor();
					}
					else if ((y > this.listTop) && (y < 292)) {
						boolean found = false;
						short row = 0;
						// The | does not short-circuit, so both tests always run. The scan ends at
						// whichever is smaller, Assets.tabHeightB or menuItems.size(), and an
						// empty menuItems matches no row.
						for (int index = 0; (index < Assets.tabHeightB)
								&& !((index == Assets.tabHeightB) | (index == this.menuItems.size())); index++) {
							row = (short) ((index * 24) + this.listTop);
							if ((y > row) && (y < (row + 24))) {
								found = true;
								row = (short) index;
								break;
							}
						}
						if (found) {
							// selectedRow - editRow is the item in the first visible row. Example:
							// with selectedRow 6 and editRow 1 the offset is 5, so a tap on row 2
							// selects item 7. A tap on the row that is already selected calls
							// resetSelection instead.
							int offset = this.selectedRow - this.editRow;
							if (this.selectedRow == (row + offset)) {
								this.resetSelection();
							}
							else {
								this.selectedRow = (short) (row + offset);
								this.editRow = row;
								this.redraw = true;
							}
						}
					}
					else if ((y > 28) && (y < 47)) {
						if ((x > 11) && (x < 229)) {
							this.handlePointerPress(x);
						}
						else if ((x < 11) && ((this.totalRows - this.columnFocus) > 0)) {
							this.stepScreen(true);
						}
						else if ((x > 229)
								&& ((this.totalRows + (Assets.gapSmall - 1 - this.columnFocus)) < this.focusMax)) {
							this.stepScreen(false);
						}
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 47:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showContacts();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 21:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showRoomListAgain();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 54:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showContactsAgain();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 63:
				try {
					if ((x > Assets.popularButton.getX())
							&& (x < (Assets.popularButton.getX() + Assets.popularButton
							.getWidth()))
							&& (y > Assets.popularButton.getY())
							&& (y < (Assets.popularButton.getY() + Assets.popularButton
							.getHeight()))) {
						// popularButton and nearbyButton are mutually exclusive. Hitting either
						// one, or the left key, calls requestMatchList.
						Assets.popularButton.setSelected(true);
						Assets.nearbyButton.setSelected(false);
						this.redraw = true;
						this.requestMatchList();
					}
					else if ((x > Assets.nearbyButton.getX())
							&& (x < (Assets.nearbyButton.getX() + Assets.nearbyButton
							.getWidth()))
							&& (y > Assets.nearbyButton.getY())
							&& (y < (Assets.nearbyButton.getY() + Assets.nearbyButton
							.getHeight()))) {
						Assets.popularButton.setSelected(false);
						Assets.nearbyButton.setSelected(true);
						this.redraw = true;
						this.requestMatchList();
					}
					else if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.requestMatchList();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.showMenuTab();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 46:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.returnToHome();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 28:
				try {
					refreshStatus();
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showPhotoError();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 45:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.closePhotoNotice();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 29:
				try {
					refreshStatus();
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showVideoError();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 51:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.showUploadError();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 64:
				try {
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.closeTopupNotice();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 42:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.showTopupForm();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 41:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.showInviteForm();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 52:
				try {
					refreshStatus();
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showLoadError();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 22:
				try {
					refreshStatus();
					this.handleResume();
					if (this.isOverLeftKeyAt(x, y, (short) 9)) {
						this.buildRoomMenu();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 6)) {
						this.openSelectedItem();
					}
					else if ((y > this.listTop) && (y < 292)) {
						boolean found = false;
						short row = 0;
						// Bounded by Assets.tabHeightB and by friendList.size(); an empty
						// friendList matches no row.
						for (int index = 0; (index < Assets.tabHeightB)
								&& !((index == Assets.tabHeightB) | (index == this.friendList.size())); index++) {
							row = (short) ((index * 24) + this.listTop);
							if ((y > row) && (y < (row + 24))) {
								found = true;
								row = (short) index;
								break;
							}
						}
						if (found) {
							// Same scheme as the list above: selectedIndex2 - scrollOffset2 is the
							// friend in the first visible row. The first tap on a row only moves
							// the selection. A tap on the row already selected opens that chat.
							int offset = this.selectedIndex2 - this.scrollOffset2;
							if (this.selectedIndex2 == (row + offset)) {
								this.openSelectedChat();
							}
							else {
								this.selectedIndex2 = (short) (row + offset);
								this.scrollOffset2 = row;
								this.redraw = true;
							}
						}
					}
					else if ((y > 28) && (y < 47)) {
						if ((x > 11) && (x < 229)) {
							this.handlePointerPress(x);
						}
						else if ((x < 11) && ((this.totalRows - this.columnFocus) > 0)) {
							this.stepScreen(true);
						}
						else if ((x > 229)
								&& ((this.totalRows + (Assets.gapSmall - 1 - this.columnFocus)) < this.focusMax)) {
							this.stepScreen(false);
						}
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 40:
				try {
					refreshStatus();
					// Top of the six option rows, centred in the space under the header image
					final int top = 47 + Assets.tabPlayerImage.getHeight()
							+ (245 - Assets.tabPlayerImage.getHeight() - 98) / 2;
					if (isOverLeftKeyAt(x, y, (short) 8)) {
						this.openForm();
					}
					else if (isOverRightKeyAt(x, y, (short) 2)) {
						this.reloadHome();
					}
					else if ((y > (top + 2)) && (y < (top + 2 + 14))) {
						// keyHeld records which of the six rows (0..5) was tapped before
						// handleTabTap runs. Taps in the 2 px gaps or outside the block leave
						// keyHeld unchanged.
						this.keyHeld = 0;
						handleTabTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14))) {
						this.keyHeld = 1;
						handleTabTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14 + 2 + 14))) {
						this.keyHeld = 2;
						handleTabTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2 + 14 + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14))) {
						this.keyHeld = 3;
						handleTabTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14))) {
						this.keyHeld = 4;
						handleTabTap(x, 71);
					}
					else if ((y > (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2))
							&& (y < (top + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14 + 2 + 14))) {
						this.keyHeld = 5;
						handleTabTap(x, 71);
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 30:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.enterRoom();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showNicknameForm();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 49:
				try {
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showSearchForm2();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 31:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.loginYahoo();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.showHome();
					}
					else if ((x > usernameField.getX())
							&& (x < (usernameField.getX() + usernameField
							.getWidth()))
							&& (y > usernameField.getY())
							&& (y < (usernameField.getY() + usernameField
							.getHeight()))) {
						// Only the two fields and loginButton are toggled here; registerButton
						// keeps whatever selection it had. The 50 ms pause before loginYahoo lets
						// the new focus be painted; the loginGTalk and loginMsn states call
						// straight through without it.
						usernameField.setSelected(true);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.sleep(50L);
						this.loginYahoo();
					}
					else if ((x > passwordField.getX())
							&& (x < (passwordField.getX() + passwordField
							.getWidth()))
							&& (y > passwordField.getY())
							&& (y < (passwordField.getY() + passwordField
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(true);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.sleep(50L);
						this.loginYahoo();
					}
					else if ((x > Assets.loginButton.getX())
							&& (x < (Assets.loginButton.getX() + Assets.loginButton
							.getWidth()))
							&& (y > Assets.loginButton.getY())
							&& (y < (Assets.loginButton.getY() + Assets.loginButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(true);
						this.redraw = true;
						this.sleep(50L);
						this.loginYahoo();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 32:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.closeInfoScreen();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 72:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.loginGTalk();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.cancelGTalkLogin();
					}
					else if ((x > usernameField.getX())
							&& (x < (usernameField.getX() + usernameField.getWidth()))
							&& (y > usernameField.getY())
							&& (y < (usernameField.getY() + usernameField.getHeight()))) {
						// Same pattern as in state 31, but without the 50 ms pause; registerButton
						// is left untouched.
						usernameField.setSelected(true);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.loginGTalk();
					}
					else if ((x > passwordField.getX())
							&& (x < (passwordField.getX() + passwordField.getWidth()))
							&& (y > passwordField.getY())
							&& (y < (passwordField.getY() + passwordField.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(true);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.loginGTalk();
					}
					else if ((x > Assets.loginButton.getX())
							&& (x < (Assets.loginButton.getX() + Assets.loginButton
							.getWidth()))
							&& (y > Assets.loginButton.getY())
							&& (y < (Assets.loginButton.getY() + Assets.loginButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(true);
						this.redraw = true;
						this.loginGTalk();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 73:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.loginGTalkFinish();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 4:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.editMessage();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.showContactsList();
					}
					else if ((x > 20)
							&& (x < (56 + Assets.plainFont
							.stringWidth("Online")))
							&& (y > 76) && (y < 100)) {
						// The four status rows are 24 px tall and 48 px apart (y 77..99, 125..147,
						// 173..195, 221..243). Each is hit from x 21 up to 56 plus its label
						// width. scrollOffset takes 0..3 in the order Online, Busy, Away, Offline
						// before editMessage runs.
						this.scrollOffset = 0;
						this.redraw = true;
						this.editMessage();
					}
					else if ((x > 20)
							&& (x < (56 + Assets.plainFont
							.stringWidth("Busy")))
							&& (y > 124) && (y < 148)) {
						this.scrollOffset = 1;
						this.redraw = true;
						this.editMessage();
					}
					else if ((x > 20)
							&& (x < (56 + Assets.plainFont
							.stringWidth("Away")))
							&& (y > 172) && (y < 196)) {
						this.scrollOffset = 2;
						this.redraw = true;
						this.editMessage();
					}
					else if ((x > 20)
							&& (x < (56 + Assets.plainFont
							.stringWidth("Offline")))
							&& (y > 220) && (y < 244)) {
						this.scrollOffset = 3;
						this.redraw = true;
						this.editMessage();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 9:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.acceptPrompt();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.dismissPrompt();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 11:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.selectOption();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.closeOptions();
					}
					else if ((y > (28 + this.listOffset)) && (y < 292)) {
						boolean found = false;
						short row = 0;
						// Option rows start at 28 + listOffset and are 24 px apart. At most
						// Assets.visibleOptions rows are tested, and never more than scrollLimit +
						// 1, so scrollLimit acts as the last row index.
						for (int index = 0; (index < Assets.visibleOptions)
								&& (index != Assets.visibleOptions)
								&& (index != (this.scrollLimit + 1)); index++) {
							row = (short) ((index * 24) + 28 + this.listOffset);
							if ((y > row) && (y < (row + 24))) {
								found = true;
								row = (short) index;
								break;
							}
						}
						if (found) {
							// scrollOffset - scrollRow is the option in the first visible row.
							// Unlike the lists above, one tap both moves the selection and runs
							// selectOption.
							this.scrollOffset = (short) (row + (this.scrollOffset - this.scrollRow));
							this.scrollRow = row;
							this.redraw = true;
							this.selectOption();
						}
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 17:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.saveSessionId();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.sendOfflinePresence();
					}
					else if ((y > 76) && (y < 292)) {
						// Each setting row has three horizontal zones. The middle one selects the
						// row. A zone as wide as ">" after a 3 px margin calls adjustOption with
						// false. A zone as wide as "<" ending 3 px before x 240, and tested only
						// below x 237, calls it with true. The boundary pixels belong to no zone.
						if ((x > (3 + this.measureText(">"))) && (x < (240 - (3 + this.measureText("<"))))) {
							boolean found = false;
							int row = 0;
							for (int index = 0; (index < settingLabels.length)
									&& (index != (Assets.gapMedium + 1)); index++) {
								// Setting rows sit 24 px apart starting at y 76, and only the top
								// 13 px of each row respond. For index 0 that is y 77..88, for
								// index 1 y 101..112. The scan is capped by settingLabels.length
								// and by Assets.gapMedium + 1.
								row = ((index + 2) * 24) + 28;
								if ((y > row) && (y < (row + 13))) {
									found = true;
									row = index;
									break;
								}
							}
							if (found) {
								// firstVisible - lastVisible is the setting shown in the first
								// row. Afterwards firstVisible holds the tapped setting and
								// lastVisible the tapped row.
								this.firstVisible = (short) (row + (this.firstVisible - this.lastVisible));
								this.lastVisible = (short) row;
								this.redraw = true;
							}
						}
						else if ((x > 3) && (x < (3 + this.measureText(">")))) {
							boolean found = false;
							int row = 0;
							for (int index = 0; (index < settingLabels.length)
									&& (index != (Assets.gapMedium + 1)); index++) {
								row = ((index + 2) * 24) + 28;
								if ((y > row) && (y < (row + 13))) {
									found = true;
									row = index;
									break;
								}
							}
							if (found) {
								// The side zones act only on the row whose setting is already
								// selected. A tap on another row's side zone neither selects that
								// row nor changes its value.
								int offset = this.firstVisible - this.lastVisible;
								if (this.firstVisible == (row + offset)) {
									this.adjustOption(this.firstVisible, false);
									this.redraw = true;
								}
							}
						}
						else if ((x > (240 - (3 + this.measureText("<")))) && (x < 237)) {
							boolean found = false;
							int row = 0;
							for (int index = 0; (index < settingLabels.length)
									&& (index != (Assets.gapMedium + 1)); index++) {
								row = ((index + 2) * 24) + 28;
								if ((y > row) && (y < (row + 13))) {
									found = true;
									row = index;
									break;
								}
							}
							if (found) {
								int offset = this.firstVisible - this.lastVisible;
								if (this.firstVisible == (row + offset)) {
									this.adjustOption(this.firstVisible, true);
									this.redraw = true;
								}
							}
						}
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 15:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.saveSettings();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 14:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.loginMsn();
					}
					else if (this
							.isOverRightKeyAt(x, y, (short) 1)) {
						this.cancelLogin();
					}
					else if ((x > usernameField.getX())
							&& (x < (usernameField.getX() + usernameField
							.getWidth()))
							&& (y > usernameField.getY())
							&& (y < (usernameField.getY() + usernameField.getHeight()))) {
						// Same pattern as in state 72: no pause, and registerButton is left
						// untouched.
						usernameField.setSelected(true);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.loginMsn();
					}
					else if ((x > passwordField.getX())
							&& (x < (passwordField.getX() + passwordField
							.getWidth()))
							&& (y > passwordField.getY())
							&& (y < (passwordField.getY() + passwordField.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(true);
						Assets.loginButton.setSelected(false);
						this.redraw = true;
						this.loginMsn();
					}
					else if ((x > Assets.loginButton.getX())
							&& (x < (Assets.loginButton.getX() + Assets.loginButton
							.getWidth()))
							&& (y > Assets.loginButton.getY())
							&& (y < (Assets.loginButton.getY() + Assets.loginButton
							.getHeight()))) {
						usernameField.setSelected(false);
						passwordField.setSelected(false);
						Assets.loginButton.setSelected(true);
						this.redraw = true;
						this.loginMsn();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 33:
				try {
					if (isOverRightKeyAt(x, y, (short) 2)) {
						this.showContacts2();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 34:
				try {
					if (isOverLeftSoftkey(x, y)) {
						this.openNewUsername();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.showRequestList();
					}
					else if (this.isInMenuArea(y, 4)) {
						// Five fixed areas 4..0 select entries 0..4 with no size check, and every
						// hit runs openNewUsername.
						this.menu.setSelected(0);
						this.redraw = true;
						this.sleep(50L);
						this.openNewUsername();
					}
					else if (this.isInMenuArea(y, 3)) {
						this.menu.setSelected(1);
						this.redraw = true;
						this.sleep(50L);
						this.openNewUsername();
					}
					else if (this.isInMenuArea(y, 2)) {
						this.menu.setSelected(2);
						this.redraw = true;
						this.sleep(50L);
						this.openNewUsername();
					}
					else if (this.isInMenuArea(y, 1)) {
						this.menu.setSelected(3);
						this.redraw = true;
						this.sleep(50L);
						this.openNewUsername();
					}
					else if (this.isInMenuArea(y, 0)) {
						this.menu.setSelected(4);
						this.redraw = true;
						this.sleep(50L);
						this.openNewUsername();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 38:
				try {
					refreshStatus();
					if (this.isOverLeftSoftkey(x, y)) {
						this.respondToBuddyRequest();
					}
					else if (this.isOverRightSoftkey(x, y)) {
						this.showFriendList();
					}
					else if (this.isInMenuArea(y, 1)) {
						// Area 1 selects entry 0 and area 0 selects entry 1.
						this.menu.setSelected(0);
						this.redraw = true;
						this.sleep(50L);
						this.respondToBuddyRequest();
					}
					else if (this.isInMenuArea(y, 0)) {
						this.menu.setSelected(1);
						this.redraw = true;
						this.sleep(50L);
						this.respondToBuddyRequest();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 39:
				try {
					refreshStatus();
					if (this.isOverLeftKeyAt(x, y, (short) 8)) {
						this.closeRequestNotice();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 37:
				try {
					refreshStatus();
					if (this.isOverRightKeyAt(x, y, (short) 2)) {
						this.showFriendRequests();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 55:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.openAlertScreen();
					}
				}
				catch (Exception ex) {
					this.showLoginScreen();
					this.setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 57:
				try {
					if (isOverRightKeyAt(x, y, (short) 1)) {
						this.openNoticeScreen();
					}
				}
				catch (Exception ex) {
					this.setScreen(Assets.backgroundImage, (short) 46, (short) 8, (short) 1);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			case 48:
				try {
					if ((x > btnItem1.getX())
							&& (x < (btnItem1.getX() + btnItem1.getWidth()))
							&& (y > btnItem1.getY())
							&& (y < (btnItem1.getY() + btnItem1.getHeight()))) {
						// The five search controls are mutually exclusive. Every hit runs
						// submitSearch, as does the left key; the right key calls requestMatches
						// instead.
						btnItem1.setSelected(true);
						ageField.setSelected(false);
						btnItem3.setSelected(false);
						btnItem4.setSelected(false);
						Assets.searchButton.setSelected(false);
						this.redraw = true;
						this.submitSearch();
					}
					else if ((x > ageField.getX())
							&& (x < (ageField.getX() + ageField.getWidth()))
							&& (y > ageField.getY())
							&& (y < (ageField.getY() + ageField.getHeight()))) {
						btnItem1.setSelected(false);
						ageField.setSelected(true);
						btnItem3.setSelected(false);
						btnItem4.setSelected(false);
						Assets.searchButton.setSelected(false);
						this.redraw = true;
						this.submitSearch();
					}
					else if ((x > btnItem3.getX())
							&& (x < (btnItem3.getX() + btnItem3.getWidth()))
							&& (y > btnItem3.getY())
							&& (y < (btnItem3.getY() + btnItem3.getHeight()))) {
						btnItem1.setSelected(false);
						ageField.setSelected(false);
						btnItem3.setSelected(true);
						btnItem4.setSelected(false);
						Assets.searchButton.setSelected(false);
						this.redraw = true;
						this.submitSearch();
					}
					else if ((x > btnItem4.getX())
							&& (x < (btnItem4.getX() + btnItem4.getWidth()))
							&& (y > btnItem4.getY())
							&& (y < (btnItem4.getY() + btnItem4.getHeight()))) {
						btnItem1.setSelected(false);
						ageField.setSelected(false);
						btnItem3.setSelected(false);
						btnItem4.setSelected(true);
						Assets.searchButton.setSelected(false);
						this.redraw = true;
						this.submitSearch();
					}
					else if ((x > Assets.searchButton.getX())
							&& (x < (Assets.searchButton.getX() + Assets.searchButton
							.getWidth()))
							&& (y > Assets.searchButton.getY())
							&& (y < (Assets.searchButton.getY() + Assets.searchButton
							.getHeight()))) {
						btnItem1.setSelected(false);
						ageField.setSelected(false);
						btnItem3.setSelected(false);
						btnItem4.setSelected(false);
						Assets.searchButton.setSelected(true);
						this.redraw = true;
						this.submitSearch();
					}
					else if (this.isOverLeftKeyAt(x, y, (short) 10)) {
						this.submitSearch();
					}
					else if (this.isOverRightKeyAt(x, y, (short) 1)) {
						this.requestMatches();
					}
				}
				catch (Exception ex) {
					this.resetScroll();
					this.setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
				}
				catch (OutOfMemoryError outOfMemoryError) {
				}
				break;
			default:
				break;
		}
	}
}
