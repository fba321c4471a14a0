package cz.cytefen.swt;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Test helpers: a shell on the default Display, an event loop that waits for a condition, and a
 * search through a widget tree.
 */
public final class Ui {

    public static Shell shell() {
        Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        return shell;
    }

    /**
     * Runs the event loop until the condition holds or 5 seconds pass, and returns the condition.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return condition.getAsBoolean();
    }

    public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Composite composite) {
                T found = find(composite, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
