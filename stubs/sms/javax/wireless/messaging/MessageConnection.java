package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the phone's javax.wireless.messaging (JSR-120) MessageConnection, the connection
 * Connector.open("sms://" + number) gives. The stand-in behind it is org.microemu.cldc.sms.Connection.
 */
public interface MessageConnection extends Connection {
	/**
	 * Declares only newMessage and send; JSR-120 also declares receive.
	 */
	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
