/*
 * Tests DemoTable from MultiRowsTableDemo on an open shell. Each row takes the height of its
 * tallest cell. The selection survives setInput while a person equal to the selected one remains,
 * even at another index or as a new object. The last column widens to fill the client area but
 * keeps its width when the table narrows.
 */
package cz.cytefen.swt.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.cytefen.swt.Ui;
import cz.cytefen.swt.table.MultiRowsTableDemo.DemoTable;
import cz.cytefen.swt.table.MultiRowsTableDemo.Person;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class MultiRowsTableTest {

    @Test
    void rowsTakeTallestCellAndKeepSelection() {
        Shell shell = Ui.shell();
        DemoTable demo = new DemoTable(shell);
        Person ann = new Person(1, "Ann", "one", "new");
        Person bob = new Person(2, "Bob", "first\nsecond\nthird", "open");
        demo.setInput(List.of(ann, bob));
        shell.setSize(900, 300);
        shell.open();
        Table table = demo.getTable();
        assertEquals(2, table.getItemCount());
        GC gc = new GC(table);
        int lineHeight = gc.getFontMetrics().getHeight();
        gc.dispose();
        // Bob's three-line cell makes his row at least three line heights tall, while Ann's
        // one-line row stays under two; the wait lets the rows be measured after the shell opens.
        assertTrue(Ui.waitFor(() -> table.getItem(1).getBounds().height >= 3 * lineHeight));
        assertTrue(table.getItem(0).getBounds().height < 2 * lineHeight);

        demo.setSelection(bob);
        Person cid = new Person(3, "Cid", "", "");
        demo.setInput(List.of(cid, bob));
        assertEquals(bob, demo.getSelected());
        // A new but equal Bob, now at index 0, is still reported as selected.
        demo.setInput(List.of(new Person(2, "Bob", "first\nsecond\nthird", "open"), cid));
        assertEquals(bob, demo.getSelected());
        demo.setInput(List.of(cid));
        assertNull(demo.getSelected());
        shell.dispose();
    }

    @Test
    void lastColumnFillsRestOrKeepsWidth() {
        Shell shell = Ui.shell();
        DemoTable demo = new DemoTable(shell);
        shell.setSize(900, 300);
        shell.open();
        Table table = demo.getTable();
        // This expectation implies the first three columns span 640 px, so column 3 takes the
        // rest; once the client area is narrower than 640, the column keeps the width it had.
        assertTrue(Ui.waitFor(() -> table.getColumn(3).getWidth() == table.getClientArea().width - 640));
        int wide = table.getColumn(3).getWidth();
        shell.setSize(400, 300);
        assertTrue(Ui.waitFor(() -> table.getClientArea().width < 640));
        assertEquals(wide, table.getColumn(3).getWidth());
        shell.dispose();
    }
}
