/*
 * Callback that receives a text result through onResult and a separate signal through onComplete.
 */
package app.callback;

public interface ResponseCallback {
    void onResult(String result);

    void onComplete();
}
