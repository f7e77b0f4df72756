package com.dalbemex.aceoffix.base64;

/**
 * Untyped decode. Callers cast the result, and failures surface as DecoderException.
 */
public abstract interface Decoder
{
  public abstract Object decode(Object paramObject)
    throws DecoderException;
}
