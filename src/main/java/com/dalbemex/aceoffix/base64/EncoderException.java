/*
 * Checked exception for failed encoding, with constructors that pass a message, a cause or both
 * straight to Exception.
 */
package com.dalbemex.aceoffix.base64;

public class EncoderException
  extends Exception
{
  public EncoderException() {}
  
  public EncoderException(String paramString)
  {
    super(paramString);
  }
  
  public EncoderException(String paramString, Throwable paramThrowable)
  {
    super(paramString, paramThrowable);
  }
  
  public EncoderException(Throwable paramThrowable)
  {
    super(paramThrowable);
  }
}
