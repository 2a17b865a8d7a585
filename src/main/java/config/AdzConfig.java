/*
 * Mutable data holder with public fields and no checks of its own.
 */
package config;

// An ad slot as NumUtil reads it: its type, its id and its "a,b,c,d" request caps.
public class AdzConfig {
    public int adzType;
    public String adzId;
    public String timesLimit;
}
