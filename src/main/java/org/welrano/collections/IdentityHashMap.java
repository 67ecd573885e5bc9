package org.welrano.collections;

/**
 * A Map whose keys are compared by identity; null is a valid key.
 */
public class IdentityHashMap<K, V> extends java.util.IdentityHashMap<K, V> {

	private static final long serialVersionUID = 1L;
}
