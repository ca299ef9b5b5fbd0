/*
 * Posts or gets one request and handles its reply while locked on the avatar screen, serializing
 * it with the other tasks synchronized on that screen.
 */
package unnamed;

/** Sends the request and hands the reply to AvatarScreen.handleThumbnailResponse. */
final class ProcessResponseTask implements Runnable {
  private final HttpRequest source;
  private final AvatarScreen owner;

  ProcessResponseTask(AvatarScreen owner, HttpRequest source) {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        // Failures of the network come back as text; handler exceptions are ignored.
        AvatarScreen.handleThumbnailResponse(this.owner, this.source.send());
      } catch (Exception e) {
      }
    }
  }
}
