/*
 * Checks the exact little-endian bytes that ShellLinkWriter writes in mode 1 through a
 * LinkOutputStream into memory.
 */
package CyroVex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class ShellLinkWriterTest {
   @Test
   void writesLittleEndianBlock() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // setMode returns the writer, so the call chains into write.
      new ShellLinkWriter().setMode(1).write(new LinkOutputStream(bytes));
      byte[] expected = {17, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0};
      assertArrayEquals(expected, bytes.toByteArray());
   }
}
