/*
 * Edits an ordered list of file paths in a one-column SWT table. Buttons add, remove and reorder
 * entries, and files can be dragged in and out. Each row shows either the full path or only the
 * file name, and the full path is kept in the item's data under FULL_PATH; getFiles, drag, double
 * click and the listeners read it from there. When a FilesAddedListener or FilesRemovedListener is
 * set, adding or removing only reports the paths and leaves the table unchanged, so the listener
 * is expected to call setFiles; without one, the table is changed directly. Reordering changes the
 * table first and then reports the whole new list.
 */
package cz.cytefen.swt.composite;

import cz.cytefen.swt.image.ImageUtil;
import cz.cytefen.swt.util.Create;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FileTableComposite extends Composite {
    
    /**
     * Key for the full path stored on each TableItem, since the visible text may be just the file
     * name.
     */
    private static final String FULL_PATH = "fullPath";

    private Table table;
    
    private FileTableCompositeConfig fileTableCompositeConfig;
    
    private Button addButton;
    
    private Button removeButton;
    
    private Button upButton;
    
    private Button downButton;
    
    private FilesAddedListener filesAddedListener;
    
    private FilesRemovedListener filesRemovedListener;
    
    private FilesReorderedListener filesReorderedListener;

    private FilesDoubleclickListener filesDoubleclickListener;
    
    /**
     * The last path passed to addFileIfNotExists, including paths from setFiles and drops; the
     * file dialog opens in its parent folder.
     */
    private String lastPath;
    
    /**
     * True when the constructor style contains SWT.VIRTUAL; it chooses whether rows show full
     * paths or bare names.
     */
    private boolean fullPath;
    
    private String[] filterExtensions;
    
    /**
     * fullPath is assigned after createControls, which adds no rows, so no displayed text depends
     * on it yet.
     */
    public FileTableComposite(Composite parent, int style, FileTableCompositeConfig fileTableCompositeConfig) {
        super(parent, style);
        this.fileTableCompositeConfig = fileTableCompositeConfig;
        createControls();
        this.fullPath = (style & SWT.VIRTUAL) == SWT.VIRTUAL;
    }
    
    public FileTableComposite(Composite parent, int style) {
        this(parent, style, new FileTableCompositeConfig());
        this.fullPath = (style & SWT.VIRTUAL) == SWT.VIRTUAL;
    }
    
    /**
     * Button images are registered in ImageUtil under short keys and then fetched by key. The
     * two-column grid puts the table on the left and the button panel on the right.
     */
    private void createControls() {
        ImageUtil.put("up", "/image/up.png");
        ImageUtil.put("down", "/image/down.png");
        ImageUtil.put("add", "/image/add.png");
        ImageUtil.put("remove", "/image/remove.png");

        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        setLayout(layout);

        // Table
        table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Table column header
        TableColumn col = new TableColumn(table, SWT.LEFT);
        col.setText("File");
        col.setWidth(350);
        GridData tableGridData = new GridData(SWT.FILL, SWT.FILL, true, true); // spans 1 row and 1 column
        table.setLayoutData(tableGridData);

        Composite btnPanel;
        // Two equal columns put Add and Remove in the first row and Move Up and Move Down in the
        // second.
        if (fileTableCompositeConfig.twoXTwoButtons) {
            btnPanel = new Composite(this, SWT.NONE);
            GridLayout btnLayout = new GridLayout(2, true); // two columns
            btnLayout.marginWidth = 0;
            btnLayout.marginHeight = 20; // align for components
            btnLayout.verticalSpacing = 5;
            btnPanel.setLayout(btnLayout);
            GridData btnPanelGridData = new GridData(SWT.FILL, SWT.TOP, false, false);
            btnPanel.setLayoutData(btnPanelGridData);
        } else {
            // Buttons panel
            btnPanel = new Composite(this, SWT.NONE);
            GridData btnPanelGridData = new GridData(SWT.FILL, SWT.TOP, false, false);
            btnPanel.setLayoutData(btnPanelGridData);
            RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
            rowLayout.spacing = 6;
            btnPanel.setLayout(rowLayout);
        }

        addButton = Create.imageButton(btnPanel, ImageUtil.get("add"), "Add", () -> addFileDialog());
        removeButton = Create.imageButton(btnPanel, ImageUtil.get("remove"), "Remove", () -> removeFile());
        // An empty Label serves as a spacer between the add/remove pair and the move pair, only in
        // the vertical layout.
        if (!fileTableCompositeConfig.twoXTwoButtons
                && !fileTableCompositeConfig.disableLabelSeparator) {
            new Label(btnPanel, SWT.NONE);
        }
        // One flag controls both move buttons; when it is false, upButton and downButton stay
        // null, which setEnabled checks.
        if (fileTableCompositeConfig.moveDownVisible) {
            upButton = Create.imageButton(btnPanel, ImageUtil.get("up"), "Move Up", () -> moveSelectedItemsUp());
            downButton = Create.imageButton(btnPanel, ImageUtil.get("down"), "Move Down",
                    () -> moveSelectedItemsDown());
        }

        addDragAndDropSupport();
        // Keeps the single column as wide as the client area on every resize.
        table.addListener(SWT.Resize, e -> resizeColumns());
        
        table.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> onDoubleClick()));
        
        // Ctrl+A select-all support
        table.addKeyListener(KeyListener.keyReleasedAdapter(event -> {
            // Ctrl+A is detected on key release by comparing keyCode with lowercase 'a'.
            if ((event.stateMask & SWT.CTRL) == SWT.CTRL && event.keyCode == 'a') {
                table.selectAll();
                event.doit = false;
                return;
            }
        }));
    }
    
    private void onDoubleClick() {
        if (filesDoubleclickListener == null) {
            return;
        }
        // With several rows selected, only the one at getSelectionIndex is reported.
        int index = table.getSelectionIndex();
        if (index != -1) {
            String path = (String) table.getItem(index)
                    .getData(FULL_PATH);
            filesDoubleclickListener.onFileDoubleclicked(path);
        }
    }
    
    /**
     * With a removal listener, the selected full paths are only reported in selection order and
     * the table is left for the listener to update.
     */
    private void removeFile() {
        if (filesRemovedListener != null) {
            List<String> toRemove = new ArrayList<>();
            int[] selection = table.getSelectionIndices();
            for (int i : selection) {
                toRemove.add((String) table.getItem(i).getData(FULL_PATH));
            }
            filesRemovedListener.onFilesRemoved(toRemove);
        } else {
            removeFileAction();
        }
    }

    private void removeFileAction() {
        int[] selection = table.getSelectionIndices();
        if (selection.length == 0) {
            return;
        }
     // Remove items from end to start to avoid shifting indices
        for (int i = selection.length - 1; i >= 0; i--) {
            table.remove(selection[i]);
        }
    }
    
    private void resizeColumns() {
        int width = table.getClientArea().width;
        if (table.getColumnCount() > 0) {
            table.getColumn(0).setWidth(width);
        }
    }
    
    private void addFileDialog() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
        fileDialog.setText("Select file");
        if (filterExtensions != null) {
            fileDialog.setFilterExtensions(filterExtensions);
        }
        if (lastPath != null) {
            File f = new File(lastPath);
            if (f.exists()) {
                fileDialog.setFilterPath(f.getParent());
            }
        }
        String selected = fileDialog.open();
        // A null result means the dialog was cancelled.
        if (selected == null) return;
        // getFileNames returns bare names, so each is joined to the dialog's folder; for example,
        // folder /data/docs and names a.txt and b.txt give /data/docs/a.txt and /data/docs/b.txt.
        String basePath = fileDialog.getFilterPath();
        String[] files = fileDialog.getFileNames();
        if (filesAddedListener != null) {
            List<String> fullPaths = new ArrayList<>();
            for (String f : files) {
                String full = basePath + File.separator + f;
                fullPaths.add(full);
            }
            filesAddedListener.onFilesAdded(fullPaths);
        } else {
            for(String f : files) {
                String full = basePath + File.separator + f;
                addFileIfNotExists(full);
            }
        }
    }

    /**
     * Duplicates are detected by exact string comparison against every row's stored path, a linear
     * scan per added file. lastPath is updated even when the path is already present.
     */
    private void addFileIfNotExists(String filePath) {
        this.lastPath = filePath;
        for (TableItem item : table.getItems()) {
            String path = (String) item.getData(FULL_PATH);
            if (filePath.equals(path)) {
                return;
            }
        }
        TableItem newItem = new TableItem(table, SWT.NONE);
        newItem.setText(presentedPath(filePath));
        newItem.setData(FULL_PATH, filePath);
    }
    
    /**
     * In name-only mode, different folders holding the same file name show identical rows, yet
     * stay distinct through their stored full paths.
     */
    private String presentedPath(String path) {
        if (fullPath) {
            return path;
        } else {
            return new File(path).getName();
        }
    }
    
    private void addDragAndDropSupport() {
     // Drop target support
        DropTarget dropTarget = new DropTarget(table, DND.DROP_COPY | DND.DROP_MOVE);
        // Only FileTransfer data is accepted, and it arrives as a String[] of paths.
        dropTarget.setTransfer(new Transfer[]{FileTransfer.getInstance()});
        dropTarget.addDropListener(new DropTargetAdapter() {
            @Override
            public void drop(DropTargetEvent event) {
                if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
                    String[] dropped = (String[]) event.data;
                    if (dropped != null) {
                        // This follows the same rule as the dialog: a set listener receives the
                        // dropped paths as they are, duplicates included; otherwise each path is
                        // added if absent.
                        if (filesAddedListener != null) {
                            filesAddedListener.onFilesAdded(Arrays.asList(dropped));
                        } else {
                            for (String path : dropped) {
                                addFileIfNotExists(path);
                            }
                        }
                    }
                }
            }

            @Override
            public void dragEnter(DropTargetEvent event) {
                // A supported drag is forced to a copy as it enters; any other data type is
                // refused.
                if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
                    event.detail = DND.DROP_COPY;
                } else {
                    event.detail = DND.DROP_NONE;
                }
            }
        });

        // Drag source support
        DragSource dragSource = new DragSource(table, DND.DROP_MOVE | DND.DROP_COPY);
        dragSource.setTransfer(new Transfer[]{FileTransfer.getInstance()});
        dragSource.addDragListener(new DragSourceListener() {
            @Override
            public void dragStart(DragSourceEvent event) {
                TableItem[] sel = table.getSelection();
                event.doit = sel != null && sel.length > 0;
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                if (FileTransfer.getInstance().isSupportedType(event.dataType)) {
                    TableItem[] sel = table.getSelection();
                    String[] files = new String[sel.length];
                    for (int i = 0; i < sel.length; i++) {
                        files[i] = (String) sel[i].getData(FULL_PATH);
                    }
                    event.data = files;
                }
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                // After a move drop elsewhere, the rows selected at that moment are removed, and
                // no removal listener is told.
                if (event.detail == DND.DROP_MOVE) {
                    int[] indices = table.getSelectionIndices();
                    table.remove(indices);
                }
            }
        });
    }
    
    /**
     * Returns the full paths in row order as a new list on each call.
     */
    public List<String> getFiles() {
        List<String> list = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            list.add((String) item.getData(FULL_PATH));
        }
        return list;
    }
    
    /**
     * Clears the table and re-adds the files, so repeated entries collapse to their first
     * occurrence and lastPath ends as the final element.
     */
    public void setFiles(List<String> files) {
        table.removeAll();
        for(String f : files) {
            addFileIfNotExists(f);
        }
    }

    /**
     * Selected rows are processed in ascending order. For example, with selection [2, 3],
     * swap(2,1) then swap(3,2) moves the block to rows 1 and 2 and pushes the old row 1 down to
     * row 3.
     */
    private void moveSelectedItemsUp() {
        int[] selection = table.getSelectionIndices();
        if (selection.length == 0 || selection[0] == 0) {
            return; // can't move up if nothing selected or first item selected
        }

        // Move each selected item up by swapping with the previous
        for (int index : selection) {
            swapItems(index, index - 1);
        }

        // Reselect the moved items (now 1 step up)
        for (int i = 0; i < selection.length; i++) {
            selection[i] = selection[i] - 1;
        }
        table.setSelection(selection);
        
        if (filesReorderedListener != null) {
            filesReorderedListener.onFilesReordered(getFiles());
        }
    }

    /**
     * Rows are processed from the last one, the mirror of moving up. For example, with 4 rows and
     * selection [1, 2], swap(2,3) then swap(1,2) leaves the block at rows 2 and 3 and the old row
     * 3 at row 1.
     */
    private void moveSelectedItemsDown() {
        int[] selection = table.getSelectionIndices();
        if (selection.length == 0) {
            return;
        }
        int count = table.getItemCount();
        if (selection[selection.length - 1] == count - 1) {
            return; 
        }

        // Move each selected item down by swapping with the next
        // Go backwards to prevent overlap issues
        for (int i = selection.length - 1; i >= 0; i--) {
            swapItems(selection[i], selection[i] + 1);
        }

        // Reselect the moved items (now 1 step down)
        for (int i = 0; i < selection.length; i++) {
            selection[i] = selection[i] + 1;
        }
        table.setSelection(selection);
        
        if (filesReorderedListener != null) {
            filesReorderedListener.onFilesReordered(getFiles());
        }
    }

    /**
     * Only the text and the FULL_PATH data change places; the TableItem objects themselves stay at
     * their indices.
     */
    private void swapItems(int index1, int index2) {
        TableItem item1 = table.getItem(index1);
        TableItem item2 = table.getItem(index2);

        String t1 = item1.getText();
        String t2 = item2.getText();

        item1.setText(t2);
        item2.setText(t1);

        // Also swap data, e.g., full file path
        Object d1 = item1.getData(FULL_PATH);
        Object d2 = item2.getData(FULL_PATH);
        item1.setData(FULL_PATH, d2);
        item2.setData(FULL_PATH, d1);
    }
    
    /**
     * The table and each button are enabled or disabled explicitly, skipping the move buttons when
     * they were never created.
     */
    @Override
    public void setEnabled(boolean enabled) {
        table.setEnabled(enabled);
        super.setEnabled(enabled);
        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        if (upButton != null) {
            upButton.setEnabled(enabled);
        }
        if (downButton != null) {
            downButton.setEnabled(enabled);
        }
    }
    
    /**
     * The fields are read once by createControls, so changing them after construction has no
     * effect. disableLabelSeparator matters only for the vertical layout.
     */
    public static class FileTableCompositeConfig {
        public boolean twoXTwoButtons;
        
        public boolean disableLabelSeparator;
        
        public boolean moveDownVisible = true;
    }
    
    /**
     * Opens a demo window with the two-by-two button panel.
     */
    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Files");

        shell.setLayout(new FillLayout());
        
        FileTableCompositeConfig fileTableCompositeConfig = new FileTableCompositeConfig();
        fileTableCompositeConfig.twoXTwoButtons = true;
        fileTableCompositeConfig.disableLabelSeparator = false;
        fileTableCompositeConfig.moveDownVisible = true;

        @SuppressWarnings("unused")
        FileTableComposite fileTableComposite = new FileTableComposite(shell, SWT.NONE, fileTableCompositeConfig);

        shell.setSize(800, 600);
        shell.open();

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    public void setFilesAddedListener(FilesAddedListener filesAddedListener) {
        this.filesAddedListener = filesAddedListener;
    }

    public void setFilesRemovedListener(FilesRemovedListener filesRemovedListener) {
        this.filesRemovedListener = filesRemovedListener;
    }

    public void setFilesReorderedListener(FilesReorderedListener filesReorderedListener) {
        this.filesReorderedListener = filesReorderedListener;
    }
    
    /**
     * Selects and scrolls to the first row whose stored full path equals the argument; if no row
     * matches, the selection is left as it is.
     */
    public void selectPath(String path) {
        for (TableItem item : table.getItems()) {
            if (path.equals(item.getData(FULL_PATH))) {
                table.setSelection(item);
                table.showSelection(); // scroll into view
                return;
            }
        }
    }

    public void setFilesDoubleclickListener(FilesDoubleclickListener filesDoubleclickListener) {
        this.filesDoubleclickListener = filesDoubleclickListener;
    }

    public void setFilterExtensions(String[] filterExtensions) {
        this.filterExtensions = filterExtensions;
    }

}
