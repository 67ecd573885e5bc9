/*
 * Shows a TabbedInspector that follows the workbench window's post-selection events. On creation
 * it also pushes the selection the active part already has. The static part exclusions and editor
 * filter are applied only in createPartControl, so they must be set before the view opens. The
 * static helpers open, hide or look up the view in the active page.
 */
package org.welrano.inspectors;

import org.welrano.rcp.IDUtilities;
import org.welrano.rcp.Log;
import org.welrano.ui.WorkbenchUtilities;
import org.welrano.ui.actions.CopySelectionToClipboardAction;
import org.welrano.util.ArrayUtilities;
import org.welrano.util.ClassUtilities;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * The inspector view is used to view properties generically.
 * 
 */
public class InspectorView extends ViewPart {

	public static final String ID = IDUtilities.id(InspectorView.class);

	/**
	 * Read only when a view creates its control; later additions do not reach a view that is
	 * already open.
	 */
	private static String[] EXCLUDED_PARTS = ClassUtilities.EMPTY_StringA;
	private static boolean SHOW_VISIBLE_EDITOR_SEL_ONLY = false;
	
	final static Log log = org.welrano.ui.Activator.getDefault().log;

	private TabbedInspector inspector;
	private CopySelectionToClipboardAction copyAction;

	public InspectorView() {
		InspectorRegistry.getFileAdapers(); 	// triggers initialization of InspectorRegistry
	}

	@Override
	public void createPartControl(final Composite parent) {
		copyAction = new CopySelectionToClipboardAction();
		inspector = new TabbedInspector(parent, SWT.NONE, getSite());
		// Registered as a post-selection listener so the inspector follows selections across the
		// window; dispose removes it again.
		getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(inspector);
		for (String part : EXCLUDED_PARTS) {
			inspector.excludePart(part);
		}
		inspector.setEditorFiltering(SHOW_VISIBLE_EDITOR_SEL_ONLY);
		
		// Populate the inspector right away
		initializeSelection();

		final IActionBars actionBars = getViewSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		actionBars.updateActionBars();
	}
	
	/**
	 * The listener only hears later changes, so the active part's current selection is pushed once
	 * here. If there is no active part or no selection provider, nothing is pushed.
	 */
	protected void initializeSelection() {
		IWorkbenchPart part = WorkbenchUtilities.getActivePart();
		if (part != null) {
			ISelectionProvider provider = part.getSite().getSelectionProvider();
			if (provider != null) {
				inspector.selectionChanged(part, provider.getSelection());
			}
		}
	}
	
	@Override
	public void dispose() {
		// Guards against dispose running when createPartControl never created the inspector.
		if (inspector != null) {
			getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(inspector);
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
		if (inspector != null) {
			inspector.setFocus();
		}
	}

	public TabbedInspector getInspector() {
		return inspector;
	}

	public static void excludePart(String id) {
		// Duplicate ids are ignored, so repeated calls leave the array unchanged.
		EXCLUDED_PARTS = (String[]) ArrayUtilities.addIfUnique(EXCLUDED_PARTS, id);
	}
	
	public static void showVisibleEditorSelectionsOnly() {
		SHOW_VISIBLE_EDITOR_SEL_ONLY = true;
	}
	
	public static boolean isInspectorOpened() {
		// Needs an active window and page, as on the UI thread, since getActiveWorkbenchWindow can
		// return null otherwise.
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(InspectorView.ID) != null)
	    	return true;
		else 
			return false;
		}
	
	public static void hideInspector() {
		// findView yields null when the view is not open in the active page.
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(InspectorView.ID);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(part);
	}
	
	public static void showInspector() {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(InspectorView.ID);
		} catch (PartInitException e) {
			// A view that fails to open is reported to the user and logged; callers are not told.
			log.severe("Could not open the Inspector view.", e);
		}
	}
}
