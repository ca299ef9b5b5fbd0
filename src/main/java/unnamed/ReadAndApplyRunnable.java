/*
 * Worker that, holding the auth controller's lock, sends the request, turns the reply into a
 * result through translateResponse and shows it. Nothing is caught here, so an exception ends the
 * thread.
 */
package unnamed;

final class ReadAndApplyRunnable
  implements Runnable
{
  private final HttpRequest request;
  private final AuthController authController;

  ReadAndApplyRunnable(AuthController authcontroller, HttpRequest httpclient)
  {
    this.authController = authcontroller;
    this.request = httpclient;
  }

  public final void run() {
    synchronized (this.authController) {
      String s = this.request.send();

      String s2 = AuthController.translateResponse(this.authController, s);

      AuthController.showResult(this.authController, s2);
    }
  }
}
