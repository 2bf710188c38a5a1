/*
 * Checks the bytes UnicodeShellLinkWriter writes in mode 1; they match ShellLinkWriter's block.
 */
package CyroVex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class UnicodeShellLinkWriterTest {
   @Test
   void writesLittleEndianBlock() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      new UnicodeShellLinkWriter().setMode(1).write(new UnicodeLinkOutputStream(bytes));
      byte[] expected = {17, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0};
      assertArrayEquals(expected, bytes.toByteArray());
   }
}
