package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestTest {
    private HttpServer server;
    private String url;
    private String method;
    private String contentType;
    private byte[] received;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                method = ex.getRequestMethod();
                contentType = ex.getRequestHeaders().getFirst("Content-Type");
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1;) body.write(b);
                received = body.toByteArray();
                byte[] reply = "100".getBytes();
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/im/x.php";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void bodyMakesAFormPostAndNoServerGivesTheNetworkNotice() {
        HttpRequest request = new HttpRequest(url);
        request.setBody(new StringBuffer("NICKNAME=bob&APP=IM"));
        assertEquals("100", request.send());
        assertEquals("POST", method);
        assertEquals("application/x-www-form-urlencoded", contentType);
        assertEquals("NICKNAME=bob&APP=IM", new String(received));

        server.stop(0);
        assertTrue(new HttpRequest(url).send().startsWith("Please check your GPRS setting"));
    }

    @Test
    public void multipartPostsEachFieldThenTheFileBytesUnchanged() throws IOException {
        Hashtable fields = new Hashtable();
        fields.put("NICKNAME", "bob");
        byte[] data = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff};

        byte[] reply = new MultipartRequest(url, fields, "FILE", "a.png", "image/png", data).send();

        assertEquals("100", new String(reply));
        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        String b = contentType.substring(contentType.indexOf("boundary=") + 9);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"NICKNAME\"\r\n\r\nbob\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"FILE\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes());
        expected.write(data);
        expected.write(("\r\n--" + b + "--\r\n").getBytes());
        assertArrayEquals(expected.toByteArray(), received);
    }
}
