package org.welrano.inspectors;

/**
 * An adapter that also supplies a caption when several objects are edited together.
 */
public interface IMultiEditInspectorAdapter<T> extends IInspectorAdapter<T>{
	/** @return the caption of the multi editor */
	public String getMultiLabel(); 
}
