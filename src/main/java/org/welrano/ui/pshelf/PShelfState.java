package org.welrano.ui.pshelf;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;

/**
 * Remembers in memory which items of a {@link PShelf} are open, per shelf key and selection
 * context, and re-applies it to the next shelf built with the same key and context.
 */
public final class PShelfState {
	private static final String KEY = PShelfState.class.getName() + ".key";
	private static final String CONTEXT = PShelfState.class.getName() + ".context";
	private static final Map<List<Object>, BitSet> STATES = new HashMap<>();

	private PShelfState() {
	}

	/** Keys the shelf's state and records it whenever one of its items opens or closes. */
	public static void setPShelfState(final PShelf shelf, String key) {
		shelf.setData(KEY, key);
		shelf.addExpandListener(new ExpandListener() {
			@Override
			public void itemExpanded(ExpandEvent e) {
				save(shelf);
			}

			@Override
			public void itemCollapsed(ExpandEvent e) {
				save(shelf);
			}
		});
	}

	public static void setSelectionContext(PShelf shelf, Object context) {
		shelf.setData(CONTEXT, context);
	}

	/** Opens the items remembered for the shelf's key and context, else those whose index is in initiallyExpanded. */
	public static void restore(PShelf shelf, BitSet initiallyExpanded) {
		BitSet open = STATES.getOrDefault(memoryKey(shelf), initiallyExpanded);
		PShelfItem[] items = shelf.getItems();
		for (int i = 0; i < items.length; i++)
			items[i].setExpanded(open.get(i));
	}

	private static void save(PShelf shelf) {
		BitSet open = new BitSet();
		PShelfItem[] items = shelf.getItems();
		for (int i = 0; i < items.length; i++)
			open.set(i, items[i].getExpanded());
		STATES.put(memoryKey(shelf), open);
	}

	private static List<Object> memoryKey(PShelf shelf) {
		return Arrays.asList(shelf.getData(KEY), shelf.getData(CONTEXT));
	}
}
