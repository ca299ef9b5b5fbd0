package unnamed;

/*
   Common part of a message digest: this class absorbs message
   bytes into a 4-byte buffer and hands each full word to the
   protected method processBlock. The method digest appends the
   padding (a single 1 bit, then zeros up to the next word
   boundary), passes the message length in bits to processLength
   and then calls finishBlock.
*/

public abstract class BlockDigest {

	// we process the data in 4-byte sized blocks
	private byte[] buffer = new byte[4];
	private int bufferOffset = 0;

	// the number of bytes processed so far
	private long byteCount;

	// protected Constructor - this class is only extended
	protected BlockDigest() {}

	/**
	 * Every 4 bytes trigger processBlock with the shared buffer, which is reused straight after.
	 */
	private void updateByte(byte i) {
		buffer[bufferOffset++] = i;
		if (bufferOffset == buffer.length) {
			processBlock(buffer, 0);
			bufferOffset = 0;
		}
		byteCount++;
	}

	// method update
	public final void update(byte[] bytes, int off, int len) {

		// 1. Fill up a partly used buffer first
		while (bufferOffset != 0 && len > 0) {
			// absorb bytes from the message
			updateByte(bytes[off]);
			off++;
			len--;
		}

		// 2. Process the full blocks of the middle part
		//    directly from the message
		while (len > buffer.length) {
			processBlock(bytes, off);
			off += buffer.length;
			len -= buffer.length;
			byteCount += buffer.length;
		}

		// 3. Save the remaining bytes in the buffer
		while (len > 0) {
			updateByte(bytes[off]);
			off++;
			len--;
		}
	}

	// method digest
	public final void digest() {
		// add the padding
		long tempBitCount = byteCount << 3;

		// append a single (1) bit
		updateByte((byte)128);

		// add zeros (0) to complete the last block
		while (bufferOffset != 0)
			updateByte((byte)0);

		// pass the message length in bits
		processLength(tempBitCount);

		// finish the digest
		finishBlock();
	}

	// method reset
	public void reset() {
		// reset the message byte count
		byteCount = 0;

		// reset the buffer
		bufferOffset = 0;

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}
	}

	// process the next 4-byte block
	protected abstract void processBlock(byte[] buffer, int offset);

	// process the message length in bits
	protected abstract void processLength(long tempBitCount);

	// finish the digest
	protected abstract void finishBlock();
}
