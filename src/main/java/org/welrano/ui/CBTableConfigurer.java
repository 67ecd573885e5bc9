package org.welrano.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

/**
 * Sizes tables and trees to their content.
 */
public class CBTableConfigurer {

	/** @return the height the control needs to show all its rows */
	public static int computeHeight(Control aControl) {
		int border = 2 * aControl.getBorderWidth();
		if (aControl instanceof Table) {
			Table table = (Table)aControl;
			return border + table.getHeaderHeight() + table.getItemCount() * table.getItemHeight();
		}
		if (aControl instanceof Tree) {
			Tree tree = (Tree)aControl;
			return border + tree.getHeaderHeight() + tree.getItemCount() * tree.getItemHeight();
		}
		return aControl.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
	}
}
