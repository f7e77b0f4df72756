package com.dalbemex.aceoffix.base64;

/**
 * Byte-array form of Encoder. This encode declares no checked exception.
 */
public abstract interface BinaryEncoder
  extends Encoder
{
  public abstract byte[] encode(byte[] paramArrayOfByte);
}
