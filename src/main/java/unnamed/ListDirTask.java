/*
 * Rebuilds the listing of currentPath on a worker thread under the browser's lock, leaving the
 * properties form.
 */
package unnamed;

final class ListDirTask implements Runnable {
	private final FileBrowser parent;

	ListDirTask(FileBrowser parent) {
		this.parent = parent;
	}

	public final void run() {
		synchronized(parent) {
			parent.listDirectory(FileBrowser.getCurrentPath(parent));
		}
	}
}
