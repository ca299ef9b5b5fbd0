package unnamed;

import com.tallerex.chat.Assets;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * This class opens the TCP socket connection to the server in its own thread. The host
 * is passed to the constructor; the port is always 5222.
 */
public final class SocketConnector extends Thread {

	private StreamConnection connection = null;

	/* Store the parent instance of the XmppConnection class */
	private XmppConnection listener = null;

	/* The host and port of the server */
	private String host;
	private short port;
	
	/**
	 * Constructor
	 * @param host		Hostname or IP address of the server
	 * @param port		Ignored; the port is always 5222
	 * @param listener	Reference to the calling XmppConnection instance
	 */
	public SocketConnector(String host, short port, XmppConnection listener) {
		this.host = host;
		this.listener = listener;
		// The port argument is ignored; the URI always ends in :5222.
		this.port = 5222;
	}

	/**
	 * Forms the socket URI from host and port and calls Connector.open(..) to establish
	 * the connection. If successful, passes the connection and its streams to the
	 * listener's onConnect(..).
	 */
	public final void run() {
		StringBuffer uriBuffer = new StringBuffer("socket://");
		uriBuffer.append(host);
		uriBuffer.append(":");
		uriBuffer.append(port);
		// The URI is trimmed, so surrounding spaces in host are not sent to Connector.open.
		String uri = uriBuffer.toString().trim();

		try {
			try {
				connection = (StreamConnection)Connector.open(uri);
			} catch(SecurityException sex) {
				// SecurityException means the user declined the network permission prompt.
				listener.onUnauthorized("You have chosen not to connect to your network operator. Please relaunch the app & try again.");
				return;
			} catch(ConnectionNotFoundException cnfex) {
				listener.onUnauthorized("Please check your GPRS setting, as well as the GPRS setting for JAVA in accordance with your celullar operator.");
				return;
			}

			InputStream input = connection.openInputStream();
			OutputStream output = connection.openOutputStream();
			listener.onConnect(connection, input, output);
		} catch(Exception ex) {

			// Other failures report only while not connected and no error code is set (-1), so an
			// existing error is not covered up.
			if(!Assets.midlet.chatCanvas.rowMode && Assets.midlet.chatCanvas.internalState == -1)
			listener.onUnauthorized("Please check your GPRS setting, as well as the GPRS setting for JAVA in accordance with your celullar operator.");
		}
	}

	/**
	 * Close the socket
	 */
	public final void closeConnection() {
		try {
			if(connection != null) {
				connection.close();
				// Nulled so a repeated close is a no-op; close errors are ignored.
				connection = null;
			}
		} catch(Exception ex) {}
	}
}
