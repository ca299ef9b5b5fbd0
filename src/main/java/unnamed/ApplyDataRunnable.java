/*
 * Background job that sends an HTTP request while holding the screen's lock and hands the reply
 * text to the screen's profile-image handler; any exception is dropped silently.
 */
package unnamed;

final class ApplyDataRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final AvatarScreen owner;

  ApplyDataRunnable(AvatarScreen owner, HttpRequest source)
  {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        String s = this.source.send();
        AvatarScreen.handleProfileImageResponse(this.owner, s);
      }
      catch (Exception e) {
      }
    }
  }
}
