/*
 * Callback pair for one piece of work and its failure.
 */
package io.bidmachine.rendering.utils;

// Work that SafeRunner runs; what onRun throws is handed to onThrows.
public interface SafeRunnable {
    void onRun();

    void onThrows(Throwable throwable);
}
