/*
 * Downloads the bytes at path with a plain GET and decodes them as an image, all under the
 * screen's lock.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** Downloads a picture and hands it to AvatarScreen.setAvatarImage (screen 55). */
final class ProfilePicTask implements Runnable {
  private final String path;
  private final AvatarScreen owner;

  ProfilePicTask(AvatarScreen owner, HttpRequest request, String path) {
    this.owner = owner;
    this.path = path;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        byte[] d = HttpRequest.downloadBytes(this.path);
        // Only a successful download and decode reach setAvatarImage; an IOException or
        // undecodable bytes are dropped here.
        AvatarScreen.setAvatarImage(this.owner, Image.createImage(d, 0, d.length));
      } catch (Exception e) {
      }
    }
  }
}
