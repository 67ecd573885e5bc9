package org.welrano.ui;

import org.eclipse.swt.widgets.Widget;

/**
 * Holds one widget that its holder disposes.
 */
public class Managed<T extends Widget> {

	private T widget;

	public T get() {
		return widget;
	}

	public void set(T aWidget) {
		widget = aWidget;
	}

	/** Disposes the held widget and forgets it. */
	public void disposeManaged() {
		if (widget != null && !widget.isDisposed()) {
			widget.dispose();
		}
		widget = null;
	}

	/** @return true when nothing is held or the held widget is disposed */
	public boolean isDisposed() {
		return widget == null || widget.isDisposed();
	}
}
