package unnamed;

final class SendTextRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final String matchType;
  private final AvatarScreen owner;

  SendTextRunnable(AvatarScreen owner, HttpRequest source, String matchType)
  {
    this.owner = owner;
    this.source = source;
    this.matchType = matchType;
  }

  public final void run() {
    // The request reply and the match type are handed on together under the screen lock.
    // Failures are ignored.
    synchronized (this.owner) {
      try {
        String s = this.source.send();
        this.owner.handleMatchResponse(s, this.matchType);
      } catch (Exception e) {
      }
    }
  }
}
