/*
 * Sends its HTTP request while holding the avatar screen's lock and passes the reply to
 * AvatarScreen.handleFriendProfileResponse; any exception is swallowed silently.
 */
package unnamed;

final class TextResponseTask implements Runnable {

    private final HttpRequest request;
    private final AvatarScreen owner;

    TextResponseTask(AvatarScreen owner, HttpRequest request) {
        this.owner = owner;
        this.request = request;
    }

    public final void run() {
        synchronized (owner) {
            try {
                String text = request.send();
                AvatarScreen.handleFriendProfileResponse(owner, text);
            } catch (Exception e) {
            }
        }
    }
}
