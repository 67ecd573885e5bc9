package org.welrano.adapters;

import org.eclipse.swt.widgets.Text;
import org.welrano.caf.IAdaptableObject;

/**
 * Configures each input Text that ObjectAdapterFactory creates for a field.
 */
public interface IControlCallback {

	void configure(IAdaptableObject obj, String field, Text text);
}
