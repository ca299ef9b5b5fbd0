package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import com.tallerex.chat.Assets;

/**
 * Canvas whose key-repeat handling depends on internalState. Each state keeps its own cursor and
 * scroll fields, and a move sets needsRedraw instead of painting directly.
 */
public final class AvatarScreen extends GameCanvas implements Runnable {

    private Image backImage = null;
    private Image backgroundImage = null;
    public boolean needsRedraw = true;
    private boolean connecting = false;
    public boolean connected = false;
    public boolean connected2 = false;
    public boolean busy = false;
    private boolean visible2 = true;
    public boolean online = false;
    private short scrollOffset = 0;
    private short maxIndex = 0;
    private short groupScrollOffset = 0;
    private Vector friendList;
    private Vector contactNotes;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private short lastIndex = -1;
    private short firstVisible = 0;
    private short lastVisible = 0;
    private static short ROW_HEIGHT2 = 30;
    /**
     * The length of this array (6) bounds firstVisible and lastVisible in state 17.
     */
    private static String[] settingLabels = {"Sound : ", "Vibrate : ", "Auto away : ",
        "Automatic login MSN : ", "Automatic login Yahoo : ", "Automatic Login GTalk : "};
    /**
     * Order matters. Moving down stops one entry early unless Assets.offlineMode is set, so the
     * last label is reachable only in offline mode.
     */
    public String[] menuLabels = {"Profile", "Matches", "Pending Frens", "Search", "Photos", "Videos",
        "Login MSN", "Login Yahoo", "Login GTalk", "Invite Friends", "Image/Video upload", "Topup credit", "Settings", "Login Facebook"};
    private short menuIndex = 0;
    private short menuScroll = 0;
    private Vector menuItems;
    private short selectedRow = 0;
    private short itemCount = 0;
    private short editRow = 0;
    private short columnFocus = 0;
    private short rowFocus = 0;
    private short focusMax = 2;
    private short lastMessageIndex;
    private short fontStyle;
    public short internalState = 0;
    private int firstHelpLine = 0;
    private int helpSelected = -1;
    private int helpLineCount = 0;

    // Repeats of the number keys 2/4/6/8 (key codes 50/52/54/56) are ignored; only navigation-key repeats move the selection.
    @Override
    public final void keyRepeated(int keycode) {
        // Game actions used are Canvas UP (1), LEFT (2), RIGHT (5) and DOWN (6). Any other action
        // leaves the state unchanged.
        final int gameAction = getGameAction(keycode);
        switch (internalState) {
            case 2:
                // Each state acts only when the device reports repeat events. onKeyActivity runs
                // before any cursor changes.
                if (hasRepeatEvents()) {
                    try {
                        onKeyActivity();
                        switch (gameAction) {
                            case 1:
                                // With no menu items, up and down do nothing, while left and right
                                // still move the focus.
                                if (!menuItems.isEmpty() && keycode != 50) {
                                    if (selectedRow > 0) {
                                        selectedRow--;
                                    }
                                    if (editRow > 0) {
                                        editRow--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 2:
                                if (keycode != 52) {
                                    if (rowFocus > 0) {
                                        rowFocus--;
                                        resetScroll();
                                        // Moving the focus left resets scrolling and calls the
                                        // same setScreen(27, 10, 7) as the error path below.
                                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                                    }
                                    if (columnFocus > 0) {
                                        columnFocus--;
                                    }

                                    needsRedraw = true;
                                }

                                break;

                            case 5:
                                if (keycode != 54) {
                                    if (rowFocus < focusMax) {
                                        rowFocus++;
                                        setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
                                    }
                                    if (columnFocus < focusMax) {
                                        columnFocus++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 6:
                                if (!menuItems.isEmpty() && keycode != 56) {
                                    if (selectedRow < itemCount) {
                                        selectedRow++;
                                    }
                                    // editRow follows selectedRow but stops at the last visible
                                    // row (Assets.tabHeightB - 1) and never passes itemCount.
                                    if (editRow < Assets.tabHeightB - 1 && editRow < itemCount) {
                                        editRow++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError) {
                        return;
                    }
                }
                break;

            case 3:
                if (hasRepeatEvents()) {
                    try {
                        onKeyActivity();
                        switch (gameAction) {
                            case 1:
                                if (keycode != 50) {
                                    connecting = true;
                                    visible2 = false;
                                    // Up never lowers lastMessageIndex below Assets.tabHeightC -
                                    // 1, and down never raises it above fontStyle. visible2
                                    // records the direction: false for up, true for down.
                                    if (lastMessageIndex > Assets.tabHeightC - 1) {
                                        lastMessageIndex--;
                                    }
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 2:
                                if (keycode != 52) {
                                    if (columnFocus > 0) {
                                        columnFocus--;
                                    }
                                    if (rowFocus > 0) {
                                        rowFocus--;
                                        if (rowFocus != 2) {
                                            updateRowTypes();
                                        }
                                    }
                                    // rowFocus equals 2 here only after a move from 3. Landing on
                                    // 2 switches screen with setScreen; updateRowTypes is skipped
                                    // above in that case.
                                    if (rowFocus == 2) {
                                        setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;


                            case 5:
                                if (keycode != 54) {
                                    if (rowFocus < focusMax) {
                                        rowFocus++;
                                        updateRowTypes();
                                    }
                                    // columnFocus is also capped at Assets.gapSmall - 1 in this
                                    // state.
                                    if (columnFocus < Assets.gapSmall - 1 && columnFocus < focusMax) {
                                        columnFocus++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 6:
                                if (keycode != 56) {
                                    connecting = true;
                                    visible2 = true;
                                    if (lastMessageIndex < fontStyle) {
                                        lastMessageIndex++;
                                    }
                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex2) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError2) {
                        return;
                    }
                }

                break;

            case 4:
                if (hasRepeatEvents()) {
                    try {
                        onKeyActivity();
                        switch (gameAction) {
                            case 1:
                                if (keycode != 50) {
                                    if (scrollOffset > 0) {
                                        scrollOffset--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 6:
                                if (keycode != 56) {
                                    if (scrollOffset < maxIndex) {
                                        scrollOffset++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex3) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError3) {
                        return;
                    }
                }

                break;

            case 11:
                if (hasRepeatEvents()) {
                    try {
                        onKeyActivity();
                        switch (gameAction) {
                            case 1:
                                if (keycode != 50) {
                                    if (scrollOffset > 0) {
                                        scrollOffset--;
                                    }
                                    if (groupScrollOffset > 0) {
                                        groupScrollOffset--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 6:
                                if (keycode != 56) {
                                    if (scrollOffset < maxIndex) {
                                        scrollOffset++;
                                    }
                                    // groupScrollOffset is the highlighted row on screen and stops
                                    // at Assets.tabHeightA - 1, while scrollOffset keeps moving
                                    // through the list. With tabHeightA = 5 and maxIndex = 10,
                                    // seven repeats give scrollOffset 7 and groupScrollOffset 4.
                                    if (groupScrollOffset < Assets.tabHeightA - 1 && groupScrollOffset < maxIndex) {
                                        groupScrollOffset++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex4) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError4) {
                        return;
                    }
                }

                break;

            case 17:
                if (hasRepeatEvents()) {
                    try {
                        onKeyActivity();
                        switch (gameAction) {
                            case 1:
                                if (keycode != 50) {
                                    if (lastVisible > 0) {
                                        lastVisible--;
                                    }
                                    if (firstVisible > 0) {
                                        firstVisible--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 2:
                                if (keycode != 52) {
                                    // Left and right change the value of the setting at
                                    // firstVisible rather than moving the cursor.
                                    adjustOption(firstVisible, false);
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 5:
                                if (keycode != 54) {
                                    adjustOption(firstVisible, true);
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 6:
                                if (keycode != 56) {
                                    // firstVisible indexes settingLabels (0 to 5). lastVisible is
                                    // the on-screen row, bounded by both Assets.gapMedium and the
                                    // label count.
                                    if (lastVisible < Assets.gapMedium && lastVisible < settingLabels.length - 1) {
                                        lastVisible++;
                                    }
                                    if (firstVisible < settingLabels.length - 1) {
                                        firstVisible++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex5) {
                        resetScroll();
                        setScreen(Assets.backgroundImage, (short) 27, (short) 10, (short) 7);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError5) {
                        return;
                    }

                    // Reached only when the switch breaks, for a number-key repeat or another game
                    // action. The settings screen is still marked for redraw.
                    needsRedraw = true;
                }
                break;

            case 22:
                if (hasRepeatEvents()) {
                    try {
                        onKeyActivity();
                        switch (gameAction) {
                            case 1:
                                // Up and down are ignored while friendList is empty; left and
                                // right still move the focus.
                                if (!friendList.isEmpty() && keycode != 50) {
                                    if (selectedIndex2 > 0) {
                                        selectedIndex2--;
                                    }
                                    if (scrollOffset2 > 0) {
                                        scrollOffset2--;
                                    }
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 2:
                                if (keycode != 52) {
                                    if (rowFocus > 0) {
                                        rowFocus--;
                                        // Each left or right step that changes rowFocus also
                                        // switches screen, with different setScreen arguments per
                                        // direction.
                                        setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
                                    }
                                    if (columnFocus > 0) {
                                        columnFocus--;
                                    }
                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 5:
                                if (keycode != 54) {
                                    if (rowFocus < focusMax) {
                                        rowFocus++;
                                        updateRowTypes();
                                        setScreen(Assets.backgroundImage, (short) 3, (short) 9, (short) 4);
                                    }
                                    if (columnFocus < focusMax) {
                                        columnFocus++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 6:
                                if (!friendList.isEmpty() && keycode != 56) {
                                    // lastIndex starts at -1, so until it is set selectedIndex2
                                    // never increases.
                                    if (selectedIndex2 < lastIndex) {
                                        selectedIndex2++;
                                    }
                                    // scrollOffset2 is the on-screen row. It stops at
                                    // Assets.tabHeightB - 1 while selectedIndex2 keeps advancing
                                    // to lastIndex.
                                    if (scrollOffset2 < Assets.tabHeightB - 1 && scrollOffset2 < lastIndex) {
                                        scrollOffset2++;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex6) {
                        // In this state an exception returns to the login screen rather than
                        // resetting the scroll.
                        showLoginScreen();
                        setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError6) {
                        return;
                    }
                }

                break;

            case 27:
                if (hasRepeatEvents()) {
                    try {
                        onKeyActivity();
                        switch (gameAction) {
                            case 1:
                                if (keycode != 50) {
                                    if (menuScroll > 0) {
                                        menuScroll--;
                                    }
                                    if (menuIndex > 0) {
                                        menuIndex--;
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;

                            case 5:
                                if (keycode != 54) {
                                    if (rowFocus < focusMax) {
                                        rowFocus++;
                                    }
                                    // columnFocus is also capped at Assets.gapSmall - 1 here.
                                    if (columnFocus < focusMax && columnFocus < Assets.gapSmall - 1) {
                                        columnFocus++;
                                    }

                                    // setScreen runs on every right repeat, even when neither
                                    // focus changed. needsRedraw is not set on this path.
                                    setScreen(Assets.backgroundImage, (short) 2, (short) 9, (short) 0);
                                }

                                break;

                            case 6:
                                if (keycode != 56) {
                                    if (Assets.offlineMode) {
                                        // In offline mode every entry of menuLabels can be reached
                                        // (menuIndex up to 13). Otherwise the limit is length - 2,
                                        // so "Login Facebook" is never selected. menuScroll, the
                                        // highlight's row on screen, is also capped by
                                        // Assets.gapLarge.
                                        if (menuScroll < Assets.gapLarge && menuScroll < menuLabels.length - 1) {
                                            menuScroll++;
                                        }
                                        if (menuIndex < menuLabels.length - 1) {
                                            menuIndex++;
                                        }
                                    } else {
                                        if (menuScroll < Assets.gapLarge && menuScroll < menuLabels.length - 2) {
                                            menuScroll++;
                                        }
                                        if (menuIndex < menuLabels.length - 2) {
                                            menuIndex++;
                                        }
                                    }

                                    needsRedraw = true;
                                    return;
                                }

                                break;
                        }
                    } catch (final Exception ex7) {
                        // As in state 22, an exception here goes back to the login screen.
                        showLoginScreen();
                        setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                        return;
                    } catch (final OutOfMemoryError outOfMemoryError7) {
                        return;
                    }
                }

                break;

            case 41:
                if (hasRepeatEvents()) {
                    try {
                        // onKeyActivity is not called in this state, and needsRedraw is set even
                        // when the line did not move.
                        switch (gameAction) {
                            case 1:
                                if (keycode != 50 && firstHelpLine > 0) {
                                    firstHelpLine--;
                                }

                                break;
                            case 6:
                                // firstHelpLine stops at helpSelected - helpLineCount. For
                                // example, 20 and 8 give a last top line of 12.
                                if (keycode != 56 && firstHelpLine < helpSelected - helpLineCount) {
                                    firstHelpLine++;
                                }

                                break;
                        }
                        needsRedraw = true;
                    } catch (final Exception ex9) {
                        showLoginScreen();
                        setScreen(Assets.backgroundImage, (short) 1, (short) 9, (short) 5);
                    } catch (final OutOfMemoryError outOfMemoryError8) {
                    }
                }
            // State 41 falls through to here. Every path ends by returning.
            default:
                return;
        }
    }
}
