/*
 * Shows one object with two adapters of different categories as a shelf. The Inspector sits inside
 * a vertical ScrolledComposite whose parent is a toolbar provider. The test checks that the first
 * item opens untitled, while the second is titled, starts collapsed, and builds its content and
 * shows its addon toolbar only once opened. It also checks that a new shelf for the same type and
 * data reopens the same items, and that disposing the Inspector reports each adapter to the
 * provider. The creation counters are static per class, so they count over every Inspector made
 * here.
 */
package org.welrano.inspectors;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.welrano.ui.pshelf.PShelf;
import org.welrano.ui.pshelf.PShelfItem;

/** Several adapters for one object: the Inspector's shelf, its remembered state, the addon toolbar and the toolbar provider. */
class InspectorShelfTest {
	static class Thing {
	}

	/** An adapter that counts the part controls it creates. */
	abstract static class Counting extends AbstractInspector<Object> {
		/**
		 * Set on disposal and returned by isDisposed.
		 */
		boolean disposed;

		abstract void created();

		@Override
		public void createPartControl(Inspector inspector, Composite parent) {
			// Counted on every call, so the counts show when an item's content is really built.
			created();
			new Label(parent, SWT.NONE).setText(getName());
		}

		public void disposeInspectorAdapter() {
			disposed = true;
		}

		public void setFocus() {
		}

		public boolean isDisposed() {
			return disposed;
		}
	}

	static class First extends Counting {
		static int count;

		void created() {
			count++;
		}
	}

	static class Second extends Counting {
		static int count;

		void created() {
			count++;
		}

		@Override
		public boolean isInitiallyCollapsed() {
			return true;
		}

		@Override
		public void createPartControl(Inspector inspector, Composite parent) {
			super.createPartControl(inspector, parent);
			try {
				// Builds the addon toolbar that the test later finds in the item's addon area.
				createAddonMenu(parent, "test.menu");
			} catch (IllegalStateException noWorkbench) {
				// filling it needs the workbench's IMenuService; the toolbar exists by now
			}
		}
	}

	/** A toolbar provider around the Inspector that records what it is told. */
	static class Provider extends Composite implements IInspectorToolbarProvider {
		final ToolBarManager toolbar = new ToolBarManager();
		/**
		 * updated gets each object passed to updateToolbar, and disposed gets each adapter passed
		 * on disposal, in call order.
		 */
		final List<Object> updated = new ArrayList<>(), disposed = new ArrayList<>();

		Provider(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(new FillLayout());
		}

		public ToolBarManager getToolbar() {
			return toolbar;
		}

		public void updateToolbar(Object o) {
			updated.add(o);
		}

		public void disposeInspectorAdapter(Inspector i, IInspectorAdapter<?> a) {
			disposed.add(a);
		}
	}

	Shell shell = new Shell(Display.getDefault());

	@BeforeAll
	static void register() throws Exception {
		TestPlatform.install();
		// Equal merit 5 and distinct categories, so both adapters are kept and the shelf gets two
		// items.
		InspectorRegistry.registerAdapter(Thing.class, "First", 5, new First(), "first");
		InspectorRegistry.registerAdapter(Thing.class, "Second", 5, new Second(), "second");
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	Inspector show(Composite parent, Object o) {
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL);
		Inspector inspector = new Inspector(sc, SWT.NONE);
		sc.setContent(inspector);
		// Set before setInput, so the state the shelf restores is keyed by this data.
		inspector.setData("shelfTest");
		inspector.setInput(o);
		return inspector;
	}

	@Test
	void shelfOfTwoAdapters() {
		shell.setLayout(new FillLayout());
		Provider provider = new Provider(shell);
		shell.setSize(400, 600);
		shell.open();
		Thing thing = new Thing();
		Inspector inspector = show(provider, thing);
		// The provider, an ancestor of the Inspector, is told of the input exactly once.
		assertEquals(List.of(thing), provider.updated);

		PShelf shelf = inspector.pshelfUI.get();
		PShelfItem[] items = shelf.getItems();
		assertEquals(2, items.length);
		assertFalse(items[0].getShowTitle());
		assertTrue(items[1].getShowTitle());
		assertEquals("Second", items[1].getText());
		// the first item opens and gets its content, the collapsed one waits for its first opening
		assertTrue(items[0].getExpanded());
		assertFalse(items[1].getExpanded());
		assertEquals(1, First.count);
		assertEquals(0, Second.count);
		// The height with only the first item open, compared after the second one opens.
		int closedHeight = shelf.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

		items[1].setExpanded(true);
		assertEquals(1, Second.count);
		assertTrue(shelf.computeSize(SWT.DEFAULT, SWT.DEFAULT).y > closedHeight);
		// createAddonMenu put the toolbar into addon 1 before it threw.
		ToolBar addon = (ToolBar) items[1].getAddon(1).getChildren()[0];
		assertTrue(addon.getVisible());
		items[1].setExpanded(false);
		assertFalse(addon.getVisible());
		items[1].setExpanded(true);
		assertTrue(addon.getVisible());
		// Reopening the item does not build its content again.
		assertEquals(1, Second.count);

		// a new shelf for the same type and data opens what was open before
		Inspector again = show(shell, new Thing());
		assertTrue(again.pshelfUI.get().getItems()[1].getExpanded());
		assertEquals(2, Second.count);

		// Taken before disposal, then compared in order with what the provider was told.
		List<IInspectorAdapter<Object>> adapters = new ArrayList<>(inspector.getCurrentAdapters());
		inspector.dispose();
		assertEquals(adapters, provider.disposed);
		assertTrue(items[0].isDisposed() && items[1].isDisposed());
	}
}
