package unnamed;

final class ApplyLabelRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final ChatScreen owner;

  ApplyLabelRunnable(ChatScreen chatcanvas, HttpRequest httpclient)
  {
    this.owner = chatcanvas;
    this.source = httpclient;
  }

  public final void run() {
    // Holds the screen lock during the request. Any failure leaves the label unchanged.
    synchronized (this.owner) {
      try {
        String s = this.source.send();
        ChatScreen.applyLabel(this.owner, s);
      }
      catch (Exception e)
      {
      }
    }
  }
}
