package org.welrano.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Helpers on arrays.
 */
public class ArrayUtilities {

	/** @return true if an element equals the object */
	public static boolean contains(Object[] anArray, Object anObject) {
		for (Object element : anArray) {
			if (Objects.equals(element, anObject)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the array itself if it contains the object, else a copy of the same component type
	 *         with the object appended
	 */
	public static Object[] addIfUnique(Object[] anArray, Object anObject) {
		if (contains(anArray, anObject)) {
			return anArray;
		}
		Object[] result = Arrays.copyOf(anArray, anArray.length + 1);
		result[anArray.length] = anObject;
		return result;
	}
}
