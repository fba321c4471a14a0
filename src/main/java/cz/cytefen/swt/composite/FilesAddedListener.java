/*
 * Callback that takes a list of file path strings; its single method lets a lambda implement it.
 */
package cz.cytefen.swt.composite;

import java.util.List;

public interface FilesAddedListener {
    void onFilesAdded(List<String> files);
}
