package com.dalbemex.aceoffix.base64;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends every write through the codec with a per-stream Context and writes whatever the codec has
 * ready to the wrapped stream.
 */
public class BaseNCodecOutputStream
  extends FilterOutputStream
{
  private final BaseNCodec codec;
  private final boolean doEncode;
  /**
   * One shared buffer for write(int) and close(), so a single stream must not be written from two
   * threads at once.
   */
  private final byte[] singleByte = new byte[1];
  private final BaseNCodec.Context context = new BaseNCodec.Context();
  
  public BaseNCodecOutputStream(OutputStream paramOutputStream, BaseNCodec paramBaseNCodec, boolean paramBoolean)
  {
    super(paramOutputStream);
    this.codec = paramBaseNCodec;
    this.doEncode = paramBoolean;
  }
  
  public void write(int paramInt)
    throws IOException
  {
    // Only the low 8 bits are kept, as the OutputStream contract requires.
    this.singleByte[0] = ((byte)paramInt);
    write(this.singleByte, 0, 1);
  }
  
  public void write(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    throws IOException
  {
    if (paramArrayOfByte == null) {
      throw new NullPointerException();
    }
    if ((paramInt1 < 0) || (paramInt2 < 0)) {
      throw new IndexOutOfBoundsException();
    }
    if ((paramInt1 > paramArrayOfByte.length) || (paramInt1 + paramInt2 > paramArrayOfByte.length)) {
      throw new IndexOutOfBoundsException();
    }
    // A zero-length write never reaches the codec. Negative lengths are rejected above, so the -1
    // length used in close() comes only from close().
    if (paramInt2 > 0)
    {
      if (this.doEncode) {
        this.codec.a(paramArrayOfByte, paramInt1, paramInt2, this.context);
      } else {
        this.codec.b(paramArrayOfByte, paramInt1, paramInt2, this.context);
      }
      // Moves ready output after every write but leaves flushing the wrapped stream to flush().
      flushBuffer(false);
    }
  }
  
  /**
   * BaseNCodec.b for this context sizes the buffer. Only the count that codec.c returns is
   * written, so a return of 0 writes nothing.
   */
  private void flushBuffer(boolean paramBoolean)
    throws IOException
  {
    BaseNCodec localBaseNCodec = this.codec;int j;
    int i;
    if ((j = BaseNCodec.b(this.context)) > 0)
    {
      byte[] arrayOfByte = new byte[j];
      if ((i = this.codec.c(arrayOfByte, 0, j, this.context)) > 0) {
        this.out.write(arrayOfByte, 0, i);
      }
    }
    // The wrapped stream is flushed only when flush() asks for it.
    if (paramBoolean) {
      this.out.flush();
    }
  }
  
  public void flush()
    throws IOException
  {
    flushBuffer(true);
  }
  
  public void close()
    throws IOException
  {
    // Passes length -1, which write() never passes, to the same codec method. singleByte only
    // supplies a non-null array.
    if (this.doEncode) {
      this.codec.a(this.singleByte, 0, -1, this.context);
    } else {
      this.codec.b(this.singleByte, 0, -1, this.context);
    }
    // Drains the codec's remaining output before the wrapped stream is closed. Closing first would
    // lose it.
    flush();
    this.out.close();
  }
}
