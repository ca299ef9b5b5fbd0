/*
 * Background job that sends an HTTP request under the screen's lock and passes the reply to the
 * pending-requests handler; a failure is swallowed, so nothing is updated.
 */
package unnamed;

final class ApplyIdRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final AvatarScreen owner;

  ApplyIdRunnable(AvatarScreen owner, HttpRequest source)
  {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        String s = this.source.send();
        AvatarScreen.handlePendingRequestsResponse(this.owner, s);
      }
      catch (Exception e) {
      }
    }
  }
}
