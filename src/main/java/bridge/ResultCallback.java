/*
 * Generic one-method callback that produces a value of type T.
 */
package bridge;

// The default behaviour of an activity method, which the game runs when it wants it.
public interface ResultCallback<T> {
    T invoke();
}
