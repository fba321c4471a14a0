/*
 * Shortcuts for creating configured widgets.
 */
package cz.cytefen.swt.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class Create {

	/**
	 * A push button showing the image, with text as its tooltip, that runs action when selected.
	 */
	public static Button imageButton(Composite parent, Image image, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setImage(image);
		button.setToolTipText(text);
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

}
