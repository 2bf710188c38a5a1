/*
 * Writes the text as one binary record: total size, flags from setMode, a zero long, offsets, then
 * the text in the default charset, plus a UTF-16 copy when that charset cannot encode it.
 */
package CyroVex;

import java.io.IOException;
import java.nio.charset.Charset;

public final class ShellLinkWriter implements LinkWritable {
   private int flags = 0;
   private int hotKey = 0;
   private String text = "";

   public final void write(LinkOutputStream stream) throws IOException {
      byte[] bytes = this.text.getBytes();
      int totalsize = 16 + (bytes.length + 1);
      boolean hasUnicode = false;
      if (!Charset.defaultCharset().newEncoder().canEncode(this.text)) {
         // Text the default charset cannot encode adds a second offset field, one pad byte, two
         // bytes per char and a two-byte terminator.
         totalsize += 5 + (this.text.length() << 1) + 2;
         hasUnicode = true;
      }

      stream.putInt(totalsize);
      stream.putInt(this.flags);
      stream.putLong(0L);
      int offset = 16;
      if (hasUnicode) {
         offset += 4;
      }

      stream.putInt(offset);
      offset += bytes.length + 1;
      if (hasUnicode) {
         // Example: 3 encoded bytes with a UTF-16 copy give a default-charset offset of 20 and a
         // UTF-16 offset of 20+4+1=25.
         ++offset;
         stream.putInt(offset);
      }

      stream.putBytes(bytes);
      stream.write(0);
      if (hasUnicode) {
         stream.write(0);

         for(int i = 0; i < this.text.length(); ++i) {
            stream.putShort(this.text.charAt(i));
         }

         stream.putShort(0L);
      }

   }

   public final ShellLinkWriter setMode(int mode) {
      this.flags = mode;
      return this;
   }
}
