package org.welrano.collections;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Helpers on collections.
 */
public class CollectionUtilities {

	/** @return true if the collection holds this very object */
	public static boolean containsIdentity(Collection<?> aCollection, Object anObject) {
		for (Object element : aCollection) {
			if (element == anObject) {
				return true;
			}
		}
		return false;
	}

	/** @return true if the set changed */
	public static <T> boolean addAll(Set<T> aSet, Collection<? extends T> aCollection) {
		return aSet.addAll(aCollection);
	}

	/** @return the elements of the set that match */
	public static <T> Set<T> filter(Set<T> aSet, Predicate<? super T> aPredicate) {
		Set<T> result = new HashSet<>();
		for (T element : aSet) {
			if (aPredicate.test(element)) {
				result.add(element);
			}
		}
		return result;
	}
}
