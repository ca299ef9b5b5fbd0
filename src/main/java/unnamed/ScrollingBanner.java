/*
 * Animated bar drawn in a fixed 120×16 area. Each paint copies a wide strip image into a bar-sized
 * buffer at a shifting negative offset, so the strip slides left, then draws the buffer at posX,
 * posY. The offset wraps to 0 when the strip's right edge would pass inside the bar. Without a
 * wide enough background image, a striped strip twice the bar's width is generated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingBanner {

    private int posX;
    private int posY;
    private int barWidth;
    private int barHeight;
    private Image strip;
    private Image buffer;
    private int scrollOffset = 0;
    private int scrollStep = 15;
    private int foregroundColor = 0xFF0000;
    private int backgroundColor = 0xFFFF00;

    public ScrollingBanner(int x, int y, int width, int height, Image background) {
        // Position and size come from these constants; the x, y, width and height arguments are
        // not read.
        posX = 60;
        posY = 160;
        barWidth = 120;
        barHeight = 16;

        // A null image or one narrower than the bar is replaced by a generated strip; a supplied
        // strip keeps the default step of 15 pixels.
        if (background == null || background.getWidth() < barWidth) {
            buildStrip();
        } else {
            strip = background;
        }
        buffer = Image.createImage(barWidth, barHeight);
    }

    private void buildStrip() {
        strip = Image.createImage(2 * barWidth, barHeight);
        Graphics g = strip.getGraphics();

        g.setColor(backgroundColor);
        g.fillRect(0, 0, strip.getWidth(), strip.getHeight());

        g.setColor(foregroundColor);
        // With the 120-pixel bar the strip is 240 wide, so boxWidth is 24 and the step becomes 6.
        // The loop draws a 12-pixel stripe at x = 216, 192 and so on down to 0, ten stripes in
        // all.
        int boxWidth = strip.getWidth() / 10;
        int x = strip.getWidth();
        scrollStep = boxWidth / 4;

        do {
            x -= boxWidth;
            g.fillRect(x, 0, boxWidth / 2, barHeight);
        } while (x > 0);
    }

    public final void paint(Graphics g) {
        // The strip is drawn at the offset before it advances, so the first paint shows offset 0.
        Graphics gr = this.buffer.getGraphics();

        // Draw the scroller on the buffer
        gr.drawImage(this.strip, scrollOffset, 0, 0);

        // Adjust the scroller offset
        this.scrollOffset -= scrollStep;
        // Wrap when the strip's right edge reaches the bar's right edge. For the generated
        // 240-pixel strip this happens once the offset hits -120, after 20 paints of 6 pixels.
        if (this.strip.getWidth() + this.scrollOffset <= this.barWidth) {
            this.scrollOffset = 0;
        }

        // Draw the buffered image to the given graphics object
        g.drawImage(this.buffer, posX, posY, 0);
    }

    public final void setPosX(int x) {
        posX = x;
    }

    public final int getPosY() {
        return posY;
    }

    public final void setPosY(int y) {
        posY = y;
    }
}
