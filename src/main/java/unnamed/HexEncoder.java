package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 *  Hex-encodes byte arrays into new byte arrays.
 *
 */
public final class HexEncoder {
	private static final HexCodec codec = new HexCodec();


	/**
	 * Throws NullPointerException for a null array and returns an empty array for an empty one.
	 */
	public static byte[] encode(byte[] in) {
		return encodeRange(in, 0, in.length);
	}


	private static byte[] encodeRange(byte[] bysIn, int srcBegin, int srcEnd) {
		final ByteArrayOutputStream bosOut = new ByteArrayOutputStream();
		try {
			// Passes 0 and srcEnd on to the codec, so srcBegin is never used here.
			codec.encode(
				bysIn,
				0,         // always read from the start of the array
				srcEnd,    // read until we have processed 'srcEnd' bytes
				bosOut);   // write to this output stream
		}
		catch (IOException e) {
			// Wraps the checked IOException so callers need no throws clause.
			throw new RuntimeException("exception encoding Hex string: " + e);
		}
		return bosOut.toByteArray();

	}	}
