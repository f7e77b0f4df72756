package com.dalbemex.aceoffix.base64;

/**
 * Checked exception for decode failures. Its constructors mirror Exception's four.
 */
public class DecoderException
  extends Exception
{
  public DecoderException() {}
  
  public DecoderException(String message)
  {
    super(message);
  }
  
  public DecoderException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public DecoderException(Throwable cause)
  {
    super(cause);
  }
}
