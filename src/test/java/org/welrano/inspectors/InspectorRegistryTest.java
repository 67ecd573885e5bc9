/*
 * Exercises the inspector registry: registering adapter prototypes under a type with a name, merit
 * and optional category, creating fresh adapters for an object, choosing providers by priority,
 * and loading a File input through a content-type adapter off the UI thread, then polling the file
 * for changes. The test instance is the Inspector's busy-animation callback and appends "frame"
 * and "restore" to busy. Loader and the poll tasks append to the shared events list, which is
 * emptied after each test. The gate lets a test hold the load of slow.txt.
 */
package org.welrano.inspectors;

import static org.junit.jupiter.api.Assertions.*;
import static org.welrano.inspectors.Inspector.*;
import static org.welrano.inspectors.InspectorRegistry.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.welrano.ui.IBusyAnimationCallback;

/** Adapters and providers from other plug-ins; files loaded through a content-type adapter. */
public class InspectorRegistryTest implements IBusyAnimationCallback {
	/**
	 * Minimal adapter whose disposal and focus do nothing and which never reports itself disposed;
	 * Plain, Copied and Fresh differ only by class, so created adapters can be told apart by type.
	 */
	abstract static class Stub extends AbstractInspector<Object> {
		public void disposeInspectorAdapter() {}
		public void setFocus() {}
		public boolean isDisposed() {
			return false;
		}
	}

	static class Plain extends Stub {}
	static class Copied extends Stub {}
	static class Fresh extends Stub {}
	static class NoCtor extends Stub {
		NoCtor(int unused) {}
	}

	/**
	 * Reports itself invisible and stores the object of the last input it received in seen, so a
	 * test can check that it got input without being among the shown adapters.
	 */
	static class Hidden extends Stub {
		static Object seen;
		public boolean isVisible() {
			return false;
		}
		public boolean setInput(InspectorInput<Object> in) {
			seen = in.getObject();
			return true;
		}
	}

	/**
	 * What Loader makes of a file's text; install registers Plain for it at merit 1, so a loaded
	 * file is shown by a Plain whose input holds a Doc.
	 */
	record Doc(String text) {}

	/**
	 * Thread-safe because loads and poll tasks append from background threads while the test
	 * thread reads the list.
	 */
	static final List<String> events = new CopyOnWriteArrayList<>();
	static CompletableFuture<?> gate;

	/** Loads text files as a Doc, while this class runs; "slow.txt" waits for the gate. */
	static class Loader extends Stub {
		static boolean on = true;
		public String[] getSupportedContentTypes() {
			// Read on every call, so clearing on after all tests makes this adapter report an
			// empty content type from then on.
			return new String[] {on ? "text/plain" : ""};
		}
		public Object loadFrom(File f) throws IOException {
			events.add("load " + f.getName());
			// Blocks until the test completes gate, which keeps this load pending while another
			// file is selected.
			if (f.getName().equals("slow.txt")) gate.join();
			String text = Files.readString(f.toPath());
			// The content "fail" makes the load throw, which the failed-load test relies on.
			if (text.equals("fail")) throw new IOException("unreadable");
			return new Doc(text);
		}
		public void disposeInspectorAdapter() {
			events.add("dispose");
		}
	}

	interface Shape {}
	static class Base {}
	/**
	 * Both a Base and a Shape, so adapters registered for either type apply to it.
	 */
	static class Item extends Base implements Shape {}
	static class Ranked {}
	public static class Marked {}

	public static class High extends DefaultInspectorProvider {
		public boolean isSupported(Object o) {
			return o instanceof Marked;
		}
		public int getPriority() {
			return 5;
		}
	}

	/**
	 * Negative priority and the inherited support check; the test expects an Item to get a plain
	 * DefaultInspectorProvider instead.
	 */
	public static class Low extends DefaultInspectorProvider {
		public int getPriority() {
			return -1;
		}
	}

	static Display display;
	final Shell shell = new Shell(display);
	final List<String> busy = new ArrayList<>();

	public void showFrame(int frame) {
		busy.add("frame");
	}

	public void restore() {
		busy.add("restore");
	}

	@TempDir
	File dir;

	@BeforeAll
	static void install() throws Exception {
		display = TestPlatform.install();
		registerAdapter(Doc.class, "Doc", 1, new Plain(), null);
		registerAdapter(Loader.class, "Loader", 100, new Loader(), null);
	}

	@AfterAll
	static void off() {
		Loader.on = false;
	}

	@AfterEach
	void close() {
		shell.dispose();
		// Emptied so that each test's event assertions start from zero.
		events.clear();
	}

	@Test
	void registeredAdaptersAreSetUpAndCreatedBestFirstOnePerCategory() {
		registerAdapter(Ranked.class, "fresh", 2, new Fresh(), null); // asked for before any lookup
		assertEquals("fresh", createInspectorAdapter(Fresh.class).getName());
		Plain first = new Plain();
		Copied better = new Copied();
		registerAdapter(Base.class, "first", 2, first, "cat");
		// Registration writes the name, category and merit onto the prototype itself; the int
		// merit comes back equal to the Double 2.0.
		assertEquals(List.of("first", "cat", 2.0), List.of(first.getName(), first.getCategory(), first.getMerit()));
		registerAdapter(Base.class, "better", 3, better, "cat");
		registerAdapter(Base.class, "equal", 3, new Plain(), "cat");
		registerAdapter(Shape.class, "worse", 1, new Plain(), "cat");
		registerAdapter(Shape.class, "p", 1, new Plain(), null);
		registerAdapter(Shape.class, "h", 1, new Hidden(), null);
		registerAdapter(Shape.class, "top", 4, new Plain(), null);
		registerAdapter(Shape.class, "no constructor", 5, new NoCtor(0), null); // logged and left out

		// In category "cat" only better (merit 3) survives, beating first (2), equal (3,
		// registered later) and worse (1); the uncategorized h and p (1) are both kept; top leads
		// at 4; the adapter without a no-argument constructor is dropped.
		IInspectorAdapter<Item>[] created = createAdapters(new Item());
		assertEquals(List.of("top", "better", "h", "p"), Arrays.stream(created).map(IInspectorAdapter::getName).toList());
		// Created adapters are new instances, not the registered prototypes.
		assertNotSame(better, created[1]);
		IInspectorAdapter<Object> copy = createInspectorAdapter(Copied.class);
		assertEquals(List.of(Copied.class, "better", "cat", 3.0), List.of(copy.getClass(), copy.getName(), copy.getCategory(), copy.getMerit()));
	}

	@Test
	void providersAreAskedHighestPriorityFirst() throws Exception {
		// made at first use: remake it with this contribution, then restore it
		Field field = InspectorRegistry.class.getDeclaredField("inspectorProviders");
		field.setAccessible(true);
		Object before = getInspectorProviders();
		String xml = "<plugin><extension point=\"" + Activator.ID + ".inspectorProvider\"><provider class=\"" + Low.class.getName()
			+ "\"/><provider class=\"" + High.class.getName() + "\"/></extension></plugin>";
		// Low is declared before High, so the result cannot come from declaration order.
		TestPlatform.contribute("test.providers", new ByteArrayInputStream(xml.getBytes()));
		// Clearing the field makes the next lookup build the list again, now including this
		// contribution.
		field.set(null, null);
		try {
			assertTrue(getInspectorProvider(new Marked()) instanceof High);
			// High rejects Item and Low is not chosen either, so the default provider answers.
			assertEquals(DefaultInspectorProvider.class, getInspectorProvider(new Item()).getClass());
			assertEquals(Item.class, getTabType(new Item()));
		} finally {
			// Restored even when an assertion fails, so later tests see the original providers.
			field.set(null, before);
		}
	}

	Inspector inspector() {
		return new Inspector(shell, SWT.NONE, null, this);
	}

	@Test
	void inspectorKeepsAdaptersReachingTheBestTruncatedMerit() {
		// Worked case: the best merit among shown adapters is 5.5, truncated to 5; a (5.5) and b
		// (5) reach it and c (2) does not, while the expected list shows that hidden's 6 does not
		// raise the bar.
		registerAdapter(Ranked.class, "hidden", 6, new Hidden(), null);
		registerAdapter(Ranked.class, "a", 5.5f, new Plain(), null);
		registerAdapter(Ranked.class, "b", 5, new Plain(), null);
		registerAdapter(Ranked.class, "c", 2, new Plain(), null);
		Inspector inspector = inspector();
		Ranked ranked = new Ranked();
		inspector.setInput(ranked);
		assertEquals(List.of("a", "b"), inspector.getCurrentAdapters().stream().map(IInspectorAdapter::getName).toList());
		assertSame(ranked, Hidden.seen);
	}

	/**
	 * Returns the Doc text only when exactly one adapter is shown, it is a Plain, and its input
	 * holds this very File object; otherwise it returns null and waitFor keeps looping.
	 */
	String shown(Inspector inspector, File file) {
		List<IInspectorAdapter<Object>> adapters = inspector.getCurrentAdapters();
		if (adapters.size() != 1 || !(adapters.get(0) instanceof Plain p) || p.getInput().getFile() != file) return null;
		return ((Doc)p.getInput().getObject()).text();
	}

	boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			// Pumps the UI event queue so that results posted to the display thread get applied;
			// it sleeps 10 ms only when nothing was dispatched.
			if (!display.readAndDispatch()) Thread.sleep(10);
		}
		return true;
	}

	/** changes content and time at once */
	File write(String name, String text) throws IOException {
		// Written to a sibling and then moved in atomically, so a poll never reads a half-written
		// file.
		File file = new File(dir, name), next = new File(dir, "next");
		Files.writeString(next.toPath(), text);
		// Five seconds past the old time so the change is seen even with coarse timestamps; for a
		// new file lastModified is 0, which gives 5000.
		next.setLastModified(file.lastModified() + 5000);
		Files.move(next.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
		return file;
	}

	@Test
	void aFileIsLoadedOffTheUiThreadThenShownAndReloadedWhenItChanges() throws Exception {
		// One task throws on every poll and the other records; the expected events show that the
		// failure stops neither the other task nor the reload.
		IInspectorPollTask failing = f -> Integer.parseInt("no"), recording = f -> events.add("poll " + f.getName());
		addPollTask(failing);
		addPollTask(recording);
		try {
			File file = write("x.txt", "one");
			Inspector inspector = inspector();
			inspector.setInput(file);
			Label loading = (Label)((InformationLabel)inspector.getChildren()[0]).getChildren()[0];
			assertEquals(I18N.LOADING_currentFile_getName_.value("x.txt"), loading.getText());
			// The animation starts with the load and is restored once the Doc is shown.
			assertEquals("frame", busy.get(0));
			assertTrue(waitFor(() -> "one".equals(shown(inspector, file)), 2000));
			assertEquals("restore", busy.get(busy.size() - 1));

			write("x.txt", "two");
			assertTrue(waitFor(() -> "two".equals(shown(inspector, file)), 2000));
			// A poll of the file precedes each load: one pair for the first load and one for the
			// change.
			assertEquals(List.of("poll x.txt", "load x.txt", "poll x.txt", "load x.txt"), events);
		} finally {
			// Removed in finally so these tasks do not run during later tests.
			removePollTask(failing);
			removePollTask(recording);
		}
	}

	@Test
	void preventPollingHoldsTheFileUntilAsManyAllowPollingCalls() throws Exception {
		File file = write("held.txt", "one");
		// A second Inspector on a file that never changes; its load is the second event counted
		// below.
		inspector().setInput(write("same.txt", "one"));
		Inspector inspector = inspector();
		inspector.setInput(file);
		assertTrue(waitFor(() -> events.size() == 2 && "one".equals(shown(inspector, file)), 2000));
		// Two holds, so a single allowPolling leaves the file still held.
		preventPolling(file);
		preventPolling(file);
		write("held.txt", "two");
		allowPolling(file);
		assertFalse(waitFor(() -> events.size() > 2, 1300), "held or unchanged: no reload");
		allowPolling(file);
		// The second allowPolling releases the hold, and the pending change is loaded.
		assertTrue(waitFor(() -> "two".equals(shown(inspector, file)), 2000));
	}

	@Test
	void aFileSelectedDuringALoadWinsAndStaysPolled() throws Exception {
		gate = new CompletableFuture<>();
		File slow = write("slow.txt", "slow"), fast = write("fast.txt", "fast");
		Inspector inspector = inspector();
		inspector.setInput(slow);
		inspector.setInput(fast);
		assertTrue(waitFor(() -> "fast".equals(shown(inspector, fast)), 2000));
		gate.complete(null);
		// The stale result of slow.txt is discarded, as the Loader's dispose event shows.
		assertTrue(waitFor(() -> events.contains("dispose"), 1000));
		write("fast.txt", "changed");
		assertTrue(waitFor(() -> "changed".equals(shown(inspector, fast)), 2000), "the file shown is polled");
	}

	@Test
	void aFailedLoadEndsTheBusyAnimationAndShowsNoAdapter() throws Exception {
		// 'Could not load' needs a workspace: none here
		Inspector inspector = inspector();
		inspector.setInput(write("bad.txt", "fail"));
		// The animation is restored even when the load fails.
		assertTrue(waitFor(() -> busy.contains("restore"), 2000));
		assertEquals(List.of(), inspector.getCurrentAdapters());
	}
}
