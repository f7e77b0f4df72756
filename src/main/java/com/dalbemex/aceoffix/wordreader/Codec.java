/*
 * Converts text to and from Base64 over UTF-8 bytes, and decodes Base64 input whose bytes are
 * shifted by index parity.
 */
package com.dalbemex.aceoffix.wordreader;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;

final class Codec
{
  static String encode(String data) throws UnsupportedEncodingException
	{
		byte[] b = data.getBytes("UTF-8");		
		return Base64.encodeBase64String(b);
	}

	static String decode(String data) throws UnsupportedEncodingException
	{
		byte[] b=Base64.decodeBase64(data);
		return new String(b, 0,b.length, "UTF-8");
	}

	static String decodeShifted(String data)
	{
		byte[] temp,buff;
		try
		{
			buff=Base64.decodeBase64(data);
		}
		catch(Exception err)
		{
			return "";
		}

		temp=new byte[buff.length];
		for(int i=0; i<buff.length; i++)
		{
			// Odd indexes get 3 added; even indexes are XORed with 0x4F, then get 2 added. For
			// example, 0x00 at index 0 becomes 0x51.
			if(i%2!=0)	
				temp[i]=(byte)(buff[i]+3);
			else	
				temp[i]=(byte)((buff[i]^0x4F)+2);
		}

		// Uses the platform default charset, unlike decode.
		return new String(temp);
	}
}
