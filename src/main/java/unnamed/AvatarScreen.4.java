package unnamed;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.tallerex.chat.Globals;

/**
 * Canvas that draws each screen on a 240x320 layout; every draw method paints the title bar last
 * and then clears needsRedraw.
 */
public final class AvatarScreen extends GameCanvas implements Runnable {

    private Image backgroundImage = null;
    /**
     * Cleared at the end of every draw method; set again when a paint must follow.
     */
    public boolean needsRedraw = true;
    private boolean paused;
    private boolean paused2 = false;
    private boolean visible = true;
    public boolean connected = false;
    public boolean connected2 = false;
    private Timer refreshTimer = null;
    public Vector messages = new Vector();
    public boolean busy = false;
    /**
     * When set, the next main-menu paint switches into the busy ticker state.
     */
    private boolean updating = false;
    public boolean online = false;
    private short fontHeight;
    private short groupTextX;
    private short listTop;
    private short contentTop;
    private short prefixWidth = 0;
    public String currentText = null;
    private String backgroundName;
    private short scrollOffset = 0;
    private short maxIndex = 0;
    private short groupScrollOffset = 0;
    public short cursorX = 0;
    public short cursorY2 = 0;
    private short rowCount;
    private short boxHeight;
    private short bottomEdge;
    private short firstVisible = 0;
    private short lastVisible = 0;
    private static boolean defaultSoundOn;
    private static boolean defaultVibrateOn;
    private static boolean autoAway;
    private static boolean autoLoginMsn;
    private static boolean autoLoginYahoo;
    private static boolean autoLoginGTalkOn;
    /**
     * Shown in settings row 2 as minutes.
     */
    private static short VISIBLE_ROWS;
    private static short ROW_HEIGHT;
    private static short ROW_HEIGHT2;
    private static short MARGIN;
    /**
     * Six labels, so the settings screen shows at most six rows.
     */
    private static String[] settingLabels = {"Sound : ", "Vibrate : ", "Auto away : ", "Automatic login MSN : ", "Automatic login Yahoo : ", "Automatic Login GTalk : "};
    /**
     * Indexed by MARGIN, which must stay between 0 and 2.
     */
    private static String[] qualityLabels = {"Low (160x120)", "Medium (320x240)", "High (640x480)"};
    /**
     * Order fixes the icon of each entry; entries 6 to 8 may hold either Login or Logout text; the
     * last entry is listed only in offline mode.
     */
    public String[] menuLabels = {"Profile", "Matches", "Pending Frens", "Search", "Photos", "Videos", "Login MSN", "Login Yahoo", "Login GTalk", "Invite Friends", "Image/Video upload", "Topup credit", "Settings", "Login Facebook"};
    private short menuIndex = 0;
    private short menuScroll = 0;
    private short chatCursor = 0;
    private short chatScroll = 0;
    public Vector frens;
    private short cursorPos = 0;
    private short anchorPos = 0;
    private short cursorMax = 0;
    private int horizontalOffset = 0;
    private int keyHeld = 0;
    /**
     * Shared by the help and profile screens.
     */
    private Vector helpLines = new Vector();
    private int firstHelpLine = 0;
    /**
     * -1 means no help line is drawn.
     */
    private int helpSelected = -1;
    private int helpLineCount = 0;
    private String[] buttonLabels;

    private void drawSettings(Graphics g) {
        drawText(g, "settings", (240 - measureText("settings")) / 2, 45, false);
        // The window starts lastVisible rows above the selection at firstVisible; indices outside
        // settingLabels draw an empty centred value between the arrows.
        int index = firstVisible - lastVisible;

        for (int j = 0; (index <= firstVisible + (Globals.settingsVisibleRows - lastVisible)) && (j != settingLabels.length); ++j) {
            // Row j is drawn at 76 + j * 24, so row 0 lines up with the first row of the theme and
            // status lists.
            int yPos = 29 + ((j + 1) * 24) + 23;
            String value = "";
            int textOffset;

            if ((index >= 0) && (index < settingLabels.length)) {
                value = settingLabels[index];

                switch (index) {
                    case 0:
                        value = value + (defaultSoundOn ? "ON" : "OFF");
                        break;
                    case 1:
                        value = value + (defaultVibrateOn ? "ON" : "OFF");
                        break;
                    case 2:
                        // A value of 0 displays "never" instead of a minute count.
                        value = VISIBLE_ROWS == 0 ? value + "never" : value + VISIBLE_ROWS + " minutes";
                        break;
                    case 3:
                        value = value + (autoAway ? "YES" : "NO");
                        break;
                    case 4:
                        value = value + (autoLoginMsn ? "YES" : "NO");
                        break;
                    case 5:
                        value = value + (autoLoginYahoo ? "YES" : "NO");
                        break;
                    case 6:
                        value = value + (autoLoginGTalkOn ? "YES" : "NO");
                        break;
                    case 7:
                        value = value + ROW_HEIGHT2 + " seconds";
                        break;
                    case 8:
                        value = value + ROW_HEIGHT + " seconds";
                        break;
                    case 9:
                        value = value + Globals.colorNames[Globals.selectedIndex];
                        break;
                    case 51:
                        value = value + qualityLabels[MARGIN];
                        break;
                }
            }

            // Centring assumes a 240 px wide screen.
            textOffset = (240 - measureText(value)) / 2;
            // Only the selected row is drawn highlighted.
            if (index == firstVisible) {
                drawText(g, "<", 4, yPos, true);
                drawText(g, value, textOffset, yPos, true);
                drawText(g, ">", 240 - measureText(">") - 4, yPos, true);
            } else {
                drawText(g, "<", 4, yPos, false);
                drawText(g, value, textOffset, yPos, false);
                drawText(g, ">", 240 - measureText(">") - 4, yPos, false);
            }

            ++index;
        }

        drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawThemes(Graphics g) {
        int yOffset = (24 - Globals.plainFont.getHeight()) / 2;
        // Centres the selection image on a 24 px row; a 30 px image gives 3 and is drawn 3 px
        // above the row top.
        int yOffset2 = (Globals.selectedImage.getHeight() - 24) / 2;

        for (int i = 0; i < 4; ++i) {
            if (i == 0) {
                if (scrollOffset == 0) {
                    // Rows sit 48 px apart from y = 76; anchor 20 is TOP | LEFT.
                    g.drawImage(Globals.selectedImage, 5, 76 - yOffset2, 20);
                }

                g.drawString("Default", 56, yOffset + 76, 20);
            } else if (i == 1) {
                if (scrollOffset == 1) {
                    g.drawImage(Globals.selectedImage, 5, 124 - yOffset2, 20);
                }

                g.drawString("Blue Grid", 56, yOffset + 124, 20);
            } else if (i == 2) {
                if (scrollOffset == 2) {
                    g.drawImage(Globals.selectedImage, 5, 172 - yOffset2, 20);
                }

                g.drawString("Green Waves", 56, yOffset + 172, 20);
            } else {
                if (scrollOffset == 3) {
                    g.drawImage(Globals.selectedImage, 5, 220 - yOffset2, 20);
                }

                g.drawString("Pink Lace", 56, yOffset + 220, 20);
            }
        }

        drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawStatus(Graphics g) {
        int textYOffset = (24 - Globals.plainFont.getHeight()) / 2;
        int selectionYOffset = (Globals.selectedImage.getHeight() - 24) / 2;

        for (int i = 0; i < 4; ++i) {
            if (i == 0) {
                if (scrollOffset == 0) {
                    g.drawImage(Globals.selectedImage, 5, 76 - selectionYOffset, 20);
                }

                // Icon indices follow the row order Online, Busy, Away, Offline as 0, 3, 2, 1.
                drawIcon24(g, (short) 0, 20, 76);
                g.drawString("Online", 56, textYOffset + 76, 20);
            } else if (i == 1) {
                if (scrollOffset == 1) {
                    g.drawImage(Globals.selectedImage, 5, 124 - selectionYOffset, 20);
                }

                drawIcon24(g, (short) 3, 20, 124);
                g.drawString("Busy", 56, textYOffset + 124, 20);
            } else if (i == 2) {
                if (scrollOffset == 2) {
                    g.drawImage(Globals.selectedImage, 5, 172 - selectionYOffset, 20);
                }

                drawIcon24(g, (short) 2, 20, 172);
                g.drawString("Away", 56, textYOffset + 172, 20);
            } else {
                if (scrollOffset == 3) {
                    g.drawImage(Globals.selectedImage, 5, 220 - selectionYOffset, 20);
                }

                drawIcon24(g, (short) 1, 20, 220);
                g.drawString("Offline", 56, textYOffset + 220, 20);
            }
        }

        drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawFriendList(Graphics g) {
        int step = 0;
        g.setColor(0);
        g.setFont(Globals.plainFont);

        // Shows listRows friends with the cursor on row anchorPos, stopping after cursorMax; every
        // index in the window must exist in frens or elementAt throws.
        for (int i = cursorPos - anchorPos; (i <= (cursorPos + (Globals.listRows - 1 - anchorPos))); ++i) {
            short yPos = (short) ((step * 24) + 28 + contentTop);
            if (cursorPos == i) {
                // The highlight sits at step * 24 + 28, contentTop above the row's icon and text.
                g.drawImage(Globals.selectedImage, 5, yPos - contentTop, 0);
            }

            currentText = (String) frens.elementAt(i);
            drawIcon24(g, (short) 0, 10, yPos);
            int textYOffset = (24 - Globals.plainFont.getHeight()) / 2;
            // Names are cut to fit 196 px, starting at x = 39; currentText keeps the last name
            // drawn.
            currentText = truncateText(currentText, 196);
            g.drawString(currentText, 39, yPos + textYOffset, 0);
            ++step;
            if (i == cursorMax) {
                break;
            }
        }

        drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawGroupList(Graphics g) {
        int step = 0;
        g.setColor(0);
        g.setFont(Globals.plainFont);
        Globals.arrowButton.setX(10);

        for (int i = scrollOffset - groupScrollOffset; i <= scrollOffset + (Globals.listRows - 1 - groupScrollOffset); ++i) {
            short yPos = (short) ((step * 24) + 28 + contentTop);
            if (scrollOffset == i) {
                g.drawImage(Globals.selectedImage, 5, yPos - contentTop, 0);
            }

            int textYOffset;
            // Row maxIndex is the "New Group" entry, so chatList must hold indices 0 to maxIndex -
            // 1.
            if (i == maxIndex) {
                textYOffset = (24 - fontHeight) / 2;
                // The arrow button is one shared object, moved and painted again for each row.
                Globals.arrowButton.setHighlighted(false);
                Globals.arrowButton.setY(yPos + textYOffset);
                Globals.arrowButton.paint(g);
                textYOffset = (24 - Globals.plainFont.getHeight()) / 2;
                g.drawString("New Group", 15 + groupTextX, yPos + textYOffset, 0);
            } else {
                currentText = (String) Globals.chatList.elementAt(i);
                textYOffset = (24 - fontHeight) / 2;
                Globals.arrowButton.setHighlighted(false);
                Globals.arrowButton.setY(yPos + textYOffset);
                Globals.arrowButton.paint(g);
                textYOffset = (24 - Globals.plainFont.getHeight()) / 2;
                // Text width is whatever is left of 240 px after groupTextX and a 20 px margin.
                currentText = truncateText(currentText, 240 - groupTextX - 20);
                g.drawString(currentText, 15 + groupTextX, yPos + textYOffset, 0);
            }

            ++step;
            if (i == maxIndex) {
                break;
            }
        }

        drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawMainMenu(Graphics g) {
        int step;
        if (this.busy) {
            drawTicker(g, 1);

            // drawTicker can clear busy; only while it stays set does the loop sleep 10 ms before
            // the next frame.
            if (!this.busy) {
                return;
            }

            this.sleep(10L);
        } else {
            this.drawScrollArrows(g);
            this.drawMenuItems(g);
            g.setColor(0);
            g.setFont(Globals.plainFont);
            step = 0;
            int yOffset = (24 - Globals.plainFont.getHeight()) / 2;

            // The last entry is only listed when offlineMode is set
            for (int i = menuIndex - menuScroll; (i <= (menuIndex + (Globals.menuRows - menuScroll))) && (i != menuLabels.length)
                    && (Globals.offlineMode || (i != (menuLabels.length - 1))); ++i) {
                short yPos = (short) ((step * 24) + listTop);
                if (menuIndex == i) {
                    g.drawImage(Globals.selectedImage, 5, yPos - contentTop, 0);
                }

                if (i == 0) {
                    drawIcon24(g, (short) 19, 10, yPos);
                } else if (i == 1) {
                    drawIcon24(g, (short) 21, 10, yPos);
                } else if (i == 2) {
                    drawIcon24(g, (short) 20, 10, yPos);
                } else if (i == 3) {
                    drawIcon24(g, (short) 18, 10, yPos);
                } else if (i == 4) {
                    drawIcon24(g, (short) 5, 10, yPos);
                } else if (i == 5) {
                    drawIcon24(g, (short) 7, 10, yPos);
                } else if (i == 6 && menuLabels[i].equals("Login MSN")) {
                    drawIcon24(g, (short) 11, 10, yPos);
                } else if (i == 6 && menuLabels[i].equals("Logout MSN")) {
                    drawIcon24(g, (short) 10, 10, yPos);
                } else if (i == 7 && menuLabels[i].equals("Login Yahoo")) {
                    drawIcon24(g, (short) 13, 10, yPos);
                } else if (i == 7 && menuLabels[i].equals("Logout Yahoo")) {
                    drawIcon24(g, (short) 12, 10, yPos);
                } else if (i == 8 && menuLabels[i].equals("Login GTalk")) {
                    drawIcon24(g, (short) 17, 10, yPos);
                } else if (i == 8 && menuLabels[i].equals("Logout GTalk")) {
                    drawIcon24(g, (short) 16, 10, yPos);
                } else if (i == 9) {
                    drawIcon24(g, (short) 8, 10, yPos);
                } else if (i == 10) {
                    drawIcon24(g, (short) 15, 10, yPos);
                } else if (i == 11) {
                    drawIcon24(g, (short) 14, 10, yPos);
                } else if (i == 12) {
                    drawIcon24(g, (short) 9, 10, yPos);
                } else {
                    drawIcon24(g, (short) 4, 10, yPos);
                }

                // Profile and Matches are drawn in bold blue, every other entry in plain black.
                if (!menuLabels[i].equals("Profile") && !menuLabels[i].equals("Matches")) {
                    g.setColor(0);
                    g.setFont(Globals.plainFont);
                } else {
                    g.setColor(255);
                    g.setFont(Globals.boldFont);
                }

                String label;
                if (menuLabels[i].equals("Pending Frens")) {
                    String pendingCount = loadStoredString("pendingFrndCount");
                    if (pendingCount != null) {
                        label = menuLabels[i] + " (" + pendingCount + ")";
                    } else {
                        label = menuLabels[i];
                    }
                } else {
                    label = menuLabels[i];
                }

                g.drawString(label, 39, yPos + yOffset, 0);

                ++step;
            }

            drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
            needsRedraw = false;
            if (!this.updating) {
                drawHeader(g);
                return;
            }

            // A pending update turns this paint into the busy state: the ticker is drawn now and,
            // because needsRedraw is set again, the next paint takes the busy branch instead of
            // the menu.
            this.updating = false;
            this.busy = true;
            needsRedraw = true;
            drawTicker(g, 1);
        }
    }

    private void drawColorPicker(Graphics g) {
        // Centres the 98 px emoticon grid in the band between 47 px below the header and y = 245;
        // with a 40 px header: 40 + 47 + (245 - 40 - 98) / 2 = 140.
        int emoticonsTopY = ((Globals.headerImage.getHeight() + 47) + ((245 - Globals.headerImage.getHeight()) - 98) / 2);
        g.setColor(15790320);
        g.fillRect(70, emoticonsTopY - 1, 99, 99);

        g.setColor(7368816);
        g.drawRect(70, emoticonsTopY - 1, 99, 99);
        g.setColor(9474192);
        g.drawLine(170, emoticonsTopY, 170, (emoticonsTopY + 98));
        g.drawLine(71, ((emoticonsTopY + 98) + 1), 169, ((emoticonsTopY + 98) + 1));
        short emoticonIndex = -1;

        // 6x6 grid, then the selected emoticon is redrawn enlarged over its cell
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; (col < 6); ++col) {
                ++emoticonIndex;
                // Cells are 14 px with a 2 px gap before each, so column 0 starts at x = 73 and
                // column 5 at x = 153.
                drawEmoticon(g, emoticonIndex, 71 + ((col + 1) << 1) + col * 14,
                        emoticonsTopY + ((row + 1) << 1) + row * 14);
            }
        }

        // The cursor column is horizontalOffset and the row is keyHeld, both 0 to 5; the table
        // maps the cell to a frame in the zoom strip.
        short selectedEmoticon = (short) Globals.emoticonIndexes[horizontalOffset
                + (6 * keyHeld)];
        int x = 71 + ((horizontalOffset + 1) << 1)
                + horizontalOffset * 14 - 2;
        int y = emoticonsTopY + ((keyHeld + 1) << 1) + keyHeld
                * 14 - 2;
        // The zoom image is a strip of 18 px frames, so clipping to one 18x18 box and shifting the
        // image left by index * 18 shows only the chosen frame, 2 px larger on each side than the
        // cell.
        g.setClip(x, y, 18, 18);
        g.drawImage(Globals.emoticonZoomImage, x - selectedEmoticon * 18, y, 0);
        // Restores the full 240x320 clip; without it the title bar below would be clipped to the
        // zoomed cell.
        g.setClip(0, 0, 240, 320);
        drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawHelp(Graphics g) {
        int step = 0;
        g.drawString("HELP (help@mail.example)",
                (240 - Globals.plainFont.stringWidth("HELP (help@mail.example)")) / 2, 28 + Globals.lineHeight / 2, 0);

        int yPos;
        int i;
        // Draws lines firstHelpLine to helpSelected, at most helpLineCount + 1 of them, starting
        // two line heights below y = 28; with helpSelected at -1 nothing is drawn.
        for (i = firstHelpLine; i <= helpSelected && i <= helpSelected && step <= helpLineCount; ++step) {
            yPos = (28 + (step + 2) * Globals.lineHeight);
            g.drawString((String) helpLines.elementAt(i), 10, yPos, 0);
            ++i;
        }

        drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    private void drawProfile(Graphics g) {
        try {
            String[] profileData;

            // helpLines is rebuilt here from the profile, so this screen overwrites what the help
            // screen shows.
            helpLines.removeAllElements();
            // System face, bold style, small size, used for both label and value.
            Font font = Font.getFont(0, 1, 8);
            String[] headers = {"Name: ", "Gender: ", "Age: ", "Relationship: ", "DOB: ", "Zodiac: ", "Location: ", "Language: ", "Looking For: ", "Emotion: "};
            int initialYPos = 28 + Globals.lineHeight / 2;
            int step = 0;

            profileData = loadUserProfile("userprofile");

            for (int i = 0; i < headers.length; ++i) {
                if (headers[i].equals("Name: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Gender: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Age: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Relationship: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("DOB: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Zodiac: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Location: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Language: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Looking For: ")) {
                    wrapText(headers[i] + profileData[i]);
                } else if (headers[i].equals("Emotion: ")) {
                    wrapText(headers[i] + profileData[i]);
                }
            }

            for (int i = 0; i < helpLines.size(); ++i) {

                String temp = (String) helpLines.elementAt(i);
                String boldStr;
                String normalStr;
                if (temp.indexOf(":") != -1) {
                    // Each wrapped line is split after the first colon plus one character, so
                    // "Age: 30" draws "Age: " in bold blue and "30" after it; lines without a
                    // colon are drawn whole from the left.
                    boldStr = new String(temp.substring(0, temp.indexOf(":")
                            + 2));
                } else {
                    boldStr = "";
                }

                if (temp.indexOf(":") != -1) {
                    normalStr = new String(temp.substring(temp.indexOf(":")
                            + 2, temp.length()));
                } else {
                    normalStr = new String(temp.substring(0, temp.length()));
                }

                if (!boldStr.equals("")) {
                    g.setColor(255);
                    g.setFont(font);
                    g.drawString(boldStr, 10, (step * Globals.lineHeight)
                            + initialYPos, 0);
                    g.setColor(0);
                    g.setFont(font);
                    prefixWidth = (short) font.stringWidth(boldStr);
                    drawFormattedText(g, step, initialYPos, prefixWidth, normalStr);
                    ++step;
                } else {
                    g.setColor(0);
                    g.setFont(font);
                    drawFormattedText(g, step, initialYPos, 0, normalStr);
                    ++step;
                }
            }

            drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
            needsRedraw = false;
        } catch (Exception e) {
        }
    }

    private void drawTitledList(Graphics g) {
        // This writes the shared Globals.paddingB, which then bounds the visible rows below.
        Globals.paddingB = (short) getMaxVisibleItems();
        g.setColor(255);
        g.setFont(Globals.boldFont);
        int yOffset = (24 - Globals.plainFont.getHeight()) / 2;
        int yPos = 28 + contentTop;
        g.drawString(Globals.matchesLabel, 5, yPos, 0);
        g.setColor(0);
        g.setFont(Globals.plainFont);
        int step = 0;

        for (int i = chatCursor - chatScroll; (i <= (chatCursor + (Globals.paddingB - chatScroll))) && (i != buttonLabels.length); ++i) {
            // Rows are pushed down by 60 % of the heading's y; with contentTop 0 that is 28 * 60 /
            // 100 = 16 px.
            short iconYPos = (short) ((step * 24) + 28 + contentTop + yPos * 60 / 100);
            if (chatCursor == i) {
                g.drawImage(Globals.selectedImage, 5, iconYPos - contentTop, 0);
            }

            drawIcon24(g, (short) 19, 10, iconYPos);
            g.drawString(buttonLabels[i], 39, iconYPos + yOffset, 0);
            ++step;
        }

        drawTitleBar(g, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    static {
        VISIBLE_ROWS = (short) 5;
        ROW_HEIGHT = (short) 30;
        ROW_HEIGHT2 = (short) 30;
        MARGIN = (short) 2;
        defaultSoundOn = true;
        defaultVibrateOn = true;
        autoAway = true;
        autoLoginMsn = true;
        autoLoginYahoo = true;
        autoLoginGTalkOn = true;
    }
}
