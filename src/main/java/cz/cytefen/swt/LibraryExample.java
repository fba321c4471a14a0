/*
 * Example window that joins the library's parts without a window of their own: a status line
 * registered with StatusUtil and cleared by KeyLogger, an AnimatedIndicator driven by a
 * ProgressThreadIndicator for background tasks, image open and save dialogs set up by OpenUtil,
 * labels drawn through SkipOverlapLabeler and a yes/no question before closing.
 */
package cz.cytefen.swt;

import cz.cytefen.file.PathUtil;
import cz.cytefen.swt.composite.AnimIndicatorType;
import cz.cytefen.swt.composite.AnimatedIndicator;
import cz.cytefen.swt.composite.ProgressThreadIndicator;
import cz.cytefen.swt.image.SwtImageFileUtil;
import cz.cytefen.swt.key.KeyLogger;
import cz.cytefen.swt.labeler.Labeler;
import cz.cytefen.swt.labeler.SkipOverlapLabeler;
import cz.cytefen.swt.status.StatusUtil;
import cz.cytefen.swt.util.MessageBoxUtil;
import cz.cytefen.swt.util.OpenFormat;
import cz.cytefen.swt.util.OpenUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * All state is static and shared by the listeners that main registers; the paint, open and save
 * listeners all run on the display thread.
 */
public class LibraryExample {

    /**
     * One format per image type that SwtImageFileUtil.getSwtImageType knows.
     */
    private static final OpenFormat[] FORMATS = {
        new OpenFormat("PNG", ".png"),
        new OpenFormat("JPEG", ".jpg", ".jpeg"),
        new OpenFormat("BMP", ".bmp"),
        new OpenFormat("ICO", ".ico")
    };

    /**
     * Null until the first successful open; the paint listener returns early and Save stays
     * disabled until then, so neither parses a null path.
     */
    private static String lastPath;
    /**
     * Pixel data of the last image that loaded, used for saving and for the size and depth labels;
     * a failed load leaves it as it was.
     */
    private static ImageData imageData;
    /**
     * Native image built from imageData for painting; the old one is disposed before a new one
     * replaces it.
     */
    private static Image image;
    /**
     * Numbers the demo tasks; the pre-increment at the call makes the first one "Task 1".
     */
    private static int taskCount = 0;

    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("Library example");
        shell.setLayout(new GridLayout());

        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new RowLayout());
        Button openButton = button(buttons, "Open image");
        Button saveButton = button(buttons, "Save as");
        // The save handler needs lastPath and imageData, so it is enabled only after an open
        // succeeds.
        saveButton.setEnabled(false);
        Button taskButton = button(buttons, "Start task");
        AnimatedIndicator indicator = new AnimatedIndicator(buttons, SWT.BORDER, AnimIndicatorType.WHEEL);
        indicator.setWidth(24);
        indicator.setHeight(24);
        // The indicator animates while any task registered through startTask is running.
        ProgressThreadIndicator progress = new ProgressThreadIndicator(indicator);

        Canvas canvas = new Canvas(shell, SWT.BORDER);
        canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The status line is registered before KeyLogger.init reads it.
        StatusLineManager status = new StatusLineManager();
        status.createControl(shell).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        StatusUtil.setStatusLineManager(status);
        KeyLogger.init();
        KeyLogger.setEscapeRunnable(() -> status.setMessage("Escape pressed"));
        KeyLogger.setCopyRunnable(() -> status.setMessage("Ctrl+C pressed"));
        KeyLogger.setPasteRunnable(() -> status.setMessage("Ctrl+V pressed"));

        // Runs on every repaint, including the redraw that follows each successful open.
        canvas.addPaintListener(e -> {
            // Nothing is drawn before the first open, which also keeps lastPath and imageData from
            // being read while null.
            if (image == null) return;
            e.gc.drawImage(image, 0, 0);
            // A new labeler on each paint, so only labels of this paint can block each other.
            Labeler labeler = new SkipOverlapLabeler(160);
            // With a 16 px line height the labels start at y 10, 28, 18 and 30; the third and
            // fourth start inside earlier label boxes, so drawLabel may return false for them, and
            // those results are ignored here.
            int lineHeight = e.gc.getFontMetrics().getHeight();
            // Element 1 is the file name after the last / or \.
            labeler.drawLabel(e.gc, PathUtil.parseFullPath(lastPath)[1], 10, 10, false);
            labeler.drawLabel(e.gc, imageData.width + " x " + imageData.height, 10, 12 + lineHeight, false);
            labeler.drawLabel(e.gc, lastPath, 20, 10 + lineHeight / 2, false);
            labeler.drawLabel(e.gc, imageData.depth + " bits per pixel", 30, 14 + lineHeight, false);
        });

        openButton.addListener(SWT.Selection, e -> {
            FileDialog fd = new FileDialog(shell, SWT.OPEN);
            OpenUtil.applyFormats(fd, FORMATS);
            OpenUtil.setFolderPathOnly(fd, lastPath);
            String path = fd.open();
            if (path == null) return;
            try {
                // The result is discarded; the call is made only for the IllegalStateException it
                // throws on a suffix it does not know, such as ".gif", so such files are refused
                // before loading.
                SwtImageFileUtil.getSwtImageType(path);
                imageData = SwtImageFileUtil.loadImageData(new File(path));
            } catch (IllegalStateException | SWTException | IOException ex) {
                // Returning here keeps the earlier image, its data and lastPath as they were.
                status.setErrorMessage("Cannot open " + path + ": " + ex.getMessage());
                return;
            }
            // State changes only after the load has succeeded.
            lastPath = path;
            // Disposes the previous native image before the field is overwritten; otherwise its
            // handle would never be released.
            if (image != null) image.dispose();
            image = new Image(display, imageData);
            saveButton.setEnabled(true);
            canvas.redraw();
        });

        saveButton.addListener(SWT.Selection, e -> {
            FileDialog fd = new FileDialog(shell, SWT.SAVE);
            // The suffix keeps its case, so "Photo.JPEG" gives ".JPEG"; lowercasing lets it match
            // the suffixes in FORMATS.
            OpenUtil.applyFormats(fd, PathUtil.parseFullPathSuffix(lastPath)[1].toLowerCase(), FORMATS);
            OpenUtil.setFolderPathOnly(fd, lastPath);
            String path = fd.open();
            if (path == null) return;
            // OpenUtilTest shows the selected filter's suffix being appended when the path lacks
            // one, for example "/data/x" becoming "/data/x.jpg"; a null result ends the save with
            // nothing written.
            path = OpenUtil.checkSuffix(fd, path, shell);
            if (path == null) return;
            try {
                ImageLoader loader = new ImageLoader();
                loader.data = new ImageData[] { imageData };
                // The type comes from the suffix of the chosen path; an unknown suffix throws
                // IllegalStateException, which the catch below reports.
                loader.save(path, SwtImageFileUtil.getSwtImageType(path));
                status.setMessage("Saved " + path);
            } catch (IllegalStateException | SWTException ex) {
                status.setErrorMessage("Cannot save " + path + ": " + ex.getMessage());
            }
        });

        taskButton.addListener(SWT.Selection, e -> {
            // The thread is created unstarted so that it is registered with the indicator before
            // it can run and call stopTask.
            Thread thread = Thread.ofPlatform().unstarted(() -> {
                try {
                    // Eight seconds of sleep stand in for work; an interrupt from the indicator's
                    // popup ends it early.
                    Thread.sleep(8000);
                } catch (InterruptedException ex) { /* stopped from the popup */ }
                // Runs on the worker thread after a normal finish or an interrupt, so the task is
                // always removed.
                progress.stopTask(Thread.currentThread());
            });
            // True marks the task as interruptable, which ProgressThreadIndicatorTest shows gives
            // it an enabled "Stop" item in the popup.
            progress.startTask(thread, "Task " + ++taskCount, true);
            thread.start();
        });

        // Setting doit to false cancels the close, so the window stays open unless the answer is
        // yes.
        shell.addListener(SWT.Close, e -> e.doit = MessageBoxUtil.isYes(shell, "Close the example?"));

        shell.setSize(640, 480);
        shell.open();

        // Standard SWT loop: dispatch pending events, sleep when there are none, and stop once the
        // shell is disposed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    private static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

}
