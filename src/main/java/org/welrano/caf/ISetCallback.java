package org.welrano.caf;

/**
 * Told of every set of an adapter (see AbstractAdapter.addSetCallback).
 */
public interface ISetCallback {

	void set(AbstractAdapter<?> adapter, Object oldValue, Object newValue);
}
