/*
 * Generic encode contract over Object whose failure is reported as an EncoderException.
 */
package com.dalbemex.aceoffix.base64;

public interface Encoder
{
  Object encode(Object source)
    throws EncoderException;
}
