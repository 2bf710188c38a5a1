/*
 * Numbers go out low byte first, one byte per call to write, while putBytes hands the whole array
 * straight to the wrapped stream.
 */
package CyroVex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes and little-endian numbers to the underlying stream.
 */
public class LinkOutputStream extends FilterOutputStream {
   public LinkOutputStream(OutputStream out) {
      super(out);
   }

   public void putShort(long v) throws IOException {
      this.put(v, 2);
   }

   public void putInt(int v) throws IOException {
      this.put(v, 4);
   }

   public void putLong(long v) throws IOException {
      this.put(v, 8);
   }

   public void putBytes(byte[] b) throws IOException {
      this.out.write(b);
   }

   private void put(long v, int count) throws IOException {
      for(int i = 0; i < count; ++i) {
         // i << 3 is the shift in bits; for 0x1234 with count 2 this writes 0x34, then 0x12.
         this.write((int)(v >>> (i << 3)));
      }
   }
}
