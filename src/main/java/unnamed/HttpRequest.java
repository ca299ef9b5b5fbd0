package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One request to the HTTP API: a GET of the url, or a form POST once a body is set. send() gives
 * the reply text; when the network cannot be used it gives the notice the screens show for it
 * (they test the reply for "Please check" and "You have chosen").
 */
public final class HttpRequest {
	private String url;
	private String body;

	public HttpRequest() {
	}

	public HttpRequest(String url) {
		this.url = url;
	}

	public final void setBody(StringBuffer body) {
		// The body is kept as text and encoded as UTF-8 only when sent.
		this.body = body.toString();
	}

	public final String send() {
		try {
			// Without a body this is a GET.
			byte[] reply = body == null ? request(url, null, null)
					: request(url, "application/x-www-form-urlencoded", body.getBytes("UTF-8"));
			// The reply is decoded as UTF-8, whatever the server declares.
			return new String(reply, "UTF-8");
		} catch (SecurityException e) {
			return "You have chosen not to connect to your network operator. Please relaunch the app & try again.";
		} catch (Exception e) {
			return "Please check your GPRS setting, as well as the GPRS setting for JAVA in accordance with your celullar operator.";
		}
	}

	public static byte[] downloadBytes(String url) throws IOException {
		return request(url, null, null);
	}

	/**
	 * GET when data is null, else a POST of data with the given content type; returns the reply.
	 */
	static byte[] request(String url, String contentType, byte[] data) throws IOException {
		HttpConnection c = (HttpConnection) Connector.open(url);
		InputStream in = null;
		try {
			if (data != null) {
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type", contentType);
				// The headers must be set before the output stream is opened.
				c.setRequestProperty("Content-Length", String.valueOf(data.length));
				OutputStream out = c.openOutputStream();
				out.write(data);
				out.close();
			}
			in = c.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			return reply.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			c.close();
		}
	}
}
