/*
 * Builds an SWT window holding a table whose rows grow to fit multi-line cell text, plus three
 * buttons that reload shuffled data, reload data with one extra row, or print the current
 * selection. MultiRowsTable wraps a JFace TableViewer: a caller-supplied function turns each
 * element into an array of column strings, and an owner-draw label provider for each column uses
 * that array to measure row height from the largest line count and to paint its own cell line by
 * line. Columns are created when titles or widths are set. A resize listener stretches the last
 * column over the leftover width. setInput copies the list and reselects old elements still
 * present.
 */
package cz.cytefen.swt.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class MultiRowsTableDemo {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);

		shell.setText("MultiRowsTable demo");
		shell.setSize(900, 600);
		// A one-column grid stacks the table above the button bar.
		shell.setLayout(new GridLayout(1, false));

		DemoTable table = new DemoTable(shell);
		// The table grabs all extra space both ways, while the button bar grabs only horizontal
		// space.
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		table.setInput(createData());

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		buttons.setLayout(new FillLayout(SWT.HORIZONTAL));

		Button shuffle = new Button(buttons, SWT.PUSH);
		shuffle.setText("Změnit pořadí");
		shuffle.addListener(SWT.Selection, e -> {
			// Each click builds a fresh list of five new Person objects and then shuffles its
			// order.
			List<Person> data = createData();
			Collections.shuffle(data);
			table.setInput(data);
		});

		Button add = new Button(buttons, SWT.PUSH);
		add.setText("Přidat řádek");
		add.addListener(SWT.Selection, e -> {
			List<Person> data = createData();
			// This description has three lines, so the new row is measured three text lines tall.
			data.add(new Person(999, "Nový člověk", "Toto je\nnově přidaný\nřádek", "NEW"));
			table.setInput(data);
		});

		Button print = new Button(buttons, SWT.PUSH);
		print.setText("Vypsat selection");
		print.addListener(SWT.Selection, e -> {
			// This is null when nothing is selected, which prints as "Selected: null".
			Person selected = table.getSelected();
			System.out.println("Selected: " + selected);
		});

		shell.open();

		// Standard SWT event loop: it dispatches events until the shell is closed, and only then
		// is the display released.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		display.dispose();
	}

	private static List<Person> createData() {
		// A new mutable list is returned on every call, so callers can shuffle or append without
		// affecting each other.
		List<Person> result = new ArrayList<>();
		result.add(new Person(1, "Jan Novák", "První řádek\nDruhý řádek", "ACTIVE"));
		result.add(new Person(2, "Petr Svoboda", "Pouze jeden řádek", "ACTIVE"));
		// A four-line description makes this the tallest row in the sample data.
		result.add(new Person(3, "Karel Dvořák", "První\nDruhý\nTřetí\nČtvrtý", "INACTIVE"));
		result.add(new Person(4, "Anna Novotná", "Nějaký delší text\nkterý se zalomí\nna několik řádků", "ACTIVE"));
		result.add(new Person(5, "Eva Procházková", "Text", "NEW"));
		return result;
	}

	/**
	 * Immutable row value; toString gives "id: name", which is what the print button shows. Rows
	 * with equal fields are equal, so setInput keeps the selection when the buttons rebuild the data.
	 */
	static class Person {
		final int id;
		final String name;
		final String description;
		final String status;

		Person(int id, String name, String description, String status) {
			this.id = id;
			this.name = name;
			this.description = description;
			this.status = status;
		}

		@Override
		public String toString() {
			return id + ": " + name;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Person p && id == p.id && Objects.equals(name, p.name)
					&& Objects.equals(description, p.description) && Objects.equals(status, p.status);
		}

		@Override
		public int hashCode() {
			return Objects.hash(id, name, description, status);
		}
	}

	static class DemoTable extends cz.cytefen.swt.table.MultiRowsTable<Person> {
		DemoTable(Composite parent) {
			// The array order must match the column order below: index 0 id, 1 name, 2
			// description, 3 status.
			super(parent, e -> new String[] { String.valueOf(e.id), e.name, e.description, e.status });
			setColumnTitles("ID", "Name", "Description", "Status");
			// setColumnTitles has already created four columns, so this call only sets widths.
			setColumnWidths(60, 180, 400, 120);
		}
	}

	static class MultiRowsTable<T> extends Composite {

		/**
		 * These padding values are in pixels; top and bottom are added to the measured row height,
		 * and top and left offset the drawn text.
		 */
		private static final int TOP_PADDING = 3;

		private static final int LEFT_PADDING = 5;

		private static final int BOTTOM_PADDING = 4;

		private final TableViewer viewer;

		private final Table table;

		/**
		 * Called on every measure and paint of every cell, so it runs often; the returned array is
		 * indexed by column position.
		 */
		private final Function<T, String[]> rowToColumns;

		/**
		 * Columns kept in display order; each position equals the columnIndex captured by that
		 * column's label provider.
		 */
		private final List<TableViewerColumn> columns = new ArrayList<>();

		/**
		 * When true, setInput reselects elements of the old selection that appear in the new
		 * input.
		 */
		private boolean preserveSelection = true;

		/**
		 * When true, the resize listener widens the last column to fill the table's client area.
		 */
		private boolean expandLastColumn = true;

		MultiRowsTable(Composite parent, Function<T, String[]> rowToColumns) {
			super(parent, SWT.NONE);

			this.rowToColumns = rowToColumns;

			setLayout(new FillLayout());

			// SWT.SINGLE allows at most one selected row, which getSelected relies on.
			viewer = new TableViewer(this, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
			table = viewer.getTable();
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			viewer.setContentProvider(ArrayContentProvider.getInstance());

			// The last column is recomputed on every resize of the table.
			table.addListener(SWT.Resize, e -> updateLastColumnWidth());
		}

		void setColumnTitles(String... titles) {
			// The column count follows the number of titles, so passing fewer titles disposes the
			// trailing columns.
			setColumnCount(titles.length);
			for (int i = 0; i < titles.length; i++) {
				columns.get(i).getColumn().setText(titles[i]);
			}
		}

		void setColumnWidths(int... widths) {
			// The count follows the number of widths here too, so both setters should receive the
			// same count.
			setColumnCount(widths.length);
			for (int i = 0; i < widths.length; i++) {
				columns.get(i).getColumn().setWidth(widths[i]);
			}
		}

		/* ================= INTERNAL ================= */

		private void setColumnCount(int count) {
			// Columns are removed from the end so the remaining ones keep positions matching their
			// providers' captured indexes.
			while (columns.size() > count) {
				TableViewerColumn column = columns.remove(columns.size() - 1);
				column.getColumn().dispose();
			}

			while (columns.size() < count) {
				// The new column's index is the current size, captured by its label provider for
				// painting.
				int index = columns.size();
				TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
				column.getColumn().setResizable(true);
				column.setLabelProvider(createLabelProvider(index));
				columns.add(column);
			}
		}

		/**
		 * measure gives the same height for every column of a row because it looks at all values,
		 * while paint draws only this column's value.
		 */
		private OwnerDrawLabelProvider createLabelProvider(int columnIndex) {
			return new OwnerDrawLabelProvider() {
				@Override
				protected void measure(Event event, Object element) {
					@SuppressWarnings("unchecked")
					T entity = (T) element;
					String[] values = rowToColumns.apply(entity);

					int maxLines = getMaxLines(values);
					int lineHeight = event.gc.getFontMetrics().getHeight();

					// Example: line height 15 and four lines give 4 * 15 + 3 + 4 = 67 pixels;
					// Math.max keeps a larger height already set.
					event.height = Math.max(event.height, maxLines * lineHeight + TOP_PADDING + BOTTOM_PADDING);
				}

				@Override
				protected void paint(Event event, Object element) {
					@SuppressWarnings("unchecked")
					T entity = (T) element;
					String[] values = rowToColumns.apply(entity);

					// An element with fewer values than columns paints an empty cell.
					String value = columnIndex < values.length ? values[columnIndex] : "";

					paintText(event, value);
				}

				@Override
				protected void erase(Event event, Object element) {
					// Clearing the foreground bit stops the default text drawing, so only
					// paintText draws the text, while background and selection drawing stay
					// untouched.
					event.detail &= ~SWT.FOREGROUND;
				}
			};
		}

		private int getMaxLines(String[] values) {
			// Starting at 1 keeps rows with only null or empty values one line tall.
			int max = 1;
			for (String value : values) {
				if (value == null || value.isEmpty())
					continue;
				// \R matches any line break, and limit -1 keeps trailing empty parts, so "a\n"
				// counts as 2 lines.
				int lines = value.split("\\R", -1).length;
				max = Math.max(max, lines);
			}
			return max;
		}

		private void paintText(Event event, String value) {
			if (value == null)
				return;

			GC gc = event.gc;
			// This uses the same split as getMaxLines, so the painted line count matches the
			// measured height.
			String[] lines = value.split("\\R", -1);

			int lineHeight = gc.getFontMetrics().getHeight();
			int x = event.x + LEFT_PADDING;
			int y = event.y + TOP_PADDING;

			for (String line : lines) {
				// Transparent drawing leaves the already painted row background or selection
				// highlight visible behind the text.
				gc.drawText(line, x, y, true);
				y += lineHeight;
			}
		}

		/* ================= DATA ================= */

		void setInput(List<T> input) {
			// The selection is read before the input is replaced, so it still refers to the old
			// elements.
			List<T> oldSelection = getSelectedElements();

			// Copying detaches the viewer from later changes to the caller's list; null input
			// shows an empty table.
			viewer.setInput(input != null ? new ArrayList<>(input) : new ArrayList<>());

			if (preserveSelection && input != null) {
				List<T> newSelection = new ArrayList<>();
				// The new selection follows the new input's order, and elements are matched with
				// List.contains, which uses equals.
				for (T element : input) {
					if (oldSelection.contains(element)) {
						newSelection.add(element);
					}
				}
				// When no old element is found, the selection is left as the viewer has it.
				if (!newSelection.isEmpty()) {
					viewer.setSelection(new StructuredSelection(newSelection));
				}
			}
		}

		@SuppressWarnings("unchecked")
		private List<T> getSelectedElements() {
			IStructuredSelection selection = viewer.getStructuredSelection();
			return selection.toList();
		}

		@SuppressWarnings("unchecked")
		T getSelected() {
			// Returns the first selected element or null when nothing is selected; with single
			// selection there is at most one.
			IStructuredSelection selection = viewer.getStructuredSelection();
			if (selection.isEmpty()) {
				return null;
			}
			return (T) selection.getFirstElement();
		}

		/* ================= LAYOUT ================= */

		private void updateLastColumnWidth() {
			// Nothing is done when stretching is off or before any column exists.
			if (!expandLastColumn || columns.isEmpty())
				return;

			Rectangle area = table.getClientArea();
			int width = area.width;

			// Example: client width 800 and other columns 60 + 180 + 400 = 640 leave 160 for the
			// last column.
			for (int i = 0; i < columns.size() - 1; i++) {
				width -= columns.get(i).getColumn().getWidth();
			}

			// If the other columns already fill or exceed the client area, the last column keeps
			// its current width.
			if (width > 0) {
				columns.get(columns.size() - 1).getColumn().setWidth(width);
			}
		}

		@Override
		public void dispose() {
			// nic zvláštního není potřeba
			super.dispose();
		}
	}

}
