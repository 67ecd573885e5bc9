/*
 * Adds a hook that puts further objects to inspect into a collection supplied by the caller.
 */
package org.welrano.inspectors;

import java.util.Collection;

import org.welrano.caf.IAssociatedObjectProvider;

public interface IAssociatedInspectorObjectProvider extends IAssociatedObjectProvider {

	/**  
	     * add associations 
	     * 
	     * @param aSet
	     */
	public void getAssociatedInspectorObjects(Collection<Object> aSet);
	
	
}
