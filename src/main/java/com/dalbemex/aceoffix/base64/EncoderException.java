package com.dalbemex.aceoffix.base64;

/**
 * Checked exception for encode failures. Its constructors mirror Exception's four.
 */
public class EncoderException
  extends Exception
{
  public EncoderException() {}
  
  public EncoderException(String message)
  {
    super(message);
  }
  
  public EncoderException(String message, Throwable cause)
  {
    super(message, cause);
  }
  
  public EncoderException(Throwable cause)
  {
    super(cause);
  }
}
