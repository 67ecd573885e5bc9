package org.welrano.ui;

import org.welrano.rcp.Log;

/**
 * The UI part of the framework: holds its log.
 */
public class Activator {

	private static final Activator DEFAULT = new Activator();

	public final Log log = Log.get(this);

	public static Activator getDefault() {
		return DEFAULT;
	}
}
