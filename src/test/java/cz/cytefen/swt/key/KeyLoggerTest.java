package cz.cytefen.swt.key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.cytefen.swt.Ui;
import cz.cytefen.swt.status.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class KeyLoggerTest {

    private static Event key(Control target, int type, int keyCode, char character, int stateMask) {
        Event e = new Event();
        e.keyCode = keyCode;
        e.character = character;
        e.stateMask = stateMask;
        target.notifyListeners(type, e);
        return e;
    }

    @Test
    void filtersCallRunnablesAndClearStatusLine() {
        Shell shell = Ui.shell();
        shell.setLayout(new RowLayout());
        StatusLineManager status = new StatusLineManager();
        status.createControl(shell);
        StatusUtil.setStatusLineManager(status);
        KeyLogger.init();
        List<String> calls = new ArrayList<>();
        KeyLogger.setEscapeRunnable(() -> calls.add("escape"));
        KeyLogger.setCopyRunnable(() -> calls.add("copy"));
        KeyLogger.setPasteRunnable(() -> calls.add("paste"));
        Button button = new Button(shell, SWT.PUSH);
        Text text = new Text(shell, SWT.SINGLE);
        shell.open();
        CLabel message = Ui.find(shell, CLabel.class, l -> true);

        status.setMessage("Saved");
        assertEquals("Saved", message.getText());
        key(button, SWT.KeyDown, SWT.ESC, SWT.ESC, 0);
        assertEquals("", message.getText());

        key(button, SWT.KeyDown, 'c', '\u0003', SWT.CTRL);
        key(button, SWT.KeyDown, SWT.CTRL, '\0', 0);
        key(button, SWT.KeyDown, 'c', '\u0003', SWT.CTRL);
        key(button, SWT.KeyUp, SWT.CTRL, '\0', SWT.CTRL);
        assertFalse(KeyLogger.ctrlPressed);

        assertTrue(Ui.waitFor(() -> button.setFocus() && button.isFocusControl()));
        assertFalse(key(button, SWT.KeyDown, 'v', '\u0016', SWT.CTRL).doit);
        assertTrue(Ui.waitFor(() -> text.setFocus() && text.isFocusControl()));
        assertTrue(key(text, SWT.KeyDown, 'v', '\u0016', SWT.CTRL).doit);
        assertEquals(List.of("escape", "copy", "paste"), calls);
        shell.dispose();
    }
}
