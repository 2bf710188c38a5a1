package CyroVex;

/**
 * A block that writes itself into a UnicodeLinkOutputStream.
 */
public interface UnicodeLinkWritable {
   void write(UnicodeLinkOutputStream stream);
}
