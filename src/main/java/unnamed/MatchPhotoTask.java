/*
 * Runs one HTTP request for the avatar screen while holding the screen's lock, so it never
 * overlaps another task synchronized on the same screen.
 */
package unnamed;

/** Sends the request and hands the reply to AvatarScreen.handleImageDownloadResponse. */
final class MatchPhotoTask implements Runnable {
  private final HttpRequest source;
  private final AvatarScreen owner;

  MatchPhotoTask(AvatarScreen owner, HttpRequest source) {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        // send() turns network failures into notice text, so the handler gets that text as the
        // reply; anything the handler throws is dropped.
        AvatarScreen.handleImageDownloadResponse(this.owner, this.source.send());
      } catch (Exception e) {
      }
    }
  }
}
