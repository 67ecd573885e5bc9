/*
 * Drives a TabbedInspector with selections keyed by a string or by a faked workbench part and
 * pumps the event queue after each one. It then reads the tabs, the tab bar, and the Label and
 * Text widgets of the selected tab's Inspector. Workspace resources are dynamic proxies that
 * answer by method name, with local files in a class-wide temporary directory. ResourceInspector
 * is registered once for IResource. Each test gets a fresh shell, tab widget, and files a and b.
 */
package org.welrano.inspectors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.commands.operations.*;
import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.ide.undo.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.welrano.caf.IAssociatedObjectProvider;
import org.welrano.ui.*;
import org.welrano.ui.IEditObjectsChangedListener.EditObjectMode;

/** The Inspector view's TabbedInspector fed selections of faked workspace files and folders. */
class TabbedInspectorTest {
	/**
	 * The local timestamp that every fake resource reports; DATE is its expected formatting.
	 */
	static final long STAMP = 1_700_000_000_000L;
	static final String DATE = ResourceInspector.dateFormat.format(new Date(STAMP));
	static Display display;
	@TempDir
	static File tmp;
	final Shell shell = new Shell(display);
	final TabbedInspector tabs = new TabbedInspector(shell, SWT.NONE);
	/**
	 * d is a plain folder; m is also an IShapeTreeNodeMarker, which local edit mode leaves out.
	 */
	final IResource d = fake("/p/d", null, IFolder.class), m = fake("/p/m", null, IFolder.class, IShapeTreeNodeMarker.class);
	IResource a, b;

	@BeforeAll
	static void register() throws Exception {
		display = TestPlatform.install();
		InspectorRegistry.registerAdapter(IResource.class, "Resource", 1f, new ResourceInspector(), "resource");
	}

	@BeforeEach
	void open() throws Exception {
		a = file("/p/a.txt", "hello world!");
		b = file("/p/b.txt", "b");
		shell.setSize(600, 400);
		shell.open();
		shell.layout();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/** A workspace resource at that path, located at the local file (or nowhere). */
	static IResource fake(String path, File local, Class<?>... types) {
		IPath full = IPath.fromPortableString(path);
		Map<QualifiedName, Object> session = new HashMap<>();
		// Each fake keeps its own session map, so the properties a test puts in are the ones the
		// inspector reads.
		return (IResource)Proxy.newProxyInstance(TabbedInspectorTest.class.getClassLoader(), types, (p, m, a) -> switch (m.getName()) {
			case "getName" -> full.lastSegment();
			case "getFullPath" -> full;
			// The parent is a new folder fake for the path minus its last segment, for example
			// "/p" for "/p/a.txt".
			case "getParent" -> fake(full.removeLastSegments(1).toString(), null, IFolder.class);
			case "getLocation" -> local == null ? null : IPath.fromFile(local);
			case "getLocalTimeStamp" -> STAMP;
			case "getSessionProperties" -> session;
			// Equality goes by full path, so two fakes of one path are equal, which the lead test
			// relies on.
			case "equals" -> a[0] instanceof IResource r && full.equals(r.getFullPath());
			case "hashCode" -> full.hashCode();
			case "toString" -> path;
			// Any other boolean method answers true, and every remaining method answers null.
			default -> m.getReturnType() == boolean.class ? (Object)true : null;
		});
	}

	static IResource file(String path, String content) throws Exception {
		// Drops the leading "/p/", so "/p/a.txt" is stored as a.txt in tmp; "hello world!" gives
		// the 12 bytes shown.
		File local = new File(tmp, path.substring(3));
		Files.writeString(local.toPath(), content);
		return fake(path, local, IFile.class);
	}

	static IWorkbenchPart part(String id, Class<?>... types) {
		// Every site method answers the id, so the part's site id is the string given.
		Object site = Proxy.newProxyInstance(IWorkbenchPartSite.class.getClassLoader(), new Class<?>[] {IWorkbenchPartSite.class}, (p, m, a) -> id);
		// Proxies made for the same interface list share one class, so two view parts count as
		// instances of one class.
		return (IWorkbenchPart)Proxy.newProxyInstance(IWorkbenchPart.class.getClassLoader(), types, (p, m, a) -> m.getName().equals("getSite") ? site : id);
	}

	void select(Object key, Object... objects) {
		StructuredSelection s = new StructuredSelection(objects);
		if (key instanceof IWorkbenchPart part) tabs.selectionChanged(part, s);
		else tabs.selectionChanged((String)key, s);
		// Drains the queue so that updates posted by the selection run before the assertions.
		while (display.readAndDispatch()) {
		}
	}

	Inspector inspector() {
		return TabbedInspector.getInspectorFor(tabs.getSelection());
	}

	Object shown() {
		return inspector().getInput().getObject();
	}

	List<Object> tabObjects() {
		return Arrays.stream(tabs.getItems()).map(CTabItem::getData).toList();
	}

	List<String> texts(Class<?> type) {
		return collect(inspector(), type, new ArrayList<>());
	}

	static List<String> collect(Composite parent, Class<?> type, List<String> found) {
		for (Control c : parent.getChildren()) {
			// Depth-first in child order; type must be Label or Text, because anything else is
			// cast to Text.
			if (type.isInstance(c)) found.add(c instanceof Label l ? l.getText() : ((Text)c).getText());
			if (c instanceof Composite k) collect(k, type, found);
		}
		return found;
	}

	ToolItem[] bar() {
		// Expects the tab bar to be the shell's first child.
		return ((ToolBar)shell.getChildren()[0]).getItems();
	}

	@Test
	void aSelectedFileOrFolderShowsItsRows() throws Exception {
		// Only the property under the plug-in's id is listed, as a row named by its local name.
		a.getSessionProperties().put(new QualifiedName(Activator.ID, "Origin"), "camera");
		a.getSessionProperties().put(new QualifiedName("other", "Secret"), "hidden");
		select("part", a);
		assertEquals(List.of("No preview available", I18N.FILENAME.value(), I18N.PATH.value(), I18N.SIZE.value(),
			I18N.LAST_MODIFIED.value(), "Origin"), texts(Label.class));
		assertEquals(List.of("a.txt", "/p", "12 bytes", DATE, "camera"), texts(Text.class));
		assertEquals("a.txt", bar()[0].getToolTipText());

		select("part", d);
		assertEquals(List.of("No preview available", I18N.FOLDERNAME.value(), I18N.PATH.value(), I18N.LAST_MODIFIED.value()),
			texts(Label.class));
		assertEquals(List.of("d", "/p", DATE), texts(Text.class));

		// With no input, the content shows the file rows but no preview label.
		Composite none = ResourceInspector.createContent(shell, new Inspector(shell, SWT.NONE)); // no file: no resource
		assertEquals(List.of(I18N.FILENAME.value(), I18N.PATH.value(), I18N.SIZE.value(), I18N.LAST_MODIFIED.value()),
			collect(none, Label.class, new ArrayList<>()));
	}

	@Test
	void imageFilesAddTheirDimension() throws Exception {
		File png = new File(tmp, "i.png");
		// A 3x2 RGB image, reported in the fifth text as a 24-bit PNG.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		select("part", fake("/p/i.png", png, IFile.class));
		assertEquals("3x2 pixels" + I18N._READ_AS_.value() + "24bit PNG)", texts(Text.class).get(4));

		// Not a decodable image, so there is no dimension row; "no image" is 8 bytes.
		select("part", file("/p/broken.png", "no image"));
		assertEquals(List.of("broken.png", "/p", "8 bytes", DATE), texts(Text.class));
	}

	@Test
	void eachKindGetsATabChosenFromTheBarUntilItsPartCloses() {
		IWorkbenchPart view = part("view", IViewPart.class);
		select(view, a);
		select(part("editor", IEditorPart.class), d);
		ToolItem[] bar = bar();
		assertEquals(2, bar.length);
		// There are two tabs, so d's index is the other one.
		int ia = tabObjects().indexOf(a), id = 1 - ia;
		assertEquals("a.txt", bar[ia].getToolTipText());
		assertNotNull(bar[ia].getImage());
		assertSame(tabs.getItem(ia).getImage(), bar[ia].getImage());

		assertSame(a, shown());
		bar[id].notifyListeners(SWT.Selection, new Event());
		assertSame(d, shown());
		assertTrue(bar[id].getSelection() && !bar[ia].getSelection());

		// The reference returns the view from every method, so the closed part is the one that
		// selected a.
		tabs.partClosed((IWorkbenchPartReference)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {IWorkbenchPartReference.class}, (p, m, args) -> view));
		assertEquals(List.of(d), tabObjects());
	}

	@Test
	void objectsOfOneTabTypeShareATab() {
		// Files share one tab type and folders another, so b, selected later, takes the file tab
		// from a.
		select("one", a);
		select("two", b, d);
		assertEquals(Set.of(b, d), Set.copyOf(tabObjects())); // the file first in the latest selection
		select("one", a, d);
		assertEquals(Set.of(a, d), Set.copyOf(tabObjects()));
	}

	@Test
	void theTabChosenForASetOfTabsIsChosenAgain() {
		select("one", a);
		select("two", d);
		bar()[tabObjects().indexOf(d)].notifyListeners(SWT.Selection, new Event());
		// Clearing the key and then selecting d again must bring back the choice made by hand.
		select("two");
		select("two", d);
		assertSame(d, shown()); // not a, the tab chosen last
		select("three", m); // a set not seen before: the tab chosen last, not the new one
		assertSame(d, shown());
	}

	@Test
	void partsWriteToTheEntryOfTheirKey() {
		select("k", a);
		// A part sharing its selection writes under its id "k", replacing a with d.
		select(part("k", IViewPart.class, ISharedSelectionPart.class), d);
		assertEquals(List.of(d), tabObjects());

		IWorkbenchPart v1 = part("v1", IViewPart.class);
		select(v1, a);
		// v2's empty selection replaces v1's entry, so a leaves again.
		select(part("v2", IViewPart.class)); // another instance of v1's class
		assertEquals(List.of(d), tabObjects());
		// Selections from the outline part, from an excluded key, or made while blocked add
		// nothing.
		select(part("org.eclipse.ui.views.ContentOutline", IEditorPart.class), a);
		tabs.excludePart("ex");
		select("ex", a);
		TabbedInspector.setBlock(true);
		try {
			select(v1, a);
		} finally {
			// The block is static, so it is lifted even when an assertion fails.
			TabbedInspector.setBlock(false);
		}
		assertEquals(List.of(d), tabObjects());
	}

	@Test
	void leadSelectionsShowTheirLead() {
		IResource a2 = fake("/p/a.txt", null, IFile.class);
		tabs.selectionChanged("p", new LeadStructuredSelection(b, List.of(a, b)));
		// The lead is shown, not the first element.
		assertEquals("b.txt", texts(Text.class).get(0));
		tabs.selectionChanged("p", new LeadStructuredSelection(a, List.of(a, b)));
		assertEquals("a.txt", texts(Text.class).get(0));
		// a provider naming an equal lead, an equal selection: nothing to update
		tabs.selectionChanged("p", new LeadStructuredSelection((IInspectorLeadObjectProvider)() -> a2, List.of(a2, b)));
		assertSame(a, shown());
		// a provider naming another object of the group: that one is shown
		tabs.selectionChanged("p", new LeadStructuredSelection((IInspectorLeadObjectProvider)() -> b, List.of(a2, b)));
		assertSame(b, shown());
	}

	@Test
	void whatASelectionBringsAlong() {
		// In local edit mode the marker folder m is left out of the tabs.
		tabs.editObjectChanged(null, null, null, EditObjectMode.LOCALEDITS);
		select("p", a, m);
		assertEquals(List.of(a), tabObjects());
		tabs.editObjectChanged(null, null, null, EditObjectMode.GLOBALEDITS);
		select("p", a, m);
		assertEquals(Set.of(a, m), Set.copyOf(tabObjects()));

		List<Object> along = new ArrayList<>(List.of(d));
		IAssociatedInspectorObjectProvider provider = new IAssociatedInspectorObjectProvider() {
			public void getAssociatedInspectorObjects(Collection<Object> set) {
				set.addAll(along);
			}

			public void getAssociatedObjects(Collection<Object> set) {
				set.add(m);
			}
		};
		// The provider's inspector objects are shown; its plain associated objects are not.
		select("p", provider);
		assertEquals(List.of(d), tabObjects());
		along.add(a); // the same selection again still asks for its objects
		select("p", provider);
		assertEquals(Set.of(a, d), Set.copyOf(tabObjects()));
		// A provider of associated objects alone has those objects shown.
		select("p", (IAssociatedObjectProvider)set -> set.add(m));
		assertEquals(List.of(m), tabObjects());
	}

	@Test
	void deletingOrMovingTheInspectedFileClearsTheView() throws Exception {
		select("p", a);
		// A finished delete, or one about to run on another resource, leaves the view; a delete or
		// move about to run on the shown resource clears it.
		announce(OperationHistoryEvent.DONE, DeleteResourcesOperation.class, a);
		announce(OperationHistoryEvent.ABOUT_TO_EXECUTE, DeleteResourcesOperation.class, b);
		assertEquals("a.txt", texts(Text.class).get(0));
		announce(OperationHistoryEvent.ABOUT_TO_EXECUTE, DeleteResourcesOperation.class, a);
		assertEquals(List.of(), texts(Text.class));

		select("p", b);
		announce(OperationHistoryEvent.ABOUT_TO_EXECUTE, MoveResourcesOperation.class, b);
		assertEquals(List.of(), texts(Text.class));
	}

	/** Tells the shown Inspector of an IDE operation (made without its constructor: that needs a workbench). */
	void announce(int type, Class<?> operation, IResource resource) throws Exception {
		// allocateInstance creates the operation without running any constructor, so its fields
		// start at default values.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object op = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), operation);
		// A private field of the base operation, filled so that the operation names the resource.
		Field resources = AbstractWorkspaceOperation.class.getDeclaredField("resources");
		resources.setAccessible(true);
		resources.set(op, new IResource[] {resource});
		inspector().historyNotification(new OperationHistoryEvent(type, WorkbenchUtilities.getOperationHistory(), (IUndoableOperation)op));
	}

	@Test
	void contentTallerThanTheViewScrolls() {
		shell.setSize(400, 120);
		select("p", a);
		// The Inspector keeps its preferred height, taller than the 120-pixel shell, and the
		// ScrolledComposite scrolls it.
		assertEquals(inspector().computeSize(SWT.DEFAULT, SWT.DEFAULT).y, inspector().getSize().y);
		assertTrue(((ScrolledComposite)inspector().getParent()).getVerticalBar().isVisible());
	}

	@Test
	void aViewWithoutSizeCatchesUpWhenShown() {
		Shell hidden = new Shell(shell);
		TabbedInspector later = new TabbedInspector(hidden, SWT.NONE);
		later.selectionChanged("p", new StructuredSelection(a));
		// With no size yet, no tab appears; the selection waits.
		assertEquals(0, later.getItemCount());
		hidden.setSize(300, 200);
		hidden.layout();
		// Sizing and laying out creates the pending tab.
		assertEquals(1, later.getItemCount());
	}
}
