package com.dalbemex.aceoffix.base64;

import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.BaseNCodecOutputStream;

/**
 * Base64 wrapper over BaseNCodecOutputStream; the flag becomes that class's doEncode.
 */
public class Base64OutputStream
  extends BaseNCodecOutputStream
{
  public Base64OutputStream(OutputStream out)
  {
    // The one-argument form sets doEncode to true, so writes are encoded.
    this(out, true);
  }
  
  public Base64OutputStream(OutputStream out, boolean doEncode)
  {
    super(out, new Base64(false), doEncode);
  }
  
  public Base64OutputStream(OutputStream out, boolean doEncode, int lineLength, byte[] lineSeparator)
  {
    super(out, new Base64(lineLength, lineSeparator), doEncode);
  }
}
