package com.dalbemex.aceoffix.base64;

/**
 * Untyped encode. Callers cast the result, and failures surface as EncoderException.
 */
public abstract interface Encoder
{
  public abstract Object encode(Object paramObject)
    throws EncoderException;
}
