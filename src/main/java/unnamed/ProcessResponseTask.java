package unnamed;

/** Sends the request and hands the reply to AvatarScreen.handleThumbnailResponse. */
final class ProcessResponseTask implements Runnable {
  private final HttpRequest source;
  private final AvatarScreen owner;

  ProcessResponseTask(AvatarScreen chatcanvas, HttpRequest httpclient) {
    this.owner = chatcanvas;
    this.source = httpclient;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        AvatarScreen.handleThumbnailResponse(this.owner, this.source.send());
      } catch (Exception e) {
      }
    }
  }
}
