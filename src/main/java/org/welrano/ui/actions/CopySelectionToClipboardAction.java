package org.welrano.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Copies the selected text of the focused text control to the clipboard.
 */
public class CopySelectionToClipboardAction extends Action {

	@Override
	public void run() {
		Control focus = Display.getCurrent().getFocusControl();
		if (focus instanceof Text) {
			((Text)focus).copy();
		}
	}
}
