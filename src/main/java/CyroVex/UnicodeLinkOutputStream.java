/*
 * Each put method splits its value into bytes, low byte first, and sends them one by one through
 * write. write passes each byte to the wrapped stream and rethrows any IOException unchecked, so
 * callers need no throws clause.
 */
package CyroVex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Same as LinkOutputStream, but an IOException is thrown as UncheckedIOException.
 */
public class UnicodeLinkOutputStream extends FilterOutputStream {
   public UnicodeLinkOutputStream(OutputStream out) {
      super(out);
   }

   public void write(int b) {
      try {
         this.out.write(b);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   public void putShort(long v) {
      this.put(v, 2);
   }

   public void putInt(int v) {
      this.put(v, 4);
   }

   public void putLong(long v) {
      this.put(v, 8);
   }

   public void putBytes(byte[] b) {
      try {
         this.out.write(b);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   private void put(long v, int count) {
      // Only the low count bytes of v are written, so putShort drops everything above 16 bits.
      for(int i = 0; i < count; ++i) {
         this.write((int)(v >>> (i << 3)));
      }
   }
}
