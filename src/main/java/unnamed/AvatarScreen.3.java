package unnamed;

import com.tallerex.chat.ChatMidlet;
import com.tallerex.chat.Resources;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class AvatarScreen extends GameCanvas implements Runnable {

    private Painter painter = null;
    public ChatMidlet midlet;
    private Image backImage = null;
    private Image backgroundImage = null;
    private Graphics graphics;
    public boolean needsRedraw = true;
    private boolean paused;
    /**
     * In state 3, this is set after a full paint so that later frames only blink the caret. It is
     * cleared whenever another state is painted.
     */
    private boolean paused2 = false;
    private boolean active = true;
    /**
     * This counts caret frames from 0 to 7; the caret colour flips when it reaches 8.
     */
    private int blinkCounter = 0;
    /**
     * In state 2, this is set while only the selected row is repainted, including the marquee
     * scroll. It is cleared whenever another state is painted.
     */
    public boolean connected = false;
    /**
     * This is a one-shot request consumed by the next full paint of state 2. That paint enters row
     * mode instead of scheduling the refresh timer.
     */
    public boolean connected2 = false;
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    /**
     * This is the current x of the scrolling contact name in state 2's row mode.
     */
    private int lastKey = 0;
    public Vector items = new Vector();
    /**
     * In states 2, 3 and 22 this selects ticker frames drawn over the previous content. It is
     * cleared when other states (27 excepted) are painted.
     */
    public boolean busy = false;
    private boolean dirty = false;
    private int counter = 0;
    /**
     * This is set while other states are painted. The next full paint of state 2, 3 or 22 consumes
     * it by switching into ticker mode.
     */
    private boolean updating = false;
    private boolean visible = true;
    private boolean visible2 = false;
    public boolean online = false;
    private int bottomOffset = 0;
    private short fontHeight;
    private short groupTextX;
    private short contentTop;
    private short listTop;
    public String currentText = null;
    private String backgroundName;
    private String title;
    private String currentGroup = null;
    private short scrollOffset = 0;
    private short maxIndex = 0;
    public short cursorX = 0;
    public short cursorY2 = 0;
    private short rowCount;
    private short boxHeight;
    private short bottomEdge;
    private StatusBar header = null;
    private String currentPage;
    public short focusIndex;
    private short recentCount;
    private short selectedIndex2 = 0;
    private short scrollOffset2 = 0;
    private short lastIndex = -1;
    private short menuIndex = 0;
    private short menuScroll = 0;
    private short dragDelta = 0;
    public Vector chatItems;
    private Vector menuItems;
    private short selectedRow = 0;
    private short editRow = 0;
    private ChatRoom chatRoom = null;
    private JabberId inviter = null;
    /**
     * This selects the screen that paintCurrentState draws. Values without a case draw only the
     * background.
     */
    public short state = 0;

    public FormItem firstField = null;
    public FormItem secondField = null;
    public FormItem btnItem1 = null;
    public FormItem ageField = null;
    public FormItem btnItem3 = null;
    public FormItem btnItem4 = null;

    private Image avatarImage;
    private Image bannerImage;
    private Image aboutImage;
    private Image emblemImage;
    private Image logoImage;
    private Image logoImage2;

    /**
     * Draws one frame of the current screen into the off-screen backgroundImage and then asks for
     * a repaint. It is synchronized so frames for different states never draw into the buffer at
     * once. Each case catches Exception by calling a reset method and then setScreen with the
     * error message, and returns, so requestRepaint at the end is skipped for that frame. Most
     * cases catch OutOfMemoryError by breaking instead, so the frame still reaches requestRepaint
     * with whatever was drawn before the error.
     */
    private synchronized void paintCurrentState() {
        // Each partial-update flag belongs to one state, so it is cleared whenever another state
        // is painted. Otherwise a stale flag would suppress the background clear on the new
        // screen.
        if (state != 3) {
            this.paused2 = false;
        }
        if (state != 2) {
            connected = false;
        }
        // Leaving the ticker-capable screens drops ticker mode and sets updating. Because of this,
        // the next full paint of state 2, 3 or 22 switches into ticker mode once instead of
        // drawing the header.
        if (state != 27 && state != 22 && state != 2 && state != 3) {
            busy = false;
            updating = true;
        }
        // A fresh Graphics is taken from backgroundImage on every frame, so backgroundImage must
        // be a mutable image. This call sits outside every try, so a failure here propagates out
        // of the method.
        this.graphics = backgroundImage.getGraphics();
        this.graphics.setFont(Resources.plainFont);
        // The full background is cleared only when no partial-update mode is active. The partial
        // modes are paused2 (caret only), connected (selected row only) and busy (ticker only).
        // Each of them redraws a small region on top of the previous frame, and clearing here
        // would wipe out the rest of that frame.
        if (backImage != null && !this.paused2 && !connected && !busy) {
            this.graphics.drawImage(backImage, 0, 0, 0);
        }
        switch (state) {
            case -6:
                try {
                    drawChatList(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutForm();
                    setScreen(Resources.errorMessage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -5:
                try {
                    drawChatList(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutMenu();
                    setScreen(Resources.errorMessage, (short) 48, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -4:
                try {
                    drawChatList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -3:
                try {
                    drawChatList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -2:
                try {
                    drawSearchView(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case -1:
                try {
                    Graphics graphics = this.graphics;
                    int width = Resources.plainFont.stringWidth(currentText);
                    // The text is centred on a 240 px wide screen; a width of 100 gives x = (240 -
                    // 100) / 2 = 70. Anchor 68 is BASELINE | LEFT, so the baseline sits 5 px above
                    // the header.
                    graphics.drawString(currentText, (240 - width) / 2, header.getY() - 5, 68);
                    header.paint(graphics);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    // This state calls delay with 250, while the animated branches elsewhere use
                    // 10.
                    delay(250L);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Resources.errorMessage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 1:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Resources.backdropImage, 0, 28, 0);
                    int x1 = (240 - Resources.labelWidths[0]) / 2;
                    int x2 = (240 - Resources.labelWidths[1]) / 2;
                    int y1 = firstField.getY() - 14;
                    int y2 = secondField.getY() - 14;
                    int logoX = (240 - Resources.logo.getWidth()) / 2;
                    // The logo is placed so its bottom edge meets the first label, raised by
                    // bottomOffset. Labels sit 14 px above their fields. For example, a field at y
                    // 150 gives y1 = 136; with a 40 px logo and bottomOffset 0, logoY = 97, and
                    // the logo ends at 137.
                    int logoY = y1 + 1 - Resources.logo.getHeight() - bottomOffset;
                    graphics.drawImage(Resources.logo, logoX, logoY, 0);
                    drawIconFrame(graphics, (short) 0, x1, y1);
                    firstField.paint(graphics);
                    drawIconFrame(graphics, (short) 1, x2, y2);
                    secondField.paint(graphics);
                    Resources.confirmButton.paint(graphics);
                    Resources.extraButton.paint(graphics);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    // This catch only rebuilds the login screen and shows no error message.
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 2:
                try {
                    Graphics graphics = this.graphics;
                    // In ticker mode only the ticker is redrawn each frame. When row mode is not
                    // also active, nothing else is drawn.
                    if (busy) {
                        drawTicker(graphics, 1);
                        if (!connected) {
                            if (busy) {
                                delay(10L);
                            }
                            break;
                        }
                    }
                    // Row mode repaints only the selected contact row over the previous frame
                    // instead of the whole list. A null or empty menuItems leaves it with nothing
                    // to draw.
                    if (connected) {
                        if (menuItems != null && menuItems.isEmpty() || menuItems == null) {
                            break;
                        }
                        JabberId contact;
                        // selectedRow can be out of range if the list changed since it was set.
                        // The exception is caught here so the screen only leaves row mode rather
                        // than falling back to the error screen.
                        try {
                            contact = (JabberId) menuItems.elementAt(selectedRow);
                        } catch (Exception e) {
                            connected = false;
                            if (!busy) {
                                needsRedraw = false;
                                break;
                            }
                            if (busy) {
                                delay(10L);
                            }
                            break;
                        }
                        // Rows are 24 px tall and are stacked from contentTop. textGap centres the
                        // font vertically in a row; with a 14 px font it is (24 - 14) / 2 = 5.
                        int rowY = editRow * 24 + contentTop;
                        graphics.setColor(0);
                        graphics.setFont(Resources.plainFont);
                        int textGap = (24 - Resources.plainFont.getHeight()) / 2;
                        // The status message is appended in parentheses only when it is non-empty.
                        // A null statusMessage throws here, which is handled by the case's outer
                        // catch.
                        if (!contact.statusMessage.equals("")) {
                            backgroundName = new StringBuffer().append(contact.name).append(" (")
                                    .append(contact.statusMessage).append(")").toString();
                        } else {
                            backgroundName = contact.name;
                        }
                        // The name is wider than the text column, so a marquee is used. lastKey
                        // holds the text's x position and moves one pixel left per frame. The clip
                        // confines the text to the column to the right of the presence icon. The
                        // column is 216 - groupTextX - 20 wide; with groupTextX 0 it starts at x
                        // 39 and is 196 wide.
                        if (Resources.plainFont.stringWidth(backgroundName) > 216 - groupTextX - 20) {
                            // Text too wide for the row: scroll it one pixel per frame inside a clip
                            graphics.drawImage(Resources.selectedImage, 5, rowY - listTop, 0);
                            drawPresenceIcon(graphics, contact.getStatus(), 10 + groupTextX, rowY);
                            lastKey--;
                            graphics.setClip(15 + groupTextX + 24, rowY + textGap, 216 - groupTextX - 20,
                                    Resources.plainFont.getHeight());
                            graphics.drawString(backgroundName, lastKey, rowY + textGap, 0);
                            // The clip is restored to the full 240x320 screen so later drawing
                            // with this Graphics is not confined to the text column.
                            graphics.setClip(0, 0, 240, 320);
                            // The scroll stops once the text's right edge has passed the column
                            // start, that is, when lastKey drops below start minus text width.
                            // With a start of 39 and a text width of 250, that happens when
                            // lastKey falls below -211. lastKey is then rewound to the column
                            // start and row mode ends; if ticker mode is on, handleResume is
                            // called.
                            if (lastKey < 15 + groupTextX + 24 - Resources.plainFont.stringWidth(backgroundName)) {
                                connected = false;
                                lastKey = 15 + groupTextX + 24;
                                if (busy) {
                                    handleResume();
                                }
                                break;
                            }
                            if (!busy && updating || !connected) {
                                break;
                            }
                            delay(10L);
                            break;
                        }
                        // The name fits, so the row is drawn once and row mode ends. The loop is
                        // stopped unless ticker mode still needs frames.
                        connected = false;
                        if (!busy) {
                            needsRedraw = false;
                        }
                        graphics.drawImage(Resources.selectedImage, 5, rowY - listTop, 0);
                        drawPresenceIcon(graphics, contact.getStatus(), 10 + groupTextX, rowY);
                        graphics.drawString(backgroundName, 15 + groupTextX + 24, rowY + textGap, 0);
                        if (busy) {
                            delay(10L);
                        }
                        break;
                    }
                    drawScrollArrows(graphics);
                    drawMenuItems(graphics);
                    drawContacts(graphics);
                    visible2 = false;
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    // A full list paint normally starts a new Timer that fires a TimeoutTask after
                    // refreshDelaySeconds, converted to milliseconds; for example, 5 gives 5000.
                    // If connected2 was set instead, it is consumed: no timer is scheduled, and
                    // the next frame enters row mode.
                    if (!connected2) {
                        refreshTimer = new Timer();
                        refreshTask = new TimeoutTask(this);
                        refreshTimer.schedule(refreshTask, Resources.refreshDelaySeconds * 1000);
                    } else {
                        connected2 = false;
                        connected = true;
                        if (!updating) {
                            needsRedraw = true;
                        }
                    }
                    // Without a pending update the header is drawn. Otherwise the screen switches
                    // to ticker mode, and needsRedraw keeps frames coming for the ticker branch
                    // above.
                    if (!updating) {
                        drawHeader(graphics);
                        break;
                    }
                    busy = true;
                    updating = false;
                    needsRedraw = true;
                    drawTicker(graphics, 1);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 3:
                try {
                    Graphics graphics = this.graphics;
                    if (busy) {
                        drawTicker(graphics, 1);
                    }
                    // paused2 means the room was fully painted on an earlier frame, so only the
                    // caret blinks now. The caret sits at x 10 under the last visible message
                    // line. There are at most maxInputLines lines, fewer if the room has fewer
                    // messages. For example, 3 messages with a lineHeight of 16 and a contentTop
                    // of 40 put it at y = 3 * 16 + 48 = 96.
                    if (this.paused2) {
                        int startY = contentTop + 8;
                        int maxLines = Resources.maxInputLines;
                        if (chatRoom.messages.size() < maxLines) {
                            maxLines = chatRoom.messages.size();
                        }
                        // Blinking caret: its colour flips every 8 frames
                        if (active) {
                            graphics.setColor(0);
                            graphics.drawLine(10, maxLines * Resources.lineHeight + startY, 10,
                                    maxLines * Resources.lineHeight + startY + Resources.plainFont.getHeight() - 2);
                            blinkCounter++;
                            if (blinkCounter == 8) {
                                blinkCounter = 0;
                                active = false;
                            }
                        } else {
                            // Drawing the same line in white erases the black caret. This works
                            // because the background is not redrawn while paused2 is set.
                            graphics.setColor(0xffffff);
                            graphics.drawLine(10, maxLines * Resources.lineHeight + startY, 10,
                                    maxLines * Resources.lineHeight + startY + Resources.plainFont.getHeight() - 2);
                            blinkCounter++;
                            if (blinkCounter == 8) {
                                blinkCounter = 0;
                                active = true;
                            }
                        }
                        delay(10L);
                        break;
                    }
                    drawScrollArrows(graphics);
                    drawMenuItems(graphics);
                    // chatRoom is checked for null here, and isComplete selects between the
                    // message list and the closed-room view.
                    if (chatRoom != null) {
                        if (!chatRoom.isComplete) {
                            drawRoomMessages(graphics);
                        } else {
                            drawRoomClosed(graphics);
                        }
                    }
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    // After this full paint, the following frames of state 3 take the caret-only
                    // branch.
                    this.paused2 = true;
                    if (!updating) {
                        drawHeader(graphics);
                    } else {
                        busy = true;
                        updating = false;
                        needsRedraw = true;
                        drawTicker(graphics, 1);
                    }
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 4:
                try {
                    drawChatInput(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 5:
                try {
                    drawImageViewer(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 9:
                try {
                    drawSearchView(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 11:
                try {
                    drawColorList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 14:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Resources.backdropImage, 0, 28, 0);
                    int centerX = (240 - Resources.labelWidths[0]) / 2;
                    int y1 = firstField.getY() - 14;
                    int y2 = secondField.getY() - 14;
                    // The screen title label is centred by its own width. It sits half a logo
                    // height plus 14 px above the first field's label. Both field labels share the
                    // x computed from label 0.
                    drawIconFrame(graphics, (short) 3, (240 - Resources.labelWidths[3]) / 2,
                            y1 - Resources.logo.getHeight() / 2 - 14);
                    drawIconFrame(graphics, (short) 0, centerX, y1);
                    drawIconFrame(graphics, (short) 1, centerX, y2);
                    firstField.paint(graphics);
                    secondField.paint(graphics);
                    Resources.confirmButton.paint(graphics);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 15:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 17:
                try {
                    drawSearchForm(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 19:
                try {
                    drawSearchView(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Resources.errorMessage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 21:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 22:
                try {
                    Graphics graphics = this.graphics;
                    if (busy) {
                        drawTicker(graphics, 1);
                        if (busy) {
                            delay(10L);
                        }
                        break;
                    }
                    drawScrollArrows(graphics);
                    drawMenuItems(graphics);
                    drawChatRows(graphics);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    if (!updating) {
                        drawHeader(graphics);
                        break;
                    }
                    busy = true;
                    updating = false;
                    needsRedraw = true;
                    drawTicker(graphics, 1);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 24:
                try {
                    drawChatList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 27:
                try {
                    drawMainMenu(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Resources.errorMessage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 28:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 29:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 30:
                try {
                    drawSearchView(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 31:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Resources.backdropImage, 0, 28, 0);
                    int centerX = (240 - Resources.labelWidths[0]) / 2;
                    int y1 = firstField.getY() - 14;
                    int y2 = secondField.getY() - 14;
                    drawIconFrame(graphics, (short) 2, (240 - Resources.labelWidths[2]) / 2,
                            y1 - Resources.logo.getHeight() / 2 - 14);
                    drawIconFrame(graphics, (short) 0, centerX, y1);
                    drawIconFrame(graphics, (short) 1, centerX, y2);
                    firstField.paint(graphics);
                    secondField.paint(graphics);
                    Resources.confirmButton.paint(graphics);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 32:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 33:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Resources.errorMessage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 34:
                try {
                    drawChatList(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Resources.errorMessage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 35:
                try {
                    drawFriendList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 36:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 37:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 38:
                try {
                    drawChatList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 39:
                try {
                    drawSearchView(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 40:
                try {
                    drawAboutScreen(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 41:
                try {
                    drawItemRanking(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Resources.errorMessage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 42:
                try {
                    Graphics graphics = this.graphics;
                    int boxWidth = 180;
                    if (Resources.plainFont.stringWidth("Copyright 2011") > 180) {
                        boxWidth = Resources.plainFont.stringWidth("Copyright 2011") + 4;
                    }
                    // The box holds the logo, four text lines and 16 px of padding. startY centres
                    // that content in the 256 px band below y 28. For example, with a lineHeight
                    // of 16 and a 40 px logo, the height is 16 + 64 + 40 = 120 and startY = 28 +
                    // (256 - 104) / 2 = 104.
                    int boxHeight2 = 16 + 4 * Resources.lineHeight + Resources.logo.getHeight();
                    int startX = (240 - boxWidth) / 2;
                    int startY = 28 + (256 - 4 * Resources.lineHeight - Resources.logo.getHeight()) / 2;
                    graphics.setColor(0xe0e0e0);
                    graphics.fillRect(startX, startY - 2, boxWidth, boxHeight2);
                    graphics.setColor(0);
                    // Two black 4 px bars, offset 4 px right and down, form a drop shadow along
                    // the right and bottom edges.
                    graphics.fillRect(startX + boxWidth, startY - 2 + 4, 4, boxHeight2);
                    graphics.fillRect(startX + 4, startY - 2 + boxHeight2, boxWidth, 4);
                    int logoX = (240 - Resources.logo.getWidth()) / 2;
                    graphics.drawImage(Resources.logo, logoX, startY, 0);
                    String line1 = "JuzFrens Messenger";
                    int textX1 = (240 - Resources.plainFont.stringWidth(line1)) / 2;
                    int textY1 = startY + (Resources.logo.getHeight() + 2);
                    graphics.drawString(line1, textX1, textY1, 0);
                    String line2 = "Version 1.9";
                    int textX2 = (240 - Resources.plainFont.stringWidth(line2)) / 2;
                    // Each text line sits lineHeight + 2 below the previous one, starting 2 px
                    // under the logo.
                    int textY2 = textY1 + (Resources.lineHeight + 2);
                    graphics.drawString(line2, textX2, textY2, 0);
                    String line3 = "Copyright 2011";
                    int textX3 = (240 - Resources.plainFont.stringWidth(line3)) / 2;
                    int textY3 = textY2 + (Resources.lineHeight + 2);
                    graphics.drawString(line3, textX3, textY3, 0);
                    String line4 = "All Rights Reserved";
                    graphics.drawString(line4, (240 - Resources.plainFont.stringWidth(line4)) / 2,
                            textY3 + (Resources.lineHeight + 2), 0);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Resources.errorMessage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 43:
                try {
                    drawItemList(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 44:
                try {
                    drawSearchView(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 45:
                try {
                    drawAvatarViewer(this.graphics);
                    break;
                } catch (Exception e) {
                    showLoginScreen();
                    setScreen(Resources.errorMessage, (short) 1, (short) 9, (short) 5);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 46:
                try {
                    paintPlayerDetail(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 47:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 48:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Resources.backdropImage, 0, 28, 0);
                    // All four labels use the x computed from the width of label 7, and each sits
                    // 14 px above its own field.
                    int centerX = (240 - Resources.labelWidths[7]) / 2;
                    int y1 = btnItem1.getY() - 14;
                    int y2 = ageField.getY() - 14;
                    int y3 = btnItem3.getY() - 14;
                    int y4 = btnItem4.getY() - 14;
                    drawIconFrame(graphics, (short) 7, centerX, y1);
                    drawIconFrame(graphics, (short) 8, centerX, y2);
                    drawIconFrame(graphics, (short) 9, centerX, y3);
                    drawIconFrame(graphics, (short) 10, centerX, y4);
                    btnItem1.paint(graphics);
                    ageField.paint(graphics);
                    btnItem3.paint(graphics);
                    btnItem4.paint(graphics);
                    Resources.searchButton.paint(graphics);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                }
            case 49:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 50:
                try {
                    drawSearchResults(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutMenu();
                    setScreen(Resources.errorMessage, (short) 48, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 51:
                try {
                    paintPlayerDetail(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 52:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 53:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 54:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 55:
                try {
                    Graphics graphics = this.graphics;
                    // Anchor 3 is HCENTER | VCENTER, so the image is centred on 120,160, the
                    // middle of the 240x320 screen.
                    graphics.drawImage(avatarImage, 120, 160, 3);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 56:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    setScreen(Resources.errorMessage, (short) 45, (short) 11, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 57:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(bannerImage, 120, 160, 3);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 58:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    setScreen(Resources.errorMessage, (short) 46, (short) 11, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 59:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(aboutImage, 120, 160, 3);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 60:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    setScreen(Resources.errorMessage, (short) 51, (short) 11, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 61:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(emblemImage, 120, 160, 3);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 62:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetListCursor();
                    setScreen(Resources.errorMessage, (short) 50, (short) 9, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 63:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Resources.backdropImage, 0, 28, 0);
                    int centerX = (240 - Resources.decoImage.getWidth()) / 2;
                    // The decoration image is drawn one image height below the top, shifted down
                    // by bottomOffset.
                    int y1 = Resources.decoImage.getHeight() + bottomOffset;
                    graphics.drawImage(Resources.decoImage, centerX, y1, 0);
                    Resources.popularButton.paint(graphics);
                    Resources.nearbyButton.paint(graphics);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                }
            case 64:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 65:
                try {
                    drawChatRoom(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutForm();
                    setScreen(Resources.errorMessage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 66:
                try {
                    paintPlayerDetail(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutForm();
                    setScreen(Resources.errorMessage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 67:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    layoutForm();
                    setScreen(Resources.errorMessage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 68:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(logoImage2, 120, 160, 3);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    layoutForm();
                    setScreen(Resources.errorMessage, (short) 63, (short) 10, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 69:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    setScreen(Resources.errorMessage, (short) 66, (short) 11, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 70:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(logoImage, 120, 160, 3);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 71:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetChatCursor();
                    setScreen(Resources.errorMessage, (short) 65, (short) 9, (short) 1);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 72:
                try {
                    Graphics graphics = this.graphics;
                    graphics.drawImage(Resources.backdropImage, 0, 28, 0);
                    int centerX = (240 - Resources.labelWidths[0]) / 2;
                    int y1 = firstField.getY() - 14;
                    int y2 = secondField.getY() - 14;
                    drawIconFrame(graphics, (short) 5, (240 - Resources.labelWidths[5]) / 2,
                            y1 - Resources.logo.getHeight() / 2 - 14);
                    drawIconFrame(graphics, (short) 0, centerX, y1);
                    drawIconFrame(graphics, (short) 1, centerX, y2);
                    firstField.paint(graphics);
                    secondField.paint(graphics);
                    Resources.confirmButton.paint(graphics);
                    drawSoftKeys(graphics, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
                    needsRedraw = false;
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            case 73:
                try {
                    drawLoading(this.graphics);
                    break;
                } catch (Exception e) {
                    resetScroll();
                    setScreen(Resources.errorMessage, (short) 27, (short) 10, (short) 7);
                    return;
                } catch (OutOfMemoryError oom) {
                    break;
                }
            default:
                break;
        }
        // The Painter is created only on the first frame, with the Graphics taken in that call.
        if (painter == null) {
            painter = new Painter(this.graphics, this);
        }
        // This is reached after every break, including those from OutOfMemoryError handlers. It is
        // not reached when an Exception handler has already returned.
        requestRepaint(2);
    }
}
