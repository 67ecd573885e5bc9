package org.welrano.caf;

import java.util.Locale;

/**
 * Readable texts for enum-style keys.
 */
public class I18Ncaf {

	/** @return the key with spaces for underscores, capitalised: "NO_PREVIEW_AVAILABLE" gives "No preview available" */
	public static String flagText(String key) {
		String text = key.replace('_', ' ').trim().toLowerCase(Locale.ROOT);
		return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
