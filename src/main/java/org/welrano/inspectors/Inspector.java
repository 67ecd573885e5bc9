/*
 * An SWT composite that shows the best inspector adapters for a selected object, or for a file it
 * loads in the background. setInput stores the new input; a file with a content-type adapter shows
 * a loading label while registered poll tasks run and the content loads, and on completion the
 * adapters and UI are rebuilt only if that same file is still the input. createAdapters picks
 * adapters by merit, and createUIElements lays out one adapter directly or several inside a
 * PShelf. After a load, a task on a shared daemon timer watches the file's modification time and
 * calls the load again, unless a per-file exclusion count blocks it. Delete and move operations in
 * the operation history clear the inspector when they touch the shown object or file.
 */
package org.welrano.inspectors;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.welrano.adapters.StringAdapter;
import org.welrano.caf.AbstractAdapter;
import org.welrano.caf.IAdaptableObject;
import org.welrano.caf.ITypeLabelProvider;
import org.welrano.collections.IdentityHashSet;
import org.welrano.io.MIME;
import org.welrano.io.WorkspaceResources;
import org.welrano.operations.IHasOwnUndo;
import org.welrano.rcp.IDisposable;
import org.welrano.rcp.IMultiSizeLabelProvider;
import org.welrano.rcp.Log;
import org.welrano.rcp.MultiSizeLabelProvider;
import org.welrano.threads.Exec;
import org.welrano.threads.ExecDomain;
import org.welrano.ui.BusyAnimation;
import org.welrano.ui.GuardedRunnable;
import org.welrano.ui.IBusyAnimationCallback;
import org.welrano.ui.Managed;
import org.welrano.ui.SWTAsyncExecution;
import org.welrano.ui.WorkbenchUtilities;
import org.welrano.ui.pshelf.PShelf;
import org.welrano.ui.pshelf.PShelfItem;
import org.welrano.ui.pshelf.PShelfState;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ExpandAdapter;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.ide.undo.DeleteResourcesOperation;
import org.eclipse.ui.ide.undo.MoveResourcesOperation;

/**
 * This class constructs an inspector-view based on a selection. The view shows the best registered inspector
 * adapters for its input. File inputs are loaded asynchronously and polled for changes.
 */
public class Inspector extends Composite implements IOperationHistoryListener, ControlListener, IHasOwnUndo {

    static final Log                       log            = org.welrano.ui.Activator.getDefault().log;

    /**
     * Shared by every inspector for title text and for the wide images returned by getImageFor.
     */
    static IMultiSizeLabelProvider         LABEL_PROVIDER = new MultiSizeLabelProvider();
    /**
     * The true argument makes the timer thread a daemon; one thread runs the file poll tasks of
     * all inspectors.
     */
    static final Timer                     filePoller     = new Timer("Inspector file poller", true);
    /**
     * Each registered task is called with the file before every content load in setInput; a task
     * that throws is logged and the others still run.
     */
    static final ListenerList<IInspectorPollTask> pollTasks = new ListenerList<IInspectorPollTask>();

    /**
     * Sentinel input that clears the view: canInspect accepts it, and clearInspectorFor passes it
     * to setInput.
     */
    public static final Object             CLEAR_INSPECTOR = new Object(); 

    /**
     * The title adapter in use, which setupTitle may switch to the shown object's own
     * StringAdapter label; ownTitleAdapter always keeps the inspector's own one.
     */
    private StringAdapter                  titleAdapter;
    private final StringAdapter            ownTitleAdapter;
    private IWorkbenchPartSite             site;
    /**
     * Filled by createAdapters and emptied by disposeAdapters; updateUI always empties it before
     * refilling it.
     */
    protected List<IInspectorAdapter<Object>> currentAdapters = new ArrayList<IInspectorAdapter<Object>>();
    /**
     * Starts as an empty input with no object and no file, so equals and getFile work before the
     * first setInput; it is set to null when the inspector is disposed.
     */
    InspectorInput<Object>                 input           = new InspectorInput<Object>(null, (File)null);
    BusyAnimation                          busyAnimation;
    final Managed<PShelf>                  pshelfUI        = new Managed<PShelf>();

    /**
     * Read and replaced under the Inspector's monitor by the loader, the dispose listener and
     * FilePollTask, which run on different threads.
     */
    TimerTask                              pollTask;
    boolean                                addFileInfo;
    /**
     * Set by createAdapters and consumed by createUIElements, so each new set of adapters builds
     * its controls once.
     */
    boolean                                refreshUIelements = false;
    Object                                 selectionContext;
    /**
     * Extra controls created next to an adapter, such as the resource info, which disposeUI
     * disposes together with the adapters.
     */
    List<Control>                          auxDisposeList  = new ArrayList<Control>();
    /**
     * Counts per file how many preventPolling calls are still open; every access synchronizes on
     * the map itself.
     */
    final static Map<File, Integer>        pollExclusion   = new HashMap<File, Integer>();
    private InformationLabel               noPreviewLabel;

    private InformationLabel               loadingLabel;
    /**
     * Cache for canInspect keyed by runtime class in identity sets; once a class is recorded in
     * either set, later calls return the cached answer without asking the registry.
     */
    private static Set<Class<?>>           canInspect      = new IdentityHashSet<Class<?>>();
    private static Set<Class<?>>           cannotInspect   = new IdentityHashSet<Class<?>>();

    static {
        // Registers a file adapter that maps workspace IFiles to local files, which canInspect
        // consults for objects that have no direct adapter.
        InspectorRegistry.addFileAdapter(new IFileAdapter() {

            @Override
            public File adapt(Object object) {
                return object instanceof IFile ? WorkspaceResources.toFile(((IFile)object)) : null;
            }

        });
    }

    /**
     * Creates an inspector with no workbench site and no busy animation.
     */
    public Inspector(final Composite parent, final int style) {
        this(parent, style, null, null);
    }

    public Inspector(final Composite parent, final int style, final IWorkbenchPartSite site,
        final IBusyAnimationCallback animationCallback) {
        super(parent, style);
        this.site = site;
        // Without a callback there is no busy animation, so every use of busyAnimation is checked
        // for null.
        busyAnimation = animationCallback == null ? null : new BusyAnimation(animationCallback);

        // The inspector's own title: the label of an adaptable object, else the input file's name,
        // else the last value set, else the localized default.
        ownTitleAdapter = titleAdapter = new StringAdapter() {
            private String value;

            @Override
            protected String getFromModel() {
                if (input.getObject() instanceof IAdaptableObject) {
                    return ((IAdaptableObject)input.getObject()).getLabel().toString();
                } else {
                    // A file name takes precedence over a stored value; the default text is used
                    // only when no file is present and set was never called.
                    return input.getFile() == null ? value == null ? I18N.INSPECTOR.value() : value : input.getFile()
                        .getName();
                }
            }

            @Override
            protected void setModelTo(String newValue) {
                value = newValue;
            }
        };
        // Registered so delete and move operations can clear the input; the dispose listener
        // removes it again.
        WorkbenchUtilities.getOperationHistory().addOperationHistoryListener(this);
        // All spacing and margins start at zero; createUIElements later sets marginHeight to the
        // vertical margin the adapters ask for.
        GridLayout layout = new GridLayout(1, true);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        // Listening to the parent lets controlResized resize the inspector whenever the parent's
        // width changes.
        parent.addControlListener(this);
        // Undoes every registration made here and releases the adapters and the shelf when the
        // widget goes away.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Cancels the poll task under the same lock the loader and FilePollTask use, so
                // none of them swaps it at the same moment.
                synchronized (Inspector.this) {
                    if (pollTask != null) {
                        pollTask.cancel();
                        pollTask = null;
                    }
                }
                getParent().removeControlListener(Inspector.this);
                WorkbenchUtilities.getOperationHistory().removeOperationHistoryListener(Inspector.this);
                disposeAdapters();
                pshelfUI.disposeManaged();
                // A null input makes the pending completion handler and FilePollTask stop acting
                // on this inspector.
                input = null;
            }
        });
    }

    /**
     * Rebuilds adapters and controls for the current input, then recomputes the title.
     */
    public void update() {
        updateUI(true);
        setupTitle();
    }

    /**
     * disposes old adapters, gets new ones and creates the ui
     * @param createElements
     *            if false only the adatpers are disposed and new ones are created otherwise the ui elements are created based on model
     */
    protected void updateUI(boolean createElements) {
        // disposeUI runs first because it empties currentAdapters, and createAdapters only appends
        // to that list.
        disposeUI();
        createAdapters();
        if (createElements) {
            createUIElements();
        }
    }

    private void disposeUI() {
        // The toolbar provider is resolved once up front and reused for each adapter's disposal
        // and for the final toolbar refresh.
        IInspectorToolbarProvider tbp = getInspectorToolbarProvider();
        disposeAdapters();
        if (noPreviewLabel != null) {
            noPreviewLabel.dispose();
            noPreviewLabel = null;
        }
        if (loadingLabel != null) {
            loadingLabel.dispose();
            loadingLabel = null;
        }
        // dispose any aux control
        for (Control c : auxDisposeList) {
            c.dispose();
        }
        auxDisposeList.clear();
        // Refreshes the toolbar only after the adapters and extra controls are gone.
        if (tbp != null) {
            tbp.getToolbar().update(true);
        }
        if (pshelfUI.get() != null) {
            pshelfUI.disposeManaged();
        }
    }

    /**
     * The toolbar provider is told about each adapter before the adapter disposes itself; the list
     * is cleared afterwards.
     */
    void disposeAdapters() {
        IInspectorToolbarProvider tbp = getInspectorToolbarProvider();
        // Dispose current adapters
        for (IInspectorAdapter a : currentAdapters) {
            if (tbp != null)
                tbp.disposeInspectorAdapter(this, a);
            a.disposeInspectorAdapter();
        }
        currentAdapters.clear();
    }

    /**
     * Keeps each visible adapter whose merit is at least the highest merit kept so far, in
     * registry order. With merits 1, 3, 2, 3 the adapters with 1, 3 and the last 3 are kept and
     * the 2 is skipped, so a lower-merit adapter stays when it comes before a higher one.
     */
    protected void createAdapters() {
        // With no object nothing is created and refreshUIelements is left unchanged.
        if (input.getObject() == null)
            return;
        // Create adapters
        int merit = 0;
        for (IInspectorAdapter a : InspectorRegistry.createInspectorAdapters(input.getObject())) {
            if (a.getMerit() >= merit) {
                // The input is set before isVisible is asked, so an adapter can judge its
                // visibility from the input.
                a.setInput(input);
                if (a.isVisible()) {
                    currentAdapters.add(a);
                    merit = (int)a.getMerit();
                }
            }
        }
        // Set even when no adapter qualified, so createUIElements still runs and updates size and
        // toolbar.
        refreshUIelements = true;
    }

    /**
     * Created at most once; disposeUI releases it.
     */
    private void createNoPreviewLabel() {
        if (noPreviewLabel == null) {
            noPreviewLabel = new InformationLabel(this, SWT.NONE, SWT.CENTER, I18N.NO_PREVIEW_AVAILABLE.value());
            GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, true);
            noPreviewLabel.setLayoutData(gd);
        }
    }

    public void createUIElements() {
        // Builds only after createAdapters has run since the last build and only for a non-null
        // object, so a repeated call does nothing.
        if (!refreshUIelements || input.getObject() == null)
            return;
        refreshUIelements = false;
        // make sure that the loading LabeL is disposed
        if (loadingLabel != null) {
            loadingLabel.dispose();
            loadingLabel = null;
        }
        try {

            // Ends as the vertical margin of a single adapter, the largest margin among shelf
            // adapters, or zero when there are no adapters.
            int margins = 0;
            // setup page
            if (currentAdapters.size() == 1) {
                IInspectorAdapter inspector = currentAdapters.get(0);
                // A ResourceInspector on its own has no content preview, so the no-preview label
                // is placed above it.
                if (inspector instanceof ResourceInspector) {
                    createNoPreviewLabel();
                }
                inspector.createPartControl(this, this);
                // File info is appended below a non-resource adapter only when the input has a
                // file and setAddFileInfo(true) was called.
                if (!ResourceInspector.class.isAssignableFrom(inspector.getClass()) && input.getFile() != null
                    && addFileInfo) {
                    auxDisposeList.add(ResourceInspector.createContent(this, this));
                }
                margins = inspector.getVerticalMargin();
            } else if (currentAdapters.size() > 1) {
                // With several adapters each one gets its own shelf item; their controls are
                // created later, on expansion.
                createPShelf();

                // Redraw stays off while items are added, and the finally block turns it back on
                // even if an adapter throws.
                pshelfUI.get().setRedraw(false);
                try {
                    int index = 0;
                    BitSet initialExpandedEntries = new BitSet();

                    for (IInspectorAdapter adapter : currentAdapters) {
                        PShelfItem shelfItem = new PShelfItem(pshelfUI.get(), SWT.NONE);
                        // Only the first item hides its title bar.
                        shelfItem.setShowTitle(index != 0);
                        shelfItem.setText(adapter.getName());
                        GridLayout viewLayout = new GridLayout(1, true);
                        viewLayout.marginHeight = 0;
                        viewLayout.marginWidth = 0;
                        shelfItem.getBody().setLayout(viewLayout);
                        // store a reference to the adapter in the pshelf item for later use.
                        shelfItem.setData(adapter);
                        margins = Math.max(margins, adapter.getVerticalMargin());
                        // Collects the default expanded items by index; with three adapters where
                        // only the second starts collapsed, bits 0 and 2 are set, and the set is
                        // passed to PShelfState.restore.
                        if (!adapter.isInitiallyCollapsed()) {
                            initialExpandedEntries.set(index);
                        }
                        index++;
                    }
                    PShelfState.restore(pshelfUI.get(), initialExpandedEntries);
                } finally {
                    pshelfUI.get().setRedraw(true);
                }
            }
            // set the vertical margin
            ((GridLayout)getLayout()).marginHeight = margins;
        }
        catch (Exception e) {
            // A failing adapter is logged without a dialog; size and toolbar are still updated
            // below.
            log.severeNoDialog(e);
        }
        updateSize(false);

        IInspectorToolbarProvider tbp = getInspectorToolbarProvider();
        if (tbp != null)
            tbp.updateToolbar(input.getObject());
    }

    private void createPShelf() {
        // The id combines the input type with the widget's string data, so shelf state is kept
        // apart per type and per inspector use.
        final PShelf pshelf = new PShelf(this, SWT.MULTI, buildId());
        pshelfUI.set(pshelf);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.verticalIndent = 5;
        pshelf.setLayoutData(layoutData);
        PShelfState.setPShelfState(pshelf, pshelf.getId());
        PShelfState.setSelectionContext(pshelf, selectionContext);
        pshelf.addExpandListener(new ExpandAdapter() {
            @Override
            public void itemExpanded(ExpandEvent e) {
                PShelfItem item = (PShelfItem)e.item;
                // An empty body means the adapter's controls were never created, so they are built
                // on the first expansion only.
                if (item.getBody().getChildren().length == 0) {
                    IInspectorAdapter ia = (IInspectorAdapter)item.getData();
                    ia.createPartControl(Inspector.this, item.getBody());
                }
            }
        });
    }

    /**
     * Inside a ScrolledComposite the inspector grows to at least the parent's size minus the
     * vertical scrollbar width, and beyond it to its preferred size. A 400x300 parent with a
     * 15-pixel scrollbar and a preferred size of 300x800 gives 385x800.
     */
    public void updateSize(boolean forceLayout) {
        setRedraw(false);
        setLayoutDeferred(true);

        try {
            if (getParent() instanceof ScrolledComposite) {
                Point pt = computeSize(SWT.DEFAULT, SWT.DEFAULT);
                Point oldSize = this.getSize();
                Point parentSize = getParent().getSize();
                if (getParent() instanceof ScrolledComposite) {
                    parentSize.x -= ((ScrolledComposite)getParent()).getVerticalBar().getSize().x;
                }
                pt.x = Math.max(parentSize.x, pt.x);
                pt.y = Math.max(parentSize.y, pt.y);

                // When the size is unchanged, setSize would not cause a relayout, so layout is
                // called directly.
                if (oldSize.equals(pt)) {
                    layout(false, false);
                } else {
                    this.setSize(pt);
                }
            } else {
                // Outside a scrolled parent a full relayout of all descendants is done.
                layout(true, true);
            }
        } finally {
            // Restored in finally so an exception during sizing never leaves the composite frozen.
            setLayoutDeferred(false);
            setRedraw(true);
        }
    }

    /**
     * May return the shown object's StringAdapter rather than the inspector's own one; see
     * setupTitle.
     */
    public StringAdapter getTitleAdapter() {
        return titleAdapter;
    }

    /**
     * The replace flag is ignored.
     */
    @Deprecated
    public void setInput(Object input, boolean replace) {
        setInput(input);
    }

    /**
     * Set new input
     * 
     * @param input
     *            the new input of this viewer, or <code>null</code> if none
     */
    public void setInput(Object input) {
        // Wraps a raw object and always builds the controls.
        setInput(InspectorInput.createInput(input), true);
    }

    /**
     * Sets a new input to this viewer. Does not create elements if createElements is false.
     * 
     * 
     * @param input
     * @param createElements
     */
    public void setInput(InspectorInput<Object> input, final boolean createElements) {
        // An equal input is updated in place through replaceWith and nothing is rebuilt; equality
        // is decided by InspectorInput.
        if (input.equals(this.input)) {
            this.input.replaceWith(input);
            return;
        }
        // Stored first, because the completion handler and the poll task compare their file
        // against this input.
        this.input = input;
        final File currentFile = input.getFile();
        if (currentFile != null) {
            // The file name is shown as the title right away, before any loading.
            titleAdapter.set(currentFile.getName(), this);
            try {
                // The adapter for the file's content type does the loading; with no such adapter
                // the input is shown as given.
                final IInspectorAdapter adapter = InspectorRegistry.createAdapterForContentType(MIME
                    .getContentTypeFor(currentFile.getName()));
                if (adapter != null) {
                    // The old controls are removed so only the loading label shows during the
                    // load.
                    disposeUI();
                    // add a loading label;
                    if (loadingLabel == null) {
                        loadingLabel = new InformationLabel(this, SWT.NONE, SWT.LEFT, "");
                        GridData data = new GridData(GridData.FILL_BOTH);
                        data.verticalAlignment = SWT.LEFT;
                        loadingLabel.setLayoutData(data);
                    }
                    if (busyAnimation != null)
                        busyAnimation.beginTask();
                    loadingLabel.setText(I18N.LOADING_currentFile_getName_.value(currentFile.getName()));
                    // force relayo to show the loading label
                    layout(true);
                    // Loading happens in asyncExecution and its result goes to swtCompletion; a
                    // load exception is stored in exception and null is returned, which sends
                    // completion to the fallback branch.
                    SWTAsyncExecution.execute(new SWTAsyncExecution<Object>() {

                        public Object asyncExecution() throws Exception {
                            // Registered poll tasks see the file before the adapter reads it.
                            for (IInspectorPollTask task: pollTasks) {
                                  try {
                                    task.poll(currentFile);
                                } catch (Throwable e) {
                                    log.warning(e);
                                }
                            }
                            try {
                                Object content = adapter.loadFrom(currentFile);
                                synchronized (Inspector.this) {
                                    // A file selected meanwhile keeps its own poll task.
                                    if (Inspector.this.input == null || currentFile != Inspector.this.input.getFile())
                                        return content;
                                    // Any earlier task is cancelled before a new one takes its
                                    // place.
                                    if (pollTask != null)
                                        pollTask.cancel();
                                    // create a new poll task to watch changes
                                    pollTask = new FilePollTask(currentFile, this);
                                    // first poll after 500ms, then every second
                                    filePoller.schedule(pollTask, 500, 1000);
                                }
                                return content;
                            } catch (Throwable e) {
                                exception = e;
                                return null;
                            }
                        }

                        // Shows the loaded result when it is still wanted, falls back to a
                        // workspace resource or an error text, and releases results nobody will
                        // show.
                        public void swtCompletion(Object result) {
                            if (!isDisposed()) {
                                if (busyAnimation != null)
                                    busyAnimation.done();
                                // By completion time the user may have selected another file. The
                                // result is then dropped, and it and the content-type adapter are
                                // disposed instead of being shown.
                                if (currentFile.equals(getInput().getFile())) {
                                    // A result with an inspector becomes the input, paired with
                                    // its file; a null result from a failed load never passes this
                                    // check.
                                    if (canInspect(result)) {
                                        Inspector.this.input = new InspectorInput<Object>(result, currentFile);
                                        updateUI(true);
                                        // Each adapter exposing a drag source lets the loaded file
                                        // be dragged out.
                                        for (IInspectorAdapter a : currentAdapters) {
                                            if (a.getDragSource() != null)
                                                attachDragSource(currentFile, a.getDragSource());
                                        }
                                    } else {
                                        // Fallback for content without an inspector: the first
                                        // workspace resource for the file is inspected instead.
                                        IResource[] resources = WorkspaceResources.toIResource(currentFile, false);
                                        if (resources.length > 0) {
                                            Inspector.this.input = new InspectorInput<Object>(resources[0],
                                                currentFile);
                                            updateUI(true);
                                        } else {
                                            // Without a resource the loading label, still present
                                            // on this path, shows the failure; with an exception
                                            // its message is appended after a line break.
                                            String msg = I18N.COULD_NOT_LOAD_currentFile_getName.value(currentFile
                                                .getName());
                                            if (exception != null) {
                                                msg += '\n' + exception.getMessage();
                                            }
                                            loadingLabel.setText(msg);
                                            layout(true, true);
                                            if (result instanceof IDisposable) {
                                                ((IDisposable)result).dispose();
                                            }
                                        }
                                    }
                                } else {
                                    // Mirrors disposeAdapters: the toolbar provider is notified
                                    // before the unused content-type adapter disposes itself.
                                    IInspectorToolbarProvider tbp = getInspectorToolbarProvider();
                                    if (tbp != null)
                                        tbp.disposeInspectorAdapter(Inspector.this, adapter);
                                    adapter.disposeInspectorAdapter();
                                    if (result instanceof IDisposable) {
                                        ((IDisposable)result).dispose();
                                    }
                                }
                            } else {
                                // The inspector was disposed during the load; the input is cleared
                                // so the poll task stops, and the result is released if it is
                                // disposable.
                                Inspector.this.input = null;
                                if (asyncResult instanceof IDisposable) {
                                    ((IDisposable)asyncResult).dispose();
                                }
                            }
                        }

                    }, false);
                } else {
                    // No content-type adapter: the file input is shown directly, keeping the
                    // file-name title set above.
                    updateUI(createElements);
                }
            } catch (Exception e) {
                // Failures in content-type lookup or UI teardown are logged as warnings and leave
                // the input stored.
                log.warning(e);
            }
        } else {
            // Inputs without a file are rebuilt at once and the title is recomputed.
            updateUI(createElements);
            setupTitle();
        }
    }

    /**
     * Allows copy, link and move drags of the given control, transferring the file's absolute path
     * as a single-entry list.
     */
    void attachDragSource(final File file, Control dragSourceControl) {
        DragSource dragSource = new DragSource(dragSourceControl, DND.DROP_COPY | DND.DROP_LINK | DND.DROP_MOVE);
        dragSource.setTransfer(new Transfer[] {FileTransfer.getInstance()});
        dragSource.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                // Every drag start is accepted.
                event.doit = true;
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = new String[] {file.getAbsolutePath()};
            }
        });
    }

    /**
     * @param object
     *            the object to check
     * @return true if at least one adapter accepts the given type or if any file adapter maps the object to a file
     *         object, otherwise false
     */
    public static boolean canInspect(Object object) {
        // The sentinel is always accepted and null never is; other objects are judged by their
        // runtime class. Because the answer is cached per class, the file adapters' result for the
        // first instance of a class decides for all later instances.
        if (object == CLEAR_INSPECTOR) return true;
        if (object == null)
            return false;
        Class<? extends Object> type = object.getClass();

        if (canInspect.contains(type)) {
            return true;
        } else if (cannotInspect.contains(type)) {
            return false;
        } else if (!InspectorRegistry.getAdapters(object.getClass()).isEmpty()) {
            canInspect.add(type);
            return true;
        } else if (object instanceof File) {
            canInspect.add(type);
            return true;
        } else {
            for (IFileAdapter fadp : InspectorRegistry.getFileAdapers()) {
                if (fadp.adapt(object) != null) {
                    canInspect.add(type);
                    return true;
                }
            }
            cannotInspect.add(type);
            return false;
        }
    }

    /**
     * Focuses the first adapter that is not disposed and reports whether one was found.
     */
    @Override
    public boolean setFocus() {
        for (IInspectorAdapter adapter : currentAdapters) {
            if (!adapter.isDisposed()) {
                adapter.setFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the view when an affected object equals the input object, or when it is a workspace
     * file mapping to the input file.
     */
    void clearInspectorFor(Object[] objects) {
        for (Object o: objects) {
            // A workspace file matches the local file it stands for.
            File file = o instanceof IFile ? WorkspaceResources.toFile((IFile)o) : null;
            if ((file != null && file.equals(input.getFile())) || o.equals(input.getObject())) setInput(CLEAR_INSPECTOR);
        }
    }

    @Override
    public void historyNotification(final OperationHistoryEvent event) {
        // Only ABOUT_TO_EXECUTE is handled, so the inspector is cleared before the delete or move
        // runs; the clearing is scheduled with Exec.SYNC on the SWT domain.
        if (event.getEventType() == OperationHistoryEvent.ABOUT_TO_EXECUTE) {
            try {
                if (event.getOperation() instanceof DeleteResourcesOperation) {
                    ExecDomain.SWT.schedule(new GuardedRunnable() {
                        @Override
                        public void runGuarded() {
                            clearInspectorFor(((DeleteResourcesOperation)event.getOperation()).getAffectedObjects());
                        }
                    }, Exec.SYNC);
                } else if (event.getOperation() instanceof MoveResourcesOperation) {
                    ExecDomain.SWT.schedule(new GuardedRunnable() {
                        @Override
                        public void runGuarded() {
                            clearInspectorFor(((MoveResourcesOperation)event.getOperation()).getAffectedObjects());
                        }
                    }, Exec.SYNC);
                }
            } catch (Exception e) {
                log.warning(e);
            }
        }
    }

    /**
     * Several type-labelled objects get the multi label plus a count; one gets the shared label
     * provider's text. Adaptable objects use their label adapter's value, and other objects use
     * toString, with an empty title for no object.
     */
    private void setupTitle() {
        // Each input starts from the inspector's own title adapter, so its title is never written
        // into the label of an object shown before.
        titleAdapter = ownTitleAdapter;
        Object input = this.input.getObject();
        int size = this.input.size();
        if (input instanceof ITypeLabelProvider) {
            if (size > 1) {
                // With three selected objects and no multi-edit adapter the title is "Multi (3)".
                getTitleAdapter().set(getMultiLabel() + " (" + size + ")");
            } else {
                getTitleAdapter().set(LABEL_PROVIDER.getText(input));
            }
        } else if (input instanceof IAdaptableObject) {
            AbstractAdapter labelAdapter = ((IAdaptableObject)input).getLabelAdapter();
            if (labelAdapter == null) {
                getTitleAdapter().set(input.toString());
            } else if (labelAdapter instanceof StringAdapter) {
                // The tab follows the inspector's own title adapter, so it gets the label too.
                getTitleAdapter().set(labelAdapter.get().toString());
                this.titleAdapter = (StringAdapter)labelAdapter;
            } else {
                getTitleAdapter().set(labelAdapter.get().toString());
            }
        } else if (input != null) {
            getTitleAdapter().set(input.toString());
        } else {
            getTitleAdapter().set("");
        }
    }

    public IWorkbenchPartSite getSite() {
        return site;
    }

    @Override
    public void controlMoved(ControlEvent e) {
        // nothting
    }

    /**
     * Any resize of the parent recomputes the inspector's size.
     */
    @Override
    public void controlResized(ControlEvent e) {
        // update size as the width has changed
        updateSize(true);
    }

    /**
     * Uses the first multi-edit adapter's label and falls back to "Multi" when none is present.
     */
    public String getMultiLabel() {
        for (IInspectorAdapter a : currentAdapters) {
            if (a instanceof IMultiEditInspectorAdapter)
                return ((IMultiEditInspectorAdapter)a).getMultiLabel();
        }
        return "Multi";
    }

    /**
     * Delegates to every current adapter in their list order.
     */
    public void addToolbarItems(IToolBarManager toolbar) {
        for (IInspectorAdapter adapter : currentAdapters) {
            adapter.addToolbarItems(toolbar);
        }
    }

    public void removeToolbarItems(IToolBarManager toolbar) {
        for (IInspectorAdapter adapter : currentAdapters) {
            adapter.removeToolbarItems(toolbar);
        }
    }

    /**
     * Uses the shared label provider at the wide 42x32 size.
     */
    public Image getImageFor(Object o) {
        return LABEL_PROVIDER.getImage(o, ITypeLabelProvider.ImageSize.WIDE_42x32);
    }

    public InspectorInput<Object> getInput() {
        return input;
    }

    /**
     * Returns the live list, so callers see later rebuilds.
     */
    public List<IInspectorAdapter<Object>> getCurrentAdapters() {
        return currentAdapters;
    }

    public IInspectorToolbarProvider getInspectorToolbarProvider() {
        return getInspectorToolbarProvider(getParent());
    }

    /**
     * Walks up the parent chain to the nearest toolbar provider, stopping with null at a shell, a
     * disposed control or the top.
     */
    private IInspectorToolbarProvider getInspectorToolbarProvider(Control p) {
        if (p == null || p.isDisposed() || p instanceof Shell) {
            return null;
        } else if (p instanceof IInspectorToolbarProvider) {
            return ((IInspectorToolbarProvider)p);
        }
        return getInspectorToolbarProvider(p.getParent());
    }

    /**
     * Adds the file info.
     * 
     * @param addFileInfo
     *            the new adds the file info
     */
    public void setAddFileInfo(boolean addFileInfo) {
        // Read only by createUIElements for a single adapter, so a change takes effect on the next
        // build.
        this.addFileInfo = addFileInfo;
    }

    @Override
    public void layout(boolean changed, boolean all) {
        super.layout(changed, all);
    }

    /**
     * Prevent polling changes for the given file until allowPolling method is called.
     * 
     * @param file
     */
    public static void preventPolling(File file) {
        // Counted per file: two calls need two allowPolling calls before polling resumes.
        synchronized (pollExclusion) {
            Integer value = pollExclusion.get(file);
            Integer newValue;
            if (value == null) {
                newValue = Integer.valueOf(1);
            } else {
                newValue = Integer.valueOf(value.intValue() + 1);
            }
            pollExclusion.put(file, newValue);
        }
    }

    /**
     * Allow polling for changes for this file again
     */
    public static void allowPolling(File f) {
        // Decrements the count and removes the entry at one or below; a file that was never
        // blocked is ignored. Prevent twice then allow once leaves a count of 1, still blocked.
        synchronized (pollExclusion) {
            Integer value = pollExclusion.get(f);
            if (value == null) {
                // nothting to do
            } else if (value.intValue() <= 1) {
                pollExclusion.remove(f);
            } else {
                pollExclusion.put(f, Integer.valueOf(value.intValue() - 1));
            }
        }
    }

    /**
     * Polling is allowed when the file has no entry or a count of zero or less.
     */
    static boolean canPoll(File f) {
        synchronized (pollExclusion) {
            Integer value = pollExclusion.get(f);
            return value == null || value.intValue() <= 0;
        }
    }

    /**
     * Adds a custom poll task
     * @param task
     */
    public static void addPollTask(IInspectorPollTask task) {
        // Added tasks run before each later content load in setInput.
        pollTasks.add(task);
    }

    /**
     * Removes a custom poll task;
     * @param task
     */
    public static void removePollTask(IInspectorPollTask task) {
        pollTasks.remove(task);
    }
    
    /**
     * Only read when a shelf is created, so it applies from the next multi-adapter build.
     */
    public void setSelectionContext(Object selectionContext) {
        this.selectionContext = selectionContext;
    }

    /**
     * A type named a.b.Image with widget data "side" gives the id "a.b.Image.side"; non-string
     * data is left out.
     */
    private String buildId() {
        String id = getInput().getType().getName();
        if (getData() instanceof String) {
            id += "." + getData();
        }
        return id;
    }

    /**
     * Timer task that calls the given callable each time the file's modification time changes.
     */
    class FilePollTask extends TimerTask {

        long           lastModified;
        /**
         * The load execution that scheduled this task, called again to reload the file.
         */
        Callable<Object> callable;
        File           file;

        public FilePollTask(File f, Callable<Object> callable) {
            this.callable = callable;
            file = f;
            // The baseline is taken right after the load, so that load does not count as a change.
            lastModified = file.lastModified();
        }

        @Override
        public void run() {
            // A disposed inspector cancels its own task and clears the field under the shared
            // lock.
            synchronized (Inspector.this) {
                if (isDisposed()) {
                    cancel();
                    pollTask = null;
                    return;
                }
            }
            // Files are compared by identity, not path, so polling stops acting as soon as the
            // input holds a different File instance, or none once the inspector is disposed.
            // lastModified is updated only after a successful reload, so a failed reload is
            // retried on the next tick.
            InspectorInput<Object> current = input;
            // With a baseline of 1000 and the file now at 2000, the callable is called, and on
            // success the baseline becomes 2000.
            if (current != null && file == current.getFile() && canPoll(file) && file.lastModified() != lastModified) {
                try {
                    callable.call();
                    lastModified = file.lastModified();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }
}
