package unnamed;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {
	
	/* The parent RegisterForm class */
	private final RegisterForm RegisterForm;
	
	/**
	 * Constructor
	 * @param form The parent RegisterForm class
	 */
	KeepAliveTask(RegisterForm form) {
		RegisterForm = form;
	}

	/**
	 * Keep-alive timer process
	 */
	public final void run() {
		// Runs on the Timer thread; sendKeepAlive is called from outside the UI event thread.
		RegisterForm.getMidlet(RegisterForm).chatCanvas.loginAfterRegister();
	}
}
