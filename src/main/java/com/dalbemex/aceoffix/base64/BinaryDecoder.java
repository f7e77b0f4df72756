/*
 * Narrows Decoder to a byte-array form that declares no checked exception.
 */
package com.dalbemex.aceoffix.base64;

public interface BinaryDecoder
  extends Decoder
{
  byte[] decode(byte[] source);
}
