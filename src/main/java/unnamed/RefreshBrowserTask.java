/*
 * Opens the midlet's file browser, passing 1 and the screen, while holding the screen's lock.
 */
package unnamed;

final class RefreshBrowserTask implements Runnable {

    private final AvatarScreen owner;

    RefreshBrowserTask(AvatarScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        synchronized (owner) {
            owner.midlet.fileBrowser.open(1, owner);
        }
    }
}
