package org.welrano.inspectors;

import java.util.List;

public interface IInspectorProvider {

	public boolean isSupported(Object selectedObject);

	public Object getTabType(Object selectedObject);

	/**
	 * Returns the tab title.
	 * @param aSelection current view selection
	 * @param aCount count of tabs with identical title
	 */
	public String getTitle(Object aSelection, int aCount);

	/**
	 * DefaultInspectorProvider wraps the registry's adapters for the selection in a list.
	 */
	public <T> List<IInspectorAdapter<T>> createAdapters(T object);

	/**
	 * DefaultInspectorProvider uses 0.
	 */
	public int getPriority();

}
