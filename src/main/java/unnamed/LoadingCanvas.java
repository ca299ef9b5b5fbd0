/*
 * Full-screen wait screen showing 'Please wait ...' above a scrolling progress bar. run() loops
 * while the running flag is set: each pass repaints, sleeps 250 ms and makes this canvas the
 * current display. stop() clears the flag from another thread to end that loop.
 */
package unnamed;

import com.tallerex.chat.Assets;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class LoadingCanvas extends GameCanvas
  implements Runnable
{
  private ScrollingBanner progressBar = null;

  private boolean running = true;

  public LoadingCanvas()
  {
    super(false);
    setFullScreenMode(true);
    this.running = true;
    // The slider image is loaded on first use, since the bar is built from it just below.
    if (Assets.sliderImage == null)
    {
      Assets.loadSlider();
    }

    if (this.progressBar == null)
    {
      this.progressBar = new ScrollingBanner(60, 160, 120, 16, Assets.sliderImage);
    }

    this.progressBar.setPosX(60);

    this.progressBar.setPosY(160);
  }

  public final void paint(Graphics graphics)
  {
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    try
    {
      // A missing or failing background image is ignored and the white fill stays.
      graphics.drawImage(Assets.backgroundImage, 0, 0, 0);
    }
    catch (Exception e) {
    }
    StringUtils.logPair("LoadingBarCanvas", "Painting");
    String text = "Please wait ...";

    graphics.setColor(0);

    // Centred on a fixed 240-pixel width: a 90-pixel-wide text starts at x 75, with its baseline 5
    // pixels above the bar's y position.
    graphics.drawString(text, (240 - Assets.plainFont.stringWidth(text)) / 2, progressBar.getPosY() - 5, Graphics.BASELINE | Graphics.LEFT);
    progressBar.paint(graphics);
  }

  /**
   * Waits 500 ms, longer than one 250 ms pass of the run loop, so the loop normally has ended by
   * the time this returns.
   */
  public final void stop() {
    this.running = false;
    try {
      Thread.sleep(500L);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  private LoadingCanvas refreshFrame()
  {
    repaint();
    try {
      Thread.sleep(250L);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    return this;
  }

  public final void run() {
    while (this.running)
      Assets.midlet.display.setCurrent(refreshFrame());
  }
}
