/*
 * An in-memory OutputStream over a growable byte array. Writes append at count and grow the array
 * when needed, and getBytes and toByteArray return copies of the first count bytes. close does
 * nothing, so the stream stays usable after it.
 */
package com.cyrinix.book.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteOutputStream extends OutputStream
{
	protected byte buf[];
	protected int count;

	public ByteOutputStream(int size)
	{
		count = 0;
		buf = new byte[size];
	}

	public ByteOutputStream()
	{
		this(1024);
	}

	private void ensureCapacity(int size)
	{
		if (count + size > buf.length)
		{
			// Grows to the larger of double the length or the exact need: at length 1024 with
			// count 1000, writing 200 gives 2048 and writing 5000 gives 6000.
			byte[] tmp = new byte[Math.max(buf.length << 1, count + size)];
			System.arraycopy(buf, 0, tmp, 0, count);
			buf = tmp;
		}
	}

	public byte[] getBytes()
	{
		byte[] data = new byte[count];
		System.arraycopy(buf, 0, data, 0, count);
		return data;
	}

	public int getCount()
	{
		return count;
	}

	public void reset()
	{
		// Keeps the array, so later writes overwrite the old bytes.
		count = 0;
	}

	public int size()
	{
		return count;
	}

	public byte[] toByteArray()
	{
		byte[] newbuf = new byte[count];
		System.arraycopy(buf, 0, newbuf, 0, count);
		return newbuf;
	}

	public String toString()
	{
		// Decodes the bytes written so far, with the platform charset.
		return new String(buf, 0, count);
	}

	public void write(int b)
	{
		ensureCapacity(1);
		buf[count] = (byte) b;
		count++;
	}

	public void write(InputStream in) throws IOException
	{
		if (in instanceof ByteArrayInputStream)
		{
			// For a byte-array stream, available is the exact remainder, so it is read in one
			// call.
			int size = in.available();
			ensureCapacity(size);
			count += in.read(buf, count, size);
		}
		else
		{
			int size = 0;
			int readSize = buf.length - count;
			do
			{ 
				count += size;
				// A read that filled all the free space grows the array before the next read; the
				// loop ends at end of stream.
				if (readSize == size)
					ensureCapacity(count);
				readSize = buf.length - count;
				size = in.read(buf, count, readSize);
			} while (size >= 0);
		}
	}

	public void write(byte[] b)
	{
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len)
	{
		ensureCapacity(len);
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	public void writeAsAscii(String s)
	{
		int len = s.length();
		ensureCapacity(len);
		int c = count;
		for (int i = 0; i < len; i++, c++)
			buf[c] = (byte) s.charAt(i);
		count = c;
	}

	public void writeTo(OutputStream out) throws IOException
	{
		out.write(buf, 0, count);
	}

	@Override
	public void close()
	{
	}
}
