package org.welrano.caf;

import java.util.Collection;

/**
 * An object that brings other objects along when it is selected.
 */
public interface IAssociatedObjectProvider {

	/** Adds the associated objects to the given collection. */
	void getAssociatedObjects(Collection<Object> aSet);
}
