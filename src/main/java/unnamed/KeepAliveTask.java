package unnamed;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {
	
	/* The parent RegisterForm class */
	private final RegisterForm form;
	
	/**
	 * Constructor
	 * @param form The parent RegisterForm class
	 */
	KeepAliveTask(RegisterForm form) {
		this.form = form;
	}

	/**
	 * Logs in with the account just registered.
	 */
	public final void run() {
		// Runs on the Timer thread; loginAfterRegister is called from outside the UI event thread.
		RegisterForm.getMidlet(form).chatCanvas.loginAfterRegister();
	}
}
