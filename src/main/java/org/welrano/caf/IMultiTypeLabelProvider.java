package org.welrano.caf;

/**
 * An object that names a group of objects of its type.
 */
public interface IMultiTypeLabelProvider {

	String getMultiTypeLabel();
}
