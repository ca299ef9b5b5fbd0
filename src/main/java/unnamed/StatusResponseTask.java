/*
 * Sends its HTTP request while holding the avatar screen's lock and passes the response text to
 * AvatarScreen.handleProfileViewResponse; any exception is swallowed and nothing is handed on.
 */
package unnamed;

final class StatusResponseTask implements Runnable {

    private final HttpRequest request;
    private final AvatarScreen owner;

    StatusResponseTask(AvatarScreen owner, HttpRequest request) {
        this.owner = owner;
        this.request = request;
    }

    public final void run() {
        synchronized (owner) {
            try {
                String response = request.send();
                AvatarScreen.handleProfileViewResponse(owner, response);
            } catch (Exception e) {
            }
        }
    }
}
