/*
 * Sends one request and passes its reply, with the stored code unchanged, to
 * handleFriendRequestResponse under the screen's lock.
 */
package unnamed;

final class UpdateTask implements Runnable {

    private final AvatarScreen owner;
    private final HttpRequest request;
    private final short code;

    UpdateTask(AvatarScreen owner, HttpRequest request, short code) {
        this.owner = owner;
        this.request = request;
        this.code = code;
    }

    public final void run() {
        synchronized (owner) {
            try {
                // A network failure yields notice text, which the handler receives as the
                // response.
                String response = request.send();
                AvatarScreen.handleFriendRequestResponse(owner, response, code);
            } catch (Exception e) {
            }
        }
    }
}
