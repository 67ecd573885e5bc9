package org.welrano.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Access to the running workbench: its windows, parts, services and operation history.
 */
public class WorkbenchUtilities {

	/** @return the active window, else the first one, else null (also when no workbench runs) */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		return window != null || windows.length == 0 ? window : windows[0];
	}

	/**
	 * @param aContext a service locator (a part's site, a window) or a part, or null for the
	 *            workbench's own services
	 */
	public static Object getService(Object aContext, Class<?> anApi) {
		if (aContext instanceof IWorkbenchPart) {
			aContext = ((IWorkbenchPart)aContext).getSite();
		}
		IServiceLocator locator = aContext instanceof IServiceLocator ? (IServiceLocator)aContext : PlatformUI.getWorkbench();
		return locator.getService(anApi);
	}

	/** @return the workbench's operation history, which also exists where no workbench runs */
	public static IOperationHistory getOperationHistory() {
		return OperationHistoryFactory.getOperationHistory();
	}

	public static IWorkbenchPart getActivePart() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		return page == null ? null : page.getActivePart();
	}

	public static void addGlobalPartListener(IPartListener2 aListener) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			window.getPartService().addPartListener(aListener);
		}
	}

	public static void removeGlobalPartListener(IPartListener2 aListener) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			window.getPartService().removePartListener(aListener);
		}
	}

	/** @return the views and editors of the active window's pages */
	public static IWorkbenchPartReference[] getAllParts() {
		List<IWorkbenchPartReference> result = new ArrayList<>();
		for (IWorkbenchPage page : getPages()) {
			result.addAll(Arrays.asList(page.getViewReferences()));
			result.addAll(Arrays.asList(page.getEditorReferences()));
		}
		return result.toArray(new IWorkbenchPartReference[0]);
	}

	/** @return the editors of the active window's pages */
	public static IEditorReference[] getAllEditors() {
		List<IEditorReference> result = new ArrayList<>();
		for (IWorkbenchPage page : getPages()) {
			result.addAll(Arrays.asList(page.getEditorReferences()));
		}
		return result.toArray(new IEditorReference[0]);
	}

	private static IWorkbenchPage[] getPages() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? new IWorkbenchPage[0] : window.getPages();
	}
}
