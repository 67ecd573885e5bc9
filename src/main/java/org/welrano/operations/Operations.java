package org.welrano.operations;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.welrano.caf.IAdaptableObject;
import org.welrano.operations.OperationManager.OP;
import org.welrano.ui.WorkbenchUtilities;

/**
 * Records undoable steps in the workbench operation history.
 */
public final class Operations {

	/**
	 * Adds one step for a field whose new value is already set on all objects: undo sets each
	 * object's old value back, redo the new value.
	 */
	public static void changeValue(OP op, IUndoContext context, String field, IAdaptableObject[] objects,
			Object[] oldValues, Object newValue) {
		AbstractOperation operation = new AbstractOperation("Change " + field) {
			@Override
			public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
				return redo(monitor, info);
			}

			@Override
			public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
				return setAll(null);
			}

			@Override
			public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
				return setAll(oldValues);
			}

			private IStatus setAll(Object[] values) {
				OperationManager.incOpLevel();
				try {
					for (int i = 0; i < objects.length; i++) {
						objects[i].getFieldInfo(field).trySet(values == null ? newValue : values[i]);
					}
				} finally {
					OperationManager.decOpLevel();
				}
				return Status.OK_STATUS;
			}
		};
		operation.addContext(context);
		WorkbenchUtilities.getOperationHistory().add(operation);
	}
}
