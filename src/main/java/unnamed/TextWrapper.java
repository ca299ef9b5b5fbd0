package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word wrapper for a fixed text area. The layout is cached until setText.
 */
public final class TextWrapper {

    private int maxLines;

    private int y;

    private Font font;

    private Vector lines = new Vector();

    private int cw;

    private int x;

    private int lh;

    private StringBuffer text = new StringBuffer();

    private int s = 0;

    private int ah;

    private boolean key = false;

    public TextWrapper(int x,int y,int width,int height,Font font) {

        if (font == null) {
            font = Font.getDefaultFont();
            font = Font.getFont(font.getFace(),font.getStyle(),Font.SIZE_SMALL);
        }

        this.font = font;

        // The position and size arguments are not used. The area is always 205 px wide and 160 px
        // high at (17, 137).
        this.x = 17;
        this.y = 137;

        cw = 205;

        ah = 160;
        lh = font.getHeight() + 1;
        // Example: font height 14 gives lh 15, so 160 / 15 = 10 visible lines.
        maxLines = ah / lh;
        s = 0;
        
    }

    public final void setText(String text) {

        key = false;
        this.text = new StringBuffer(text);
        layoutLines();
        
    }

    private void layoutLines() {

        // key marks the cached layout as current; setText clears it.
        if (key) {
            return;
        }
        
        lines = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer y2 = new StringBuffer();
        StringBuffer y3 = new StringBuffer();
        
        // y2 holds the word being read and line the words already placed on the current line. A
        // word is committed when a space or newline arrives.
        for (int i = 0; i < text.length(); i++) {

            char c = text.charAt(i);
            
            // A newline at index 0 is treated as an ordinary char.
            if (c == '\n' && i != 0) {

                if (line.length() == 0 && y2.length() == 0) {
                    continue;
                }
                
                if (line.length() == 0) {
                    lines.addElement(y2.toString());
                    y2 = new StringBuffer();
                } else {
                    
                    if (font.stringWidth(line.toString()) + font.stringWidth(y2.toString()) > cw) {
                        lines.addElement(line.toString());
                        lines.addElement(y2.toString());
                        line = new StringBuffer();
                        y2 = new StringBuffer();
                    } else {
                        line.append(y2.toString());
                        lines.addElement(line.toString());
                        line = new StringBuffer();
                        y2 = new StringBuffer();
                    }
                    
                }
                
            } else {
                
                y2.append(c);
                
                // A single word wider than the area becomes a line of its own.
                if (font.stringWidth(y2.toString()) > cw && line.length() == 0) {
                    lines.addElement(y2.toString());
                    y2 = new StringBuffer();
                } else if (font.stringWidth(y2.toString()) > cw && line.length() != 0) {
         
                    // Fills the line char by char until it overflows. The rest of the word carries
                    // over as the start of the next word.
                    for (int j = 0; j < y2.length(); j++) {
                        
                        c = y2.charAt(j);
                        line.append(c);
                        
                        if (font.stringWidth(line.toString()) > cw) {
                            lines.addElement(line.toString().substring(0, line.length() - 1));
                            line = new StringBuffer();
                            y3.append(y2.toString());
                            y2 = new StringBuffer();
                            y2.append(y3.toString().substring(j, y3.length()));
                            y3 = new StringBuffer();
                            break;
                        }
                        
                    }
                    
                }
                
                if (c == ' ' && line.length() == 0) {

                    line.append(y2.toString());
                    y2 = new StringBuffer();
                    
                } else if (c == ' ') {

                    if (font.stringWidth(line.toString()) + font.stringWidth(y2.toString()) > cw) {
                        lines.addElement(line.toString());
                        line = new StringBuffer();
                        line.append(y2.toString());
                        y2 = new StringBuffer();
                    } else {
                        line.append(y2.toString());
                        y2 = new StringBuffer();
                    }
                    
                }
                
            }
            
        }

        // Flushes the last word, wrapping it if it does not fit beside the line.
        if (line.length() > 0 && y2.length() > 0) {
            
            if (font.stringWidth(line.toString()) + font.stringWidth(y2.toString()) > cw) {
                lines.addElement(line.toString());
                lines.addElement(y2.toString());
            } else {
                line.append(y2.toString());
                lines.addElement(line.toString());
            }
            
        } else {
     
            if (y2.length() > 0) {
                lines.addElement(y2.toString());
            } else if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            
        }

        key = true;
                
    }

    public final void paint(Graphics graphics) {

        int yCoord = y;
        
        for (int i = 0; i < lines.size(); i++) {

            graphics.setFont(font);
            graphics.drawString((String) lines.elementAt(i), x, yCoord, 0);
            
            yCoord += lh;
            
            // Lines past maxLines are laid out but never drawn.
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
