package unnamed;
import com.tallerex.chat.Assets;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class AvatarScreen extends GameCanvas implements Runnable {

    private Image   backImage = null;
    private Image   backgroundImage = null;

    public boolean   needsRedraw = true;
    private boolean dirty = false;
    private boolean updating = false;
    private boolean visible2 = true;
    private boolean busy2 = false;
   
    private short   fontHeight;
    private short   contentTop;

    public String   currentText = null;
    private short scrollOffset = 0;

    public short   cursorX = 0;
    public short   cursorY2 = 0;

    
    private short   rowCount;
    private short   boxHeight;
    private short   bottomEdge;


    private ScrollingBanner header = null;



    private MessageList menu;
    private Dialog      dialog = null;

    private short   selectedIndex = 0;
    private short   dragDelta = 0;

    


    private short   cursorPos = 0;
    private short   anchorPos = 0;



    private String[] searchResults;



    private void drawSearchResults(Graphics canvas) {
        // Stored in shared Assets before the loop bound below reads it.
        Assets.maxVisibleRows = (short) getMaxVisibleRows();

        canvas.setColor(255);
        canvas.setFont(Assets.boldFont);



        // Centers text vertically in a 24-pixel row. A 16-pixel font gives an offset of 4.
        int textYOffset = (24 - Assets.plainFont.getHeight()) / 2;

    int titleY = 28 + contentTop;
        canvas.drawString("Search Results:", 5, titleY, 0);






        canvas.setColor(0);
        canvas.setFont(Assets.plainFont);


    // Highlight the selected item and render visible rows
        int rowOffset = 0;
        // Draws the window from selectedIndex - dragDelta to selectedIndex + maxVisibleRows -
        // dragDelta inclusive, so up to maxVisibleRows + 1 rows. For example, selected 5, drag 2
        // and 4 rows gives indices 3 to 7.
        for (int i = selectedIndex - dragDelta; i <= selectedIndex + (Assets.maxVisibleRows - dragDelta); i++) {
            // Stops at the end of the results when the window runs past the last entry.
            if (i == searchResults.length) {
                break;
            }

        // Vertical position for this row
            short rowY = (short) (contentTop + 24 + 4 + (rowOffset * 24));

        // Offset by 60% of the title position
            rowY += 15 * titleY / 25;

            if (selectedIndex == i) {
                canvas.drawImage(Assets.selectedImage, 5, rowY - contentTop, 0);
            }

            drawIcon24(canvas, (short) 19, 10, rowY);




            canvas.drawString(searchResults[i], 35 + 4, rowY + textYOffset, 0);

            rowOffset++;
        }
        drawTitleBar(canvas, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }



    private void drawItemList(Graphics canvas) {

        // Render rows
        int visibleRows = 0;



        canvas.setColor(0);
        canvas.setFont(Assets.plainFont);





        Assets.arrowButton.setX(10);
        // Window of listRowCount rows that keeps the cursor anchorPos rows from the top. For
        // example, cursor 6, anchor 2 and 5 rows gives indices 4 to 8.
        for (int i = cursorPos - anchorPos; i <= cursorPos + (Assets.listRowCount - 1 - anchorPos); i++) {

            // Row 0 starts 28 pixels below contentTop, and each row below it is 24 pixels lower.
            short rowY = (short) (contentTop + 24 + 4 + (visibleRows * 24));

            if (cursorPos == i) {
                canvas.drawImage(Assets.selectedImage, 5, rowY - contentTop, 0);
            }
            // Centered using fontHeight for the arrow button, then recomputed with the plain font
            // for the label.
            int textYOffset = (24 - fontHeight) / 2;



            Assets.arrowButton.setFocused(false);
            Assets.arrowButton.setY(rowY + textYOffset);
            Assets.arrowButton.paint(canvas);

            textYOffset = (24 - Assets.plainFont.getHeight()) / 2;

            canvas.drawString(Assets.colorNames[i], 35 + 4, rowY + textYOffset, 0);

            visibleRows++;

            // Breaks after drawing the last color name, so a window running past the end draws
            // fewer rows.
            if (i == Assets.colorNames.length - 1) {
                break;
            }
        }
        drawTitleBar(canvas, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;

    }

    private void drawLoading(Graphics canvas) {





        currentText = "Please wait ...";
        int textWidth = Assets.plainFont.stringWidth(currentText);

        // Centers the text on a 240-pixel width. A width of 100 gives x = 70.
        canvas.drawString(currentText, (240 - textWidth) / 2, header.getPosY() - 5, Graphics.BASELINE
                | Graphics.LEFT);



        header.paint(canvas);
        drawTitleBar(canvas, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);

        sleep(250L);
    }


    private void drawChatList(Graphics canvas) {
        drawTitleBar(canvas, (short) 10, (short) 2, rowCount, boxHeight, bottomEdge);


        menu.paint(canvas);

        needsRedraw = false;
    }

    private void drawSearchView(Graphics canvas) {

        dialog.paint(canvas);
        drawTitleBar(canvas, cursorX, cursorY2, rowCount, boxHeight, bottomEdge);
        needsRedraw = false;
    }

    public final void paint(Graphics g) {







        // Clears first so that any area the centered background image doesn't cover shows white.
        g.setColor(0xFFFFFF); // white background
        g.fillRect(0, 0, getWidth(), getHeight()); // full-screen clear

        g.drawImage(backgroundImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }



}
