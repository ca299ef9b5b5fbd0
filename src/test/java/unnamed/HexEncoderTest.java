/*
 * Checks that HexEncoder.encode gives two lowercase hex digits per byte, including 0x00 and 0xff,
 * and nothing for empty input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexEncoderTest {

    @Test
    public void eachByteBecomesTwoLowercaseDigitsAsInTheXmppDigest() {
        assertEquals("00ff7f0a41", new String(HexEncoder.encode(new byte[] {0, (byte) 0xff, 0x7f, 0x0a, 'A'})));
        assertEquals("", new String(HexEncoder.encode(new byte[0])));
    }
}
