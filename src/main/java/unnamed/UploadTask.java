/*
 * Sends the prepared multipart request on its own thread under the browser's lock, then stops the
 * loading screen and shows the response body as status, or Error3 if sending throws.
 */
package unnamed;

final class UploadTask implements Runnable {

	private final FileBrowser parent;
	private final MultipartRequest multi;
	private final LoadingCanvas loading;

	UploadTask(FileBrowser parent, MultipartRequest multi, LoadingCanvas loading) {
		this.parent = parent;
		this.multi = multi;
		this.loading = loading;
	}

	public final void run() {
		synchronized(parent) {
			try {
				byte [] b = multi.send();
				loading.stop();
				// The body is decoded with the platform default charset; a body of exactly "100"
				// counts as success.
				FileBrowser.forwardStatus(parent, new String(b));
			} catch (Exception e) { 
				loading.stop();
				FileBrowser.forwardStatus(parent, "Error3");
			}
		}
	}
}
