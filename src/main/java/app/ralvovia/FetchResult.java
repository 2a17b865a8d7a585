/*
 * Pairs whether a config response took effect with whether the server reported the config
 * unchanged.
 */
package app.ralvovia;

public class FetchResult {
    public boolean success;
    public boolean sameCache;

    public FetchResult(boolean success, boolean sameCache) {
        this.success = success;
        this.sameCache = sameCache;
    }
}
