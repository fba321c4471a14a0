/*
 * Callback that takes one path string; its single method lets a lambda implement it.
 */
package cz.cytefen.swt.composite;

public interface FilesDoubleclickListener {
    void onFileDoubleclicked(String path);
}
