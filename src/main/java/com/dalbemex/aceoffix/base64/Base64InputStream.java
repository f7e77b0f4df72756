package com.dalbemex.aceoffix.base64;

import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.BaseNCodecInputStream;

/**
 * Base64 wrapper over BaseNCodecInputStream; the flag and codec arguments are passed straight to
 * the superclass.
 */
public class Base64InputStream
  extends BaseNCodecInputStream
{
  public Base64InputStream(InputStream in)
  {
    // The one-argument form passes false as the flag.
    this(in, false);
  }
  
  public Base64InputStream(InputStream in, boolean doEncode)
  {
    super(in, new Base64(false), doEncode);
  }
  
  public Base64InputStream(InputStream in, boolean doEncode, int lineLength, byte[] lineSeparator)
  {
    super(in, new Base64(lineLength, lineSeparator), doEncode);
  }
}
