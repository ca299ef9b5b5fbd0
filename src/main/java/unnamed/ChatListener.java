/*
 * Callbacks for new conversations and messages, presence changes, and message or presence errors.
 */
package unnamed;

public interface ChatListener {

	void newConversationEvent (ChatPane cp);
	void newMessageEvent (ChatPane cp);
	void notifyPresence (JabberId presenceFrom, final String show);
	void notifyError (ChatPane cp, final ChatMessage cm);
	void notifyPresenceError (String error);

}
