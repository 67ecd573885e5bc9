/*
 * Keeps the inspector adapter prototypes, keyed by the type they inspect. Adapters are read from
 * the inspectorAdapters extensions in the static initializer or added through registerAdapter. A
 * lookup for a class gathers the adapters of every registered type the class is assignable to,
 * keeps one adapter per category and caches the list. The create methods never hand out a
 * prototype on success: they build a new instance and copy its name, category and merit through
 * setup. File adapters and inspector providers are kept here too; the providers are built lazily
 * from their extension point and sorted by priority.
 */
package org.welrano.inspectors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.welrano.collections.IdentityHashMap;
import org.welrano.rcp.ExtensionRegistry;
import org.welrano.rcp.Log;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class InspectorRegistry {
	private static final Log log = Activator.getDefault().log;

	/**
	 * Registered prototypes for each declared inspected type, with at most one adapter per
	 * non-null category for that type.
	 */
	private static Map<Class<?>, List<IInspectorAdapter<?>>> adapterRegistryBase = new IdentityHashMap<>();
	/**
	 * precomputed adapter lists per inspected type, plus a singleton entry
	 * per adapter class.
	 */
	private static Map<Class<?>, List<IInspectorAdapter<?>>> adapterRegistryCache = new IdentityHashMap<>();

	/**
	 * Stays null until the first addFileAdapter call, so getFileAdapers returns null before then.
	 */
	private static List<IFileAdapter> fileAdapters;
	
	/**
	 * Built on the first getInspectorProviders call and then reused unchanged.
	 */
	private static List<IInspectorProvider> inspectorProviders;

	/*
	 * Note it is possible that the Platform is not initialized here...
	 */
	static {
		// Loading Inspector registers its workspace file adapter, so file inputs can be built
		// before the first Inspector is created.
		try {
			// Class.forName with a single argument also initializes the class, and that is what
			// runs Inspector's static initializer.
			Class.forName(Inspector.class.getName());
		} catch (final ClassNotFoundException e) {
			log.severe("Could not load Inspector.", e);
		}
		// Without an extension registry, only the adapters later passed to registerAdapter are
		// known.
		if (Platform.getExtensionRegistry() != null) {
			for (final IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(Activator.ID, "inspectorAdapters")) {
				try {
					// The inspected type is loaded through the contributing bundle, found by
					// comparing each bundle's symbolic name with the element's namespace. Every
					// matching bundle registers the adapter once more.
					Bundle[] bundles = Activator.getDefault().getBundleContext().getBundles();
					for (final Bundle b : bundles) {
						if (b.getSymbolicName() == null) continue;
						if (b.getSymbolicName().equals(e.getNamespaceIdentifier())) {
							registerAdapter(b.loadClass(e.getAttribute("inspectedType")),
											e.getAttribute("name"),
											Float.parseFloat(e.getAttribute("merit")), 
											(IInspectorAdapter<?>) e.createExecutableExtension("class"),
											e.getAttribute("category"));
						}
					}
				} catch (final Exception ex) {
					// One bad element, such as a missing class, an unparsable merit or a wrong
					// class type, is logged, and the scan goes on with the next element.
					log.severe("Could not create extension.", ex);
				}
			}
		}
	}

	/**
	 * sorts by descending merit, then by id
	 */
	public static Comparator<IInspectorAdapter<?>> SORT_BY_MERIT = new Comparator<IInspectorAdapter<?>>() {
		@Override
		public int compare(IInspectorAdapter<?> o1, IInspectorAdapter<?> o2) {
			// Higher merit comes first, so merit 2.0 sorts before 1.5. Equal merits fall back to
			// ascending id order.
			return o1.getMerit() > o2.getMerit() ? -1 : o1.getMerit() < o2.getMerit() ? +1 : o1.getId().compareTo(o2.getId());
		}
	};

	/**
	 * 
	 * @param type
	 * @param name
	 * @param merit
	 * @param adapter
	 * @param category
	 */
	public static void registerAdapter(Class<?> type, String name, float merit, IInspectorAdapter<?> adapter, String category) {
		// Setup runs before insertion because addWithCategoryCheck and the later copies read the
		// category and merit from the prototype.
		adapter.setup(name, category, merit);

		List<IInspectorAdapter<?>> adapters = adapterRegistryBase.get(type);
		if (adapters == null) {
			adapters = new ArrayList<>();
			adapterRegistryBase.put(type, adapters);
		}

		addWithCategoryCheck(adapters, adapter);
	}
	
	/**
	 * Keeps each non-null category once: a newcomer replaces the existing entry in place only on
	 * strictly higher merit. For example, "view" at 1.0 followed by "view" at 2.0 gives the 2.0
	 * adapter, while a second "view" at 1.0 is dropped. Adapters with a null category are always
	 * appended.
	 */
	private static void addWithCategoryCheck(List<IInspectorAdapter<?>> adapters, IInspectorAdapter<?> adapter) {
		final String category = adapter.getCategory();
		if (category != null) {
			for (int i = 0; i < adapters.size(); i++) {
				if (category.equals(adapters.get(i).getCategory())) {
					if (adapter.getMerit() > adapters.get(i).getMerit()) {
						adapters.set(i, adapter);
					}
					return;
				}
			}
		}
		adapters.add(adapter);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> IInspectorAdapter<T> createInspectorAdapter(Class<? extends IInspectorAdapter<T>> clazz) {
		// Relies on getAdapter resolving the adapter class to its own prototype. The new instance
		// then takes the prototype's settings.
		IInspectorAdapter<T> adapter = getAdapter(clazz);
		IInspectorAdapter<T> a = adapter.newInstance();
		a.setup(adapter.getName(), adapter.getCategory(), adapter.getMerit());
		return a;
	}

	/**
	 * Create the adapters for a class
	 */
	@SuppressWarnings("unchecked")
	public static <T> IInspectorAdapter<T>[] createAdapters(final T object) {
		// The object must be non-null. Its runtime class picks the cached adapter list.
		final List<IInspectorAdapter<?>> adapters = getAdapters(object.getClass());

		// An adapter that fails to instantiate is logged and left out.
		IInspectorAdapter<T>[] result = new IInspectorAdapter[adapters.size()];
		// The array is sized for every candidate; count tracks the successes, and copyOf trims the
		// unused slots.
		int count = 0;
		for (int i = 0; i < result.length; i++) {
			try {
				final IInspectorAdapter<T> adapter = (IInspectorAdapter<T>) adapters.get(i).newInstance();
				adapter.setup(adapters.get(i).getName(), adapters.get(i).getCategory(), adapters.get(i).getMerit());
				result[count++] = adapter;
			} catch (final Exception e) {
				log.severe("Could not create adapter " + adapters.get(i).getId(), e);
			}
		}
		result = Arrays.copyOf(result, count);

		Arrays.sort(result, SORT_BY_MERIT);

		return result;
	}

	/**
	 * Evaluate and return adapters for the given class
	 */
	static List<IInspectorAdapter<?>> getAdapters(final Class<?> clazz) {
		// A cache miss scans every registered type and stores the result. Later registerAdapter
		// calls do not rebuild lists that are already cached.
		List<IInspectorAdapter<?>> result = adapterRegistryCache.get(clazz);
		if (result == null) {
			result = new ArrayList<>();
			for (final Class<?> regClass : adapterRegistryBase.keySet()) {
				// Adapters registered for a superclass or an interface also apply. Between equal
				// merits in one category, the one met first in the scan wins.
				if (regClass.isAssignableFrom(clazz)) {
					for (final IInspectorAdapter<?> adapter : adapterRegistryBase.get(regClass)) {
						addWithCategoryCheck(result, adapter);
					}
				}
				// Each miss also records a singleton entry under each registered adapter's own
				// class, which getAdapter depends on.
				for (IInspectorAdapter<?> adapter : adapterRegistryBase.get(regClass)) {
					adapterRegistryCache.put(adapter.getClass(), Collections.singletonList(adapter));
				}
			}
			// An adapter class keeps the singleton entry just recorded for it.
			List<IInspectorAdapter<?>> own = adapterRegistryCache.putIfAbsent(clazz, result);
			if (own != null) result = own;
		} 
	
		return result;
	}
	
	@SuppressWarnings("unchecked")
	static <T> IInspectorAdapter<T> getAdapter(final Class<? extends IInspectorAdapter<T>> clazz) {
		// Works when clazz is the class of a registered prototype, whose singleton the scan
		// records. Otherwise the type-based list is returned, and if it is empty get(0) throws.
		return (IInspectorAdapter<T>) getAdapters(clazz).get(0);
	}
	
	public static IInspectorAdapter<?> createAdapterForContentType(final String mimeType) {
		// Any registered merit beats this start value; on equal merit the first adapter found is
		// kept.
		double merit = Integer.MIN_VALUE;
		IInspectorAdapter<?> result = null;
		for (final List<IInspectorAdapter<?>> values : adapterRegistryBase.values()) {
			for (final IInspectorAdapter<?> value : values) {

				for (final String type : value.getSupportedContentTypes()) {
					if (type.equals(mimeType) && value.getMerit() > merit) {
						result = value;
						merit = value.getMerit();
					}
				}
			}
		}

		try {
			// A fresh instance comes from the no-arg constructor and gets the prototype's name,
			// category and merit. On failure the registered prototype itself is returned.
			if (result == null) return null;
			IInspectorAdapter<?> adapter = result.getClass().newInstance();
			adapter.setup(result.getName(), result.getCategory(), result.getMerit());
			return adapter;
		} catch (final Exception e) {
			log.severe("Could no create adapter for " + mimeType, e);
			return result;
		}
	}

	public static void addFileAdapter(final IFileAdapter adapter) {
		// The list is created with the first add, which Inspector's static initializer makes
		// while this class loads.
		if (fileAdapters == null) {
			fileAdapters = new ArrayList<>();
		}
		fileAdapters.add(adapter);
	}
	
	/**
	 * Returns the live list itself, or null if no file adapter has been added.
	 */
	public static List<IFileAdapter> getFileAdapers() {
		return fileAdapters;
	}
	
	/**
	 * Returns the first provider, in priority order, that supports the object, or null. getTabType
	 * and createInspectorAdapters dereference the result directly, so their object must be
	 * supported.
	 */
	public static IInspectorProvider getInspectorProvider(final Object object) {
		for(final IInspectorProvider p : getInspectorProviders()) {
			if(p.isSupported(object)) return p;
		}
		return null;
	}
	
	public static List<IInspectorProvider> getInspectorProviders() {
		if (inspectorProviders == null) {
			// Sort providers based on priority
			ExtensionRegistry<IInspectorProvider> registry = new ExtensionRegistry<>(Activator.ID, "inspectorProvider");
			inspectorProviders = new ArrayList<>(registry.getRegistry().values());
			// Reversing the priority comparator puts higher priorities first, so 10 comes before
			// 5. List.sort is stable, so equal priorities keep the registry's order.
			inspectorProviders.sort(Collections.reverseOrder(Comparator.comparingInt(IInspectorProvider::getPriority)));
		}
		return inspectorProviders;
	}

	public static Object getTabType(final Object object) {
		return getInspectorProvider(object).getTabType(object);
	}

	public static <T> List<IInspectorAdapter<T>> createInspectorAdapters(final T object) {
		return getInspectorProvider(object).createAdapters(object);
	}
	
	
}
