/*
 * Tests OpenUtil on a save dialog: filter names and patterns come from OpenFormats, a given suffix
 * preselects a filter, checkSuffix appends the selected filter's suffix to a path that lacks one,
 * and setPath differs from setFolderPathOnly. It also checks the grouped patterns built for open
 * dialogs.
 */
package cz.cytefen.swt.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.cytefen.swt.Ui;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class OpenUtilTest {

    @Test
    void formatsPreselectAndCompleteSuffix() {
        Shell shell = Ui.shell();
        FileDialog fd = new FileDialog(shell, SWT.SAVE);
        OpenUtil.applyFormats(fd, ".jpg", new OpenFormat("PNG", ".png"), new OpenFormat("JPEG", ".jpg", ".jpeg"),
                new OpenFormat("JPG", ".jpg"));
        assertArrayEquals(new String[] { "PNG", "JPEG", "JPG" }, fd.getFilterNames());
        assertArrayEquals(new String[] { "*.png", "*.jpg;*.jpeg", "*.jpg" }, fd.getFilterExtensions());
        // ".jpg" belongs to both JPEG and JPG; the test expects index 2, the JPG filter.
        assertEquals(2, fd.getFilterIndex());
        assertEquals("/data/x.jpg", OpenUtil.checkSuffix(fd, "/data/x", shell));
        assertEquals("/data/x.jpg", OpenUtil.checkSuffix(fd, "/data/x.jpg", shell));

        fd.setFilterIndex(1);
        // With the JPEG filter, which has two suffixes, the path is returned unchanged.
        assertEquals("/data/x", OpenUtil.checkSuffix(fd, "/data/x", shell));

        OpenUtil.setPath(fd, "/data/in/y.png");
        assertEquals("/data/in", fd.getFilterPath());
        assertEquals("y.png", fd.getFileName());
        // Only the folder changes; the file name set by setPath stays.
        OpenUtil.setFolderPathOnly(fd, "/data/out/z.png");
        assertEquals("/data/out", fd.getFilterPath());
        assertEquals("y.png", fd.getFileName());
        shell.dispose();
    }

    @Test
    void openFilterExtensionsGroupSuffixes() {
        // The first entry joins every suffix in lower and upper case. Each later entry is one
        // group: suffixes mapped to the same key, here "jpeg", share an entry, and ".png", mapped
        // to null, stands alone. The order of the groups is not checked.
        String[] filters = OpenUtil.getOpenDialogFilterExtensions(List.of(".png", ".jpg", ".jpeg"), true, true,
                s -> s.startsWith(".jp") ? "jpeg" : null);
        assertEquals("*.png;*.PNG;*.jpg;*.JPG;*.jpeg;*.JPEG", filters[0]);
        Set<Set<String>> groups = Arrays.stream(filters).skip(1)
                .map(f -> Set.of(f.split(";"))).collect(Collectors.toSet());
        assertEquals(Set.of(Set.of("*.png", "*.PNG"), Set.of("*.jpg", "*.JPG", "*.jpeg", "*.JPEG")), groups);
    }
}
