package unnamed;

final class ReportAbuseResultTask
  implements Runnable
{
  private final HttpRequest request;
  private final ReportAbuseForm form;

  ReportAbuseResultTask(ReportAbuseForm form, HttpRequest request)
  {
    this.form = form;
    this.request = request;
  }

  public final void run() {
    // Sends the report, then shows the text of the returned code.
    synchronized (this.form) {
      String s = this.request.send();

      String s2 = ReportAbuseForm.getResponseMessage(this.form, s);

      ReportAbuseForm.showResult(this.form, s2, s);
    }
  }
}
