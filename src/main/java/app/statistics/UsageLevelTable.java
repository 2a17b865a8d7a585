/*
 * Serves one shared, fixed table of 30 UsageLevel entries, built on the first getLevels call and
 * reused after that. The first argument of the entries rises strictly from 1 to 30000, and the
 * second runs from 1 to 30 in list order.
 */
package app.statistics;

import java.util.ArrayList;

public class UsageLevelTable {
    private ArrayList<UsageLevel> levels;
    private static final UsageLevelTable instance = new UsageLevelTable();

    public static UsageLevelTable getInstance() {
        return instance;
    }

    /**
     * Every call returns the same list object, so a caller that changes it changes it for all
     * callers. Entries must stay in ascending order of the first argument to keep the table
     * consistent.
     */
    public ArrayList<UsageLevel> getLevels() {
        if (this.levels != null)
            return this.levels;
        this.levels = new ArrayList(30);
        this.levels.add(new UsageLevel(1, 1));
        this.levels.add(new UsageLevel(5, 2));
        this.levels.add(new UsageLevel(10, 3));
        this.levels.add(new UsageLevel(15, 4));
        this.levels.add(new UsageLevel(20, 5));
        this.levels.add(new UsageLevel(30, 6));
        this.levels.add(new UsageLevel(40, 7));
        this.levels.add(new UsageLevel(60, 8));
        this.levels.add(new UsageLevel(120, 9));
        this.levels.add(new UsageLevel(300, 10));
        this.levels.add(new UsageLevel(600, 11));
        this.levels.add(new UsageLevel(900, 12));
        this.levels.add(new UsageLevel(1200, 13));
        this.levels.add(new UsageLevel(1500, 14));
        this.levels.add(new UsageLevel(1800, 15));
        this.levels.add(new UsageLevel(2400, 16));
        this.levels.add(new UsageLevel(3000, 17));
        this.levels.add(new UsageLevel(3600, 18));
        this.levels.add(new UsageLevel(4200, 19));
        this.levels.add(new UsageLevel(5400, 20));
        this.levels.add(new UsageLevel(6600, 21));
        this.levels.add(new UsageLevel(7800, 22));
        this.levels.add(new UsageLevel(9000, 23));
        this.levels.add(new UsageLevel(12000, 24));
        this.levels.add(new UsageLevel(15000, 25));
        this.levels.add(new UsageLevel(18000, 26));
        this.levels.add(new UsageLevel(21000, 27));
        this.levels.add(new UsageLevel(24000, 28));
        this.levels.add(new UsageLevel(27000, 29));
        this.levels.add(new UsageLevel(30000, 30));
        return this.levels;
    }
}
