package org.welrano.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Gives a composite the {@code hidden} layout data while its parent is smaller than a minimum
 * size, and the {@code shown} layout data otherwise.
 */
public class LayoutSwitcher extends ControlAdapter {

	private final Composite composite;
	private final GridData hidden;
	private final GridData shown;
	private final int minWidth;
	private final int minHeight;

	public LayoutSwitcher(Composite aComposite, GridData hidden, int minWidth, int minHeight, GridData shown) {
		this.composite = aComposite;
		this.hidden = hidden;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.shown = shown;
		aComposite.getParent().addControlListener(this);
		aComposite.addDisposeListener(e -> aComposite.getParent().removeControlListener(this));
		switchLayout();
	}

	@Override
	public void controlResized(ControlEvent e) {
		if (switchLayout()) {
			composite.getParent().layout(true);
		}
	}

	/** @return true if the layout data changed */
	private boolean switchLayout() {
		Point size = composite.getParent().getSize();
		GridData data = size.x < minWidth || size.y < minHeight ? hidden : shown;
		composite.setVisible(data == shown);
		if (composite.getLayoutData() == data) {
			return false;
		}
		composite.setLayoutData(data);
		return true;
	}
}
