package com.fensavo.octopus.util;

import java.io.IOException;
import java.io.OutputStream;

/*
 * 
 * An OutputStream that Base64-encodes the data written to it into the wrapped stream. 
 */
class Base64OutputStream extends OutputStream{
	/**
	 * The wrapped OutputStream that receives the encoded data. 
	 */
	private OutputStream out = null;
	/**
	 * Holds up to three pending bytes in the low 24 bits; bufferLen counts them.
	 */
	private int buffer = 0;
	private int bufferLen = 0;
	private int lineCount = 0;
	private int maxLineLength = 0;
	
	/**
	 * Constructor. 
	 */
	public Base64OutputStream(OutputStream out) {
		this(out,76);
	}
	
	/**
	 * Constructor.
	 *
	 * @param out the wrapped OutputStream that receives the encoded data.
	 * @param maxLineLength the maximun line length, default is 76.
	 */
	public Base64OutputStream(OutputStream out,int maxLineLength) {
		this.out = out;
		this.maxLineLength = maxLineLength;		
	}

	/**
	 * 将buffer中的数据写入到流中.
	 * 
	 * @throws IOException
	 */
	protected void flushBuffer() throws IOException {
		if(bufferLen > 0) {
			// A CRLF is written before a group, never after the last one. lineCount grows by 4, so
			// breaks only happen when maxLineLength is a multiple of 4; 0 or less disables them.
			if(maxLineLength > 0 && lineCount == maxLineLength) {
		        out.write("\r\n".getBytes());
		        lineCount = 0;
			}
	        // Each shift pair extracts one 6-bit group, highest first. 0x4D616E gives indices 19,
	        // 22, 5 and 46.
	        char c1 = Base64Tables.alphabet.charAt(buffer << 8 >>> 26);
	        char c2 = Base64Tables.alphabet.charAt(buffer << 14 >>> 26);
	        // A single pending byte gives two characters plus "==", and two pending bytes give
	        // three characters plus "=".
	        char c3 = bufferLen < 2 ? Base64Tables.padding : Base64Tables.alphabet.charAt(buffer << 20 >>> 26);
	        char c4 = bufferLen < 3 ? Base64Tables.padding : Base64Tables.alphabet.charAt(buffer << 26 >>> 26);
	        out.write(c1);
	        out.write(c2);
	        out.write(c3);
	        out.write(c4);
	        
	        lineCount += 4;
	        bufferLen = 0;
	        buffer = 0;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException {
		// The partial last group is written only here, because flush() does not emit it.
		flushBuffer();
		out.close();
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		// The first byte goes to bits 16-23, the second to 8-15 and the third to 0-7.
		buffer |= (b & 0xFF) << (16 - bufferLen * 8);		
		bufferLen ++;
		
		if(bufferLen == 3) {
			flushBuffer();
		}
	}

}
