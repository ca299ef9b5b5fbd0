/*
 * Background job that sends an HTTP request while holding the screen's lock and hands the reply to
 * the friend-request reply handler; a failed send or handler is caught and ignored, so the screen
 * stays unchanged.
 */
package unnamed;

final class ApplyTextForcedRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final AvatarScreen owner;

  ApplyTextForcedRunnable(AvatarScreen owner, HttpRequest source)
  {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    // Same as ApplyTextRunnable, but passes true (accepted) to handleFriendRequestReply.
    synchronized (this.owner) {
      try {
        String s = this.source.send();
        AvatarScreen.handleFriendRequestReply(this.owner, s, true);
      }
      catch (Exception e)
      {
      }
    }
  }
}
