package org.welrano.caf;

import java.util.Collection;

/**
 * Reads and writes the fields of several objects as one.
 */
public interface IAccessProxy {

	Object getValue(String field);

	/** @return the values of the field seen so far, as text */
	Collection<String> getValues(String field);

	void setValue(String field, Object value);

	IAdaptableObject getLeadObject();
}
