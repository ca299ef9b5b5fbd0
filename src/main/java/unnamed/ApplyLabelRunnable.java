/*
 * Background job that sends an HTTP request under the screen's lock and passes the reply to the
 * search-result handler; a failure is swallowed and the screen stays unchanged.
 */
package unnamed;

final class ApplyLabelRunnable
  implements Runnable
{
  private final HttpRequest source;
  private final AvatarScreen owner;

  ApplyLabelRunnable(AvatarScreen owner, HttpRequest source)
  {
    this.owner = owner;
    this.source = source;
  }

  public final void run() {
    synchronized (this.owner) {
      try {
        String s = this.source.send();
        AvatarScreen.handleSearchResponse(this.owner, s);
      }
      catch (Exception e)
      {
      }
    }
  }
}
