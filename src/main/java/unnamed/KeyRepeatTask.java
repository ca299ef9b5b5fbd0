package unnamed;

import java.util.TimerTask;

/**
 * Presses a key on the splash screen once its timer runs out, so the start goes on without the
 * user.
 */
final class KeyRepeatTask extends TimerTask {
	private final SplashCanvas splash;

	KeyRepeatTask(SplashCanvas splash) {
		this.splash = splash;
	}

	public final void run() {
		// Passes key code 0. This runs on the timer's thread, not the UI event thread.
		splash.keyPressed(0);
	}
}
