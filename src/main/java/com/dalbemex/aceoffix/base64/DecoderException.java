/*
 * Checked exception for failed decoding, with constructors that pass a message, a cause or both
 * straight to Exception.
 */
package com.dalbemex.aceoffix.base64;

public class DecoderException
  extends Exception
{
  public DecoderException() {}
  
  public DecoderException(String paramString)
  {
    super(paramString);
  }
  
  public DecoderException(String paramString, Throwable paramThrowable)
  {
    super(paramString, paramThrowable);
  }
  
  public DecoderException(Throwable paramThrowable)
  {
    super(paramThrowable);
  }
}
