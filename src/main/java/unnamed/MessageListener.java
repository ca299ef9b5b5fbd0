package unnamed;

/**
 * What the XML parser reports while it reads the server's stream.
 */
public interface MessageListener {

	/** An opening tag has been read; its content and children are still to come. */
	void elementOpened(ChatMessage2 message);

	/** An element has been read up to its end tag (or "/>"). */
	void elementClosed(ChatMessage2 message);

	/** Whitespace between elements was read. */
	void keepAlive();
}
