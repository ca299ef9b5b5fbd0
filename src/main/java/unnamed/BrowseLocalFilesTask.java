/*
 * Runnable that, while holding its AvatarScreen's lock, asks the midlet's file browser to open in
 * mode 0 with that screen as owner.
 */
package unnamed;

final class BrowseLocalFilesTask implements Runnable {

    private final AvatarScreen owner;

    BrowseLocalFilesTask(AvatarScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        synchronized (owner) {
            owner.midlet.fileBrowser.open(0, owner);
        }
    }
}
