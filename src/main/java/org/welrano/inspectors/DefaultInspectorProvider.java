/*
 * Catch-all provider: it accepts every selection, keys tabs by the selection's runtime class,
 * supplies no title, has priority 0 and takes its adapters from InspectorRegistry.
 */
package org.welrano.inspectors;

import java.util.Arrays;
import java.util.List;

public class DefaultInspectorProvider implements IInspectorProvider {

	public boolean isSupported(Object selectedObject) {

		return true;

	}

	public Object getTabType(Object selectedObject) {

		// A null selection throws a NullPointerException here.
		return selectedObject.getClass();

	}

	public String getTitle(Object aSelection, int aCount) {

		return null;

	}

	public int getPriority() {

		return 0;

	}

	public <T> List<IInspectorAdapter<T>> createAdapters(T aSelection) {

		// Arrays.asList returns a fixed-size list backed by the registry's array, so adding or
		// removing entries fails.
		return Arrays.asList(InspectorRegistry.createAdapters(aSelection));

	}
}
