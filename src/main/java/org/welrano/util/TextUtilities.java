package org.welrano.util;

import java.lang.reflect.Array;
import java.util.Collection;

import org.eclipse.core.runtime.IPath;

/**
 * Text forms of values.
 */
public class TextUtilities {

	/** @return the path with '/' separators */
	public static String toString(IPath aPath) {
		return aPath.toPortableString();
	}

	/**
	 * Collections and arrays are joined with the separator, nested ones down to the given depth;
	 * null gives an empty text, and any other value its string.
	 */
	public static String toString(String aPrefix, String aSeparator, String aSuffix, Object aValue, int aDepth) {
		if (aValue == null) {
			return "";
		}
		Object[] elements;
		if (aValue instanceof Collection) {
			elements = ((Collection<?>)aValue).toArray();
		} else if (aValue.getClass().isArray()) {
			elements = new Object[Array.getLength(aValue)];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = Array.get(aValue, i);
			}
		} else {
			return aValue.toString();
		}
		if (aDepth <= 0) {
			return aValue.toString();
		}
		StringBuilder result = new StringBuilder(aPrefix);
		for (int i = 0; i < elements.length; i++) {
			result.append(i == 0 ? "" : aSeparator).append(toString(aPrefix, aSeparator, aSuffix, elements[i], aDepth - 1));
		}
		return result.append(aSuffix).toString();
	}
}
