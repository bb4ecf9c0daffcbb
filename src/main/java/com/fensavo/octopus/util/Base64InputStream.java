package com.fensavo.octopus.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that performs Base64 decoding on the data read from the
 * wrapped stream.
 * 
 */
class Base64InputStream extends InputStream {

	/** The InputStream to read the Base64 data from. */
	private InputStream source;

	/**
	 * An array used to buffer decoded data before it is returned from
	 * successive calls to the {@link #read()} method.
	 */
	private int buffer[];

	/**
	 * The index of the next available decoded byte in the {@link #buffer}
	 * array.
	 */
	private int bufferPos = 0;

	/**
	 * Flag to prevent the stream from being re-filled once the end of the input
	 * Base64 stream has been reached.
	 */
	private boolean endReached = false;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *            the InputStream to read the Base64 data from.
	 */
	public Base64InputStream(InputStream source) {
		this.source = source;
	}

	/**
	 * Fills the decoded buffer with up to three bytes decoded from the input
	 * stream.
	 * 
	 * @throws IOException
	 */
	private void fillBuffer() throws IOException {
		// Read a 4-character Base64 block from the input stream
		// - skipping line breaks
		char[] in = new char[4];
		int readCount = 0;

		// Sequentially read bytes from the InputStream and store all
		// Base64-compliant characters in the 'in' array.
		int read;
		char readChar;
		while ((read = source.read()) != -1) {
			readChar = (char) read;

			if (Base64Tables.alphabet.indexOf(readChar) != -1
					|| readChar == Base64Tables.padding) {
				// Character is one of the Base64 alphabet or '=' padding
				in[readCount++] = readChar;
			} else if (readChar == '\r' || readChar == '\n') {
				// Line break, skip
			} else {
				// Found something other than a Base64
				throw new IOException("Bad base64 stream");
			}

			// Do we have a complete 4-character block to decode?
			if (readCount >= 4) {
				break;
			}
		}

		// Reached end of encoded input?
		if (readCount < 4) {
			// A partial block at the end of the input is an error
			if (readCount != 0) {
				throw new IOException("Bad base64 stream");
			}
			this.buffer = new int[0]; // Empty buffer
			this.endReached = true;
			return;
		}

		// Validation:
		// * All '=' pad characters must be at end of 4-byte block
		// * There can be a maximum of 2 pad characters
		boolean sawPad = false;
		// Once a '=' appears in a block, every later character in that block must also be '='.
		for (int i = 0; i < 4; i++) {
			if (in[i] == Base64Tables.padding) {
				if (sawPad == false) {
					sawPad = true;
				} // else Do nothing
			} else {
				if (sawPad == true) {
					// Not pad, but there has been pad in this block
					throw new IOException("Bad base64 stream");
				}
			}
		}

		// Check for final padding
		int decodedBytesToCopy = 3;
		if (in[3] == Base64Tables.padding) {
			// Final block has only two bytes of data
			decodedBytesToCopy = 2;

			// Make sure there's no more encoded data after this padded block
			// - skipping line breaks
			int next;
			while ((next = source.read()) == '\r' || next == '\n') {
			}
			if (next != -1) {
				throw new IOException("Bad base64 stream");
			}

			this.endReached = true;

			// Determine if there is only one decoded byte
			if (in[2] == Base64Tables.padding) {
				decodedBytesToCopy = 1;
			}
		}

		// Assemble 4 Base64-encoded characters into 3 regular bytes...
		int decoded4Chars = 0;
		for (int i = 0; i < 4; i++) {
			if (in[i] != Base64Tables.padding) {
				decoded4Chars |= (Base64Tables.alphabet.indexOf(in[i])) << (3 - i)
						* 6;
			}
		}

		// Store decoded bytes in buffer for subsequent reading by
		// this.read() or this.read(byte[], int, int)
		this.buffer = new int[decodedBytesToCopy];
		for (int i = 0; i < decodedBytesToCopy; i++) {
			// The & 0xFF keeps each value in 0..255, as read() requires.
			this.buffer[i] = ((decoded4Chars) >>> (2 - i) * 8 & 0xFF);
		}
	}

	/**
	 * @see java.io.InputStream#close()
	 */
	public void close() throws IOException {
		source.close();
	}

	/**
	 * Reads a decoded data byte from the InputStream.
	 * 
	 * @throws IOException
	 */
	@Override
	public int read() throws IOException {
		// Refills only after the current block is used up. When the input is exhausted, every
		// later call returns -1.
		if (this.buffer == null || bufferPos == this.buffer.length) {
			// Buffer is empty/used up, attempt to refill it
			if (this.endReached) {
				// No buffer data to return, and no more data to retrieve!
				return -1;
			} else {
				// Attempt to refill
				this.fillBuffer();

				if (this.buffer.length == 0) {
					// There was no more data, we must be at the end.
					this.buffer = null;
					return -1;
				}

				this.bufferPos = 0;
			}
		}

		return this.buffer[this.bufferPos++];
	}

}
