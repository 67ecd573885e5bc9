package org.welrano.ui.pshelf;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * One item of a {@link PShelf}: a header (title and addon composites; a click toggles the item)
 * above a body composite that is shown only while the item is open. The body's data is the item.
 */
public class PShelfItem extends Item {
	private final PShelf parent;
	private final Composite header, body;
	private final Label title;
	private final TreeMap<Integer, Composite> addons = new TreeMap<>();
	private boolean expanded, showTitle = true;

	public PShelfItem(PShelf parent, int style) {
		super(parent, style);
		this.parent = parent;
		header = new Composite(parent, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		header.setLayout(new GridLayout());
		title = new Label(header, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Listener toggle = e -> setExpanded(!expanded);
		header.addListener(SWT.MouseDown, toggle);
		title.addListener(SWT.MouseDown, toggle);
		body = new Composite(parent, SWT.NONE);
		body.setData(this);
		GridData bodyData = new GridData(SWT.FILL, SWT.FILL, true, false);
		bodyData.exclude = true;
		body.setLayoutData(bodyData);
		body.setVisible(false);
		parent.items.add(this);
		addListener(SWT.Dispose, e -> {
			parent.items.remove(this);
			header.dispose();
			body.dispose();
		});
		updateTitle();
	}

	@Override
	protected void checkSubclass() {
		// subclassing Item is intended here
	}

	public PShelf getParent() {
		return parent;
	}

	public Composite getBody() {
		return body;
	}

	/** Without a title the item has no header, so only its state opens or closes it. */
	public void setShowTitle(boolean show) {
		showTitle = show;
		((GridData) header.getLayoutData()).exclude = !show;
		header.setVisible(show);
	}

	public boolean getShowTitle() {
		return showTitle;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		updateTitle();
	}

	/** The addon composite at index (created on first request), right of the title, ordered by index. */
	public Composite getAddon(int index) {
		Composite addon = addons.get(index);
		if (addon == null) {
			addon = new Composite(header, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginWidth = layout.marginHeight = 0;
			addon.setLayout(layout);
			addon.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			Map.Entry<Integer, Composite> next = addons.higherEntry(index);
			if (next != null)
				addon.moveAbove(next.getValue());
			addons.put(index, addon);
			((GridLayout) header.getLayout()).numColumns++;
		}
		return addon;
	}

	public boolean getExpanded() {
		return expanded;
	}

	/** Opens or closes the item, fires itemExpanded / itemCollapsed to the shelf's listeners and lays the shelf out. */
	public void setExpanded(boolean open) {
		if (open == expanded)
			return;
		if (open && (parent.getStyle() & SWT.MULTI) == 0) {
			for (PShelfItem other : parent.getItems())
				if (other != this)
					other.setExpanded(false);
		}
		expanded = open;
		((GridData) body.getLayoutData()).exclude = !open;
		body.setVisible(open);
		updateTitle();
		parent.fireExpand(this, open);
		parent.relayout();
	}

	private void updateTitle() {
		title.setText((expanded ? "\u25BE " : "\u25B8 ") + getText());
	}
}
