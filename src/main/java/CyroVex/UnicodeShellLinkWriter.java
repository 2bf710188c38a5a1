/*
 * Same record layout as ShellLinkWriter, written to a UnicodeLinkOutputStream without a checked
 * IOException: size, flags, zero long, offsets, default-charset text, and a UTF-16 copy when the
 * default charset cannot encode the text.
 */
package CyroVex;

import java.nio.charset.Charset;

public final class UnicodeShellLinkWriter implements UnicodeLinkWritable {
   private int flags = 0;
   private int hotKey = 0;
   private String text = "";

   public final void write(UnicodeLinkOutputStream stream) {
      byte[] bytes = this.text.getBytes();
      int totalsize = 16 + (bytes.length + 1);
      boolean hasUnicode = false;
      if (!Charset.defaultCharset().newEncoder().canEncode(this.text)) {
         totalsize += 5 + (this.text.length() << 1) + 2;
         hasUnicode = true;
      }

      stream.putInt(totalsize);
      stream.putInt(this.flags);
      stream.putLong(0L);
      int offset = 16;
      // The UTF-16 copy needs a second offset field, so the first string starts 4 bytes later, at
      // 20 instead of 16.
      if (hasUnicode) {
         offset += 4;
      }

      stream.putInt(offset);
      offset += bytes.length + 1;
      if (hasUnicode) {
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

   /**
    * Sets the flags value emitted second in the record and returns this for chaining.
    */
   public final UnicodeShellLinkWriter setMode(int mode) {
      this.flags = mode;
      return this;
   }
}
