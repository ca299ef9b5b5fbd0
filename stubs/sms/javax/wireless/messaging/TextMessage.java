package javax.wireless.messaging;

/**
 * Stand-in for the phone's javax.wireless.messaging (JSR-120) TextMessage: a message whose payload
 * is text.
 */
public interface TextMessage extends Message {
	/**
	 * Unlike JSR-120, no getPayloadText.
	 */
	void setPayloadText(String data);
}
