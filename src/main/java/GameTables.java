/**
 * Damage by hit index, which is the attacker's state: an open hit, and a hit taken while blocking.
 * Entries 0, 6 and 7 are zero in both.
 */
public class GameTables {
    public static final int[] HIT_DAMAGE = { 0, 25, 25, 40, 40, 50, 0, 0 };
    public static final int[] BLOCKED_DAMAGE = { 0, 1, 1, 2, 2, 3, 0, 0 };
}
