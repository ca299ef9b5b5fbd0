/*
 * Breaks a string into lines that fit a fixed-width area, measured with the font's stringWidth,
 * keeps those lines, and draws as many as fit the area's height. setText rebuilds the lines at
 * once through layoutLines; paint only reads them, so text must be set before painting shows
 * anything. setX and setY move where the lines are drawn without laying them out again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrapper {

    private int maxLines;

    private int y;

    private Font font;

    private Vector lines = new Vector();

    private int areaWidth;

    private int x;

    private int lineHeight;

    private StringBuffer text = new StringBuffer();

    private int s = 0;

    private int areaHeight;

    private boolean laidOut = false;

    public TextWrapper(int x,int y,int width,int height,Font font) {

        // With no font, the default font's face and style are used at small size.
        if (font == null) {
            font = Font.getDefaultFont();
            font = Font.getFont(font.getFace(),font.getStyle(),Font.SIZE_SMALL);
        }

        this.font = font;

        // The area is fixed at x 17, y 137, 205 wide and 160 high, whatever position and size are
        // passed in; only the font argument is used.
        this.x = 17;
        this.y = 137;

        areaWidth = 205;

        areaHeight = 160;
        lineHeight = font.getHeight() + 1;
        // Example: font height 14 gives lineHeight 15, so 160 / 15 = 10 visible lines.
        maxLines = areaHeight / lineHeight;
        s = 0;
        
    }

    public final void setText(String text) {

        laidOut = false;
        this.text = new StringBuffer(text);
        layoutLines();
        
    }

    private void layoutLines() {

        // laidOut marks the cached layout as current; setText clears it.
        if (laidOut) {
            return;
        }
        
        lines = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        
        // word holds the word being read and line the words already placed on the current line. A
        // word is committed when a space or newline arrives.
        for (int i = 0; i < text.length(); i++) {

            char c = text.charAt(i);
            
            // A newline at index 0 falls to the else branch and becomes part of the first word. A
            // later newline ends the current line, and one with nothing pending is skipped, so
            // blank lines are dropped.
            if (c == '\n' && i != 0) {

                if (line.length() == 0 && word.length() == 0) {
                    continue;
                }
                
                if (line.length() == 0) {
                    lines.addElement(word.toString());
                    word = new StringBuffer();
                } else {
                    
                    // The pending word joins the line if both fit together; otherwise the line and
                    // the word become separate lines.
                    if (font.stringWidth(line.toString()) + font.stringWidth(word.toString()) > areaWidth) {
                        lines.addElement(line.toString());
                        lines.addElement(word.toString());
                        line = new StringBuffer();
                        word = new StringBuffer();
                    } else {
                        line.append(word.toString());
                        lines.addElement(line.toString());
                        line = new StringBuffer();
                        word = new StringBuffer();
                    }
                    
                }
                
            } else {
                
                word.append(c);
                
                // A word wider than the area on an empty line is emitted as soon as it overflows,
                // including the character that made it too wide.
                if (font.stringWidth(word.toString()) > areaWidth && line.length() == 0) {
                    lines.addElement(word.toString());
                    word = new StringBuffer();
                } else if (font.stringWidth(word.toString()) > areaWidth && line.length() != 0) {
         
                    // Otherwise the word's characters move onto the line one at a time. When the
                    // line overflows, it is emitted without its last character and the word
                    // restarts at that character, so the text is split mid-word.
                    for (int j = 0; j < word.length(); j++) {
                        
                        c = word.charAt(j);
                        line.append(c);
                        
                        if (font.stringWidth(line.toString()) > areaWidth) {
                            lines.addElement(line.toString().substring(0, line.length() - 1));
                            line = new StringBuffer();
                            word = new StringBuffer(word.toString().substring(j));
                            break;
                        }
                        
                    }
                    
                }
                
                // A space has already been appended to the word, so each committed word carries
                // its trailing space and its measured width includes it.
                if (c == ' ' && line.length() == 0) {

                    line.append(word.toString());
                    word = new StringBuffer();
                    
                } else if (c == ' ') {

                    // If line plus word is too wide, the line is emitted and the word starts the
                    // next line.
                    if (font.stringWidth(line.toString()) + font.stringWidth(word.toString()) > areaWidth) {
                        lines.addElement(line.toString());
                        line = new StringBuffer();
                        line.append(word.toString());
                        word = new StringBuffer();
                    } else {
                        line.append(word.toString());
                        word = new StringBuffer();
                    }
                    
                }
                
            }
            
        }

        // Whatever is left in line and word is flushed with the same fit rule that a newline uses.
        if (line.length() > 0 && word.length() > 0) {
            
            if (font.stringWidth(line.toString()) + font.stringWidth(word.toString()) > areaWidth) {
                lines.addElement(line.toString());
                lines.addElement(word.toString());
            } else {
                line.append(word.toString());
                lines.addElement(line.toString());
            }
            
        } else {
     
            if (word.length() > 0) {
                lines.addElement(word.toString());
            } else if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            
        }

        laidOut = true;
                
    }

    public final void paint(Graphics graphics) {

        int yCoord = y;
        
        for (int i = 0; i < lines.size(); i++) {

            graphics.setFont(font);
            // Anchor 0 is treated by MIDP as TOP|LEFT, so yCoord is the top of each line.
            graphics.drawString((String) lines.elementAt(i), x, yCoord, 0);
            
            yCoord += lineHeight;
            
            // Lines past maxLines stay in the list but are not drawn.
            if (i >= (maxLines - 1)) {
                break;
            }
            
        }
        
    }
    
    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }
    
}
