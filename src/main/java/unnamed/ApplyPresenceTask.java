package unnamed;

final class ApplyPresenceTask
  implements Runnable
{
  private final HttpRequest request;
  private final RegisterForm form;

  ApplyPresenceTask(RegisterForm form, HttpRequest request)
  {
    this.form = form;
    this.request = request;
  }

  /**
   * While the request runs, the form's lock is held, so tasks locked on the same form run one at a
   * time.
   */
  public final void run() {
    // Sends the registration, then shows the text of the returned code on the form.
    synchronized (this.form) {
      String s = this.request.send();

      String s2 = RegisterForm.getResponseMessage(this.form, s);

      RegisterForm.showRegistrationResult(this.form, s2, s);
    }
  }
}
