/*
 * Elements are stored as keys of an identity map, each mapped to TRUE, so add, contains and remove
 * compare with ==. Methods inherited from AbstractSet, such as addAll, work through these
 * overrides.
 */
package org.welrano.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * A Set whose elements are compared by identity.
 */
public class IdentityHashSet<E> extends AbstractSet<E> {

	private final java.util.IdentityHashMap<E, Boolean> map = new java.util.IdentityHashMap<>();

	public IdentityHashSet() {
	}

	public IdentityHashSet(Collection<? extends E> aCollection) {
		addAll(aCollection);
	}

	@Override
	public boolean add(E anElement) {
		// Every stored value is TRUE, so put returns null only for a new key, and adding an
		// element again returns false.
		return map.put(anElement, Boolean.TRUE) == null;
	}

	@Override
	public boolean contains(Object anObject) {
		return map.containsKey(anObject);
	}

	@Override
	public boolean remove(Object anObject) {
		return map.remove(anObject) != null;
	}

	@Override
	public Iterator<E> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}
}
