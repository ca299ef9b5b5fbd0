/*
 * Moves the browser up one directory on a worker thread by navigating to its parent entry under
 * its lock.
 */
package unnamed;

final class NavigateUpTask implements Runnable {
	private final FileBrowser parent;

	NavigateUpTask(FileBrowser parent) {
		this.parent = parent;
	}

	public final void run() {
		synchronized(parent) {
			parent.navigateTo(FileBrowser.getParentEntryName(parent));
		}
	}
}
