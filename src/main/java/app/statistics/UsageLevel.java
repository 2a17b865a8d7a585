/*
 * Immutable pair of ints: a threshold in seconds and the level that applies from that threshold
 * on.
 */
package app.statistics;

// One step of UsageLevelTable: from this many seconds of use on, the app runs at this level.
public class UsageLevel {
    public final int seconds;
    public final int level;

    public UsageLevel(int seconds, int level) {
        this.seconds = seconds;
        this.level = level;
    }
}
