/*
 * Background job that sends an HTTP request under the screen's lock and passes the reply to the
 * profile-details handler; a failure is swallowed and the screen stays unchanged.
 */
package unnamed;

final class ApplyStatusRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final AvatarScreen owner;

  ApplyStatusRunnable(AvatarScreen owner, HttpRequest source)
  {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        String s = this.source.send();
        AvatarScreen.handleProfileDetailsResponse(this.owner, s);
      }
      catch (Exception e)
      {
      }
    }
  }
}
