/*
 * Checks XmlParser.hexDigest against the JDK's SHA-1 MessageDigest for texts of ten lengths, each
 * cut from one string that grows with letters a to z after a fixed 14-character start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class SHA1DigestTest {

    @Test
    public void hexDigestIsTheSha1OfTheText() throws Exception {
        // lengths around the 55/56 and 64-byte padding boundaries, and several blocks
        StringBuffer text = new StringBuffer("3915f8a1secret");
        for (int length : new int[] {0, 3, 14, 55, 56, 57, 63, 64, 65, 200}) {
            while (text.length() < length) {
                text.append((char) ('a' + text.length() % 26));
            }
            String s = text.toString().substring(0, length);
            StringBuffer expected = new StringBuffer();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes())) {
                // OR-ing 0x100 before toHexString keeps the leading zero of small bytes: 0x0a
                // gives "10a", then substring(1) leaves "0a".
                expected.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            assertEquals("length " + length, expected.toString(), XmlParser.hexDigest(s));
        }
    }
}
