package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone's SMS service (a device): MicroEmulator's Connector serves the "sms://"
 * scheme from the class org.microemu.cldc.sms.Connection. Nothing is sent to a network; each text
 * message sent is appended, as one line "number<TAB>text" (UTF-8, line breaks in the text written
 * as "\n"), to the file named by the system property sms.log (default target/sms-sent.txt), where
 * a user or a test can read it.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		// name is "sms://<number>" or "sms://<number>:<port>"
		number = name.substring(name.indexOf("://") + 3);
		if (number.indexOf(':') != -1) {
			number = number.substring(0, number.indexOf(':'));
		}
		return this;
	}

	/**
	 * Type is ignored and a text message always returned; JSR-120 throws IllegalArgumentException
	 * for an unknown type.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		String text = ((Text) msg).text;
		String line = number + "\t" + (text == null ? "" : text.replace("\n", "\\n")) + "\n";
		synchronized (Connection.class) {
			OutputStream out = new FileOutputStream(System.getProperty("sms.log", "target/sms-sent.txt"), true);
			try {
				out.write(line.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
