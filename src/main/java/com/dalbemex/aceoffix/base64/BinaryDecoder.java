package com.dalbemex.aceoffix.base64;

/**
 * Byte-array form of Decoder. This decode declares no checked exception.
 */
public abstract interface BinaryDecoder
  extends Decoder
{
  public abstract byte[] decode(byte[] paramArrayOfByte);
}
