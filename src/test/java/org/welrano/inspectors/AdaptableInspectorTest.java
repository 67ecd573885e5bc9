/*
 * Drives the Inspector in a real SWT shell over small adaptable models, checking field rows, text
 * values, edits, undo, title updates and listener events. Thing supplies Name, Count and an
 * optional File field through adapters that read and write its own fields; Typed adds type labels
 * and Empty has no fields. Each test builds an input, shows it, types into the found Text widgets
 * and checks the model and the undo history; the shell is disposed after each test.
 */
package org.welrano.inspectors;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.welrano.adapters.StringAdapter;
import org.welrano.caf.AbstractAdapter;
import org.welrano.caf.FieldInfo;
import org.welrano.caf.Flags;
import org.welrano.caf.IAdaptableObject;
import org.welrano.caf.IMultiTypeLabelProvider;
import org.welrano.caf.IPathResolver;
import org.welrano.caf.ITypeLabelProvider;
import org.welrano.operations.OperationManager;
import org.welrano.ui.WorkbenchUtilities;

/** Editing the fields of one adaptable object, or of several at once, in an Inspector. */
class AdaptableInspectorTest {
	/**
	 * A proxy that answers true to every call, so boolean queries on this resource, such as
	 * whether it exists, are all true.
	 */
	static final IResource EXISTING = (IResource)Proxy.newProxyInstance(IResource.class.getClassLoader(),
		new Class<?>[] {IResource.class}, (p, m, a) -> true);

	/** A model with a Name, a number and, optionally, a workspace file field. */
	static class Thing implements IAdaptableObject, IPathResolver {
		/**
		 * The File field starts empty and has no setter, so only its shown text changes.
		 */
		String name, file = "";
		Integer count;
		final List<FieldInfo> infos = new ArrayList<>();

		Thing(String name, int count, boolean withFile) {
			this.name = name;
			this.count = count;
			// The Name field is flagged as the label, and getLabelAdapter returns its adapter.
			infos.add(new FieldInfo(this, "Name", new StringAdapter() {
				protected String getFromModel() {
					return Thing.this.name;
				}

				protected void setModelTo(String v) {
					Thing.this.name = v;
				}
			}, Flags.Flag.LABEL));
			infos.add(new FieldInfo(this, "Count", new AbstractAdapter<Integer>() {
				protected Integer getFromModel() {
					return Thing.this.count;
				}

				protected void setModelTo(Integer v) {
					Thing.this.count = v;
				}
			}));
			// Flagged as a workspace file, the field's text is checked through resolve.
			if (withFile) infos.add(new FieldInfo(this, "File", new StringAdapter() {
				protected String getFromModel() {
					return file;
				}
			}, Flags.Flag.WS_FILE));
		}

		public FieldInfo[] getFieldInfos() {
			return infos.toArray(new FieldInfo[0]);
		}

		public FieldInfo getFieldInfo(String field) {
			return infos.stream().filter(i -> i.getField().equals(field)).findFirst().orElse(null);
		}

		public String getLabel() {
			return name;
		}

		public AbstractAdapter<String> getLabelAdapter() {
			return getFieldInfo("Name").getAdapter();
		}

		public IContainer defaultContainer() {
			return null;
		}

		/**
		 * Only "a.txt" resolves, so any other path counts as missing.
		 */
		public IResource resolve(String path) {
			return path.equals("a.txt") ? EXISTING : null;
		}

		public String toString(IResource r) {
			return null;
		}
	}

	/**
	 * Adds the single and plural type labels; the plural one forms the tab title for several
	 * objects.
	 */
	static class Typed extends Thing implements ITypeLabelProvider, IMultiTypeLabelProvider {
		Typed(String name, int count, boolean withFile) {
			super(name, count, withFile);
		}

		public float getTypeSortKey() {
			return 0;
		}

		public String getTypeLabel() {
			return "Typed thing";
		}

		public Image getTypeImage(ImageSize size) {
			return null;
		}

		public String getMultiTypeLabel() {
			return "Typed things";
		}
	}

	/**
	 * Clears every field and gives no label adapter, so the inspector shows no rows for it.
	 */
	static class Empty extends Thing {
		Empty() {
			super("empty", 0, false);
			infos.clear();
		}

		public AbstractAdapter<String> getLabelAdapter() {
			return null;
		}
	}

	/**
	 * Each test gets a new shell, while the operation history and undo context are shared by all
	 * tests, so undo counts are taken relative to a starting count.
	 */
	final Display display = Display.getDefault();
	final Shell shell = new Shell(display);
	final IOperationHistory history = WorkbenchUtilities.getOperationHistory();
	final IUndoContext context = OperationManager.getUndoContext(null);
	CTabItem tab;

	@BeforeAll
	static void register() throws Exception {
		TestPlatform.install();
		// Registers the field inspector once for all adaptable objects, before any test builds an
		// Inspector.
		InspectorRegistry.registerAdapter(IAdaptableObject.class, "Fields", 1f, new AdaptableInspector(), "fields");
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Builds a tab folder with one tab holding the inspector, ties the inspector's title to the
	 * tab, then opens the shell and handles pending events so the rows exist before the caller
	 * looks.
	 */
	Inspector show(InspectorInput<Object> input) {
		shell.setLayout(new FillLayout());
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		tab = new CTabItem(folder, SWT.NONE);
		Inspector inspector = new Inspector(folder, SWT.NONE);
		tab.setControl(inspector);
		inspector.getTitleAdapter().register(tab);
		inspector.setInput(input, true);
		shell.setSize(400, 300);
		shell.open();
		spin();
		return inspector;
	}

	void spin() {
		// Handles events until the queue is empty, so deferred UI updates have run.
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * Depth-first, so widgets appear in layout order, which the tests index into.
	 */
	static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Composite) find((Composite)c, type, found);
		}
		return found;
	}

	List<String> rows(Inspector inspector) {
		// Empty labels are dropped, leaving the field names as rows.
		return find(inspector, Label.class, new ArrayList<>()).stream().map(Label::getText).filter(t -> !t.isEmpty()).toList();
	}

	static void type(Text text, String value) {
		text.setText(value);
		// Default selection stands for pressing Enter, which commits the typed text.
		text.notifyListeners(SWT.DefaultSelection, new Event());
	}

	@Test
	void editsOneObjectThroughItsFields() throws Exception {
		Thing thing = new Thing("a", 1, true);
		Inspector inspector = show(new InspectorInput<>(thing, (File)null));
		assertEquals(List.of("Name", "Count", "File"), rows(inspector));
		List<Text> texts = find(inspector, Text.class, new ArrayList<>());
		assertEquals(List.of("a", "1", ""), texts.stream().map(Text::getText).toList());
		assertEquals("a", inspector.getTitleAdapter().get());

		type(texts.get(1), "7");
		assertEquals(7, thing.count);
		// Text that is not a number is rejected: the count stays 7 and the field shows 7 again.
		type(texts.get(1), "x");
		assertEquals(7, thing.count);
		assertEquals("7", texts.get(1).getText());
		// Undoing the last accepted edit brings the count and the field back to 1.
		history.undo(context, null, null);
		assertEquals(1, thing.count);
		assertEquals("1", texts.get(1).getText());

		// A change made through the model updates both the field and the tab title.
		thing.getFieldInfo("Name").trySet("b");
		assertEquals("b", texts.get(0).getText());
		assertEquals("b", inspector.getTitleAdapter().get());

		Text file = texts.get(2);
		// An unresolved path turns the field red; a resolvable one clears it.
		file.setText("missing.txt");
		assertEquals(display.getSystemColor(SWT.COLOR_RED), file.getForeground());
		file.setText("a.txt");
		assertNotEquals(display.getSystemColor(SWT.COLOR_RED), file.getForeground());

		assertEquals(List.of(), rows(show(new InspectorInput<>(new Empty(), (File)null))));
	}

	@Test
	void severalObjectsShowTheirCommonFieldsAndSharedValues() {
		// c has no File field, so only Name and Count are common; names a, b, a differ, while
		// every count is 1.
		Typed a = new Typed("a", 1, true), b = new Typed("b", 1, true), c = new Typed("a", 1, false);
		Inspector inspector = show(new InspectorInput<>(List.<Object>of(a, b, c)));
		assertEquals("Typed things (3)", tab.getText());
		assertEquals(List.of("Name", "Count"), rows(inspector));
		List<Text> texts = find(inspector, Text.class, new ArrayList<>());
		// Differing values show an empty field with the different-values tooltip.
		assertEquals(List.of("", "1"), texts.stream().map(Text::getText).toList());
		assertEquals(MultiEditInspector.TOOLTIP_DIFFERENT_VALUES, texts.get(0).getToolTipText());

		MultiAdaptableObjectProxy proxy = new MultiAdaptableObjectProxy(new InspectorInput<>(List.<IAdaptableObject>of(a, b)));
		assertEquals(Set.of("a", "b"), Set.copyOf(proxy.getValues("Name")));
		b.getFieldInfo("Name").trySet("a");
		spin();
		assertEquals("a", texts.get(0).getText());
		// Once b's name becomes "a" the field shows "a", yet the proxy still offers both names it
		// has seen.
		assertEquals(Set.of("a", "b"), Set.copyOf(proxy.getValues("Name"))); // the values seen stay offered
		proxy.dispose();
		proxy = new MultiAdaptableObjectProxy(new InspectorInput<>(List.<IAdaptableObject>of(a, b)));
		// A new proxy over now-equal names reports the equal-values tooltip.
		assertEquals(MultiEditInspector.TOOLTIP_EQUAL_VALUES, proxy.getFieldInfo("Name").get(Flags.Flag.TOOLTIP));
		proxy.dispose();
		c.name = null;
		proxy = new MultiAdaptableObjectProxy(new InspectorInput<>(List.<IAdaptableObject>of(a, c)));
		// With c's name null, the proxy offers only "a".
		assertEquals(List.of("a"), List.copyOf(proxy.getValues("Name"))); // a null value offers nothing
		proxy.dispose();
	}

	@Test
	void anInputListsObjectsOfSeveralClassesOrNone() {
		Thing thing = new Thing("a", 1, false);
		Typed typed = new Typed("b", 2, false);
		// The input holds a Typed lead and a list of a Thing and that Typed; getObjects returns
		// both objects.
		Thing[] both = new InspectorInput<Thing>(typed, List.of(thing, typed)).getObjects(null);
		assertEquals(Set.of(thing, typed), Set.of(both));
		assertEquals(0, new InspectorInput<>(List.of()).getObjects(null).length);
	}

	@Test
	void settingAllIsOneStepThatUndoRestoresEachValue() throws Exception {
		Typed a = new Typed("a", 1, false), b = new Typed("b", 2, false);
		Inspector inspector = show(new InspectorInput<>(List.<Object>of(a, b)));
		Text count = find(inspector, Text.class, new ArrayList<>()).get(1);
		// The counts 1 and 2 differ, so the field starts empty.
		assertEquals("", count.getText());
		int steps = history.getUndoHistory(context).length;

		type(count, "5");
		assertEquals(List.of(5, 5), List.of(a.count, b.count));
		// Setting the value on both objects adds one undo step, not one per object.
		assertEquals(steps + 1, history.getUndoHistory(context).length);

		history.undo(context, null, null);
		assertEquals(List.of(1, 2), List.of(a.count, b.count));
		spin();
		// After undo and event handling the values differ again, so the field is empty once more.
		assertEquals("", count.getText());
	}

	@Test
	void listenersHearChangesOfTheirTypes() {
		Thing thing = new Thing("a", 1, false);
		InspectorInput<Object> input = new InspectorInput<>(List.<Object>of(thing, new Thing("b", 2, false)));
		List<String> heard = new ArrayList<>();
		IMultiObjectListener<Object> things = listener(heard, "things"), texts = listener(heard, "texts");
		input.addMultiObjectListener(things, Set.of(Thing.class));
		input.addMultiObjectListener(texts, Set.of(String.class));
		// Each listener hears "added" as it registers, even the one for String with no String
		// objects present.
		assertEquals(List.of("things added", "texts added"), heard);

		thing.getFieldInfo("Count").trySet(3);
		// A change to a Thing reaches only the listener registered for Thing.
		assertEquals(List.of("things added", "texts added", "things changed"), heard);
		input.removeMultiObjectListener(things);
		input.removeMultiObjectListener(texts);
	}

	static IMultiObjectListener<Object> listener(List<String> heard, String name) {
		return new IMultiObjectListener<>() {
			public void objectsAdded(InspectorInput<Object> in, java.util.Collection<?> added) {
				heard.add(name + " added");
			}

			public void objectsRemoved(InspectorInput<Object> in, java.util.Collection<?> removed) {
			}

			public void objectsChanged(InspectorInput<Object> in) {
				heard.add(name + " changed");
			}
		};
	}
}
