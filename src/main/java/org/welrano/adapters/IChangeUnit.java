package org.welrano.adapters;

import java.util.Collection;

/**
 * Collects the changes ChangeCore reports and acts on them when they are committed.
 */
public interface IChangeUnit<T> {

	/** @return true when a commitChanges should follow */
	boolean addChange(ChangeCore.Change change, Object property, T unit, Collection<?> parts);

	void commitChanges();
}
