/*
 * Tracks running background threads and drives a shared AnimatedIndicator from them. The animation
 * starts with the first registered task and stops when the last one is removed, while the tooltip
 * shows the label of a running task. The task map is guarded by this object's monitor, because
 * startTask and stopTask may be called from worker threads while onClick reads the map on the UI
 * thread. Clicking the indicator opens a popup that lists the tasks and lets the user interrupt
 * the ones marked interruptable.
 */
package cz.cytefen.swt.composite;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ProgressThreadIndicator {
    
    /**
     * interruptable decides whether the menu entry is enabled and prefixed with "Stop".
     */
    record ThreadWithLabel(Thread thread, String label, boolean interruptable) {
    }
    
    /**
     * Keeping insertion order lets the tooltip show the oldest remaining task. Keys are threads,
     * so registering the same thread again replaces its label but keeps its position.
     */
    private final Map<Thread, ThreadWithLabel> tasks = new LinkedHashMap<>();
    private final AnimatedIndicator indicator;
    
    public ProgressThreadIndicator(AnimatedIndicator indicator) {
        this.indicator = indicator;
    }

    /**
     * Only a task that arrives while the indicator is idle wires the click callback, starts the
     * animation and sets the tooltip. Later tasks' labels appear only after earlier tasks stop.
     */
    public synchronized void startTask(Thread thread, String taskLabel, boolean interruptable) {
        tasks.put(thread, new ThreadWithLabel(thread, taskLabel, interruptable));
        if (!indicator.isRunning()) {    
            indicator.setOnClickCallback(this::onClick);
            indicator.start();
            indicator.setTooltip(taskLabel);
        }
    }

    /**
     * Once the map is empty, the animation stops and the click callback is detached. Otherwise the
     * tooltip switches to the earliest remaining task.
     */
    public synchronized void stopTask(Thread thread) {
        tasks.remove(thread);

        if (tasks.isEmpty()) {
            indicator.stop();
            indicator.setTooltip(null);
            indicator.setOnClickCallback(null);
        } else {
            // Show some running task
            Map.Entry<Thread, ThreadWithLabel> first = tasks.entrySet().iterator().next();
            indicator.setTooltip(first.getValue().label());
        }
    }
    
    private void onClick(MouseEvent mouseEvent) {
        if (indicator == null || indicator.isDisposed()) return;

        // A new menu is built on every click from a snapshot of the tasks taken under the lock.
        Menu menu = new Menu(indicator.getShell(), SWT.POP_UP);

        synchronized (this) {
            for (Map.Entry<Thread, ThreadWithLabel> e : tasks.entrySet()) {
                var threadWithLabel = e.getValue();
                MenuItem item = new MenuItem(menu, SWT.NONE);
                String label = threadWithLabel.interruptable ? "Stop " + threadWithLabel.label : threadWithLabel.label;
                item.setText(label);
                if (!threadWithLabel.interruptable) {
                    item.setEnabled(false);
                }
                item.setData("threadWithLabel", threadWithLabel);

                // Selecting an entry only interrupts the thread; the entry stays registered until
                // that thread's owner calls stopTask.
                item.addListener(SWT.Selection, event -> {
                    if (threadWithLabel != null) {
                        threadWithLabel.thread.interrupt();
                    }
                });
            }
        }

        // Open popup only if there are tasks
        if (menu.getItemCount() == 0) {
            menu.dispose();
            return;
        }

        // Position the menu at the click location
        Point p = indicator.toDisplay(mouseEvent.x, mouseEvent.y);
        menu.setLocation(p.x, p.y);
        menu.setVisible(true);

        // Dispose menu when hidden so it can be GC'd
        menu.addListener(SWT.Hide, event -> {
            // Disposal is deferred with asyncExec so the menu is not disposed inside its own Hide
            // handler.
            Display display = menu.getDisplay();
            display.asyncExec(() -> { if (!menu.isDisposed()) menu.dispose(); });
        });
    }

}
