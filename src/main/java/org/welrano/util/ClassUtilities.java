package org.welrano.util;

/**
 * Shared constants for types.
 */
public class ClassUtilities {

	public static final String[] EMPTY_StringA = new String[0];
}
