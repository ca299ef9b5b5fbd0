/*
 * Runnable that, while holding its AvatarScreen's lock, asks the midlet's file browser to open in
 * mode 2 with that screen as owner.
 */
package unnamed;

final class BrowseRemoteFilesTask implements Runnable {

    private final AvatarScreen owner;

    BrowseRemoteFilesTask(AvatarScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        synchronized (owner) {
            owner.midlet.fileBrowser.open(2, owner);
        }
    }
}
