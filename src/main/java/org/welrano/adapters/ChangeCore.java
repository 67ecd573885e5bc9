package org.welrano.adapters;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports changes of model objects to the change units inserted for that kind of change. There
 * is one core: the sets of adapters whose FieldInfo knows its owner.
 */
public final class ChangeCore {

	public enum Change { ELEMENT_CHANGED }

	public static final Change ELEMENT_CHANGED = Change.ELEMENT_CHANGED;

	/** Marks change units that are inspector inputs. */
	public interface InspectorInputMarker {
	}

	private static final Map<IChangeUnit<?>, Change> UNITS = new IdentityHashMap<>();

	public static synchronized void insertOnAllCores(IChangeUnit<?> unit, Change change) {
		UNITS.put(unit, change);
	}

	public static synchronized void removeOnAllCores(IChangeUnit<?> unit) {
		UNITS.remove(unit);
	}

	/** Tells each unit inserted for the change that the property of the object changed, and commits it when it asks to. */
	@SuppressWarnings("unchecked")
	public static void fire(Change change, Object property, Object object) {
		List<IChangeUnit<Object>> units = new ArrayList<>();
		synchronized (ChangeCore.class) {
			UNITS.forEach((unit, c) -> {
				if (c == change) units.add((IChangeUnit<Object>)unit);
			});
		}
		for (IChangeUnit<Object> unit : units) {
			if (unit.addChange(change, property, object, List.of(object))) {
				unit.commitChanges();
			}
		}
	}
}
