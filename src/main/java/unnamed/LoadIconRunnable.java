/*
 * Downloads the bytes at the given path while holding the screen's lock, decodes them as an image
 * and sets it as the screen's icon. A failed download or undecodable data is caught and ignored,
 * so the previous icon stays.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class LoadIconRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final String path;
  private final AvatarScreen owner;

  LoadIconRunnable(AvatarScreen owner, HttpRequest source, String path)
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
        AvatarScreen.setIconImage(this.owner, bg);
      }
      catch (Exception e)
      {
      }
    }
  }
}
