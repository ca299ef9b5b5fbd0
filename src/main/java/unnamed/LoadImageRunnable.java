/*
 * Downloads the bytes at the given path while holding the screen's lock, decodes them as an image
 * and sets it as the screen's frame image. A failed download or undecodable data is caught and
 * ignored, so the previous frame stays.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class LoadImageRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final String path;
  private final AvatarScreen owner;

  LoadImageRunnable(AvatarScreen owner, HttpRequest source, String path)
  {
    this.owner = owner;
    this.source = source;
    this.path = path;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        byte[] d = HttpRequest.downloadBytes(this.path);
        Image bg = Image.createImage(d, 0, d.length);
        AvatarScreen.setFrameImage(this.owner, bg);
      }
      catch (Exception e)
      {
      }
    }
  }
}
