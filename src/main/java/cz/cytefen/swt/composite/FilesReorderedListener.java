/*
 * Callback that takes the full path list in its new order after each move that changes the order.
 */
package cz.cytefen.swt.composite;

import java.util.List;

public interface FilesReorderedListener {
    void onFilesReordered(List<String> files);
}
