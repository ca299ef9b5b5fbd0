/*
 * Background job that sends an HTTP request under the screen's lock and reports the reply to the
 * friend-request reply handler with the flag false; failures are ignored.
 */
package unnamed;

final class ApplyTextRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final AvatarScreen owner;

  ApplyTextRunnable(AvatarScreen owner, HttpRequest source)
  {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        String s = this.source.send();
        AvatarScreen.handleFriendRequestReply(this.owner, s, false);
      }
      catch (Exception e)
      {
      }
    }
  }
}
