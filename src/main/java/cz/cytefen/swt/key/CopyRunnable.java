/*
 * Callback with no arguments; its single method lets a lambda implement it.
 */
package cz.cytefen.swt.key;

public interface CopyRunnable {
    void onCopyPressed();
}
