/*
 * Publishes the input and current adapters of the most recently reported inspector as two named
 * variables for the workbench expression framework. inputChanged records the inspector and fires a
 * change; getCurrentState reads both values back from it.
 */
package org.welrano.inspectors;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * Provides the current inspector input and adapters as evaluation sources.
 */

public class InspectorSourceProvider extends AbstractSourceProvider {

	public static final String INSPECTOR_INPUT_KEY = "org.welrano.inspectors.input";
	public static final String INSPECTOR_ADAPTERS_KEY = "org.welrano.inspectors.adapters";

	private static final String[] PROVIDED_SOURCE_NAMES = new String[] { INSPECTOR_INPUT_KEY, INSPECTOR_ADAPTERS_KEY };
	
	/**
	 * Held weakly, so a discarded inspector can be collected. Once it is cleared, or before any
	 * inputChanged call, both variables read as UNDEFINED_VARIABLE.
	 */
	private WeakReference<Inspector> cachedInspector = new WeakReference<>(null);

	@Override
	public void dispose() {
		// empty	
	}

	@Override
	public Map<Object, Object> getCurrentState() {
		final Map<Object, Object> map = new HashMap<>();
		Inspector inspector = cachedInspector.get();
		map.put(INSPECTOR_INPUT_KEY, inspector != null ? inspector.getInput() : IEvaluationContext.UNDEFINED_VARIABLE);
		map.put(INSPECTOR_ADAPTERS_KEY, inspector != null ? inspector.getCurrentAdapters() : IEvaluationContext.UNDEFINED_VARIABLE);
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return PROVIDED_SOURCE_NAMES;
	}

	public void inputChanged(final Inspector inspector) {
		cachedInspector = new WeakReference<>(inspector);
		// Fires with the active-part priority and the full state map, so dependent expressions
		// re-evaluate.
		fireSourceChanged(ISources.ACTIVE_PART_ID, getCurrentState());
	}
}
