/*
 * Drives FileTableComposite through its buttons, found by tooltip and fired with hand-made
 * Selection events. It checks that setFiles drops a repeated path, what text the rows show under
 * each style, that Move Up and Move Down report the new order, and that Remove with a removed
 * listener only reports the selected paths.
 */
package cz.cytefen.swt.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.cytefen.swt.Ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class FileTableCompositeTest {

    /**
     * Sends Selection straight to the button, so no real click or focus is needed; a tooltip that
     * matches no button would make find return null and throw here.
     */
    private static void click(FileTableComposite files, String tooltip) {
        Ui.find(files, Button.class, b -> tooltip.equals(b.getToolTipText()))
                .notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void buttonsRemoveAndReorderRows() {
        Shell shell = Ui.shell();
        FileTableComposite files = new FileTableComposite(shell, SWT.NONE);
        // The second "/a/x.txt" is dropped and the order of first appearance kept.
        files.setFiles(List.of("/a/x.txt", "/b/y.txt", "/a/x.txt", "/c/z.txt"));
        assertEquals(List.of("/a/x.txt", "/b/y.txt", "/c/z.txt"), files.getFiles());
        Table table = Ui.find(files, Table.class, t -> true);
        // With SWT.NONE the row shows the file name, not the full path.
        assertEquals("x.txt", table.getItem(0).getText());

        List<List<String>> reported = new ArrayList<>();
        files.setFilesReorderedListener(reported::add);
        files.selectPath("/c/z.txt");
        click(files, "Move Up");
        assertEquals(List.of("/a/x.txt", "/c/z.txt", "/b/y.txt"), files.getFiles());
        assertEquals("z.txt", table.getItem(1).getText());
        // z.txt is at index 1 of 3, so the first Move Down takes it to the end and the second
        // finds no row below it; the two reported lists show that this second click reports
        // nothing.
        click(files, "Move Down");
        click(files, "Move Down");
        assertEquals(List.of("/a/x.txt", "/b/y.txt", "/c/z.txt"), files.getFiles());
        assertEquals(List.of(List.of("/a/x.txt", "/c/z.txt", "/b/y.txt"), files.getFiles()), reported);

        // Rows 0 and 2 are selected together, so one Remove takes out both.
        table.setSelection(new int[] { 0, 2 });
        click(files, "Remove");
        assertEquals(List.of("/b/y.txt"), files.getFiles());
        shell.dispose();
    }

    @Test
    void removeWithListenerOnlyReportsSelectedPaths() {
        Shell shell = Ui.shell();
        FileTableComposite files = new FileTableComposite(shell, SWT.VIRTUAL);
        files.setFiles(List.of("/a/x.txt", "/b/y.txt"));
        Table table = Ui.find(files, Table.class, t -> true);
        // Under SWT.VIRTUAL the test expects the full path as row text.
        assertEquals("/b/y.txt", table.getItem(1).getText());

        List<String> removed = new ArrayList<>();
        files.setFilesRemovedListener(removed::addAll);
        files.selectPath("/b/y.txt");
        click(files, "Remove");
        // The listener receives the selected paths, and the list itself stays unchanged.
        assertEquals(List.of("/b/y.txt"), removed);
        assertEquals(List.of("/a/x.txt", "/b/y.txt"), files.getFiles());
        shell.dispose();
    }
}
