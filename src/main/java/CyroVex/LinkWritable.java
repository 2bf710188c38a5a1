package CyroVex;

import java.io.IOException;

/**
 * A block that writes itself into a LinkOutputStream.
 */
public interface LinkWritable {
   void write(LinkOutputStream stream) throws IOException;
}
