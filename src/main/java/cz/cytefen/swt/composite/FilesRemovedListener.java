/*
 * Callback that takes a list of paths; FileTableCompositeTest expects it to get the selected paths
 * on Remove.
 */
package cz.cytefen.swt.composite;

import java.util.List;

public interface FilesRemovedListener {
    void onFilesRemoved(List<String> files);
}
