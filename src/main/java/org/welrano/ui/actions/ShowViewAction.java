/*
 * Opens one view, known by id, in a window's active page, either run as a JFace action or through
 * the window action delegate calls.
 */
package org.welrano.ui.actions;

import org.welrano.ui.Activator;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * Opens a view in the window's active page: as an action, and as an action set's delegate.
 */
public class ShowViewAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	private final String viewId;

	public ShowViewAction(IWorkbenchWindow aWindow, String aViewId, String aLabel) {
		super(aLabel);
		// The window can be replaced later by init when used as a delegate.
		window = aWindow;
		viewId = aViewId;
	}

	@Override
	public void init(IWorkbenchWindow aWindow) {
		window = aWindow;
	}

	@Override
	public void run() {
		try {
			window.getActivePage().showView(viewId);
		} catch (PartInitException e) {
			// A view that fails to open is logged, not rethrown to the caller.
			Activator.getDefault().log.severe("Could not open view " + viewId, e);
		}
	}

	/**
	 * The delegate path does exactly what the plain action does.
	 */
	@Override
	public void run(IAction anAction) {
		run();
	}

	/**
	 * The selection plays no part in opening the view.
	 */
	@Override
	public void selectionChanged(IAction anAction, ISelection aSelection) {
	}

	@Override
	public void dispose() {
	}
}
