package Data;

import java.util.LinkedHashMap;

/**
 * Named figures, kept in the order they were put.
 */
public class Extras extends LinkedHashMap {
}
