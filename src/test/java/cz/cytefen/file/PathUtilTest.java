/*
 * Checks PathUtil with both separators, a bare name that yields an empty folder, a suffix that
 * keeps its case, and dots in folder names.
 */
package cz.cytefen.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class PathUtilTest {

    @Test
    void splitsFolderAndName() {
        assertArrayEquals(new String[] { "/a/b", "c.txt" }, PathUtil.parseFullPath("/a/b/c.txt"));
        assertArrayEquals(new String[] { "C:\\d", "e.png" }, PathUtil.parseFullPath("C:\\d\\e.png"));
        assertArrayEquals(new String[] { "", "name.txt" }, PathUtil.parseFullPath("name.txt"));
    }

    @Test
    void splitsPathAndSuffix() {
        assertArrayEquals(new String[] { "Photo", ".JPEG" }, PathUtil.parseFullPathSuffix("Photo.JPEG"));
        assertArrayEquals(new String[] { "*", ".png" }, PathUtil.parseFullPathSuffix("*.png"));
        assertArrayEquals(new String[] { "/a/b.tar", ".gz" }, PathUtil.parseFullPathSuffix("/a/b.tar.gz"));
        // The dot in "a.b" lies before the last separator, so dot <= sep holds and the suffix is
        // empty.
        assertArrayEquals(new String[] { "/a.b/c", "" }, PathUtil.parseFullPathSuffix("/a.b/c"));
        assertArrayEquals(new String[] { "c:\\a.b\\c", "" }, PathUtil.parseFullPathSuffix("c:\\a.b\\c"));
    }
}
