/*
 * Splits path strings written with either separator, / or \.
 */
package cz.cytefen.file;

public class PathUtil {

    /**
     * Returns {folder, file name}, split at the last separator; the folder is "" when there is
     * none.
     */
    public static String[] parseFullPath(String path) {
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return new String[] { sep < 0 ? "" : path.substring(0, sep), path.substring(sep + 1) };
    }

    /**
     * Returns {path without its suffix, the suffix with its dot}; the suffix is taken from the
     * last dot of the file name and is "" when the name has none.
     */
    public static String[] parseFullPathSuffix(String path) {
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        if (dot <= sep) {
            return new String[] { path, "" };
        }
        return new String[] { path.substring(0, dot), path.substring(dot) };
    }

}
