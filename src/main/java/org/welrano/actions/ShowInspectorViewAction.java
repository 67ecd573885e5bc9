/*
 * Passes the active workbench window, the inspector view's ID and the localized inspector label to
 * ShowViewAction, so this action is bound to that view.
 */
package org.welrano.actions;

import org.welrano.inspectors.I18N;
import org.welrano.inspectors.InspectorView;
import org.welrano.ui.WorkbenchUtilities;
import org.welrano.ui.actions.ShowViewAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class ShowInspectorViewAction extends ShowViewAction {

    public ShowInspectorViewAction() {
        super(WorkbenchUtilities.getActiveWorkbenchWindow(), InspectorView.ID, I18N.INSPECTOR.value());
    }

    /**
     * The action is enabled on every selection change, whatever the selection holds.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        action.setEnabled(true);
    }
}
