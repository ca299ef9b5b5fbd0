package unnamed;

final class SendTextRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final String text;
  private final AvatarScreen owner;

  SendTextRunnable(AvatarScreen chatcanvas, HttpRequest httpclient, String s)
  {
    this.owner = chatcanvas;
    this.source = httpclient;
    this.text = s;
  }

  public final void run() {
    // The request reply and the captured text are sent together under the screen lock. Failures
    // are ignored.
    synchronized (this.owner) {
      try {
        String s = this.source.send();
        this.owner.handleMatchResponse(s, this.text);
      } catch (Exception e) {
      }
    }
  }
}
