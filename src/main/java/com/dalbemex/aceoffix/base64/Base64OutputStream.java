/*
 * Wraps an OutputStream so that bytes written to it pass through a commons-codec Base64 codec
 * before they reach the wrapped stream. The boolean chooses encoding (true) or decoding (false).
 */
package com.dalbemex.aceoffix.base64;

import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.BaseNCodecOutputStream;

public class Base64OutputStream
  extends BaseNCodecOutputStream
{
  public Base64OutputStream(OutputStream paramOutputStream)
  {
    // The one-argument form sets doEncode to true, so writes are encoded.
    this(paramOutputStream, true);
  }
  
  public Base64OutputStream(OutputStream paramOutputStream, boolean paramBoolean)
  {
    // Base64(false) uses the standard alphabet, not the URL-safe one.
    super(paramOutputStream, new Base64(false), paramBoolean);
  }
  
  public Base64OutputStream(OutputStream paramOutputStream, boolean paramBoolean, int paramInt, byte[] paramArrayOfByte)
  {
    // paramInt is the encoder's line length and paramArrayOfByte the separator put between encoded
    // lines.
    super(paramOutputStream, new Base64(paramInt, paramArrayOfByte), paramBoolean);
  }
}
