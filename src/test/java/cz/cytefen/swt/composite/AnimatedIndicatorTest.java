/*
 * Tests AnimatedIndicator on a real shell: set frames show in turn on its inner Label, frames
 * swapped while running take effect, an empty frame set clears the image, and stop clears both
 * image and tooltip. It also expects frames passed to setFrames to be disposed with the shell, and
 * computeSize to combine the set size with hints.
 */
package cz.cytefen.swt.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.cytefen.swt.Ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class AnimatedIndicatorTest {

    @Test
    void showsFramesInTurnAcrossSwapsAndClearsOnStop() {
        Shell shell = Ui.shell();
        AnimatedIndicator indicator = new AnimatedIndicator(shell, SWT.NONE, AnimIndicatorType.WHEEL);
        Image first = new Image(Display.getDefault(), 4, 4);
        Image second = new Image(Display.getDefault(), 4, 4);
        indicator.setFrames(new Image[] { first, second });
        indicator.setFrameDelay(100);
        // The first child is taken to be the Label that shows frames; the test reads its image and
        // tooltip.
        Label label = (Label) indicator.getChildren()[0];

        indicator.start();
        indicator.setTooltip("Working");
        // Ui.waitFor pumps the event loop so the indicator's frame changes can run; with a 100 ms
        // delay each step is far inside the 5 s limit.
        assertTrue(Ui.waitFor(() -> label.getImage() == first));
        assertTrue(Ui.waitFor(() -> label.getImage() == second));
        assertTrue(Ui.waitFor(() -> label.getImage() == first));
        assertEquals("Working", label.getToolTipText());

        // An empty frame set while running is expected to clear the image, not to stop the
        // indicator; the next set shows at once.
        indicator.setFrames(new Image[0]);
        assertTrue(Ui.waitFor(() -> label.getImage() == null));
        Image third = new Image(Display.getDefault(), 4, 4);
        indicator.setFrames(new Image[] { third });
        assertTrue(Ui.waitFor(() -> label.getImage() == third));

        indicator.stop();
        assertTrue(Ui.waitFor(() -> label.getImage() == null && label.getToolTipText() == null));
        shell.dispose();
    }

    @Test
    void closingTheShellDisposesTheFrames() {
        Shell shell = Ui.shell();
        AnimatedIndicator indicator = new AnimatedIndicator(shell, SWT.NONE);
        Image frame = new Image(Display.getDefault(), 4, 4);
        indicator.setFrames(new Image[] { frame });
        // The test never disposes the frame itself, so images given to setFrames are expected to
        // become owned by the indicator.
        shell.dispose();
        assertTrue(frame.isDisposed());
    }

    @Test
    void computeSizeUsesSetSizeAndFollowsHints() {
        Shell shell = Ui.shell();
        AnimatedIndicator indicator = new AnimatedIndicator(shell, SWT.NONE);
        indicator.setWidth(40);
        indicator.setHeight(20);
        // No hints give the set 40 x 20; a hint replaces only its own dimension, so (DEFAULT, 30)
        // gives 40 x 30 and (50, DEFAULT) gives 50 x 20.
        assertEquals(new Point(40, 20), indicator.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
        assertEquals(new Point(40, 30), indicator.computeSize(SWT.DEFAULT, 30, true));
        assertEquals(new Point(50, 20), indicator.computeSize(50, SWT.DEFAULT, true));
        shell.dispose();
    }
}
