package unnamed;

import javax.microedition.lcdui.Image;

final class LoadAvatarRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final String path;
  private final AvatarScreen owner;

  LoadAvatarRunnable(AvatarScreen owner, HttpRequest source, String path)
  {
    this.owner = owner;
    this.source = source;
    this.path = path;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        // The path is fetched directly without the source field. Bad data or a failed download
        // leaves the banner picture unchanged.
        byte[] data = HttpRequest.downloadBytes(this.path);
        Image bg = Image.createImage(data, 0, data.length);
        AvatarScreen.setBannerImage(this.owner, bg);
      }
      catch (Exception e)
      {
      }
    }
  }
}
