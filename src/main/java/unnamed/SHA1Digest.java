package unnamed;

/**
 * SHA-1 (FIPS 180-1) on top of BlockDigest: the 4-byte words BlockDigest hands over are gathered
 * into 16-word blocks of 512 bits, and digest(out, off) writes the 20-byte hash and resets.
 */
public final class SHA1Digest extends BlockDigest {

	private int h1, h2, h3, h4, h5;
	/**
	 * Holds 80 expanded words; the first 16 are the current block.
	 */
	private int[] w = new int[80];
	private int wOff;

	public SHA1Digest() {
		reset();
	}

	public void reset() {
		super.reset();
		h1 = 0x67452301;
		h2 = 0xefcdab89;
		h3 = 0x98badcfe;
		h4 = 0x10325476;
		h5 = 0xc3d2e1f0;
		wOff = 0;
		for (int i = 0; i < w.length; i++) {
			w[i] = 0;
		}
	}

	/** Writes the hash of everything updated so far into out at off, then resets. */
	public void digest(byte[] out, int off) {
		digest();
		int[] h = { h1, h2, h3, h4, h5 };
		for (int i = 0; i < 5; i++) {
			out[off + 4 * i] = (byte) (h[i] >>> 24);
			out[off + 4 * i + 1] = (byte) (h[i] >>> 16);
			out[off + 4 * i + 2] = (byte) (h[i] >>> 8);
			out[off + 4 * i + 3] = (byte) h[i];
		}
		// The reset makes the object ready for a new message.
		reset();
	}

	protected void processBlock(byte[] buffer, int offset) {
		// Words are read big-endian, as SHA-1 requires.
		w[wOff++] = ((buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
				| ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
		if (wOff == 16) {
			compress();
		}
	}

	// The last block ends with the message length in bits, as two big-endian words.
	protected void processLength(long bitLength) {
		// The length needs words 14 and 15. If they are taken, this block is compressed and the
		// length goes in a fresh one.
		if (wOff > 14) {
			compress();
		}
		w[14] = (int) (bitLength >>> 32);
		w[15] = (int) bitLength;
	}

	protected void finishBlock() {
		compress();
	}

	private void compress() {
		for (int t = 16; t < 80; t++) {
			int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
			// The schedule word is the XOR of four earlier words, rotated left by 1.
			w[t] = (x << 1) | (x >>> 31);
		}
		int a = h1, b = h2, c = h3, d = h4, e = h5;
		for (int t = 0; t < 80; t++) {
			int f, k;
			if (t < 20) {
				f = (b & c) | (~b & d);
				k = 0x5a827999;
			} else if (t < 40) {
				f = b ^ c ^ d;
				k = 0x6ed9eba1;
			} else if (t < 60) {
				f = (b & c) | (b & d) | (c & d);
				k = 0x8f1bbcdc;
			} else {
				f = b ^ c ^ d;
				k = 0xca62c1d6;
			}
			// a is rotated left by 5 before adding the round function, e, the constant and the
			// word.
			int temp = ((a << 5) | (a >>> 27)) + f + e + k + w[t];
			e = d;
			d = c;
			// b is rotated left by 30.
			c = (b << 30) | (b >>> 2);
			b = a;
			a = temp;
		}
		h1 += a;
		h2 += b;
		h3 += c;
		h4 += d;
		h5 += e;
		// The word count and the block are cleared for the next block.
		wOff = 0;
		for (int i = 0; i < 16; i++) {
			w[i] = 0;
		}
	}
}
