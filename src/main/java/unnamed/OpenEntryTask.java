/*
 * Acts on a chosen list entry off the UI thread under the browser's lock: a name ending in a
 * slash, or the parent entry, navigates; any other name asks to confirm its upload.
 */
package unnamed;

final class OpenEntryTask implements Runnable {
	private final String entryName;
	private final FileBrowser parent;

	OpenEntryTask(FileBrowser parent, String entryName) {
		this.parent = parent;
		this.entryName = entryName;
	}

	public final void run() {
		synchronized(parent) {
			if (entryName.endsWith("/") || entryName.equals(FileBrowser.getParentEntryName(parent))) {
				parent.navigateTo(entryName);
			} else {
				FileBrowser.showConfirmation(parent, entryName);
			}
		}
	}
}
