package com.dalbemex.aceoffix.base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.codec.Charsets;

public class StringUtils
{
  /**
   * Null-safe. The same reference, including two nulls, is equal, and one null is not.
   */
  public static boolean equals(CharSequence cs1, CharSequence cs2)
  {
    if (cs1 == cs2) {
      return true;
    }
    if (cs1 == null || cs2 == null) {
      return false;
    }
    if (cs1 instanceof String && cs2 instanceof String) {
      return cs1.equals(cs2);
    }
    if (cs1.length() != cs2.length()) {
      return false;
    }
    // The lengths are already equal here, so the max is that common length and the whole of both
    // sequences is compared.
    return CharSequenceUtils.regionMatches(cs1, false, 0, cs2, 0, Math.max(cs1.length(), cs2.length()));
  }
  
  /**
   * Null input returns null. An unknown charset name becomes an IllegalStateException whose
   * message holds the name and the exception text, with no chained cause.
   */
  public static byte[] getBytesUnchecked(String string, String charsetName)
  {
    if (string == null) {
      return null;
    }
    try
    {
      return string.getBytes(charsetName);
    }
    catch (UnsupportedEncodingException e)
    {
      throw newIllegalStateException(charsetName, e);
    }
  }
  
  /**
   * The charset is looked up before the null check, so it is resolved even for null input.
   */
  public static byte[] getBytesUtf8(String string)
  {
    Charset charset = Charsets.toCharset("UTF-8");
    if (string == null) {
      return null;
    }
    return string.getBytes(charset);
  }
  
  private static IllegalStateException newIllegalStateException(String charsetName, UnsupportedEncodingException e)
  {
    return new IllegalStateException(charsetName + ": " + e);
  }
  
  /**
   * Null bytes return null. An unknown charset name fails as in getBytesUnchecked.
   */
  public static String newString(byte[] bytes, String charsetName)
  {
    if (bytes == null) {
      return null;
    }
    try
    {
      return new String(bytes, charsetName);
    }
    catch (UnsupportedEncodingException e)
    {
      throw newIllegalStateException(charsetName, e);
    }
  }
  
  public static String newStringUtf8(byte[] bytes)
  {
    Charset charset = Charsets.toCharset("UTF-8");
    if (bytes == null) {
      return null;
    }
    // Decoding with a Charset replaces malformed input instead of throwing.
    return new String(bytes, charset);
  }
}
