package org.welrano.inspectors;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.welrano.adapters.ChangeCore;
import org.welrano.adapters.IChangeUnit;
import org.welrano.collections.CollectionUtilities;
import org.welrano.collections.IdentityHashMap;
import org.welrano.collections.IdentityHashSet;
import org.welrano.util.ArrayUtilities;

/**
 * Wraps the object used as source for the inspector.
 * The lead or first element can be retrieved if needed.
 */
public final class InspectorInput<T> implements IChangeUnit<Object>, ChangeCore.InspectorInputMarker {

	private static final boolean DBG = false;

	/**
	 * Input objects implementing this define their own ordering.
	 */
	public interface IComparator extends Comparator<Object> {
	 
	}

	/**
	 * Used for picking the 'lead' element of a collection
	 */
	final static Comparator<Object> ENTRY_COMP = new Comparator<Object>() {
		@Override
		public int compare(Object arg0, Object arg1) {
			// Only arg0 is checked for IComparator. If only arg1 implements it, hash codes decide.
			// Elements must be non-null.
			if (arg0 instanceof IComparator) {
				return ((IComparator) arg0).compare(arg0, arg1);
			} else {
				return Integer.compare(arg0.hashCode(), arg1.hashCode());
			}
		}
	};

	/**
	 * The lead object of the Inspector Input
	 */
	private T object;

	/**
	 * The File associated with the object (if any)
	 */
	private File file;
	
	/**
	 * The objects of this input
	 */
	private final Set<T> objects = new HashSet<>();
	
	/**
	 * A cache of the objects, filtered as needed (null key is all)
	 */
	private final Map<IInspectorInputFilter<T>, T[]> objectCache = new IdentityHashMap<>();

	/**
	 * List of listeners (each group has type required set)
	 */
	private Map<Collection<? extends Class<?>>, List<IMultiObjectListener<T>>> type2listener = new HashMap<>();

	/**
	 * Type groups whose listeners are to be notified of changes
	 */
	private Set<Collection<? extends Class<?>>> updateTypes = new IdentityHashSet<>();
	
	/**
	 * Wrapper an object/file
	 * 
	 * @param object
	 * @param file
	 */
	public InspectorInput(final T object, final File file) {
		// The file is set first. No listeners exist yet, so addObjects only fills the set. A null
		// object gives an empty input with a null lead.
		this.object = object;
		setFile(file);
		if (object != null)
			addObjects(Collections.singleton(object));
	}
	
	/**
	 * Wrap a collection of objects
	 * 
	 * @param coll
	 */
	public InspectorInput(final Collection<T> coll) {
		this(null, coll);
	}
	
	/**
	 * Wrap a collection of objects with a lead object
	 * 
	 * @param lead
	 * @param coll
	 */
	public InspectorInput(final T lead, final Collection<T> coll) {
		T lObj = lead;
		// Without a lead, the minimum under ENTRY_COMP becomes the lead. An empty collection
		// leaves the lead null. A given lead is not added to the objects unless the collection
		// holds it.
		if (lObj == null && !coll.isEmpty()) {
			lObj = Collections.min(coll, ENTRY_COMP);
		}
		this.object = lObj;
		
		addObjects(coll);
	}
	
	/**
	 * Add a multi-object listener for the type of the lead object
	 * 
	 * @param listener
	 */
	public void addMultiObjectListener(final IMultiObjectListener<T> listener) {
		addMultiObjectListener(listener, Collections.singleton(getType()));
	}
	
	/**
	 * Add a listener based on a type (a collection accumulating all elements is called to signal changes)
	 * 
	 * @param listener 	to add.
	 * @param types 	for the listener.
	 */
	public void addMultiObjectListener(final IMultiObjectListener<T> listener, Collection<? extends Class<?>> types) {
		// Emptiness is read before adding, so the change hook is installed only with the first
		// listener.
		final boolean listenersEmpty = type2listener.isEmpty(); 
		addListener(listener, types);

		// Notify initial data if already attached
		if (!isEmpty()) {
			// A new listener gets the current objects once. It receives the live set, not a copy.
			listener.objectsAdded(this, objects);
		}

		// Install change listener if none before
		if (listenersEmpty) {
			ChangeCore.insertOnAllCores(this, ChangeCore.ELEMENT_CHANGED);
		}
	}

	/**
	 * Remove a listener
	 * 
	 * @param listener
	 */
	public void removeMultiObjectListener(final IMultiObjectListener<T> listener) {
		removeListener(listener);

		// Unhook from the change cores once the last listener is gone.
		if (type2listener.isEmpty()) {
			ChangeCore.removeOnAllCores(this);
		}
	}

	private void addListener(final IMultiObjectListener<T> listener, Collection<? extends Class<?>> types) {
		// Type collections are matched by equals, so listeners with equal type collections share
		// one list.
		List<IMultiObjectListener<T>> listeners = type2listener.get(types);

		if (listeners == null) {
			listeners = new ArrayList<>();
			type2listener.put(types, listeners);
		}
		listeners.add(listener);
	}

	private void removeListener(final IMultiObjectListener<T> listener) {
		// The group is found by listener identity. An unregistered listener yields null, and the
		// method returns without changes.
		final Collection<? extends Class<?>> types = findType(listener);

		final List<IMultiObjectListener<T>> listeners = type2listener.get(types);

		if (listeners == null) {
			return;
		}

		listeners.remove(listener);

		// A group whose last listener left is dropped, so addChange no longer matches its types.
		if (listeners.isEmpty()) {
			for (final Iterator<Map.Entry<Collection<? extends Class<?>>, List<IMultiObjectListener<T>>>> iter = type2listener.entrySet().iterator(); iter.hasNext();) {
				final Map.Entry<Collection<? extends Class<?>>, List<IMultiObjectListener<T>>> entry = iter.next();
				if (entry.getKey().equals(types)) {
					iter.remove();
				}
			}
		}
	}
	
	private Collection<? extends Class<?>> findType(final IMultiObjectListener<T> listener) {
		for (final Map.Entry<Collection<? extends Class<?>>, List<IMultiObjectListener<T>>> entry : type2listener.entrySet()) {
			if(CollectionUtilities.containsIdentity(entry.getValue(), listener)) {
				return entry.getKey();
			}
		}
		return null;
	}
	
	/**
	 * The lead object 
	 * 
	 * @return
	 */
	public T getObject() {
		return object;
	}
	
	/**
	 * Associated file 
	 * 
	 * @return
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Associated file 
	 */
	public void setFile(final File file) {
		this.file = file;
	}
	
	/**
	 * Adds objects to the input and notifies the listeners
	 */
	@SuppressWarnings("unchecked")
	void addObjects(final Collection<? extends T> collection) {
		// Cached arrays depend on the set, so they are discarded. Listeners receive the collection
		// exactly as passed, including elements already present.
		CollectionUtilities.addAll(objects, collection);
		objectCache.clear();
		
		// Notify listeners of new entries
		for (final List<IMultiObjectListener<T>> listenerList : type2listener.values()) {
			for (final IMultiObjectListener<T> listener : listenerList) {
				listener.objectsAdded(this, collection);
			}
		}
	}
	
	/**
	 * All the objects available, optionally filtered
	 * 
	 * @param filter (or null)
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T[] getObjects(final IInspectorInputFilter<T> filter) {
		// The cache is keyed by filter identity, and the null key holds the unfiltered array.
		// Entries stay until the next addObjects or replaceWith.
		T[] cached = objectCache.get(filter);
		
		if (cached == null) {
			if (filter == null) {
				// The component type is the lead's class, or its nearest superclass that holds every
				// element; Object without a lead.
				Class<?> type = getType();
				while (type != null && !objects.stream().allMatch(type::isInstance)) type = type.getSuperclass();
				cached = this.objects.toArray((T[]) Array.newInstance(type == null ? Object.class : type, objects.size()));
			} else {
				cached = filter.filterInput(getObjects(null));
			}
			objectCache.put(filter, cached);
		}

		return cached;
	}

	/**
	 * Returns the lead element if filtered, or the first available element.
	 * 
	 * @param filter (or null)
	 * @return
	 */
	public T getLeadOrFirstElement(IInspectorInputFilter<T> filter) {
		if (filter == null) {
			return object;
		}
		
		final T[] filtered = getObjects(filter);
		if (filtered.length > 0) {
			// The lead is preferred if it survives the filter, else the first filtered element.
			// Null means the filter left nothing.
			return ArrayUtilities.contains(filtered, object) ? object : filtered[0];
		}
		return null; 
	}
	
	/**
	 * The types of object the inspector is based on.
	 * 
	 * @return Class type or null.
	 */
	public Class<?> getType() {
		return object != null ? object.getClass() : null;
	}
	
	/**
	 * If the objects list is empty
	 */
	public boolean isEmpty() {
		return objects.isEmpty();
	}

	/**
	 * debugging and naming
	 */
	@Override
	public String toString() {
		return ""+file+":"+object+":"+objects;
	}

	/**
	 * 
	 * @return
	 */
	public int size() {
		return objects.size();
	}
	/**
	 * 
	 * @return
	 */
	public boolean isSingleObject() {
		// An empty input also counts as single.
		return size() <= 1;
	}

	@Override
	public boolean addChange(ChangeCore.Change change, Object property, Object unit, Collection<?> parts) {
		
		// A group is marked when a changed part's exact class is in it; subclasses do not match.
		// Groups already marked are skipped until commit.
		for (Collection<? extends Class<?>> cc : type2listener.keySet()) {
			if (updateTypes.contains(cc)) continue;
			for (Object part : parts) {
				if (cc.contains(part.getClass())) {
					updateTypes.add(cc);
					break;
				}	
			}
		}
		
		// True while any group is pending, so commitChanges is expected to follow.
		return !updateTypes.isEmpty();
	}

	@Override
	public void commitChanges() {
		// Each listener of a marked group is told once per commit. Groups removed since marking
		// are skipped.
		for (Collection<? extends Class<?>> types : updateTypes) {
			final List<IMultiObjectListener<T>> listeners = type2listener.get(types);
			if (listeners == null) continue;
			for (IMultiObjectListener<T> listener : listeners) {
				listener.objectsChanged(this);
			}
		}
		updateTypes.clear();
	}

	@Override
	public boolean equals(Object object) {
		// Lead, file and object set decide equality; listeners and caches are ignored.
		if (object == this) return true;
		if (object instanceof InspectorInput<?>) {
			InspectorInput<?> obj = (InspectorInput<?>) object;
			
			if (Objects.equals(this.object, obj.object) && 
				Objects.equals(file, obj.file) &&
				Objects.equals(objects, obj.objects)) return true;
			
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(object, file, objects);
	}
	
	/**
	 * 
	 * @param object
	 * @return
	 */
	public static InspectorInput<Object> createInput(final Object object) {
		// A file-backed input is preferred over a plain wrapper.
		InspectorInput<Object> ret = createFileInput(object);
		
		if (ret == null) {
			ret = new InspectorInput<>(object, (File) null);
		}
		return ret;
	}

	/**
	 * 
	 * @param object
	 * @return
	 */
	public static InspectorInput<Object> createFileInput(final Object object) {
		InspectorInput<Object> ret = null;

		// A File is its own file; otherwise the first adapter returning non-null wins.
		if (object instanceof File) {
			ret = new InspectorInput<>(object, (File) object);
		} else {
			for (final IFileAdapter adapter : InspectorRegistry.getFileAdapers()) {
				final File value = adapter.adapt(object);
				if (value != null) {
					ret = new InspectorInput<>(object, value);
					break;
				}
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public void replaceWith(final InspectorInput<Object> input) {
		// Listeners and the file are kept, and listeners are not notified of the new objects.
		this.objects.clear();
		this.objects.addAll((Collection<? extends T>) input.objects);
		this.object = (T) input.object;
		objectCache.clear();
	}	
}
