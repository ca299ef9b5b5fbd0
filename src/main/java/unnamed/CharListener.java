package unnamed;

/**
 * Takes the bytes that the reader thread reads from the server, one at a time.
 */
public interface CharListener {

	/**
	 * Called once per byte. c holds one byte read from the server, not a decoded character.
	 */
	void feed(int c);
}
