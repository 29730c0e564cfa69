package com.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The Compressor class provides methods for compressing and uncompressing data.
 */
public class Compressor {

	/**
	 * This method decompresses a <code>byte</code> array and returns the results in 
	 * a <code>byte</code> array.  If the array is not properly compressed, the method will
	 * return the original array.
	 * @param  compressed  A <code>byte</code> array that contains the compressed content.
	 * @return  The decompressed array.
	 */
	public static byte[] uncompress(byte[] compressed) {

		byte[] uncompressed = compressed;

		try {
			ByteArrayInputStream byte_in = new ByteArrayInputStream(compressed);
			DataInputStream data_in = new DataInputStream(byte_in);

			char c0 = (char)data_in.readUnsignedByte();
			char c1 = (char)data_in.readUnsignedByte();

			if ((62 == c0) && (125 == c1)) {
				int index = 2;
				String digits = "";
				boolean done = false;
				do {
					// mark so the first non-digit can be read again as part of the closing header
					data_in.mark(1);
					char c = (char)data_in.readUnsignedByte();
					if (Character.isDigit(c)) {
						digits += c;
						index++;
					} else {
						data_in.reset();
						done = true;
					}
				} while (!done);

				char c2 = (char)data_in.readUnsignedByte();
				char c3 = (char)data_in.readUnsignedByte();

				if ((123 == c2) && (60 == c3) && digits.length() > 0) {
					Inflater inflater = new Inflater();
					inflater.setInput(compressed,index+2,compressed.length-(index+2));
					uncompressed = new byte[Integer.valueOf(digits).intValue()];
					try {
						inflater.inflate(uncompressed);
					} catch (DataFormatException e) {
						uncompressed = compressed;
					}
					inflater.end();
				} 
			} 
		} catch (IOException e) { 
			//  Input too short to carry a header; it is returned unchanged.
		}

		return uncompressed;
	} 

	
	/**
	 * This method compresses a <code>byte</code> array and returns the results in 
	 * a <code>byte</code> array.  If the compressed array is larger than the original, it will
	 * return the original array.  The resulting array starts with a header made of
	 * the characters <code>&gt;}</code>, the decimal size of the original array and
	 * the characters <code>{&lt;</code>.
	 * @param  uncompressed  A <code>byte</code> array that contains the uncompressed content.
	 * @return  The compressed array.
	 */
	public static byte[] compress(byte[] uncompressed) {

		byte[] compressed = uncompressed;

		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			outputStream.write(62);
			outputStream.write(125);
			outputStream.write(String.valueOf(uncompressed.length).getBytes());
			outputStream.write(123);
			outputStream.write(60);

			Deflater deflater = new Deflater();
			deflater.setInput(uncompressed);
			deflater.finish();

			compressed = new byte[4 + 8 + (int)(compressed.length * 1.01)];
			int length = deflater.deflate(compressed);
			deflater.end();
			outputStream.write(compressed,0,length);

			compressed = outputStream.toByteArray();
			outputStream.close();

			if (compressed.length > uncompressed.length)
				compressed = uncompressed;
		} catch (IOException e) { 
			//  Should not happen.
		}

		return compressed;
	}

}
