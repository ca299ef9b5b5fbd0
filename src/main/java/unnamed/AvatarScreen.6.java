package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A single canvas that draws every screen of the application. internalState picks the live screen,
 * and keyPressed routes each key press by it. Most list screens keep two counters per list, an
 * index into the data and a highlighted row on screen, and clamp each one separately.
 */
public final class AvatarScreen extends GameCanvas implements Runnable
{
    private ScrollingTicker connectionHandler = null;
    public ChatMidlet midlet;

    private Image backImage = null;
    private Image backgroundImage = null;
    private Graphics graphics;
    public boolean needsRedraw = true;
    private boolean paused;
    private boolean connecting = false;
    private boolean paused2 = false;
    private boolean visible = true;
    public boolean connected = false;
    public boolean connected2 = false;
    public java.util.Vector items = new java.util.Vector();

    private byte nextState = 2;

    public boolean busy = false;
    private boolean dirty = false;
    private int counter = 0;
    private boolean updating = false;
    private int bottomY = 235;
    private boolean visible2 = true;
    private boolean busy2 = false;
    public boolean online = false;
    public short screenState = 0;
    private short scrollOffset = 0;
    private short maxIndex = 0;
    private short groupScrollOffset = 0;
    private short rowCount;
    private short bottomEdge;
    private ActionMenu menu;
    private java.util.Vector friendList;
    private java.util.Vector contactNotes;
    private short recentCount;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    /**
     * While this stays -1, DOWN on the friend list moves nothing.
     */
    private short lastIndex = -1;
    private short firstVisible = 0;
    private short lastVisible = 0;
    private static short ROW_HEIGHT2 = 30;
    /**
     * The order fixes the index that firstVisible selects and adjustOption receives: 0 is Sound
     * and 5 is the GTalk login. The DOWN limit on the settings screen follows this array's length.
     */
    private static String[] settingLabels = {"Sound : ", "Vibrate : ", "Auto away : ", "Automatic login MSN : ",
            "Automatic login Yahoo : ", "Automatic Login GTalk : "};
    /**
     * The main menu bounds menuIndex by this array's length, 14 entries, and uses a limit one
     * lower when Assets.fullMenu is false. The field is public and not final, so the bounds follow
     * whatever array it holds.
     */
    public String[] menuLabels = {"Profile", "Matches", "Pending Frens", "Search", "Photos", "Videos", "Login MSN",
            "Login Yahoo", "Login GTalk", "Invite Friends", "Image/Video upload", "Topup credit", "Settings",
            "Login Facebook"};
    private short menuIndex = 0;
    private short menuScroll = 0;
    private short cursorPos = 0;
    private short anchorPos = 0;
    private short cursorMax = 0;
    private java.util.Vector menuItems;
    private short selectedRow = 0;
    private short itemCount = 0;
    private short editRow = 0;
    private short columnFocus = 0;
    private short selectedColumn = 0;
    private short focusMax = 2;
    private short lastMessageIndex;
    private short fontStyle;

    /**
     * Both soft key codes are copied from SoftKeys once, when this class is initialized. A later
     * change to SoftKeys.left or SoftKeys.right is not seen here.
     */
    private static int commandLeft = SoftKeys.left;
    private static int backKey = SoftKeys.right;
    public short internalState = 0;
    public InputField usernameField = null;
    public InputField passwordField = null;
    private int horizontalOffset = 0;
    private int keyHeld = 0;
    private int firstHelpLine = 0;
    private int helpSelected = -1;
    private int helpLineCount = 0;

    /**
     * Routes each key press by internalState, the screen currently live on this canvas. Soft keys
     * are compared with the raw key code before the game action is used. Each state runs in its
     * own try. An Exception switches to a fallback screen through setScreen, and the fallback
     * differs per state. An OutOfMemoryError is caught and dropped, so fields keep whatever values
     * the failed step had already written. Exception does not cover OutOfMemoryError, which is why
     * both catches are needed.
     */
    public final void keyPressed(int keyCode)
    {
        System.currentTimeMillis();
        // This call sits outside every try. If getGameAction rejects the key code with an
        // exception, that exception leaves this method unhandled.
        int action = getGameAction(keyCode);

        switch (internalState)
        {
            // States -6 and -5 hand the whole key to a helper, soft keys included. Each has its
            // own fallback screen.
            case -6:
                try {
                    handlePhotoCommand(keyCode, action);
                } catch (Exception ex) {
                    layoutForm();
                    setScreen(Assets.backgroundImage,
                            (short) 63, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -5:
                try {
                    handleMemberCommand(keyCode, action);
                } catch (Exception ex) {
                    layoutMenu();
                    setScreen(Assets.backgroundImage,
                            (short) 48, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -4:
                try {
                    refreshStatus();

                    // The left soft key becomes FIRE so it runs the highlighted entry. The right
                    // soft key leaves the menu and skips the redraw below.
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        returnToList();
                        break;
                    }

                    // FIRE returns before needsRedraw is set, because the command it runs decides
                    // what is shown next.
                    switch (action) {
                        case GameCanvas.UP:
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            runMenuCommand();
                            return;
                    }

                    needsRedraw = true;
                } catch (Exception ex) {
                    // Most states fall back through this pair. resetScroll runs before setScreen,
                    // so the fallback screen opens with its scroll position reset.
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -3:
                try {
                    refreshStatus();

                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        leaveCommandMenu();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            handleCommand();
                            return;
                    }

                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -2:
                try {

                    // Only the left soft key acts on this screen. Every other key is ignored
                    // without a redraw.
                    if (keyCode == commandLeft) {
                        handlePendingAction();
                        break;
                    }

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case -1:
                try {
                    // Only the right soft key acts on this screen.
                    if (keyCode == backKey) {
                        goOnline();
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 1:
                try {

                    // The soft keys are tested before the game action, so they never move focus.
                    if (keyCode == backKey) {
                        exitApp();
                        break;
                    } else if (keyCode == commandLeft) {
                        showLoginMenu();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            // Canvas key codes 50, 56, 52, 54 and 53 are the number keys 2, 8, 4,
                            // 6 and 5. getGameAction commonly maps these to UP, DOWN, LEFT, RIGHT
                            // and FIRE. Skipping them means only the navigation keys move focus,
                            // and a digit pressed here does not also act as a direction.
                            if (keyCode == 50) {
                                break;
                            }

                            if (scrollOffset > 0) {
                                --scrollOffset;
                            }

                            // scrollOffset picks exactly one focus target: 0 is the username
                            // field, 1 the password field, 2 the login button and 3 the register
                            // button. Every branch sets all four, so no two stay highlighted after
                            // a move.
                            if (scrollOffset == 0) {
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);

                                Assets.loginButton.setFocused(false);
                                Assets.registerButton.setFocused(false);
                            } else if (scrollOffset == 1) {
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);

                                Assets.loginButton.setFocused(false);
                                Assets.registerButton.setFocused(false);
                            } else if (scrollOffset == 2) {   // login button
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);

                                Assets.loginButton.setFocused(true);
                                Assets.registerButton.setFocused(false);
                            } else if (scrollOffset == 3) {// register button
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);

                                Assets.loginButton.setFocused(false);
                                Assets.registerButton.setFocused(true);
                            }


                            needsRedraw = true;
                            break;
                        case GameCanvas.DOWN:

                            if (keyCode == 56) {
                                break;
                            }

                            if (scrollOffset < maxIndex) {
                                ++scrollOffset;
                            }

                            if (scrollOffset == 0) {
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(false);
                                Assets.registerButton.setFocused(false);


                            } else if (scrollOffset == 1) {

                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setFocused(false);
                                Assets.registerButton.setFocused(false);

                            } else if (scrollOffset == 2) {   // login button
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(true);
                                Assets.registerButton.setFocused(false);
                            } else if (scrollOffset == 3) {
                                usernameField.setSelected(false);         // register button
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(false);
                                Assets.registerButton.setFocused(true);

                            }



                            needsRedraw = true;
                            break;
                        case GameCanvas.FIRE:
                            // Key 5 is ignored even when it maps to FIRE, so only the select key
                            // itself triggers onMenuSelect. On this screen the left soft key opens
                            // the login menu instead.
                            if (keyCode != 53) {
                                onMenuSelect();
                            }
                            break;
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 2:
                try {
                    refreshStatus();
                    // needsRedraw is cleared before the refresh calls and stays false unless a
                    // branch below sets it. The LEFT and RIGHT branches do not set it.
                    needsRedraw = false;
                    refreshList();
                    refreshView();
                    if (keyCode == commandLeft) {
                        showListMenu();
                        break;
                    } else if (keyCode == backKey) {
                        this.openEditor();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            // An empty list leaves both cursors where they are.
                            if (menuItems.isEmpty() || keyCode == 50) {
                                break;
                            }

                            this.beginBusy();
                            if (selectedRow > 0) {
                                --selectedRow;
                            }

                            if (editRow > 0) {
                                --editRow;
                            }
                            needsRedraw = true;
                            break;

                        case GameCanvas.DOWN:

                            if (menuItems.isEmpty() || keyCode == 56) {
                                break;
                            }

                            this.beginBusy();
                            // selectedRow is the index into the list and may reach itemCount
                            // itself, so itemCount acts as the highest index here. editRow is the
                            // highlighted row on screen, held below Assets.tabHeightB and not
                            // above itemCount. With tabHeightB 5 and itemCount 9, seven DOWN
                            // presses leave selectedRow 7 and editRow 4.
                            if (selectedRow < itemCount) {
                                ++selectedRow;
                            }
                            if (editRow < (Assets.tabHeightB - 1)
                                    && editRow < itemCount) {
                                ++editRow;
                            }
                            needsRedraw = true;
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                this.showContactMenu();
                            }
                            break;
                        case GameCanvas.LEFT:
                            if (keyCode != 52) {
                                // columnFocus is the tab highlighted on screen, bounded by
                                // focusMax and by Assets.gapSmall - 1. selectedColumn is the tab
                                // actually chosen, bounded by focusMax. Only a change of
                                // selectedColumn switches screens.
                                if (columnFocus > 0) { // shift left
                                    --columnFocus;
                                }

                                // A move to the left resets the scroll and then goes to the same
                                // screen the exception handler below falls back to.
                                if (selectedColumn > 0) {
                                    --selectedColumn;
                                    resetScroll();
                                    setScreen(Assets.backgroundImage,
                                            (short) 27, (short) 10, (short) 7);
                                }
                            }
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode != 54) {
                                if (columnFocus < focusMax && columnFocus < Assets.gapSmall - 1) {  // shift right
                                    ++columnFocus;
                                }
                                if (selectedColumn < focusMax) {
                                    ++selectedColumn;
                                    setScreen(Assets.backgroundImage,
                                            (short) 22, (short) 9, (short) 6);
                                }
                            }
                            break;

                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 3:
                try {
                    refreshStatus();
                    refreshView();
                    needsRedraw = false;
                    paused2 = false;
                    // Every key on this screen first sets screenState to 2 and clears paused2,
                    // including a key that then leaves the screen.
                    screenState = 2;
                    if (keyCode == backKey)
                    {
                        this.closeChat();
                        break;
                    } else if (keyCode == commandLeft) {
                        this.openChatOptions();
                        break;
                    }

                    // A break inside this inner switch leaves only the inner switch. Control then
                    // falls to the lines after it, which open the message box. So the digit keys
                    // 2, 4, 6 and 8, when reported as game actions, open the box, and so does 5 as
                    // FIRE and any key with no game action. Every path that must not open the box
                    // returns instead of breaking.
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            // connecting is set while scrolling. It is cleared when DOWN brings
                            // lastMessageIndex up to fontStyle, and on LEFT or RIGHT. visible2
                            // records the last scroll direction: false after UP and true after
                            // DOWN.
                            connecting = true;
                            visible2 = false;

                            // lastMessageIndex never drops below Assets.tabHeightC - 1 and never
                            // rises above fontStyle. With tabHeightC 6 and fontStyle 20, it ranges
                            // over 5 to 20.
                            if (lastMessageIndex > Assets.tabHeightC - 1) {
                                --lastMessageIndex;
                            }
                            needsRedraw = true;
                            return;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            connecting = true;
                            visible2 = true;

                            if (lastMessageIndex < fontStyle) {
                                ++lastMessageIndex;

                            }
                            if (lastMessageIndex == fontStyle) {
                                connecting = false;
                            }


                            needsRedraw = true;
                            return;
                        case GameCanvas.LEFT:
                            if (keyCode == 52) {
                                break;
                            }
                            connecting = false;
                            if (columnFocus > 0) {
                                --columnFocus;
                            }
                            if (selectedColumn > 0) {
                                --selectedColumn;

                                // updateRowTypes runs after a left move unless the new column is
                                // 2. Landing on column 2 instead switches screens below, using the
                                // same setScreen arguments the list screen uses for RIGHT.
                                if (selectedColumn != 2) {
                                    this.updateRowTypes();
                                }

                            }

                            if (selectedColumn == 2) {
                                paused2 = false;
                                setScreen(Assets.backgroundImage,
                                        (short) 22, (short) 9, (short) 6);
                            } else {
                                needsRedraw = true;
                            }
                            return;
                        case GameCanvas.RIGHT:
                            if (keyCode == 54) {
                                break;
                            }
                            connecting = false;
                            // Unlike LEFT, RIGHT refreshes the row types on every column change
                            // and never switches screens.
                            if (selectedColumn < focusMax) {
                                ++selectedColumn;
                                this.updateRowTypes();
                            }

                            if (columnFocus < Assets.gapSmall - 1 && columnFocus < focusMax) {
                                ++columnFocus;
                            }
                            needsRedraw = true;
                            return;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                Assets.midlet.formHandle.prepareMessageBox();
                                midlet.display.setCurrent(midlet.formHandle.messageBox);
                                return;
                            }
                            break;
                    }
                    // any other key opens the message box
                    Assets.midlet.formHandle.prepareMessageBox();
                    midlet.display.setCurrent(Assets.midlet.formHandle.messageBox);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 4:
                try {
                    refreshStatus();
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        openAlertScreen();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            // Decrement first, then clamp, so scrollOffset always ends within 0 to
                            // maxIndex.
                            --scrollOffset;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            ++scrollOffset;
                            if (scrollOffset > maxIndex) {
                                scrollOffset = maxIndex;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                editMessage();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 5:
                try {
                    refreshStatus();

                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        // Back goes to the same screen a confirmed choice goes to, but saves no
                        // background.
                        setScreen(Assets.backgroundImage,
                                (short) 2, (short) 9, (short) 0);
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            --scrollOffset;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            ++scrollOffset;
                            if (scrollOffset > maxIndex) {
                                scrollOffset = maxIndex;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) { // change background image
                                String bgName = "";
                                // scrollOffset 0 to 3 picks Background01 to Background04. The
                                // chosen name is saved before the image is reloaded.
                                if (scrollOffset == 0) {
                                    bgName = "Background01";
                                } else if (scrollOffset == 1) {
                                    bgName = "Background02";
                                } else if (scrollOffset == 2) {
                                    bgName = "Background03";
                                } else if (scrollOffset == 3) {
                                    bgName = "Background04";
                                }
                                saveSelectedBackground(bgName);
                                // The image is reloaded only when one is already held. Clearing
                                // the reference first lets the old image be collected before the
                                // new one loads, if nothing else refers to it.
                                if (Assets.backgroundImage != null) {
                                    Assets.backgroundImage = null;
                                    Assets.loadBackground(bgName);
                                }

                                this.beginBusy();
                                online = false;
                                stopIdleTimer();
                                // setScreen reads Assets.backgroundImage after the reload, so
                                // after a reload it receives the new image.
                                setScreen(Assets.backgroundImage,
                                        (short) 2, (short) 9, (short) 0);
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 9:
                try {
                    refreshStatus();
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        openSelectedChat();
                        break;
                    }
                    // Only FIRE acts here, reached through the select key or the left soft key.
                    // The digit 5 is ignored.
                    switch (action) {
                        case GameCanvas.FIRE:

                            if (keyCode != 53)
                            {
                                unsubscribeContact();
                            }
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 11:
                try {
                    refreshStatus();
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        showMainMenu();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            if (scrollOffset > 0) {
                                --scrollOffset;
                            }

                            if (groupScrollOffset > 0) {
                                --groupScrollOffset;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            if (scrollOffset < maxIndex) {
                                ++scrollOffset;
                            }

                            // scrollOffset is the entry index, up to maxIndex. groupScrollOffset
                            // is the row on screen, held below Assets.tabHeightA and not above
                            // maxIndex. With tabHeightA 4 and maxIndex 10, six DOWN presses leave
                            // them at 6 and 3.
                            if (groupScrollOffset < (Assets.tabHeightA - 1) && groupScrollOffset < maxIndex) {
                                ++groupScrollOffset;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                editContact();
                                return;
                            }
                            break;
                    }

                    needsRedraw = true;

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 14:
                try {
                    refreshStatus();

                    if (keyCode == backKey) {
                        cancelLogin();
                        break;
                    }
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            if (scrollOffset > 0) {
                                --scrollOffset;
                            }
                            if (scrollOffset == 0) {
                                // update focused ui
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(false);


                            } else if (scrollOffset == 1) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setFocused(false);


                            } else if (scrollOffset == 2) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(true);

                            }

                            needsRedraw = true;
                            return;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            if (scrollOffset < maxIndex) {
                                ++scrollOffset;
                            }

                            if (scrollOffset == 0) {
                                // update focused ui
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(false);


                            } else if (scrollOffset == 1) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setFocused(false);


                            } else if (scrollOffset == 2) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(true);

                            }


                            needsRedraw = true;
                            return;
                        case GameCanvas.LEFT:
                            if (keyCode == 52) {
                                break;
                            }

                            // Navigation LEFT and RIGHT return at once, so they never reach the
                            // field editor below. The digits 4 and 6 break instead and do reach
                            // it.
                            return;
                        case GameCanvas.RIGHT:
                            if (keyCode == 54) {
                                break;
                            }

                            return;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                submitLogin();
                                return;
                            }
                            break;
                    }

                    // Only keys that break out of the inner switch get here. These are the digits
                    // 2, 4, 5, 6 and 8 when the device reports them as game actions, and any key
                    // with no game action. Such a key opens the form editor for whichever text
                    // field holds focus. With the login button focused, nothing happens.
                    if (usernameField.isSelected()) { // if username text field is focused
                        screenState = 0;
                        midlet.display.setCurrent(midlet.formHandle);
                        midlet.formHandle.editUsername();
                        break;
                    } else if (passwordField.isSelected()) { // if password text field is focused
                        screenState = 0;
                        midlet.display.setCurrent(midlet.formHandle);
                        midlet.formHandle.editPassword();
                    }

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 15:
                try {
                    refreshStatus();

                    if (keyCode == backKey) {
                        loginMsnFinish();
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 17:
                try {
                    refreshStatus();
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        saveSessionId();
                        break;
                    }
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            if (lastVisible > 0) {
                                --lastVisible;
                            }

                            if (firstVisible > 0) {
                                --firstVisible;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            // firstVisible is the setting being edited, 0 to 5 over settingLabels,
                            // and is the index adjustOption receives. lastVisible is its row on
                            // screen, capped by Assets.gapMedium and by the last label. With
                            // gapMedium 3, five DOWN presses leave firstVisible 5 and lastVisible
                            // 3.
                            if (lastVisible < Assets.gapMedium && lastVisible < settingLabels.length - 1) {
                                ++lastVisible;
                            }

                            if (firstVisible < settingLabels.length - 1) {
                                ++firstVisible;
                            }
                            break;
                        case GameCanvas.LEFT:
                            if (keyCode == 52) {
                                break;
                            }
                            // LEFT passes false and RIGHT passes true for the same setting index.
                            // Nothing is saved until FIRE.
                            adjustOption(firstVisible, false);
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode == 54) {
                                break;
                            }
                            adjustOption(firstVisible, true);
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                saveSettings();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }

                return;
            case 19:
                try {
                    refreshStatus();

                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        showRoomList();

                        break;
                    }
                    switch (action) {
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                sendOfflinePresence();
                                break;
                            }
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 21:
                try {
                    refreshStatus();
                    if (keyCode == backKey) {
                        showRoomListAgain();
                        break;
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 22:
                try {
                    refreshStatus();
                    needsRedraw = false;

                    refreshView();

                    if (keyCode == commandLeft) {
                        showRoomView();
                        break;
                    } else if (keyCode == backKey) {
                        returnToHome();
                        break;
                    }


                    switch (action) {
                        case GameCanvas.UP:
                            // An empty friendList blocks UP and DOWN before the key code is looked
                            // at.
                            if (friendList.isEmpty()) {
                                break;
                            }
                            if (keyCode == 50) {
                                break;
                            }
                            if (selectedIndex2 > 0) {
                                --selectedIndex2;
                            }

                            if (scrollOffset2 > 0) {
                                --scrollOffset2;
                            }
                            needsRedraw = true;
                            break;
                        case GameCanvas.DOWN:
                            if (friendList.isEmpty()) {
                                break;
                            }
                            if (keyCode == 56) {
                                break;
                            }
                            if (selectedIndex2 < lastIndex) {
                                ++selectedIndex2;
                            }
                            // selectedIndex2 stops at lastIndex, which starts at -1, so DOWN moves
                            // nothing until lastIndex is set. scrollOffset2 is the row on screen,
                            // held below Assets.tabHeightB and not above lastIndex.
                            if (scrollOffset2 < Assets.tabHeightB - 1 && scrollOffset2 < lastIndex) {
                                ++scrollOffset2;
                            }
                            needsRedraw = true;
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                openSelectedItem();
                            }
                            break;
                        case GameCanvas.LEFT:
                            if (keyCode == 52) {
                                break;
                            }
                            if (columnFocus > 0) {
                                --columnFocus;
                            }

                            // A tab change to the left marks the canvas busy before switching
                            // screens. A change to the right refreshes the row types first.
                            // Neither sets needsRedraw.
                            if (selectedColumn > 0) {
                                --selectedColumn;
                                beginBusy();
                                setScreen(Assets.backgroundImage,
                                        (short) 2, (short) 9, (short) 0);
                                break;
                            }
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode == 54) {
                                break;
                            }
                            if (columnFocus < focusMax && columnFocus < Assets.gapSmall - 1) {
                                ++columnFocus;
                            }
                            if (selectedColumn < focusMax) {
                                ++selectedColumn;
                                this.updateRowTypes();
                                setScreen(Assets.backgroundImage,
                                        (short) 3, (short) 9, (short) 4);
                                break;
                            }
                            break;
                    }


                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 24:
                try {
                    refreshStatus();
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        openSelectedChatRoom();
                        break;
                    }
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                handleMenuCommand();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 27:
                try {
                    refreshStatus();
                    refreshView();
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        confirmLogout();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            // UP clears the inverted flag only when a counter can still move. At
                            // index 0 and row 0, the flag keeps its value.
                            if (menuScroll > 0) {
                                connectionHandler.setInverted(false);
                                --menuScroll;
                            }

                            if (menuIndex > 0) {
                                connectionHandler.setInverted(false);
                                --menuIndex;
                            }
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode == 54) {
                                break;
                            }
                            // RIGHT moves the tab and leaves the menu in one step. beginBusy runs
                            // before setScreen, as in the other tab switches.
                            if (selectedColumn < focusMax) {
                                ++selectedColumn;
                            }
                            if (columnFocus < focusMax && columnFocus < Assets.gapSmall - 1) {
                                ++columnFocus;
                            }
                            beginBusy();
                            setScreen(Assets.backgroundImage,
                                    (short) 2, (short) 9, (short) 0);
                            return;
                        case GameCanvas.DOWN:

                            if (keyCode == 56) {
                                break;
                            }
                            // the last menu entry is only reachable when the full menu is shown
                            if (Assets.fullMenu)
                            {
                                // menuScroll is the highlighted row on screen, capped by
                                // Assets.gapLarge. menuIndex is the position in menuLabels. With
                                // all 14 labels in play, both normally stop at 13.
                                if (menuScroll < Assets.gapLarge && menuScroll < menuLabels.length - 1) {
                                    connectionHandler.setInverted(false);
                                    ++menuScroll;
                                }
                                if (menuIndex < menuLabels.length - 1) {
                                    connectionHandler.setInverted(false);
                                    ++menuIndex;
                                } else {
                                    // At the normal limit, one more press still moves both
                                    // counters one step further, to 14 here, and sets the ticker's
                                    // inverted flag. That flag blocks any further step until UP
                                    // clears it with setInverted(false).
                                    if (!connectionHandler.isInverted()) {
                                        ++menuIndex;
                                        ++menuScroll;
                                        connectionHandler.setInverted(true);
                                    }
                                }
                            }
                            else {
                                // Without the full menu, both limits drop by one. With 14 labels
                                // the index normally stops at 12, and the extra step in the else
                                // branch takes it to 13.
                                if (menuScroll < Assets.gapLarge && menuScroll < menuLabels.length - 2) {
                                    connectionHandler.setInverted(false);
                                    ++menuScroll;
                                }

                                if (menuIndex < menuLabels.length - 2) {
                                    connectionHandler.setInverted(false);
                                    ++menuIndex;
                                } else {
                                    if (!connectionHandler.isInverted()) {
                                        ++menuIndex;
                                        ++menuScroll;
                                        connectionHandler.setInverted(true);
                                    }
                                }
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                handleMenuCommand2();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    // Failures on the main menu fall back to the login screen rather than the list
                    // fallback most states use.
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 28:
                try {
                    refreshStatus();
                    if (keyCode == backKey) {
                        showLoadError();
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 29:
                try {
                    refreshStatus();
                    if (keyCode == backKey) {
                        showUploadError();
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 30:
                try {
                    refreshStatus();
                    if (keyCode == commandLeft)
                    {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        showNicknameForm();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                enterRoom();
                                break;
                            }
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 31:
                try {
                    refreshStatus();

                    if (keyCode == backKey) {
                        showHome();
                        break;
                    } else if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            if (scrollOffset > 0) {
                                --scrollOffset;
                            }
                            if (scrollOffset == 0) {
                                // update focused ui
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(false);


                            } else if (scrollOffset == 1) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setFocused(false);

                            } else if (scrollOffset == 2) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(true);

                            }
                            needsRedraw = true;
                            return;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            if (scrollOffset < maxIndex) {
                                ++scrollOffset;
                            }

                            if (scrollOffset == 0) {
                                // update focused ui
                                usernameField.setSelected(true);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(false);


                            } else if (scrollOffset == 1) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(true);
                                Assets.loginButton.setFocused(false);


                            } else if (scrollOffset == 2) {
                                // update focused ui
                                usernameField.setSelected(false);
                                passwordField.setSelected(false);
                                Assets.loginButton.setFocused(true);

                            }
                            needsRedraw = true;
                            return;
                        case GameCanvas.LEFT:
                            if (keyCode == 52) {
                                break;
                            }

                            return;
                        case GameCanvas.RIGHT:
                            if (keyCode == 54) {
                                break;
                            }

                            return;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                loginYahoo();
                                return;
                            }
                            break;
                    }

                    // Same rule as the first login screen: only keys that break out of the inner
                    // switch reach this point, and they open the editor for the focused text
                    // field.
                    if (usernameField.isSelected()) { // username field
                        screenState = 0;
                        midlet.display.setCurrent(midlet.formHandle);
                        midlet.formHandle.editUsername();
                        break;
                    } else if (passwordField.isSelected()) { // password field
                        screenState = 0;
                        midlet.display.setCurrent(midlet.formHandle);
                        midlet.formHandle.editPassword();
                    }

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 32:
                try {
                    refreshStatus();
                    if (keyCode == backKey)
                    {
                        logoutYahoo();
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 33:
                try {
                    refreshStatus();
                    if (keyCode == backKey) {
                        showContacts2();
                        break;
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 34:
                try {
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        openNewUsername();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                handleOptionsCommand();
                                return;
                            }
                    }
                    needsRedraw = true;

                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);

                } catch (OutOfMemoryError oom) {
                }
                return;
            case 35:
                try {
                    refreshStatus();
                    
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        showHomeList();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            if (cursorPos > 0) {
                                --cursorPos;
                            }

                            if (anchorPos > 0) {
                                --anchorPos;
                            }
                            break;
                        case GameCanvas.DOWN:

                            if (keyCode == 56) {
                                break;
                            }
                            if (cursorPos < cursorMax) {
                                ++cursorPos;
                            }

                            // cursorPos is the entry index, up to cursorMax. anchorPos is the row
                            // on screen, held below Assets.tabHeightA and not above cursorMax.
                            if (anchorPos < (Assets.tabHeightA - 1) && anchorPos < cursorMax) {
                                ++anchorPos;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                showApprovalMenu();
                                return;
                            }
                    }

                    needsRedraw = true;

                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);

                } catch (OutOfMemoryError oom) {
                }
                return;
            case 37:
                try {
                    refreshStatus();
                    if (keyCode == backKey) {
                        showFriendList();
                        break;
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);

                } catch (OutOfMemoryError oom) {
                }
                return;
            case 38:
                try {
                    refreshStatus();

                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        showRequestList();
                        break;
                    }

                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            menu.selectPrevious();
                            break;
                        case GameCanvas.DOWN:

                            if (keyCode == 56) {
                                break;
                            }
                            menu.selectNext();
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                respondToBuddyRequest();
                                return;
                            }
                    }

                    needsRedraw = true;


                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 39:
                try {
                    refreshStatus();
                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    }

                    // No back key is handled on this screen, so FIRE, from the select key or the
                    // left soft key, is the only way on.
                    switch (action) {
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                showFriendRequests();

                            }
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 40:
                try {
                    refreshStatus();

                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    } else if (keyCode == backKey) {
                        openForm();
                        break;
                    }
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            if (keyHeld > 0) {
                                --keyHeld;
                            }
                            break;

                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            // keyHeld and horizontalOffset are a row and a column, each clamped to
                            // 0 to 5, so the cursor moves over a 6 by 6 grid.
                            if (keyHeld < 5) {
                                ++keyHeld;
                            }
                            break;

                        case GameCanvas.LEFT:
                            if (keyCode == 52) {
                                break;
                            }
                            if (horizontalOffset > 0) {
                                --horizontalOffset;
                            }
                            break;
                        case GameCanvas.RIGHT:
                            if (keyCode == 54) {
                                break;
                            }
                            if (horizontalOffset < 5) {
                                ++horizontalOffset;
                            }
                            break;
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                insertEmoticon();
                                return;
                            }
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 41:
                try {
                    if (keyCode == backKey) {
                        reloadHome();
                        break;
                    }
                    switch (action) {
                        case GameCanvas.UP:
                            if (keyCode == 50) {
                                break;
                            }
                            if (firstHelpLine > 0) {
                                --firstHelpLine;
                            }
                            break;
                        case GameCanvas.DOWN:
                            if (keyCode == 56) {
                                break;
                            }
                            // firstHelpLine may grow only while it is below helpSelected -
                            // helpLineCount. With 20 and 8 it stops at 12. At the defaults of -1
                            // and 0 the limit is -1, so DOWN does nothing until both are set.
                            if (firstHelpLine < helpSelected - helpLineCount) {
                                ++firstHelpLine;
                            }
                            break;
                    }
                    needsRedraw = true;
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 42:
                try {
                    if (keyCode == backKey) {
                        reloadHomeAgain();
                    }
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 43:
                try {
                    onKeyEvent(keyCode, action);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 44:
                try {
                    refreshStatus();

                    if (keyCode == commandLeft) {
                        action = GameCanvas.FIRE;
                    }

                    switch (action) {
                        case GameCanvas.FIRE:
                            if (keyCode != 53) {
                                processPendingCommands();
                                break;
                            }
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 45:
                try {
                    onKeyAction(keyCode, action);
                } catch (Exception ex) {
                    showLoginScreen();
                    setScreen(Assets.backgroundImage,
                            (short) 1, (short) 9, (short) 5);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 46:
                try {
                    if (keyCode == backKey) {
                        closeProfileView();
                        break;
                    } else if (keyCode == commandLeft) {
                        // "not available" is the stored marker for a missing picture. In that case
                        // no request goes out and an error message is shown instead. If the stored
                        // value were null, equals would throw and the catch below would take over.
                        String fileUrl = loadStoredValue("frndProfilePicURL");
                        if (!fileUrl.equals("not available")) {
                            showConnecting();
                            setScreen(Assets.backgroundImage,
                                    (short) 58, (short) -1, (short) 2);
                            requestProfile(fileUrl);
                        } else {
                            disconnectUser();
                            midlet.errorMessage("Oops we can't download the image. Please try again.", (short) 21);
                        }
                    } else {
                        // Any key other than the two soft keys only asks for a redraw.
                        needsRedraw = true;
                    }
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 47:
                try {
                    onSelectBack(keyCode);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 48:
                try {
                    onKeyCycleTab(keyCode, action);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 49:
                try {
                    onSelectChat(keyCode);
                } catch (Exception ex) {
                    layoutMenu();
                    setScreen(Assets.backgroundImage,
                            (short) 48, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 50:
                try {
                    onKeyNavigateGrid(keyCode, action);
                } catch (Exception ex) {
                    layoutMenu();
                    setScreen(Assets.backgroundImage,
                            (short) 48, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 51:
                try {
                    onSelectViewPhoto(keyCode);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 52:
                try {
                    onSelectFriend(keyCode);
                } catch (Exception ex) {
                    resetListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 50, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 53:
                try {
                    onSelectFilter(keyCode);
                } catch (Exception ex) {
                    resetListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 50, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 54:
                try {
                    onSelectSearch(keyCode);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 55:
                try {
                    if (keyCode == backKey) {
                        closeConfirmScreen();
                    }
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 45, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 56:
                try {
                    onSelectView(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 45, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 57:
                try {
                    if (keyCode == backKey) {
                        openNoticeScreen();
                    }
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 46, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 58:
                try {
                    onSelectEdit(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 46, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 59:
                try {
                    onSelectOptionOne(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 51, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 60:
                try {
                    onSelectSave(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 51, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 61:
                try {
                    onSelectOptionTwo(keyCode);
                } catch (Exception ex) {
                    resetListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 50, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 62:
                try {
                    onSelectMatches(keyCode);
                } catch (Exception ex) {
                    resetListCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 50, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 63:
                try {
                    onKeyCycleOption(keyCode, action);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 64:
                try {
                    onSelectSettings(keyCode);
                } catch (Exception ex) {
                    layoutForm();
                    setScreen(Assets.backgroundImage,
                            (short) 63, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 65:
                try {
                    onKeyNavigateMenu(keyCode, action);
                } catch (Exception ex) {
                    layoutForm();
                    setScreen(Assets.backgroundImage,
                            (short) 63, (short) 10, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 66:
                try {
                    onSelectSendPhoto(keyCode);
                } catch (Exception ex) {
                    resetChatCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 65, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 67:
                try {
                    onSelectHelp(keyCode);
                } catch (Exception ex) {
                    resetChatCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 65, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 68:
                try {
                    onSelectOptionThree(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 66, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 69:
                try {
                    onSelectPhoto(keyCode);
                } catch (Exception ex) {
                    setScreen(Assets.backgroundImage,
                            (short) 66, (short) 11, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                // break ends the switch here just as return does in the other cases, since nothing
                // follows the switch.
                break;
            case 70:
                try {
                    onSelectOptionFour(keyCode);
                } catch (Exception ex) {
                    resetChatCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 65, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 71:
                try {
                    onSelectProfile(keyCode);
                } catch (Exception ex) {
                    resetChatCursor();
                    setScreen(Assets.backgroundImage,
                            (short) 65, (short) 9, (short) 1);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 72:
                try {
                    onKeyTabSwitch(keyCode, action);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
            case 73:
                try {
                    onSelectLogout(keyCode);
                } catch (Exception ex) {
                    resetScroll();
                    setScreen(Assets.backgroundImage,
                            (short) 27, (short) 10, (short) 7);
                } catch (OutOfMemoryError oom) {
                }
                return;
        }
    }
}
