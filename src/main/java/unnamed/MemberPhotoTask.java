/*
 * Fetches a reply for the avatar screen under the screen's lock, so tasks synchronized on that
 * screen take turns.
 */
package unnamed;

/** Sends the request and hands the reply to AvatarScreen.handleBannerResponse. */
final class MemberPhotoTask implements Runnable {
  private final HttpRequest source;
  private final AvatarScreen owner;

  MemberPhotoTask(AvatarScreen owner, HttpRequest source) {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        // A network failure arrives as notice text, not an exception; exceptions from the handler
        // are swallowed.
        AvatarScreen.handleBannerResponse(this.owner, this.source.send());
      } catch (Exception e) {
      }
    }
  }
}
