package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes as hex, two lowercase digits per byte (the same digits XmlParser.hexDigest gives).
 */
final class HexCodec {
	private static final byte[] DIGITS = "0123456789abcdef".getBytes();

	final void encode(byte[] data, int off, int length, OutputStream out) throws IOException {
		for (int i = off; i < off + length; i++) {
			// The high nibble comes first. The & 0xf drops sign extension, so byte -1 gives "ff".
			out.write(DIGITS[(data[i] >> 4) & 0xf]);
			out.write(DIGITS[data[i] & 0xf]);
		}
	}
}
