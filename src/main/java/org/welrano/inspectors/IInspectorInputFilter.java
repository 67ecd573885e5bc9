/*
 * Takes an array of inputs and returns the inputs to keep.
 */
package org.welrano.inspectors;

public interface IInspectorInputFilter<T> {

	public T[] filterInput(T[] aInputs);
	
}
