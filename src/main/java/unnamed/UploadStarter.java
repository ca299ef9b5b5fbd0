/*
 * Starts the upload of the confirmed file on a worker thread while holding the browser's lock.
 */
package unnamed;

final class UploadStarter implements Runnable {

	private final FileBrowser parent;

	UploadStarter(FileBrowser parent) {
		this.parent = parent;
	}

	public final void run() {
		synchronized(parent) {
			FileBrowser.uploadSelectedFile(parent);
		}
	}
}
