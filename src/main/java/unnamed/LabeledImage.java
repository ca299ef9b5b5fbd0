/*
 * Draws an image button at a settable position, choosing between two images by the selected flag
 * and centring a text label over the image. paint shortens a label that is too wide, and the
 * shortened text replaces the label for all later paints.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.tallerex.chat.Assets;

/**
 * A labeled image for creating simple image buttons
 */
public final class LabeledImage {
    private String label;
    private Image image;
    private Image selectedImage;
    private int x;
    private int y;
    private boolean selected;
    private Font font = Assets.plainFont;

    public LabeledImage() {
    }

    public LabeledImage(String label, Image imgOff, Image imgOn) {
        this.label = label;
        this.image = imgOff;
        this.selectedImage = imgOn;
    }

    /**
     * With anchor 0 the image's top-left corner sits at (x, y).
     */
    public final void paint(Graphics g) {
		if(selected)
			g.drawImage(selectedImage,x,y,0);
        else
			g.drawImage(image,x,y,0);
        int labelWidth = font.stringWidth(label);
        // A label narrower than the image less 20 pixels is left alone; otherwise the shortest
        // prefix plus '..' whose width reaches that limit replaces it.
        if(labelWidth >= (image.getWidth() - 20)) {
			for(int i = 0 ; i < label.length() ; i++) {
				String modLabel = label.substring(0,i) + "..";
				if(font.stringWidth(modLabel) >= (image.getWidth() - 20)) {
					this.label = modLabel;
					labelWidth = font.stringWidth(label);
					break;
				}
			}
		}
		int labelHeight = font.getHeight();
		// Centres the label using the unselected image's size, which is also what getWidth and
		// getHeight report.
		labelWidth = (image.getWidth() - labelWidth) / 2;
		labelHeight = (image.getHeight() - labelHeight) / 2;
		g.setFont(font);
		g.drawString(label, x + labelWidth, y + labelHeight, 0);
	}

	public final int getX() {
		return x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getY() {
		return y;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}

}
