/*
 * Narrows Encoder to a byte-array form that declares no checked exception.
 */
package com.dalbemex.aceoffix.base64;

public interface BinaryEncoder
  extends Encoder
{
  byte[] encode(byte[] source);
}
