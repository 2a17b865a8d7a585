/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package callback;

// Told when the online config has loaded (load state 1 or 2).
public interface ConfigSuccessListener {
    void onConfigSuccess();
}
