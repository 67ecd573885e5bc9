package org.welrano.rcp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The executable extensions (attribute {@code class}) contributed to one extension point, created
 * once and kept in registry order, keyed by their class name.
 */
public class ExtensionRegistry<T> {

	private final String pluginId;
	private final String extensionPoint;
	private Map<String, T> registry;

	public ExtensionRegistry(String pluginId, String extensionPoint) {
		this.pluginId = pluginId;
		this.extensionPoint = extensionPoint;
	}

	@SuppressWarnings("unchecked")
	public Map<String, T> getRegistry() {
		if (registry == null) {
			registry = new LinkedHashMap<>();
			if (Platform.getExtensionRegistry() != null) {
				for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(pluginId, extensionPoint)) {
					try {
						registry.put(e.getAttribute("class"), (T)e.createExecutableExtension("class"));
					} catch (CoreException | ClassCastException ex) {
						Log.get(this).severe("Could not create extension " + e.getAttribute("class"), ex);
					}
				}
			}
		}
		return registry;
	}
}
