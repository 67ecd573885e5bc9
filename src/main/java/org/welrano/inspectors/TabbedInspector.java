/*
 * Shows inspectors for whatever the workbench parts have selected, with one tab per tab type
 * reported by InspectorRegistry. Each part's latest selection is stored under a part key, and
 * updateInspectors then works on the union of all stored selections plus their associated objects.
 * That union is grouped by type, inspectors are created or disposed to match, and the tab to show
 * is chosen. The folder's own tab headers are hidden. A toolbar of check items above the folder
 * serves as the tab strip and is rebuilt after every update. Updates are skipped when nothing
 * changed, and they are held back while the folder has empty bounds until a resize occurs.
 */
package org.welrano.inspectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.welrano.caf.IAssociatedObjectProvider;
import org.welrano.caf.ITypeLabelProvider;
import org.welrano.collections.CollectionUtilities;
import org.welrano.collections.IdentityHashMap;
import org.welrano.collections.IdentityHashSet;
import org.welrano.operations.IHasOwnUndo;
import org.welrano.rcp.IDisposable;
import org.welrano.rcp.Trace;
import org.welrano.ui.BusyAnimationCallback;
import org.welrano.ui.IEditObjectsChangedListener;
import org.welrano.ui.IShapeTreeNodeMarker;
import org.welrano.ui.ISharedSelectionPart;
import org.welrano.ui.LeadStructuredSelection;
import org.welrano.ui.SWTUtilities;
import org.welrano.ui.SelectionUtilities;
import org.welrano.ui.WorkbenchUtilities;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.services.ISourceProviderService;

public class TabbedInspector extends CTabFolder implements ISelectionChangedListener, IEditObjectsChangedListener, ISelectionListener, SelectionListener, IHasOwnUndo, IPartListener2 {
	/**
	 * Key under which each toolbar item stores the CTabItem it stands for; widgetSelected reads it
	 * back.
	 */
	private static final String KEY_CTABITEM = "CTabItem"; //$NON-NLS-1$

	private static final int PREFERRED_TOOLBAR_HEIGHT = 40;
	
	private static final boolean DBG = false;

	private IWorkbenchPartSite site;
	
	/**
	 * Maps each tab type key to its Inspector by identity. An entry is added when its tab is
	 * created and removed when that tab is disposed.
	 */
	private IdentityHashMap<Object, Inspector> inspectors = new IdentityHashMap<Object, Inspector>();
	/**
	 * Last selected elements for each part key. updateInspectors unions every entry, so a part's
	 * objects stay inspected until that part reports another selection, such as the empty one sent
	 * by partClosed.
	 */
	private Map<String,Set<Object>> partSelections = new HashMap<String, Set<Object>>();
	/**
	 * Last unwrapped lead object for each part key, so leadChanged can detect a new lead even when
	 * the element set is equal.
	 */
	private Map<String,Object> partLeadObjects = new HashMap<String, Object>();
	private Set<String> excludedParts;

	private ToolBar tabBar;

	private boolean addFileInfo;

	private boolean showVisibleEditorSelections;

	/**
	 * For each set of tab type keys that were shown together, the type whose tab was selected.
	 * This lets the same tab be reselected when that set of tabs appears again.
	 */
	private Map<Set<Object>, Object> selectionTabPreference = new HashMap<Set<Object>, Object>();

	/**
	 * Recently selected tab types, most recent last. updateTabPreference moves a type to the end
	 * each time it records it.
	 */
	private List<Object> unseenTabPreference = new ArrayList<Object>();

	/**
	 * Static, so setBlock suppresses part selection updates for all instances at once. Only the
	 * part-based selectionChanged overload checks it.
	 */
	private static boolean block = false;

	/**
	 * Latest selection that arrived while bounds were empty; updateDeferredSelection applies it
	 * once the folder has a size.
	 */
	private ISelection deferredSelection;
	
	private InspectorSourceProvider sourceProvider;

	/**
	 * Orders tab objects: ITypeLabelProvider objects come first, in ascending getTypeSortKey
	 * order, and all others follow by hash code, with null counted as 0. For example, sort keys
	 * 2.0 and 1.5 compare to 1, so the 1.5 object is placed first.
	 */
	private static final Comparator<Object> OBJECT_SORTER = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			if (o1 instanceof ITypeLabelProvider) {
				if (o2 instanceof ITypeLabelProvider) {
					float f1 = ((ITypeLabelProvider)o1).getTypeSortKey();
					float f2 = ((ITypeLabelProvider)o2).getTypeSortKey();
					
					// With a NaN key both tests fail, so such keys compare as equal.
					return f1 > f2 ? 1 : f1 < f2 ? -1 : 0;
				} else {
					return -1;
				}
			} else if(o2 instanceof ITypeLabelProvider) {
				return 1;
			} else {
				int h1 = o1 == null ? 0 : o1.hashCode();
				int h2 = o2 == null ? 0 : o2.hashCode();

				return h1 > h2 ? 1 : h1 < h2 ? -1 : 0;
			}
		}
	};
	
	/**
	 * Without a site there is no global part listener and no source provider.
	 */
	public TabbedInspector(Composite parent, int style) {
		this(parent,style,null);
	}

	public TabbedInspector(Composite parent, int style, IWorkbenchPartSite site) {
		super(parent,style);

		setRenderer(new NoTabFolderRenderer(this));
		
		// The parent gets a one-column grid. The two moveAbove calls put the toolbar first, then
		// the separator line, then this folder.
		parent.setLayout(new GridLayout(1,true));

		tabBar = new ToolBar(parent,SWT.FLAT | SWT.LEFT | SWT.HORIZONTAL);
		tabBar.moveAbove(this);

		GridData gd = new GridData(SWT.FILL,SWT.TOP,true,false,1,1);
		gd.heightHint = PREFERRED_TOOLBAR_HEIGHT;
		tabBar.setLayoutData(gd);
		
		marginWidth = -2;
		marginHeight = -2;
		
		// Zero tab height together with the renderer keeps the folder's own tabs out of view; the
		// toolbar built in updateTabBar takes their place.
		setTabHeight(0);
		setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,2,1));
		
		this.site = site;

		SWTUtilities.hline(parent,1).moveAbove(this);

		// The folder's own selection events go to widgetSelected, which builds the UI of the
		// selected inspector.
		addSelectionListener(this);
		setSimple(true);
		if (site != null) {
			WorkbenchUtilities.addGlobalPartListener(this);
		}

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposeInternal();
			}
		});
		
		// A click on the folder area moves focus to the selected tab's control, but only if that
		// control still exists.
		addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (getSelection() != null && getSelection().getControl() != null && !getSelection().getControl().isDisposed()) {
					getSelection().getControl().setFocus();
				}
			}
		});
		if (site != null) {
			ISourceProviderService sourceProviderService = site.getService(ISourceProviderService.class);
			// The provider registered under this key is told of the selected inspector in
			// setSelection(int).
			sourceProvider = (InspectorSourceProvider) sourceProviderService.getSourceProvider(InspectorSourceProvider.INSPECTOR_INPUT_KEY);
		}		

		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// A resize may give the folder non-empty bounds, which is the moment a deferred
				// selection can be applied.
				updateDeferredSelection();
			}
		});
	}
	
	/**
	 * Runs on dispose. Because tabBar is nulled, a repeated call returns at once. selectionChanged
	 * checks isDisposed first, so it never reaches the nulled maps.
	 */
	void disposeInternal() {
		if (tabBar == null) {
			return;
		}
		
		tabBar.dispose();
		tabBar = null;
		partSelections = null;
		selectionTabPreference = null;
		unseenTabPreference = null;

		if (site != null) {
			WorkbenchUtilities.removeGlobalPartListener(this);
			site = null;
		}
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Viewer events use the empty part key, so all such viewers share one slot in
		// partSelections.
		selectionChanged("", event.getSelection());
	}
	
	/**
	 * Finds the inspector inside a tab's control: the content of a ScrolledComposite, as made by
	 * createNewInspector, or else the first child of a plain composite. Returns null for a null
	 * item.
	 */
	static Inspector getInspectorFor(CTabItem item) {
		if (item == null) {
			return null;
		}
		
		if (item.getControl() instanceof ScrolledComposite) {
			ScrolledComposite sc = (ScrolledComposite)item.getControl();
			return (Inspector)sc.getContent();
		}

		Composite comp = (Composite)item.getControl();
		if (comp != null) {
			return (Inspector)comp.getChildren()[0];
		}

		return null;
	}
	
	/**
	 * Searches the tabs by identity and returns null if none holds the inspector.
	 */
	CTabItem getItemFor(Inspector insp) {
		for (CTabItem item : getItems()) {
			if (getInspectorFor(item) == insp) {
				return item;
			}
		}
		
		return null;
	}

	/**
	 * Workbench entry point. It ignores everything while blocked and ignores the Content Outline
	 * view. It then maps the part to a key: the shared selection key, or else the class name, so
	 * parts of the same class share one slot.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if(block) {
			return;
		}
		if (part != null && "org.eclipse.ui.views.ContentOutline".equals(part.getSite().getId())) { //$NON-NLS-1$
			return;
		}
		
		// ignore an empty selection from a part that is gone while other parts still share its key
		if (part instanceof ISharedSelectionPart && part instanceof IViewPart && selection.isEmpty()) {
			// The part counts as missing when no workbench reference resolves to it, so
			// sharedCount then counts only other parts with the same key. An empty selection from
			// the missing part would wipe their shared entry, so it is dropped.
			boolean partMissing = true;
			int sharedCount = 0;
			for (IWorkbenchPartReference ref : WorkbenchUtilities.getAllParts()) {
				IWorkbenchPart p = ref.getPart(false);
				if (p instanceof ISharedSelectionPart && ((ISharedSelectionPart)part).getSharedSelectionKey().equals(((ISharedSelectionPart)p).getSharedSelectionKey())) {
					++sharedCount;
				}
				if (p == part) {
					partMissing = false;
				}
			}
			
			if (partMissing && sharedCount > 0) {
				return;
			}
		}
		selectionChanged(part == null ? "" : (part instanceof ISharedSelectionPart) ? ((ISharedSelectionPart)part).getSharedSelectionKey() : part.getClass().getName(), selection); //$NON-NLS-1$
	}
	
	/**
	 * Names are matched against part keys, meaning a shared selection key, a part class name, or
	 * the empty key.
	 */
	public void excludePart(String name) {
		if (excludedParts == null) {
			excludedParts = new HashSet<String>();
		}

		excludedParts.add(name);
	}
	
	/**
	 * Always stores the unwrapped lead. It returns true when the old lead is reported disposed or
	 * differs by equals. For example, an old lead A and a new lead equal to A give false.
	 */
	private boolean leadChanged(String partId, Object newLead) {
		if (newLead instanceof IInspectorLeadObjectProvider) {
			newLead = ((IInspectorLeadObjectProvider)newLead).getLeadObject();
		}
		
		Object oldLead = partLeadObjects.put(partId, newLead);
		if (IDisposable.isDisposed(oldLead)) {
			return true;
		}
		
		return !Objects.equals(oldLead, newLead);
	}
	
	/**
	 * Redraw is off and layout is deferred for the whole update. The finally block restores both,
	 * even on the early returns.
	 */
	public void selectionChanged(String partId, ISelection selection) {
		Trace.m(DBG, partId, selection.getClass().getName());

		if ((excludedParts != null && excludedParts.contains(partId)) || isDisposed()) {
			return;
		}

		boolean leadChanged = false;
		
		try {
			setRedraw(false);
			setLayoutDeferred(true);
			
			// Records the selected tab before the tab set changes, so selectPreferredTab can
			// restore it later.
			updateTabPreference();

			if (selection instanceof LeadStructuredSelection) {
				LeadStructuredSelection lss = (LeadStructuredSelection)selection;
				leadChanged = leadChanged(partId, lss.getLeadElement());
			}
			
			Set<Object> newSelection = SelectionUtilities.elements(selection,true, new HashSet<Object>());
			if (editObjectMode == EditObjectMode.LOCALEDITS) {
				// In LOCALEDITS mode, shape tree markers never reach the inspectors.
				newSelection = CollectionUtilities.filter(newSelection, new Predicate<Object>() {
					@Override
					public boolean test(Object obj) {
						return !(obj instanceof IShapeTreeNodeMarker);
					}
				});
			}
			
			// The new elements are stored even when unchanged, and the previous set is kept for
			// the comparison below.
			Set<?> prev = partSelections.put(partId, newSelection);

			// An equal element set is still processed if any element is an
			// IAssociatedObjectProvider, because its associated objects may have changed.
			if (!leadChanged && newSelection.equals(prev) && !hasAssociatedObject(newSelection)) {
				// nothing to do, selection did not change
				return;
			}
			
			// Only the latest selection is kept while the folder is not visible.
			if(getBounds().isEmpty()) {
				// we are not visible - defer the update
				deferredSelection = selection;
			} else {
				updateInspectors(selection);
			}
		} finally {
			setLayoutDeferred(false);
			setRedraw(true);
		}
	}

	void updateDeferredSelection() {
		if(deferredSelection != null && !getBounds().isEmpty()) {
			updateInspectors(deferredSelection);
			deferredSelection = null;
		}		
	}

	/**
	 * Tabs are rebuilt from all parts' stored selections, not just from this one. The selection
	 * argument only shapes each input through its lead or first element.
	 */
	private void updateInspectors(ISelection selection) {
		Set<Object> desired = new IdentityHashSet<Object>();
		
		for(Set<?> selectedObjects : partSelections.values()) {
			for(Object obj : selectedObjects) {
				if (obj == null) {
					continue;
				}
				
				desired.add(obj);
				// Providers add their objects straight into desired, and the inspector-specific
				// interface takes precedence. Added objects are not expanded again, because the
				// loop walks partSelections.
				if (obj instanceof IAssociatedInspectorObjectProvider) {
					((IAssociatedInspectorObjectProvider)obj).getAssociatedInspectorObjects(desired);
				} else 	if (obj instanceof IAssociatedObjectProvider) {
					((IAssociatedObjectProvider)obj).getAssociatedObjects(desired);
				}
			}
		}
		
		// Every existing type starts as a removal candidate and is taken off the list when it is
		// still present.
		Collection<Object> toRemove = new IdentityHashSet<Object>(inspectors.keySet());
		IdentityHashMap<Object, Set<Object>> objectsPerType = new IdentityHashMap<Object, Set<Object>>();
		
		for(Object obj : desired) {
			// Objects with no tab type get no tab. Each group is an equals-based set, held in an
			// identity map keyed by type.
			Object type = InspectorRegistry.getTabType(obj);
			if (type != null) {
				Set<Object> objects = objectsPerType.get(type);
				if (objects == null) {
					objects = new HashSet<Object>();
					objectsPerType.put(type, objects);
				}
				objects.add(obj);
			}
		}
		
		Set<Object> allTypes = new HashSet<Object>(objectsPerType.keySet());
		
		// Tracks which of the tabs created in this pass sorts lowest, for use as the fallback
		// selection.
		int insertionIndex = 0;
		Object insertionObject = null;
		
		// update inspectors for existing selections  
		for(Map.Entry<Object, Set<Object>> selectedObj : objectsPerType.entrySet()) {
			toRemove.remove(selectedObj.getKey());

			Inspector insp = inspectors.get(selectedObj.getKey());
			InspectorInput<Object> input = createInput(selection, selectedObj.getValue(), insp);
			Object object = input.getObject();
			
			if (insp == null) {
				// The type was already taken off toRemove, so a skipped object leaves no tab and
				// no inspector entry.
				if (!Inspector.canInspect(object)) {
					continue;
				}
				
				// pos counts the leading tabs whose object sorts before the new one. For example,
				// tabs with keys 1.0, 2.0 and 3.0 and a new 2.5 give pos 2.
				int pos = 0;
				for (CTabItem item : getItems()) {
					Inspector itemInsp = getInspectorFor(item);
					if (OBJECT_SORTER.compare(object,itemInsp.getInput().getObject()) > 0) {
						pos++;
					} else {
						break;
					}
				}

				// Because of <=, a later new object that ties with the current one replaces it.
				if (insertionObject == null || OBJECT_SORTER.compare(object, insertionObject) <= 0) {
					insertionObject = object;
					insertionIndex = pos;
				}

				insp = createNewInspector(pos, allTypes, selectedObj.getKey(), input);
				inspectors.put(selectedObj.getKey(), insp);
			}
				
			CTabItem item = getItemFor(insp);
			
			// The image is refreshed only when the tab's object changes by identity.
			if (item.getData() != object) {
				item.setData(object);
				item.setImage(insp.getImageFor(object));
			}
		
			insp.setInput(input,false);
		}

		// dispose elements that are no longer there
		for(Object dead : toRemove) {
			Inspector insp = inspectors.remove(dead);
			insp.dispose();
			
			// For example, with an insertion index of 3 and a dead tab at index 1, the index
			// becomes 2 and still names the same tab.
			CTabItem item = getItemFor(insp);
			// A tab removed before the new tab's position moves it one to the left.
			if (indexOf(item) < insertionIndex) insertionIndex--;
			Control control = item.getControl();
			control.dispose();
			item.dispose();
		}
		
		// The toolbar is rebuilt only after all tab changes, so its order matches the final folder
		// order.
		updateTabBar();
		selectPreferredTab(insertionIndex);
	}

	/**
	 * Picks the tab in this order: the one remembered for this exact set of types, then the most
	 * recent type in unseenTabPreference that is still shown, then the tab at insertionIndex, then
	 * the first tab. It then selects that tab and builds its UI.
	 */
	private void selectPreferredTab(int insertionIndex) {
		if (getItemCount() <= 0) {
			return;
		}
		
		Set<Object> currentTabs = buildCurrentTabKey();
		
		CTabItem item = null;
		Object data = null;		
		if (selectionTabPreference.containsKey(currentTabs)) {
			data = selectionTabPreference.get(currentTabs);

			for (CTabItem ci : getItems()) {
				// Compares by identity against the inspector data, which is the tab type key set
				// in createNewInspector.
				if (data == getInspectorFor(ci).getData()) {
					item = ci;
					break;
				}
			}
		} else {
			for(int i = unseenTabPreference.size() - 1; i >= 0 && item == null;--i) {
				data = unseenTabPreference.get(i);
				
				for (CTabItem ci : getItems()) {
					if (data == getInspectorFor(ci).getData()) {
						item = ci;
						break;
					}
				}
			}
		}
		
		if (item == null) {
			CTabItem[] items = getItems();
			// insertionIndex stays 0 when no tab was created, which selects the first tab.
			if (insertionIndex < items.length) {
				item = items[insertionIndex];
			} else if (items.length > 0) {
				item = items[0];
			} else {
				return;
			}
		}
		
		setSelection(item);

		Inspector insp = getInspectorFor(item);
		insp.createUIElements();
	}
	
	/**
	 * Checks only the toolbar item at index, which relies on updateTabBar keeping toolbar order
	 * equal to tab order. It then passes the selected inspector to the source provider.
	 */
	@Override
	public void setSelection(int index) {
		super.setSelection(index);

		for(int i = tabBar.getItemCount(); --i >=0; ) {
			tabBar.getItem(i).setSelection(i == index);
		}
		
		if(sourceProvider != null) {
			Inspector inspector = getInspectorFor(getSelection());
			if (inspector != null) {
				sourceProvider.inputChanged(inspector);
			}
		}
	}
	
	/**
	 * Stores the pairing of the current type set and the selected type, and moves that type to the
	 * end of the recency list.
	 */
	private void updateTabPreference() {
		Set<Object> currentTabs = buildCurrentTabKey();
		
		if (getSelection() != null) {
			Object current = getInspectorFor(getSelection()).getData();
			if (current != null) {
				selectionTabPreference.put(currentTabs, current);
				unseenTabPreference.remove(current);
				unseenTabPreference.add(current);
			}
		}
	}
	
	/**
	 * Lead selections are delegated. For a structured selection, a file input is tried for its
	 * first element, or for this group's first object if the first element is not in the group.
	 * Otherwise a plain input over the objects is used.
	 */
	private InspectorInput<Object> createInput(ISelection selection,
			Collection<Object> objects, Inspector oldInspector) {
		if (selection instanceof LeadStructuredSelection) {
			return createLeadSelectionInput((LeadStructuredSelection)selection,objects,oldInspector);
		}
		
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			
			Object first = ss.getFirstElement();
			if (!objects.contains(first) && !objects.isEmpty()) {
				first = objects.iterator().next();
			}
			if (first != null) {
				InspectorInput<Object> input = InspectorInput.createFileInput(first);
				if (input != null) {
					return input;
				}
			}
		}
		
		return new InspectorInput<Object>(objects);
	}
	
	
	private InspectorInput<Object> createLeadSelectionInput(LeadStructuredSelection selection,
			Collection<Object> objects, Inspector oldInspector) {

		Object leadElement = selection.getLeadElement();
		if (leadElement instanceof IInspectorLeadObjectProvider) {
			leadElement = ((IInspectorLeadObjectProvider)leadElement).getLeadObject();
		}

		// When the lead is absent or outside this group, the object the old inspector showed is
		// reused if it is still present. The group's own equal instance is taken in that case, and
		// the labeled break leaves the block once it is found.
		l1: if (leadElement == null || !objects.contains(leadElement)) {
			leadElement = null;

			InspectorInput<?> previousInput = oldInspector == null ? null : oldInspector.getInput();
			Object previousObject = previousInput == null ? null : previousInput.getObject();
			
			if (previousObject != null && objects.contains(previousObject)) {
				for (Object obj : objects) {
					if (previousObject.equals(obj)) {
						leadElement = obj;
						break l1;
					}
				}
			}

		}
	 			
		return new InspectorInput<Object>(leadElement, objects);
	}

	/**
	 * Inserts the tab at pos. The inspector sits in a ScrolledComposite so getInspectorFor can
	 * reach it. Its data is the type key, and its selection context is the set of all types seen
	 * in this pass.
	 */
	private Inspector createNewInspector(int pos, Object allTypes, Object key,
			InspectorInput<Object> input) {

		CTabItem item = new CTabItem(this,SWT.NONE,pos);

		ScrolledComposite sc = new ScrolledComposite(this,SWT.V_SCROLL | SWT.H_SCROLL);
		Inspector insp = new Inspector(sc,SWT.NONE,site,new BusyAnimationCallback(item));
		insp.setAddFileInfo(addFileInfo);
		insp.setData(key);
		insp.setSelectionContext(allTypes);
		insp.getTitleAdapter().register(item);

		sc.setContent(insp);

		item.setControl(sc);		

		return insp;
	}

	/**
	 * Disposes every toolbar item and creates one check item per tab, in folder order, copying
	 * each tab's text as tooltip and its image. Each item carries its tab under KEY_CTABITEM.
	 */
	private void updateTabBar() {
		tabBar.setRedraw(false);
		
		try {
			for(int i = tabBar.getItemCount(); --i >= 0; ) {
				tabBar.getItem(i).dispose();
			}

			for (CTabItem tab : getItems()) {
				ToolItem ti = new ToolItem(tabBar,SWT.CHECK);
				SWTUtilities.setTooltipText(ti,tab.getText());
				ti.setImage(tab.getImage());
				ti.setData(KEY_CTABITEM,tab);
				
				ti.addSelectionListener(this);
			}
		} finally {
			tabBar.setRedraw(true);
		}
	}

	/**
	 * Builds the set of type keys of the current tabs. As a HashSet used as a map key, it matches
	 * any equal set regardless of order.
	 */
	private Set<Object> buildCurrentTabKey() {
		Set<Object> currentTabs = new HashSet<Object>();
		for (CTabItem ci : getItems()) {
			Inspector inspector = getInspectorFor(ci);
			if (inspector != null) {
				Object data = inspector.getData();
				if (data != null) {
					currentTabs.add(data);
				}
			}
		}
		return currentTabs;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Handles both toolbar clicks and folder selection. The UI is built only while layout is not
	 * deferred, which excludes calls made during selectionChanged, and only for tabs with data.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof ToolItem) {
			ToolItem ti = (ToolItem)e.getSource();
			CTabItem item = (CTabItem)ti.getData(KEY_CTABITEM);
			setSelection(item);
		}
		
		if(!getLayoutDeferred()) {
			CTabItem selection = getSelection();
			if (selection != null && selection.getData() != null) {
				Inspector insp = getInspectorFor(selection);
				insp.createUIElements();
			}
		}
	}
	
	public void partClosed(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		// An empty selection clears the closed part's objects unless the shared-key rule drops it.
		selectionChanged(part, StructuredSelection.EMPTY);
	}

	public void partInputChanged(IWorkbenchPartReference ref) {
		// With editor filtering on, filterEditors does the work and the event is not forwarded.
		if (filterEditors(null)) {
			return;
		} 

		IWorkbenchPart part = ref.getPart(false);
		ISelection selection = SelectionUtilities.getSelection(part);
		selectionChanged(part,selection);
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		filterEditors(null);
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		filterEditors(null);
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		filterEditors(null);
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		filterEditors(null);
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		filterEditors(null);
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		filterEditors(partRef);
	}

	private IEditorPart lastVisibleEditor;
	
	/**
	 * When filtering is on, it acts only if some visible editor differs from lastVisibleEditor. It
	 * then feeds each editor's selection if the editor is visible, or an empty one if not. Returns
	 * whether filtering is on.
	 */
	private boolean filterEditors(IWorkbenchPartReference partRef) {
		if (showVisibleEditorSelections) {
			boolean foundOne = false;
			for (IEditorReference editorRef : WorkbenchUtilities.getAllEditors()) {
				IEditorPart part = editorRef.getEditor(false);
				if (part == null) continue;
				
				if (part.getSite().getPage().isPartVisible(part) && part != lastVisibleEditor) {
					foundOne = true;
					break;
				}
			}
			
			if (foundOne) {
				for (IEditorReference editorRef : WorkbenchUtilities.getAllEditors()) {
					IEditorPart part = editorRef.getEditor(false);
					if (part != null) {
						if (isPartVisible(part,partRef)) {
							selectionChanged(part, SelectionUtilities.getSelection(part));
							lastVisibleEditor = part;
						} else {
							selectionChanged(part, StructuredSelection.EMPTY);
						}
					}
				}
			}
		}
		
		return showVisibleEditorSelections;
	}

	private static boolean isPartVisible(IEditorPart part, IWorkbenchPartReference partRef) {
		// The part named by partRef counts as visible regardless of what the page reports.
		if (partRef != null && partRef.getPart(false) == part) {
			return true;
		}
		
		return part.getSite().getPage().isPartVisible(part);
	}
	
	public void setAddFileInfo(boolean addFileInfo) {
		this.addFileInfo = addFileInfo;
	}
	
	public void setEditorFiltering(boolean showVisibleEditorSelections) {
		this.showVisibleEditorSelections = showVisibleEditorSelections;
	}

	public static boolean getBlock() {
		return block;
	}
	
	public static void setBlock(boolean block) {
		TabbedInspector.block = block;
	}

	/**
	 * Null until editObjectChanged is first called; selectionChanged compares it to LOCALEDITS.
	 */
	IEditObjectsChangedListener.EditObjectMode editObjectMode;

	@Override
	public void editObjectChanged(Object editObject,
			EditObjectMode editObjectMode, Object modeData,
			EditObjectMode newEditObjectMode) {
		this.editObjectMode = newEditObjectMode;
	}

	/**
	 * Only IAssociatedObjectProvider is checked here, not IAssociatedInspectorObjectProvider.
	 */
	private boolean hasAssociatedObject(Collection<Object> objects) {
		return objects.stream().anyMatch(o->o instanceof IAssociatedObjectProvider);
	}

}
