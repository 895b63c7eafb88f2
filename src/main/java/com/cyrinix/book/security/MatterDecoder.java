/*
 * Reads an input fully into memory; decodeStream then turns the bytes into a UTF-8 string, or into
 * an empty string if reading fails.
 */
package com.cyrinix.book.security;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class MatterDecoder
{
	private static String bytesToString(byte[] buf)
	{
		String data = "";
		try {
			// Bytes that aren't valid UTF-8 are replaced rather than rejected.
			data = new String(buf, "UTF-8");
		}
		catch (Exception e) { e.printStackTrace(); }
		return data;
	}
	
	protected static String loadFile(String fileName, String key)
	{
		try {
			InputStream is = new FileInputStream(new File(fileName));
			ByteOutputStream bos = new ByteOutputStream();
	
			byte[] b = new byte[200];
			int len;
			while ((len = is.read(b)) > 0)
				bos.write(b, 0, len);
			is.close();
			
			return "";	
		} catch (Exception e) { e.printStackTrace(); }
		return "";
	}

	public static String decodeStream(InputStream is, String key)
	{
		try {
			ByteOutputStream bos = new ByteOutputStream();
	
			byte[] b = new byte[200];
			int len;
			// Reads in 200-byte chunks until read reports no more bytes; closing the stream is
			// left to the caller.
			while ((len = is.read(b)) > 0)
				bos.write(b, 0, len);
			b = bos.getBytes();
			 
			Log.i(null, "RC4-1");
			Log.i(null, "RC4-2");
			Log.i(null, "decompress-1");
			Log.i(null, "decompress-1");
			Log.i(null, "bytesToString-1");
			return bytesToString(b);
		} catch (Exception e) { e.printStackTrace(); }
		return "";
	}
}
