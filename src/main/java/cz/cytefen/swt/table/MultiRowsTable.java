/*
 * Wraps a JFace TableViewer in a fill-layout composite and owner-draws every cell, so text
 * containing line breaks spans several lines. The rowToColumns function turns each row entity into
 * column strings. These are split into lines and cached per entity as RowData. The measure step
 * sizes the row from its tallest column, and the paint step draws the lines for its own column.
 * Each column gets a label provider bound to its position, so column i paints entry i of the row's
 * array. Every setInput copies the input and clears the cache, and it can restore the previous
 * selection and top row.
 */
package cz.cytefen.swt.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Reusable table where each row can have multiple logical columns and each logical column
 * can contain multiple lines. Row height is computed from all columns, so the row is large
 * enough for all visible columns. Newline characters are rendered by painting each line
 * separately inside the cell.
 *
 * <p>Main features:</p>
 * <ul>
 * <li>Multi-line cells, including embedded newline characters.</li>
 * <li>Row height calculated from all columns in the row.</li>
 * <li>Generic entity based API: rows use the provided model objects as JFace viewer input,
 * and the conversion from entity to string columns is implemented by a {@link Function}.</li>
 * <li>Row data cache keyed by entity identity for faster repaint and measurement.</li>
 * </ul>
 *
 * <p>The guiding principle is to keep the implementation simple. The table is not intended
 * to implement all possible JFace viewer behaviors. It is suitable for simpler use cases
 * such as listing text content of objects in a compact multi-line table view.</p>
 *
 * @param <T> model object type represented by one table row
 */
public class MultiRowsTable<T> extends Composite {

    /**
     * Pixel padding: top and bottom are added to the row height in the measure step; top and left
     * offset the first line in the paint step.
     */
    private static final int DEFAULT_TOP_PADDING = 2;
    private static final int DEFAULT_BOTTOM_PADDING = 4;
    private static final int DEFAULT_LEFT_PADDING = 4;

    private final TableViewer viewer;
    private final Table table;

    /**
     * Function converting one row entity into an array of logical column values.
     * Array index is the logical column index. A null or empty array results in one logical column
     * with empty text.
     */
    private Function<T, String[]> rowToColumns;

    private final List<TableViewerColumn> columns = new ArrayList<>();
    /**
     * Keyed by reference, not equals. Two equal but distinct entities get separate entries. An
     * entity changed in place keeps its old text until setInput or setRowToColumns clears the
     * cache.
     */
    private final Map<T, RowData> rowDataCache = new IdentityHashMap<>();

    private boolean preserveSelection = true;
    private boolean expandLastColumn = true;
    private boolean preserveScrollPosition = true;

    /**
     * Creates a multi-line table with SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL.
     */
    public MultiRowsTable(Composite parent, Function<T, String[]> rowToColumns) {
        this(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, rowToColumns);
    }

    /**
     * Creates a multi-line table.
     */
    public MultiRowsTable(Composite parent, int style, Function<T, String[]> rowToColumns) {
        super(parent, SWT.NONE);
        this.rowToColumns = Objects.requireNonNull(rowToColumns, "rowToColumns must not be null");

        setLayout(new FillLayout());

        // The viewer's table is the only child of this composite, so the FillLayout makes it fill
        // the whole composite.
        this.viewer = new TableViewer(this, style);
        this.table = viewer.getTable();

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // ArrayContentProvider accepts the List that setInput passes, making each list element one
        // row.
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        // On every resize, the last column is stretched again to fill the remaining client width.
        table.addListener(SWT.Resize, event -> updateLastColumnWidth());
    }

    public TableViewer getViewer() {
        return viewer;
    }

    public Table getTable() {
        return table;
    }

    /**
     * Creates or removes logical columns until the requested count is reached.
     */
    public void setColumnCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Column count must not be negative");
        }

        // Columns are removed from the end and their SWT columns disposed. The remaining columns
        // keep their positions and their label providers' indexes.
        while (columns.size() > count) {
            TableViewerColumn column = columns.remove(columns.size() - 1);
            column.getColumn().dispose();
        }

        while (columns.size() < count) {
            // A new column is created at index size(), so its label provider paints the matching
            // entry of each row array.
            createColumn(columns.size());
        }

        updateLastColumnWidth();
    }

    /**
     * Creates or updates logical columns from the given captions. The number of logical columns follows
     * the array length.
     */
    public void setColumnTitles(String... titles) {
        Objects.requireNonNull(titles, "titles");
        setColumnCount(titles.length);
        for (int i = 0; i < titles.length; i++) {
            // Null titles become empty captions.
            columns.get(i).getColumn().setText(titles[i] != null ? titles[i] : "");
        }
    }

    public void setColumnWidths(int... widths) {
        Objects.requireNonNull(widths, "widths");
        setColumnCount(widths.length);
        for (int i = 0; i < widths.length; i++) {
            // Negative widths are clamped to 0.
            columns.get(i).getColumn().setWidth(Math.max(0, widths[i]));
        }
        // When expandLastColumn is on, this replaces the width just given for the last column with
        // the space left over.
        updateLastColumnWidth();
    }

    /**
     * Returns one of the SWT columns. Useful for advanced customization such as listeners, images or tooltips.
     */
    public TableColumn getColumn(int index) {
        if (index < 0 || index >= columns.size()) {
            throw new IndexOutOfBoundsException("Invalid column index: " + index);
        }
        return columns.get(index).getColumn();
    }

    /**
     * Sets the table input. A copy of the supplied collection is used as JFace viewer input.
     * The row height is computed dynamically from the string columns provided by {@link #rowToColumns}.
     */
    public void setInput(Collection<T> input) {
        // Selection is captured before the input is replaced. It goes into a HashSet, so matching
        // against new rows uses equals, unlike the identity-keyed cache.
        Set<T> oldSelection = getSelectedSet();
        int scrollPosition = preserveScrollPosition && !table.isDisposed() ? table.getTopIndex() : 0;

        // The caller's collection is copied, so later changes to it do not reach the viewer. A
        // null input gives an empty table.
        List<T> newInput = input == null ? new ArrayList<>() : new ArrayList<>(input);

        // The cache is cleared before the viewer sees the new rows, so every row is measured from
        // freshly converted text.
        rowDataCache.clear();
        viewer.setInput(newInput);

        if (preserveSelection) {
            restoreSelection(oldSelection, newInput);
        }

        if (preserveScrollPosition && !table.isDisposed() && table.getItemCount() > 0) {
            // The saved top index is clamped to the new row count. For example, a top index of 40
            // with 10 new rows becomes 9.
            table.setTopIndex(Math.min(scrollPosition, table.getItemCount() - 1));
        }
    }

    public void setInput(Iterable<T> input) {
        if (input == null) {
            // The cast routes to the Collection overload, which treats null as empty input.
            setInput((Collection<T>) null);
            return;
        }

        List<T> values = new ArrayList<>();
        for (T value : input) {
            values.add(value);
        }
        setInput(values);
    }

    @SuppressWarnings("unchecked")
    public T getSelected() {
        IStructuredSelection selection = viewer.getStructuredSelection();
        if (selection.isEmpty()) {
            return null;
        }
        // With a multi-selection table, only the first selected element is returned; null means
        // nothing is selected.
        return (T) selection.getFirstElement();
    }

    public List<T> getSelectedElements() {
        // The raw list from the JFace selection is returned unchecked as List<T>.
        return viewer.getStructuredSelection().toList();
    }

    public void setSelection(T element) {
        if (element == null) {
            viewer.setSelection(StructuredSelection.EMPTY);
        } else {
            viewer.setSelection(new StructuredSelection(element));
        }
    }

    public void setSelection(T element, boolean reveal) {
        if (element == null) {
            viewer.setSelection(StructuredSelection.EMPTY);
            return;
        }

        viewer.setSelection(new StructuredSelection(element));
        if (reveal) {
            // The selected item is looked up after the selection is set. If the element is not in
            // the input, the selection is empty and nothing scrolls.
            TableItem[] selection = table.getSelection();
            if (selection.length > 0) {
                int index = table.indexOf(selection[0]);
                if (index >= 0) {
                    table.showItem(table.getItem(index));
                }
            }
        }
    }

    public void setSelection(Collection<T> elements) {
        if (elements == null || elements.isEmpty()) {
            viewer.setSelection(StructuredSelection.EMPTY);
        } else {
            // The elements are copied into a list for StructuredSelection. An empty collection
            // clears the selection, as null does.
            viewer.setSelection(new StructuredSelection(new ArrayList<T>(elements)));
        }
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.removeSelectionChangedListener(listener);
    }

    public void setPreserveSelection(boolean preserveSelection) {
        this.preserveSelection = preserveSelection;
    }

    public boolean isPreserveSelection() {
        return preserveSelection;
    }

    public void setExpandLastColumn(boolean expandLastColumn) {
        this.expandLastColumn = expandLastColumn;
        // The width is recomputed at once, so turning the flag on takes effect without waiting for
        // a resize.
        updateLastColumnWidth();
    }

    public boolean isExpandLastColumn() {
        return expandLastColumn;
    }

    public void setPreserveScrollPosition(boolean preserveScrollPosition) {
        this.preserveScrollPosition = preserveScrollPosition;
    }

    public boolean isPreserveScrollPosition() {
        return preserveScrollPosition;
    }

    private void createColumn(int columnIndex) {
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
        TableColumn column = viewerColumn.getColumn();
        column.setResizable(true);
        viewerColumn.setLabelProvider(createLabelProvider(columnIndex));
        columns.add(viewerColumn);
    }

    private OwnerDrawLabelProvider createLabelProvider(int columnIndex) {
        return new OwnerDrawLabelProvider() {

            // Row height is based on the tallest column, because every column of the row shares
            // the same RowData.
            @Override
            protected void measure(Event event, Object element) {
                @SuppressWarnings("unchecked")
                T entity = (T) element;
                RowData rowData = getRowData(entity);

                int lineHeight = event.gc.getFontMetrics().getHeight();
                // For example, 3 lines with a 15-pixel font height give 3 * 15 + 2 + 4 = 51
                // pixels.
                event.height = rowData.maxLines * lineHeight + DEFAULT_TOP_PADDING + DEFAULT_BOTTOM_PADDING;
            }

            @Override
            protected void paint(Event event, Object element) {
                @SuppressWarnings("unchecked")
                T entity = (T) element;
                RowData rowData = getRowData(entity);
                // When rowToColumns returns fewer strings than there are table columns, the extra
                // columns stay blank. For example, 2 values in a 3-column table leave the third
                // cell empty.
                if (columnIndex < 0 || columnIndex >= rowData.lines.length) {
                    return;
                }

                String[] lines = rowData.lines[columnIndex];
                paintCell(event, lines);
            }

            @Override
            protected void erase(Event event, Object element) {
                // Clearing the FOREGROUND bit stops the platform from drawing its own single-line
                // text. Background and selection are still drawn natively before the paint step
                // overlays the lines.
                event.detail &= ~SWT.FOREGROUND;
            }
        };
    }

    private RowData getRowData(T entity) {
        if (entity == null) {
            // A null element is shown as one empty line.
            return RowData.EMPTY;
        }

        RowData cached = rowDataCache.get(entity);
        if (cached != null) {
            return cached;
        }

        // The function runs once per entity until the cache is cleared, so it is not called on
        // every repaint.
        String[] values = rowToColumns.apply(entity);
        RowData rowData = createRowData(values);
        rowDataCache.put(entity, rowData);
        return rowData;
    }

    private RowData createRowData(String[] values) {
        // No values at all are shown as a single blank column.
        if (values == null || values.length == 0) {
            return RowData.EMPTY;
        }

        String[][] lines = new String[values.length][];
        // Starts at 1 so a row is never measured with zero lines.
        int maxLines = 1;

        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            String[] valueLines = splitLines(value);
            lines[i] = valueLines;
            // For example, {"a\nb", "c"} gives lines {{"a","b"},{"c"}} and maxLines 2.
            maxLines = Math.max(maxLines, valueLines.length);
        }

        return new RowData(lines, maxLines);
    }

    private String[] splitLines(String value) {
        if (value == null || value.isEmpty()) {
            return new String[] { "" };
        }

        // Without any of these break characters, the regex split is skipped and the value stays
        // one line.
        if (value.indexOf('\n') < 0 && value.indexOf('\r') < 0
                && value.indexOf('\u2028') < 0 && value.indexOf('\u2029') < 0
                && value.indexOf('\u0085') < 0) {
            return new String[] { value };
        }

        // \R treats "\r\n" as a single break. The -1 limit keeps trailing empty strings, so "a\n"
        // yields {"a", ""} and takes two lines of height.
        return value.split("\\R", -1);
    }

    private void paintCell(Event event, String[] lines) {
        if (lines == null || lines.length == 0) {
            return;
        }

        GC gc = event.gc;
        int lineHeight = gc.getFontMetrics().getHeight();

        int x = event.x + DEFAULT_LEFT_PADDING;
        int y = event.y + DEFAULT_TOP_PADDING;

        for (String line : lines) {
            // Text is drawn transparently over the natively drawn background. Lines advance by the
            // font height, the same step the measure uses, so they fit inside the measured row.
            gc.drawText(line, x, y, true);
            y += lineHeight;
        }
    }

    private Set<T> getSelectedSet() {
        return new HashSet<>(getSelectedElements());
    }

    /**
     * Matched elements keep the order of the new input, not the order of the old selection.
     * Elements no longer present drop out, and if none remain the selection is cleared.
     */
    private void restoreSelection(Set<T> oldSelection, List<T> newInput) {
        if (oldSelection.isEmpty()) {
            viewer.setSelection(StructuredSelection.EMPTY);
            return;
        }

        List<T> newSelection = new ArrayList<>();
        for (T element : newInput) {
            if (oldSelection.contains(element)) {
                newSelection.add(element);
            }
        }

        if (newSelection.isEmpty()) {
            viewer.setSelection(StructuredSelection.EMPTY);
        } else {
            viewer.setSelection(new StructuredSelection(newSelection));
        }
    }

    private void updateLastColumnWidth() {
        // Nothing happens when expansion is off, no columns exist yet, or the table is disposed.
        if (!expandLastColumn || columns.isEmpty() || table.isDisposed()) {
            return;
        }

        Rectangle clientArea = table.getClientArea();
        int availableWidth = clientArea.width;
        // For example, a client width of 500 with earlier columns of 100 and 150 gives the last
        // column 250. If the earlier columns fill the client width, the last column keeps its width:
        // on GTK a column of width 0 is hidden and the one before it takes the rest.
        for (int i = 0; i < columns.size() - 1; i++) {
            availableWidth -= columns.get(i).getColumn().getWidth();
        }

        TableColumn lastColumn = columns.get(columns.size() - 1).getColumn();
        int width = Math.max(0, availableWidth);
        // setWidth is skipped when the width is unchanged.
        if (width > 0 && lastColumn.getWidth() != width) {
            lastColumn.setWidth(width);
        }
    }

    /**
     * Replaces the row text provider and refreshes the visible content.
     */
    public void setRowToColumns(Function<T, String[]> rowToColumns) {
        this.rowToColumns = Objects.requireNonNull(rowToColumns, "rowToColumns must not be null");
        // The cache is cleared because cached lines came from the previous function.
        rowDataCache.clear();

        Object input = viewer.getInput();
        Set<T> selection = getSelectedSet();
        // Unlike setInput, selection and top row are saved and restored here regardless of the
        // preserve flags.
        int scrollPosition = table.isDisposed() ? 0 : table.getTopIndex();

        // Clearing and then re-setting the same input rebuilds the items, so rows are measured and
        // painted again with the new function.
        viewer.setInput(null);
        viewer.setInput(input);

        restoreSelection(selection);
        if (!table.isDisposed() && table.getItemCount() > 0) {
            table.setTopIndex(Math.min(scrollPosition, table.getItemCount() - 1));
        }
        table.redraw();
    }

    /**
     * Matches the saved selection against whatever the viewer currently holds as input. A
     * non-iterable input yields an empty selection.
     */
    private void restoreSelection(Set<T> selection) {
        if (selection == null || selection.isEmpty()) {
            viewer.setSelection(StructuredSelection.EMPTY);
            return;
        }
        List<T> newSelection = new ArrayList<>();
        Object input = viewer.getInput();
        if (input instanceof Iterable<?>) {
            for (Object object : (Iterable<?>) input) {
                @SuppressWarnings("unchecked")
                T entity = (T) object;
                if (selection.contains(entity)) {
                    newSelection.add(entity);
                }
            }
        }
        if (newSelection.isEmpty()) {
            viewer.setSelection(StructuredSelection.EMPTY);
        } else {
            viewer.setSelection(new StructuredSelection(newSelection));
        }
    }

    public int[] getSelectedIndices() {
        int[] indices = table.getSelectionIndices();
        // Sorted, so callers get the selected row indexes in ascending order.
        Arrays.sort(indices);
        return indices;
    }

    /**
     * Per-row cache entry. lines[column][line] holds each column's split text, and maxLines is the
     * largest line count among the columns. EMPTY is one column with one empty line, shared by all
     * null or empty rows.
     */
    private static final class RowData {
        private static final RowData EMPTY = new RowData(new String[][] { { "" } }, 1);

        private final String[][] lines;
        private final int maxLines;

        private RowData(String[][] lines, int maxLines) {
            this.lines = lines;
            this.maxLines = maxLines;
        }
    }

}
