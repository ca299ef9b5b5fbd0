package unnamed;

import javax.microedition.lcdui.Image;

/** Downloads a picture and hands it to AvatarScreen.setAvatarImage (screen 55). */
final class ProfilePicTask implements Runnable {
  private final String path;
  private final AvatarScreen owner;

  ProfilePicTask(AvatarScreen chatcanvas, HttpRequest httpclient, String s) {
    this.owner = chatcanvas;
    this.path = s;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        byte[] d = HttpRequest.downloadBytes(this.path);
        AvatarScreen.setAvatarImage(this.owner, Image.createImage(d, 0, d.length));
      } catch (Exception e) {
      }
    }
  }
}
