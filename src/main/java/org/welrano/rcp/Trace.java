package org.welrano.rcp;

/**
 * Debug tracing to stdout, switched per call site.
 */
public class Trace {

	public static void m(boolean enabled, Object... parts) {
		if (enabled) {
			StringBuilder line = new StringBuilder();
			for (Object part : parts) {
				line.append(line.length() == 0 ? "" : " ").append(part);
			}
			System.out.println(line);
		}
	}
}
