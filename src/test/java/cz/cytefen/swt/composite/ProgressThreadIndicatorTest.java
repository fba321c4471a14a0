/*
 * Checks how ProgressThreadIndicator shares one AnimatedIndicator among several threads. The
 * tooltip names the earliest task still registered, the animation runs until the last task stops,
 * and clicking the indicator opens a menu in which only tasks started as interruptable get an
 * enabled Stop item that interrupts their thread.
 */
package cz.cytefen.swt.composite;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.cytefen.swt.Ui;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ProgressThreadIndicatorTest {

    @Test
    void tooltipFollowsOldestTaskAndLastStopEndsAnimation() {
        Shell shell = Ui.shell();
        AnimatedIndicator indicator = new AnimatedIndicator(shell, SWT.NONE);
        Label label = (Label) indicator.getChildren()[0];
        ProgressThreadIndicator progress = new ProgressThreadIndicator(indicator);
        // The threads are never started; they serve as task handles and, in the popup test, as
        // targets of the interrupt.
        Thread first = new Thread(() -> { });
        Thread second = new Thread(() -> { });

        progress.startTask(first, "First", true);
        progress.startTask(second, "Second", false);
        assertTrue(indicator.isRunning());
        assertTrue(Ui.waitFor(() -> "First".equals(label.getToolTipText())));

        // Once the first task stops, the tooltip moves to the next remaining one.
        progress.stopTask(first);
        assertTrue(Ui.waitFor(() -> "Second".equals(label.getToolTipText())));

        progress.stopTask(second);
        // isRunning is false right after the last stopTask, while the cleared image and tooltip
        // are awaited through the event loop.
        assertFalse(indicator.isRunning());
        assertTrue(Ui.waitFor(() -> label.getImage() == null && label.getToolTipText() == null));
        shell.dispose();
    }

    @Test
    void popupStopsOnlyInterruptableTasks() {
        Shell shell = Ui.shell();
        AnimatedIndicator indicator = new AnimatedIndicator(shell, SWT.NONE);
        ProgressThreadIndicator progress = new ProgressThreadIndicator(indicator);
        Thread stoppable = new Thread(() -> { });
        Thread fixed = new Thread(() -> { });
        progress.startTask(stoppable, "Copy", true);
        progress.startTask(fixed, "Index", false);
        shell.setSize(100, 100);
        shell.open();

        AtomicReference<Menu> shown = new AtomicReference<>();
        Listener onShow = e -> shown.set((Menu) e.widget);
        // The test holds no reference to the popup menu, so a display filter on SWT.Show catches
        // it as it appears; the filter is removed afterwards so later tests are not affected.
        Display.getDefault().addFilter(SWT.Show, onShow);
        // A MouseDown on the indicator's label opens the task menu.
        indicator.getChildren()[0].notifyListeners(SWT.MouseDown, new Event());
        assertTrue(Ui.waitFor(() -> shown.get() != null));
        Display.getDefault().removeFilter(SWT.Show, onShow);

        Menu menu = shown.get();
        // Items follow start order: the interruptable task is offered as "Stop Copy", while the
        // other shows its plain name and is disabled.
        assertTrue(menu.getItem(0).getText().equals("Stop Copy") && menu.getItem(0).getEnabled());
        assertTrue(menu.getItem(1).getText().equals("Index") && !menu.getItem(1).getEnabled());
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertTrue(stoppable.isInterrupted());
        assertFalse(fixed.isInterrupted());
        // The menu is hidden and both tasks stopped so the animation ends before the shell is
        // disposed.
        menu.setVisible(false);
        progress.stopTask(stoppable);
        progress.stopTask(fixed);
        shell.dispose();
    }
}
