/*
 * Paints a vertical list of strings as a box whose bottom edge stays at y = 292 and whose height
 * grows by one row per item up to a cap, highlighting the selected row. addItem and clear
 * recompute the height and the box's top edge, while selectNext and selectPrevious move the
 * selection and shift topIndex to scroll.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.tallerex.chat.Assets;

/**
 * A message list to selecting from a list of messages
 *
 */

public final class MessageList {
    private int selected;
    private int topIndex;
    private int backgroundColor = 0x8EDCF2;
	private int highlightColor = 0x10CCCC;
	private int itemHeight;
	private int width;
    private int height;
    private int maxHeight;
	public int padding = 2;
	private int topMargin;
	private int bottomMargin;
	private int unusedOffset = 0;
	private int listY = 0;
	private Vector items = new Vector();
	private Font font;

    public MessageList(Font font) {
        this.font = font;
		// Margins of 28 and 30 pixels leave 320 - 28 - 30 = 262 pixels as the tallest the box can
		// grow; each row is the font height plus 2 pixels above and below.
		topMargin = 15 + 9 + 4;
		bottomMargin = topMargin + padding;
		maxHeight = 320 - topMargin - bottomMargin;
		itemHeight = font.getHeight() + 2 * padding;
		width = 240;
		height = updateHeight();
		int index = Assets.colorIndex;
		// The initial colours are replaced by the palette pair chosen by Assets.colorIndex.
		backgroundColor = AvatarScreen.paletteColorA(index);
		highlightColor = AvatarScreen.paletteColorB(index);
    }
    
    public final void paint(Graphics g) {
        g.setColor(backgroundColor);
        // listY pins the list's bottom edge at y = 292 because each add sets listY = 292 -
        // height.
        g.fillRect(0, listY, width - 1, height - 1);        
        g.setColor(0x000000);
		g.drawRect(0, listY, width - 1, height - 1);
		g.setFont(font);
		int textPosX = width / 2;
		int textPosY = padding;
		for (int i = topIndex; i < items.size(); i++) {
            String item = (String) items.elementAt(i);
			if (i == selected) {
				g.setColor(highlightColor);
				g.fillRect(2, listY + textPosY - padding + 2, width - 4, 2 * padding + font.getHeight() - 4);
			}
            g.setColor(0x000000);
            g.drawString(item,textPosX, listY + textPosY, Graphics.TOP | Graphics.HCENTER);
            textPosY += 2 * padding + font.getHeight();
        }
    }

    public final int getSelected() {
        return selected;
    }

    public final void setSelected(int selected) {
        // Clamps the index into range; on an empty list this yields -1.
        if(selected >= items.size())
			selected = items.size() - 1;
		else if(selected < 0)
			selected = 0;
		this.selected = selected;
    }

    public final synchronized void addItem(String item) {
        items.addElement(item);
        height = updateHeight();
		listY = 292 - height;
    }

	public final synchronized void clear() {
        items.removeAllElements();
        selected = 0;
        topIndex = 0;
        height = updateHeight();
		listY = 292 - height;
	}

    public final String getItem(int index) {
        return (String) items.elementAt(index);
    }

	private int updateHeight() {
		int h = itemHeight * items.size();
		if(h >= maxHeight) {
			// When the items do not fit, the height is cut to whole rows: with 20-pixel rows and
			// 262 pixels, 13 rows give 260.
			for(int i = 1 ; i < items.size() ; i++) {
				h = i * itemHeight;
				if(h > maxHeight) {
					h = (i - 1) * itemHeight;
					break;
				}
			}
		}
		// An empty list gets height 1, never 0.
		height = h > 0?h:1;
		return height;
	}


	private int visibleRowCount() {
		int height = updateHeight();
		int i;
		for(i = 1 ; i <= items.size() ; i++) {
			// If every item fits, the loop ends and size() + 1 is returned, so selectNext never
			// scrolls.
			if(i * itemHeight > height)
				return i - 1;
		}
		return i;
	}

    public final void selectPrevious() {
        setSelected(selected - 1);
        visibleRowCount();
        if (this.selected < topIndex)
            topIndex = selected;
    }

    public final void selectNext() {
        setSelected(selected + 1);
        int last = visibleRowCount();
		// Scrolls one row once the selection passes the last visible row; e.g. with 13 rows shown
		// and topIndex 0, selecting index 13 sets topIndex to 1.
		if (this.selected >= last + topIndex)
            topIndex++;
    }

    public final int size() {
        // Callers must treat -1, not 0, as an empty list.
        if (items != null && !items.isEmpty())
            return items.size();
        else
            return -1;
    }
}
