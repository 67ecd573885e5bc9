package org.welrano.adapters;

import org.eclipse.swt.widgets.Item;
import org.welrano.caf.AbstractAdapter;
import org.welrano.caf.IAccessProxy;

/**
 * An adapter of a text value that items can show.
 */
public abstract class StringAdapter extends AbstractAdapter<String> {

	/** Sets the value; source names who makes the change and does not alter what happens. */
	public void set(String value, Object source) {
		set(value);
	}

	/** Shows get() (null as empty) as the item's text, then the value of every set, until the item is disposed. */
	public void register(Item item) {
		follow(item, value -> item.setText(value == null ? "" : value));
	}

	@Override
	public AbstractAdapter<String> createMultiProxy(String field, IAccessProxy proxy) {
		return new StringAdapter() {
			@Override
			protected String getFromModel() {
				return (String)proxy.getValue(field);
			}

			@Override
			protected void setModelTo(String value) {
				proxy.setValue(field, value);
			}
		};
	}
}
