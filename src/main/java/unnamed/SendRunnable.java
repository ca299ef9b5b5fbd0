/*
 * Sends the request under the screen's lock and passes the reply to the screen's remove-friend
 * handler; exceptions are not caught here.
 */
package unnamed;

final class SendRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final AvatarScreen owner;

  SendRunnable(AvatarScreen owner, HttpRequest source)
  {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    synchronized (this.owner) {
      String s = this.source.send();
      this.owner.handleRemoveFriendResponse(s);
    }
  }
}
