/*
 * Generic decode contract over Object whose failure is reported as a DecoderException.
 */
package com.dalbemex.aceoffix.base64;

public interface Decoder
{
  Object decode(Object source)
    throws DecoderException;
}
