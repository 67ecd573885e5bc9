package org.welrano.ui;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Helpers on workbench selections.
 */
public class SelectionUtilities {

	/**
	 * Adds the elements of a structured selection to the set; other selections add nothing.
	 * 
	 * @param skipNulls leave out null elements
	 * @return the given set
	 */
	public static Set<Object> elements(ISelection aSelection, boolean skipNulls, Set<Object> aResult) {
		if (aSelection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection)aSelection).toList()) {
				if (element != null || !skipNulls) {
					aResult.add(element);
				}
			}
		}
		return aResult;
	}

	/** @return the selection of the part's selection provider, or an empty selection */
	public static ISelection getSelection(IWorkbenchPart aPart) {
		ISelectionProvider provider = aPart == null ? null : aPart.getSite().getSelectionProvider();
		ISelection selection = provider == null ? null : provider.getSelection();
		return selection == null ? StructuredSelection.EMPTY : selection;
	}
}
