package unnamed;

import com.tallerex.chat.ChatMidlet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class AvatarScreen extends GameCanvas implements Runnable {

	public ChatMidlet midlet;
	private Image backgroundImage = null;
	public boolean needsRedraw = true;
	private boolean paused2 = false;
	private int blinkCounter = 0;
	public boolean connected = false;
	public boolean connected2 = false;
	private Timer refreshTimer = null;
	private TimerTask refreshTask = null;
	public Vector items = new Vector();
	private Timer idleTimer = null;
	private TimerTask refreshTask2 = null;
	public boolean busy = false;
	private int counter = 0;
	private boolean updating = false;
	private boolean visible2 = true;
	private boolean busy2 = false;
	public boolean online = false;
	private short scrollOffset = 0;
	private short maxIndex = 0;
	public short cursorX = 0;
	public short cursorY2 = 0;
	private short bottomEdge;
	private short recentCount;
	private static short ROW_HEIGHT2 = 30;
	private short itemCount = 0;
	private short focusIndex = 0;
	public short internalState = 0;
	public InputField usernameField = null;
	public InputField passwordField = null;
	private int horizontalOffset = 0;
	private int keyHeld = 0;
	private Vector helpLines = new Vector();
	private int helpSelected = -1;

	private void stepScreen(boolean back) {
		if (back) {
			focusIndex = (short) (focusIndex - 1);
		} else {
			focusIndex = (short) (focusIndex + 1);
		}
		// Any focusIndex other than 0, 1 or 2, including a negative one after stepping back,
		// resets the layout and shows the default screen.
		if (focusIndex == 0) {
			setScreen(com.tallerex.chat.Globals.backgroundImage, (short) 27, (short) 10, (short) 7);
			return;
		} else if (focusIndex == 1) {
			setScreen(com.tallerex.chat.Globals.backgroundImage, (short) 2, (short) 9, (short) 0);
			return;
		} else if (focusIndex == 2) {
			setScreen(com.tallerex.chat.Globals.backgroundImage, (short) 22, (short) 9, (short) 6);
			return;
		} else {
			resetLayout();
			setScreen(com.tallerex.chat.Globals.backgroundImage, (short) 3, (short) 9, (short) 4);
			return;
		}
	}

	public final void restart() {
		setScreen(com.tallerex.chat.Globals.backgroundImage, (short) 3, (short) 9, (short) 4);
		// Blocks the calling thread for 100 ms between the two screen changes.
		sleep(100);
		horizontalOffset = 0;
		keyHeld = 0;
		setScreen(backgroundImage, (short) 40, (short) 8, (short) 2);
		return;
	}

	// Draws a line of text, replacing emoticon codes with 14px icons
	private void drawFormattedText(Graphics g, int y, int y2, int x, String text) {
		// Rows sit at y * lineHeight + y2, and every piece starts at x + 10 plus the width drawn
		// so far on this line.
		Font font = Font.getFont(0, 1, 8);
		int drawnUpTo = 0;
		int offset = 0;
		int length = text.length();
		// drawnUpTo marks the first character not yet drawn. Text is flushed as a segment only
		// when a space or an emoticon code is reached, so a code in the middle of a word still
		// splits it.
		for (int i = 0; i < length; i++) {
			char c;
			if ((c = text.charAt(i)) == ' ') {
				if (drawnUpTo != i) {
					String segment = text.substring(drawnUpTo, i);
					// The segment is drawn trimmed but advanced by its untrimmed width, so the
					// spacing around it is kept.
					g.drawString(segment.trim(), x + 10 + offset, y * com.tallerex.chat.Globals.lineHeight + y2, 0);
					offset += font.stringWidth(segment);
				}
				g.drawChar(c, x + 10 + offset, y * com.tallerex.chat.Globals.lineHeight + y2, 0);
				offset += font.charWidth(c);
				drawnUpTo = i + 1;
			} else {
				char c2 = ' ';
				char extra1 = ' ';
				int iconIndex = -1;
				int cSkip = 0;
				switch (c) {
					case ':':
						// Lookahead past the end of the text reads as a space, so a code cut off
						// at the end of the string never matches and charAt never goes out of
						// range.
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						// Longer codes must be tested before their prefixes. If ":)" were checked
						// first, ":))" would become one icon followed by a literal ')'.
						if (c2 == ')' && extra1 == ')') {
							iconIndex = 7;
							cSkip = 2;
						} else if (c2 == ')' || (c2 == '-' && extra1 == ')')) {
							iconIndex = 0;
							cSkip = (c2 == ')') ? 1 : 2;
						} else if (c2 == '(' && extra1 == '(') {
							iconIndex = 1;
							cSkip = 2;
						} else if (c2 == '(' || (c2 == '-' && extra1 == '(')) {
							iconIndex = 6;
							cSkip = (c2 == '(') ? 1 : 2;
						} else if (c2 == '-' && extra1 == '/') {
							iconIndex = 19;
							cSkip = 2;
						} else if (c2 == '"' && extra1 == '>') {
							iconIndex = 13;
							cSkip = 2;
						} else if (c2 == '*' || (c2 == '-' && extra1 == '*')) {
							iconIndex = 23;
							cSkip = (c2 == '*') ? 1 : 2;
						} else if (c2 == '>' || (c2 == '-' && extra1 == '>')) {
							iconIndex = 35;
							cSkip = (c2 == '>') ? 1 : 2;
						} else if (c2 == '|' || (c2 == '-' && extra1 == '|')) {
							iconIndex = 9;
							cSkip = (c2 == '|') ? 1 : 2;
						} else if (c2 == '-' && extra1 == '&') {
							iconIndex = 32;
							cSkip = 2;
						} else if (c2 == '-' && extra1 == '<') {
							iconIndex = 21;
							cSkip = 2;
						} else if (c2 == 'D' || c2 == 'd' || (c2 == '-' && (extra1 == 'D' || extra1 == 'd'))) {
							iconIndex = 8;
							cSkip = (c2 == 'D' || c2 == 'd') ? 1 : 2;
						} else if (c2 == 'P' || c2 == 'p' || (c2 == '-' && (extra1 == 'p' || extra1 == 'P'))) {
							iconIndex = 3;
							cSkip = (c2 == 'P' || c2 == 'p') ? 1 : 2;
						} else if (c2 == 'X' || c2 == 'x' || (c2 == '-' && (extra1 == 'X' || extra1 == 'x'))) {
							iconIndex = 11;
							cSkip = (c2 == 'X' || c2 == 'x') ? 1 : 2;
						} else if (c2 == 'O' || c2 == 'o' || (c2 == '-' && (extra1 == 'O' || extra1 == 'o'))) {
							iconIndex = 18;
							cSkip = (c2 == 'O' || c2 == 'o') ? 1 : 2;
						} else if (c2 == '-' && (extra1 == 'T' || extra1 == 't')) {
							iconIndex = 29;
							cSkip = 2;
						} else if (c2 == '-' && (extra1 == 'S' || extra1 == 's')) {
							iconIndex = 24;
							cSkip = 2;
						} else if (c2 == '-' && (extra1 == 'B' || extra1 == 'b')) {
							iconIndex = 33;
							cSkip = 2;
						} else if (c2 == '^' && (extra1 == 'O' || extra1 == 'o')) {
							iconIndex = 34;
							cSkip = 2;
						} else if (c2 == '-' && (extra1 == 'W' || extra1 == 'w')) {
							iconIndex = 17;
							cSkip = 2;
						}
						break;
					case ';':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == ';' && extra1 == ')') {
							iconIndex = 22;
							cSkip = 2;
						} else if (c2 == ')' || (c2 == '-' && extra1 == ')')) {
							iconIndex = 4;
							cSkip = (c2 == ')') ? 1 : 2;
						}
						break;
					case '>':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						// A four-character code needs a third lookahead character; only ">:D<"
						// uses it here.
						char temp = (i < length - 3) ? text.charAt(i + 3) : ' ';
						if (c2 == ':' && (extra1 == 'P' || extra1 == 'p')) {
							iconIndex = 28;
							cSkip = 2;
						} else if (c2 == ':' && extra1 == ')') {
							iconIndex = 31;
							cSkip = 2;
						} else if (c2 == ':' && (extra1 == 'D' || extra1 == 'd') && temp == '<') {
							iconIndex = 30;
							cSkip = 3;
						}
						break;
					case '=':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (extra1 == '~' && (c2 == 'P' || c2 == 'p')) {
							iconIndex = 16;
							cSkip = 2;
						}
						break;
					case '/':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == ':' && extra1 == ')') {
							iconIndex = 25;
							cSkip = 2;
						}
						break;
					case '@':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '-' && extra1 == ')') {
							iconIndex = 20;
							cSkip = 2;
						}
						break;
					case '8':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '-' && extra1 == '|') {
							iconIndex = 26;
							cSkip = 2;
						} else if (c2 == '-' && extra1 == '}') {
							iconIndex = 27;
							cSkip = 2;
						}
						break;
					case '~':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if ((c2 == 'X' || c2 == 'x') && extra1 == '(') {
							iconIndex = 14;
							cSkip = 2;
						}
						break;
					case 'B':
					case 'b':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '-' && extra1 == ')') {
							iconIndex = 5;
							cSkip = 2;
						}
						break;
					case 'I':
					case 'i':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '-' && extra1 == ')') {
							iconIndex = 10;
							cSkip = 2;
						}
						break;
					case 'O':
					case 'o':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						char extra2 = (i < length - 3) ? text.charAt(i + 3) : ' ';
						if (c2 == ':' && extra1 == '-' && extra2 == ')') {
							iconIndex = 15;
							cSkip = 3;
						}
						break;
					case 'X':
					case 'x':
						c2 = (i < length - 1) ? text.charAt(i + 1) : ' ';
						extra1 = (i < length - 2) ? text.charAt(i + 2) : ' ';
						if (c2 == '(' || c2 == '-' && extra1 == '(') {
							iconIndex = 2;
							cSkip = (c2 == '(') ? 1 : 2;
						}
						break;
				}
				// cSkip is the number of characters after i that the code uses, 1 to 3. The loop's
				// own i++ steps past the last of them.
				if (cSkip != 0) {
					if (drawnUpTo != i) {
						String segment = text.substring(drawnUpTo, i);
						g.drawString(segment.trim(), x + 10 + offset, y * com.tallerex.chat.Globals.lineHeight + y2, 0);
						offset += font.stringWidth(segment);
					}
					drawEmoticon(g, (short) iconIndex, x + 10 + offset, y * com.tallerex.chat.Globals.lineHeight + y2);
					// Every emoticon advances the line by a fixed 14 px, whatever the font width.
					offset += 14;
					if (cSkip == 3) {
						// For example, ">:D<" at i = 5 draws one icon, sets drawnUpTo to 9 and i
						// to 8, and the loop then resumes at 9.
						drawnUpTo = i + 4;
						i += 3;
					} else if (cSkip == 2) {
						drawnUpTo = i + 3;
						i += 2;
					} else if (cSkip == 1) {
						drawnUpTo = i + 2;
						i++;
					}
				}
			}
		}
		// Whatever follows the last space or code is drawn here. For an empty string this draws an
		// empty string.
		String tail = text.substring(drawnUpTo, length);
		g.drawString(tail.trim(), x + 10 + offset, y * com.tallerex.chat.Globals.lineHeight + y2, 0);
		return;
	}

	/**
	 * The emoticon image is a horizontal strip of 14 px cells. Shifting it left by iconIndex * 14
	 * inside a 14 x 14 clip shows one cell; index 7 draws the strip at x - 98.
	 */
	private static void drawEmoticon(Graphics g, short iconIndex, int x, int y) {

		g.setClip(x, y, 14, 14);
		g.drawImage(com.tallerex.chat.Globals.emoticonImage, x - (iconIndex * 14), y, 0);
		// The clip is reset to a fixed 240 x 320 area rather than to the clip in force before the
		// call.
		g.setClip(0, 0, 240, 320);
		return;
	}

	private static void drawIcon24(Graphics g, short iconIndex, int x, int y) {

		g.setClip(x, y, 24, 24);
		g.drawImage(com.tallerex.chat.Globals.presenceIconImage, x - (iconIndex * 24), y, 0);
		g.setClip(0, 0, 240, 320);
		return;
	}

	private static void drawIcon11(Graphics g, short iconIndex, int x, int y) {

		g.setClip(x, 30, 11, 11);
		g.drawImage(com.tallerex.chat.Globals.arrowLeftRightImage, x - (iconIndex * 11), 30, 0);
		g.setClip(0, 0, 240, 320);
		return;
	}

	private static void drawBanner(Graphics g, short tabIndex, int x, int y) {

		g.setClip(x, 28, 59, 19);
		g.drawImage(com.tallerex.chat.Globals.tabAllImage, x - (tabIndex * 59), 28, 0);
		g.setClip(0, 0, 240, 320);
		return;
	}

	private static void drawIconFrame(Graphics g, short iconIndex, int x, int y) {

		// Cells in this strip have variable widths, so glyphCodes gives the width and
		// glyphPositions gives the left edge for each index.
		g.setClip(x, y, com.tallerex.chat.Globals.glyphCodes[iconIndex], 14);
		g.drawImage(com.tallerex.chat.Globals.textSelectedImage, x - com.tallerex.chat.Globals.glyphPositions[iconIndex], y, 0);
		g.setClip(0, 0, 240, 320);
		return;
	}

	public final void showScreen() {

		usernameField.setText(com.tallerex.chat.Globals.midlet.register.usernameValue.getString());
		passwordField.setText(com.tallerex.chat.Globals.midlet.register.passwordValue.getString());
		com.tallerex.chat.Globals.loginButton.setMasked(true);
		usernameField.setSelected(false);
		passwordField.setSelected(false);
		com.tallerex.chat.Globals.registerButton.setMasked(false);
		// The fields are refilled from the register form and the login handler runs before the
		// canvas becomes the current display.
		onLoginPressed();
		midlet.display.setCurrent(this);
	}

	private void refreshStatus() {
		if (online) {
			// Presence is sent once per set of the online flag, and the flag is cleared so the
			// next call does not resend it.
			Presence.sendPresence("available", "");
			ContactRegistry.currentContact.setDisplayName("online");
			online = false;
		}
		if (ContactRegistry.currentContact.getDisplayName().equals("online")) {
			// The idle timer is stopped before it is started, so repeated calls restart the
			// countdown rather than stacking timers.
			stopIdleTimer();
			startIdleTimer();
		}
		return;
	}

	private static String truncateText(String text, int maxWidth) {
		// The text is shortened only when it reaches maxWidth. The result is the first prefix
		// whose width with ".." reaches the limit, minus one more character. If no prefix reaches
		// it, the result is the text without its last character plus "..".
		if (com.tallerex.chat.Globals.plainFont.stringWidth(text) >= maxWidth) {
			String result = "";
			for (int i = 0; i < text.length(); i++) {
				String sub = text.substring(0, i);
				result = sub + "..";
				if (com.tallerex.chat.Globals.plainFont.stringWidth(result) >= maxWidth) {
					result = text.substring(0, i - 1) + "..";
					break;
				}
			}
			return result;
		}
		return text;
	}

	private static void sleep(long ms) {
		try {
			// An interrupt ends the wait early and is only printed; the caller continues.
			Thread.sleep(ms);
			return;
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			return;
		}
	}

	public final void saveState() {
		// A state of -2 is never written, so the settings keep their previous values.
		if (internalState == -2) {
			return;
		}
		com.tallerex.chat.Globals.settingsMap.put("internal_state", String.valueOf(internalState));
		com.tallerex.chat.Globals.settingsMap.put("left_softkey", String.valueOf(cursorX));
		com.tallerex.chat.Globals.settingsMap.put("right_softkey", String.valueOf(cursorY2));
	}

	// Splits the text into lines no wider than 220 pixels
	private void wrapText(String helpText) {

		String remaining = "";
		String word = "";
		int wordWidth = 0;
		int lineWidth = 0;
		int totalWidth = 0;
		String fullText = helpText;
		int maxWidth = 220;
		int needsSplit = 0;
		int len = fullText.length();
		for (int p = 0; p < len; p++) {
			char cw;
			// The first pass only decides whether any split is needed; text under 220 px becomes
			// one line unchanged.
			if ((totalWidth += com.tallerex.chat.Globals.plainFont.charWidth(cw = fullText.charAt(p))) >= maxWidth) {
				needsSplit = 1;
				break;
			}
		}
		if (needsSplit == 0) {
			helpLines.addElement(helpText);
			helpSelected++;
			return;
		}
		for (int ix = 0; ix < helpText.length(); ix++) {
			char ch;
			wordWidth += com.tallerex.chat.Globals.plainFont.charWidth(ch = helpText.charAt(ix));
			// Each word keeps its trailing space, because a word is closed only after the space is
			// appended to it.
			word = word + ch;
			// A single run of characters wider than 220 px is cut mid-word. Any pending line is
			// emitted first so the order is kept.
			if (wordWidth > 220) {
				if (lineWidth > 0) {
					helpLines.addElement(remaining);
					helpSelected++;
					remaining = "";
					lineWidth = 0;
					helpLines.addElement(word);
					helpSelected++;
					word = "";
					wordWidth = 0;
				} else {
					helpLines.addElement(word);
					helpSelected++;
					word = "";
					wordWidth = 0;
				}
			} else if (ch == ' ') {
				if (lineWidth + wordWidth > 220) {
					helpLines.addElement(remaining);
					helpSelected++;
					remaining = "" + word;
					lineWidth = 0 + wordWidth;
					word = "";
					wordWidth = 0;
				} else {
					remaining = remaining + word;
					lineWidth = lineWidth + wordWidth;
					word = "";
					wordWidth = 0;
				}
			}
		}
		// The final partial word is joined to the pending line if it fits and becomes its own line
		// if it does not.
		if (lineWidth > 0 && wordWidth > 0) {
			if (lineWidth + wordWidth > 220) {
				helpLines.addElement(remaining);
				helpSelected++;
				helpLines.addElement(word);
				helpSelected++;
				return;
			}
			remaining = remaining + word;
			helpLines.addElement(remaining);
			helpSelected++;
			return;
		}
		if (wordWidth <= 0) {
			if (lineWidth > 0) {
				helpLines.addElement(remaining);
				helpSelected++;
			}
			return;
		}
		helpLines.addElement(word);
		helpSelected++;
		return;
	}

	// Builds an RGB value from three consecutive channel entries of the palette
	public static int paletteColorA(int index) {

		String hexColor = "";
		for (int i = 0; i < 3; i++) {
			String hexChannel;
			// Each channel must be in 0–255 to give exactly two hex digits. For example, channels
			// 255, 0, 16 become "ff0010", which is 0xFF0010.
			if ((hexChannel = Integer.toHexString(com.tallerex.chat.Globals.colorRed[index * 3 + i])).length() < 2) {
				hexChannel = "0" + hexChannel;
			}
			hexColor = hexColor + hexChannel;
		}
		return Integer.parseInt(hexColor, 16);
	}

	public static int paletteColorB(int index) {

		String hexColor = "";
		for (int i = 0; i < 3; i++) {
			String hexChannel;
			if ((hexChannel = Integer.toHexString(com.tallerex.chat.Globals.colorBlue[index * 3 + i])).length() < 2) {
				hexChannel = "0" + hexChannel;
			}
			hexColor = hexColor + hexChannel;
		}
		return Integer.parseInt(hexColor, 16);
	}

	private static int paletteColorC(int index) {

		String hexColor = "";
		for (int i = 0; i < 3; i++) {
			String hexChannel;
			if ((hexChannel = Integer.toHexString(com.tallerex.chat.Globals.colorGreen[index * 3 + i])).length() < 2) {
				hexChannel = "0" + hexChannel;
			}
			hexColor = hexColor + hexChannel;
		}
		return Integer.parseInt(hexColor, 16);
	}

	public final void stopPollTimer() {
		// Calling this with no timer running is allowed. Nulling both fields lets a later start
		// create a fresh Timer, since a cancelled Timer cannot be rescheduled.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = null;
		refreshTask = null;
		connected = false;
	}

	private void resetSendState() {
		connected = false;
		connected2 = true;
	}

	private void startReconnectTimer() {
		idleTimer = new Timer();
		refreshTask2 = new RotateTask(this);
		// This is a one-shot schedule with a delay of maxCols seconds.
		idleTimer.schedule(refreshTask2, com.tallerex.chat.Globals.maxCols * 1000);
	}

	public final void handleResume() {
		// This does nothing unless busy is set; redraw and pause flags are cleared only in state
		// 3.
		if (busy) {
			if (internalState == 3) {
				needsRedraw = false;
				paused2 = false;
			}
			busy = false;
			updating = true;
		}
		return;
	}

}
