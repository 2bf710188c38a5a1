package Data;

/**
 * One player's figures in one fight.
 */
public final class Stats extends Extras {
}
