/*
 * Shows the properties form for one entry on a worker thread while holding the browser's lock, so
 * it cannot overlap other browser tasks.
 */
package unnamed;

final class PropertiesTask implements Runnable {
	private final String entryName;
	private final FileBrowser parent;

	PropertiesTask(FileBrowser parent, String entryName) {
		this.parent = parent;
		this.entryName = entryName;
	}

	public final void run() {
		synchronized(parent) {
			parent.showProperties(entryName);
		}
	}
}
