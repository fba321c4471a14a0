/*
 * Shows a modal yes/no warning box with the given question and returns true only when the user
 * picks Yes.
 */
package cz.cytefen.swt.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MessageBoxUtil {

	public static boolean isYes(Shell shell, String question) {
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO);
		messageBox.setMessage(question);
		return SWT.YES == messageBox.open();
	}

}
