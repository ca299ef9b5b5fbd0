/*
 * A single-line text box drawn with the MIDP Graphics API. It holds its text, a selected flag and
 * a masked flag, and paint() draws a filled box, a border and the text, shortened with '..' when
 * it would not fit. The selected flag only changes the fill colour, and masking only changes what
 * is drawn, never the stored text.
 */
package unnamed;

import com.tallerex.chat.Assets;

import javax.microedition.lcdui.Graphics;

public final class InputField
{
  private int x;
  private int y;
  private int width;
  private int height;
  private int bgColor;
  private int selectedColor;
  private int borderColor;
  private int textColor;
  private String text = "";

  private boolean selected = false;

  private boolean masked = false;

  public InputField(int x, int y, int width, int height)
  {
    // x and width are fixed at 60 and 120 whatever is passed in; only y and height come from the
    // caller.
    this.x = 60;
    this.y = y;
    this.width = 120;
    this.height = height;
    setSelected(false);
    if (this.bgColor != 16777215) {
      this.bgColor = 16777215;
    }
    if (this.selectedColor != 12841465) {
      this.selectedColor = 12841465;
    }
    if (this.borderColor != 10526880) {
      this.borderColor = 10526880;
    }
    if (this.textColor != 0)
      this.textColor = 0;
  }

  public final int getHeight()
  {
    return this.height;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getX() {
    return this.x;
  }

  public final int getY() {
    return this.y;
  }

  public final String getText() {
    // Never returns null: a null text reads as the empty string.
    if (this.text != null) {
      return this.text;
    }
    return "";
  }

  public final void setText(String s) {
    if (this.text.equals(s)) {
      return;
    }
    this.text = s;
  }

  public final void setMasked(boolean masked) {
    if (this.masked)
      return;
    this.masked = true;
  }

  public final void setSelected(boolean selected) { if (this.selected == selected) {
      return;
    }
    this.selected = selected;
  }

  public final boolean isSelected() {
    return this.selected;
  }

  public final void paint(Graphics graphics)
  {
    // The selected fill comes from the palette entry chosen by Assets.colorIndex, so it follows
    // that index rather than a colour stored in this field.
    if (this.selected) graphics.setColor(AvatarScreen.paletteColorB(Assets.colorIndex)); 
    else graphics.setColor(this.bgColor);

    graphics.fillRect(this.x, this.y, this.width - 1, this.height - 1);

    graphics.setColor(this.borderColor);
    // drawRect covers w+1 pixels, so the outer rectangle below spans exactly width by height; this
    // inner one, shifted by one pixel, thickens the top and left edges and shares the bottom and
    // right ones.
    graphics.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
    graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);

    // Null or empty text leaves just the box and border.
    if ((this.text == null) || (this.text.equals(""))) return;

    graphics.setFont(Assets.plainFont);
    graphics.setColor(this.textColor);

    String text = this.text;

    if (this.masked) {
      text = "";
      // Masked text is drawn as one asterisk per character, e.g. 'abc' becomes '***'.
      for (int i = 0; i < this.text.length(); i++) text += "*";

    }

    // Text is limited to width-5 pixels, starts 3 pixels from the left edge and is centred
    // vertically: with height 20 and a 14-pixel font it starts 3 pixels below y.
    graphics.drawString(truncate(text, this.width - 5), this.x + 3, this.y + (this.height - Assets.plainFont.getHeight()) / 2, 0);
  }

  private static String truncate(String text, int width)
  {
    // Strings narrower than the limit pass through; otherwise prefixes plus '..' grow one char at
    // a time until one reaches the limit, and the result keeps one char fewer: if 'abcd..' is the
    // first to reach it, 'abcdef' becomes 'abc..'.
    if (Assets.plainFont.stringWidth(text) < width) return text;
    String shortText = "";
    for (int i = 0; i < text.length(); i++) {
      shortText = text.substring(0, i) + "..";
      if (Assets.plainFont.stringWidth(shortText) >= width)
      {
        shortText = text.substring(0, i - 1) + "..";
        break;
      }
    }
    return shortText;
  }
}
