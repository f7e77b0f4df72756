/*
 * Round-trips 1000 seeded random bytes through the Base64 output and input streams in both
 * directions, checking against the JDK encoder. readAll drains a stream through a 100-byte buffer.
 * write closes the stream before reading its sink, so any final partial group is flushed.
 */
package com.dalbemex.aceoffix.base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

class Base64StreamTest
{
	static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[100];
		for (int n; (n = in.read(buffer)) != -1;)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static byte[] write(OutputStream target, ByteArrayOutputStream sink, byte[] data) throws Exception
	{
		try (OutputStream out = target)
		{
			out.write(data);
		}
		return sink.toByteArray();
	}

	@Test
	void encodesAndDecodesStreams() throws Exception
	{
		byte[] data = new byte[1000];
		// 1000 is not a multiple of 3, so padding is exercised.
		new Random(16).nextBytes(data);
		String expected = java.util.Base64.getEncoder().encodeToString(data);

		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		// The encoder breaks lines with CRLF, dropped before comparing.
		assertEquals(expected, new String(write(new Base64OutputStream(sink), sink, data)).replace("\r\n", ""));
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		assertArrayEquals(data, write(new Base64OutputStream(decoded, false), decoded, expected.getBytes()));

		assertArrayEquals(data, readAll(new Base64InputStream(new ByteArrayInputStream(expected.getBytes()))));
		// With these arguments the input stream encodes, ending 72-character lines with a bare
		// newline.
		byte[] lines = readAll(new Base64InputStream(new ByteArrayInputStream(data), true, 72, "\n".getBytes()));
		assertEquals(expected, new String(lines).replace("\n", ""));
		// From one newline to the next is 72 characters plus the newline itself, 73.
		assertEquals(73, new String(lines).indexOf('\n', 73) - new String(lines).indexOf('\n'));
		// Decoding the wrapped text shows the input stream skips line breaks.
		assertArrayEquals(data, readAll(new Base64InputStream(new ByteArrayInputStream(lines))));
	}
}
