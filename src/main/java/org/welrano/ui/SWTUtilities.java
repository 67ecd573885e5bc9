package org.welrano.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Small helpers on SWT widgets.
 */
public class SWTUtilities {

	/**
	 * @param columns the grid columns the separator spans
	 * @return a horizontal separator line
	 */
	public static Control hline(Composite aParent, int columns) {
		Label line = new Label(aParent, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1));
		return line;
	}

	/** Sets the tooltip; '&amp;' shows as itself, not as a mnemonic. */
	public static void setTooltipText(ToolItem anItem, String aText) {
		anItem.setToolTipText(aText == null ? null : aText.replace("&", "&&"));
	}

	/** @return the nearest ancestor of that class, or null */
	public static <T> T findParent(Control aControl, Class<T> aClass) {
		for (Control parent = aControl.getParent(); parent != null; parent = parent.getParent()) {
			if (aClass.isInstance(parent)) {
				return aClass.cast(parent);
			}
		}
		return null;
	}
}
