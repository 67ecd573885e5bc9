package org.welrano.ui.pshelf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * A vertical stack of collapsible {@link PShelfItem}s. With SWT.MULTI several items may be open at
 * once, otherwise opening one closes the others. Its preferred height is that of the visible
 * headers plus the open bodies.
 */
public class PShelf extends Composite {
	final List<PShelfItem> items = new ArrayList<>();
	private final List<ExpandListener> listeners = new ArrayList<>();
	private final String id;

	public PShelf(Composite parent, int style, String id) {
		super(parent, style);
		this.id = id;
		GridLayout layout = new GridLayout();
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		setLayout(layout);
		addListener(SWT.Dispose, e -> {
			for (PShelfItem item : getItems())
				item.dispose();
		});
	}

	public String getId() {
		return id;
	}

	public PShelfItem[] getItems() {
		return items.toArray(new PShelfItem[0]);
	}

	/** Listeners get itemExpanded / itemCollapsed with the PShelfItem in the event's item field. */
	public void addExpandListener(ExpandListener listener) {
		listeners.add(listener);
	}

	/** Lays the shelf and its ancestors out again after the items' contents changed. */
	public void itemsChanged() {
		relayout();
	}

	void fireExpand(PShelfItem item, boolean expanded) {
		Event e = new Event();
		e.widget = this;
		e.display = getDisplay();
		e.item = item;
		ExpandEvent event = new ExpandEvent(e);
		// a copy: listeners may add listeners, e.g. when an item's content is created on expand
		for (ExpandListener l : new ArrayList<>(listeners)) {
			if (expanded)
				l.itemExpanded(event);
			else
				l.itemCollapsed(event);
		}
	}

	/**
	 * Inside a ScrolledComposite the scrolled content is resized to its new preferred height (at
	 * least the visible height, width kept), then the ancestors and the shelf are laid out.
	 */
	void relayout() {
		Composite c = this;
		while (!(c instanceof Shell) && !(c.getParent() instanceof ScrolledComposite))
			c = c.getParent();
		if (c.getParent() instanceof ScrolledComposite) {
			int w = c.getSize().x;
			int h = c.computeSize(w > 0 ? w : SWT.DEFAULT, SWT.DEFAULT, true).y;
			c.setSize(w, Math.max(h, c.getParent().getClientArea().height));
		}
		getShell().layout(new Control[] {this});
		layout(true, true);
	}
}
