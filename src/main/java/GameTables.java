/**
 * Two tables of eight entries. Entries 0, 6 and 7 are zero in both.
 */
public class GameTables {
    public static final int[] DELAYS = { 0, 25, 25, 40, 40, 50, 0, 0 };
    public static final int[] LEVELS = { 0, 1, 1, 2, 2, 3, 0, 0 };
}
