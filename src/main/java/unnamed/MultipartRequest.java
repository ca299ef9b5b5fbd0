/*
 * Builds the whole multipart body in memory, then posts it in one request through
 * HttpRequest.request. Unlike HttpRequest.send, an IOException reaches the caller rather than
 * becoming notice text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A multipart/form-data POST: one part per field of the table, then the file part.
 */
public final class MultipartRequest {
	/**
	 * The boundary delimits every part, so it must not appear inside any field value or the file
	 * bytes.
	 */
	private static final String BOUNDARY = "----------MultipartBoundary4f2a9c";

	private final String url;
	private final Hashtable fields;
	private final String fileField;
	private final String fileName;
	private final String mime;
	private final byte[] data;

	public MultipartRequest(String url, Hashtable fields, String fileField, String fileName, String mime, byte[] data) {
		this.url = url;
		this.fields = fields;
		this.fileField = fileField;
		this.fileName = fileName;
		this.mime = mime;
		this.data = data;
	}

	public final byte[] send() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Parts follow the Hashtable's key order, which is unspecified. For example, field a=1
		// becomes --boundary, then Content-Disposition: form-data; name="a", a blank line, then 1
		// and CRLF.
		for (Enumeration e = fields.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
					+ fields.get(name) + "\r\n");
		}
		write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: " + mime + "\r\n\r\n");
		// The file bytes are copied raw, with no encoding.
		body.write(data, 0, data.length);
		// The trailing "--" after the boundary marks the last part.
		write(body, "\r\n--" + BOUNDARY + "--\r\n");
		return HttpRequest.request(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		// UTF-8, so a non-ASCII field value takes several bytes.
		byte[] b = s.getBytes("UTF-8");
		out.write(b, 0, b.length);
	}
}
