/*
 * Fetches the bytes at path and decodes them into an image, holding the screen's lock throughout.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** Downloads a picture and hands it to AvatarScreen.setThumbImage (screen 70). */
final class ThumbnailLoader implements Runnable {
  private final String path;
  private final AvatarScreen owner;

  ThumbnailLoader(AvatarScreen owner, HttpRequest request, String path) {
    this.owner = owner;
    this.path = path;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        byte[] d = HttpRequest.downloadBytes(this.path);
        // setThumbImage is called only when both download and decoding succeed; otherwise the
        // exception is swallowed and nothing changes.
        AvatarScreen.setThumbImage(this.owner, Image.createImage(d, 0, d.length));
      } catch (Exception e) {
      }
    }
  }
}
