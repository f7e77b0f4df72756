/*
 * Wraps an InputStream so that bytes read through it pass through a commons-codec Base64 codec,
 * with the streaming done by BaseNCodecInputStream. The boolean chooses encoding (true) or
 * decoding (false).
 */
package com.dalbemex.aceoffix.base64;

import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.BaseNCodecInputStream;

public class Base64InputStream
  extends BaseNCodecInputStream
{
  public Base64InputStream(InputStream paramInputStream)
  {
    // Without the flag, reads decode.
    this(paramInputStream, false);
  }
  
  public Base64InputStream(InputStream paramInputStream, boolean paramBoolean)
  {
    super(paramInputStream, new Base64(false), paramBoolean);
  }
  
  public Base64InputStream(InputStream paramInputStream, boolean paramBoolean, int paramInt, byte[] paramArrayOfByte)
  {
    super(paramInputStream, new Base64(paramInt, paramArrayOfByte), paramBoolean);
  }
}
