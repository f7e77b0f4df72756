/*
 * Null-tolerant helpers that compare character sequences and convert between Strings and byte
 * arrays. Each conversion returns null for null input. The named-charset forms turn the checked
 * UnsupportedEncodingException into an IllegalStateException built by newIllegalStateException.
 * The UTF-8 forms use a Charset object, so they have no checked failure.
 */
package com.dalbemex.aceoffix.base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.codec.Charsets;

public class StringUtils
{
  public static boolean equals(CharSequence paramCharSequence1, CharSequence paramCharSequence2)
  {
    // The same reference, including two nulls, counts as equal.
    if (paramCharSequence1 == paramCharSequence2) {
      return true;
    }
    if ((paramCharSequence1 == null) || (paramCharSequence2 == null)) {
      return false;
    }
    // Two Strings use String.equals. Any other mix compares lengths first, so regionMatches never
    // reads past either end, then compares every character.
    if (((paramCharSequence1 instanceof String)) && ((paramCharSequence2 instanceof String))) {
      return paramCharSequence1.equals(paramCharSequence2);
    }
    if (paramCharSequence1.length() != paramCharSequence2.length()) {
      return false;
    }
    // After the length check both lengths match, so the max is simply that shared length.
    return CharSequenceUtils.regionMatches(paramCharSequence1, false, 0, paramCharSequence2, 0, Math.max(paramCharSequence1.length(), paramCharSequence2.length()));
  }
  
  public static byte[] getBytesUnchecked(String paramString1, String paramString2)
  {
    if (paramString1 == null) {
      return null;
    }
    try
    {
      return paramString1.getBytes(paramString2);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      // The charset name and the original exception text go into the message.
      throw newIllegalStateException(paramString2, localUnsupportedEncodingException);
    }
  }
  
  public static byte[] getBytesUtf8(String paramString)
  {
    // The Charset is looked up before the null check, so the lookup happens even for null input.
    Charset localCharset = Charsets.toCharset("UTF-8");
    if (paramString == null) {
      return null;
    }
    return paramString.getBytes(localCharset);
  }
  
  private static IllegalStateException newIllegalStateException(String paramString, UnsupportedEncodingException paramUnsupportedEncodingException)
  {
    // The message is the charset name, a colon and the exception's toString. For example, a
    // charset name "X" gives "X: " followed by that text.
    return new IllegalStateException(paramString + ": " + paramUnsupportedEncodingException);
  }
  
  public static String newString(byte[] paramArrayOfByte, String paramString)
  {
    if (paramArrayOfByte == null) {
      return null;
    }
    try
    {
      return new String(paramArrayOfByte, paramString);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      throw newIllegalStateException(paramString, localUnsupportedEncodingException);
    }
  }
  
  public static String newStringUtf8(byte[] paramArrayOfByte)
  {
    Charset localCharset = Charsets.toCharset("UTF-8");
    if (paramArrayOfByte == null) {
      return null;
    }
    return new String(paramArrayOfByte, localCharset);
  }
}
