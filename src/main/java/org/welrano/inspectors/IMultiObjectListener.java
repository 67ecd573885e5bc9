/*
 * Callbacks that receive the affected InspectorInput when objects are added to it, removed from
 * it, or changed in it.
 */
package org.welrano.inspectors;

import java.util.Collection;

public interface IMultiObjectListener<T> {
	
	public void objectsAdded(InspectorInput<T> anInput, Collection<? extends T> anAdded);
	
	public void objectsRemoved(InspectorInput<T> anInput, Collection<? extends T> objectsRemoved);
	
	public void objectsChanged(InspectorInput<T> anInput);

}
