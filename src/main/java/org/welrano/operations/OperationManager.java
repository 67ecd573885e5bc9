package org.welrano.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps the operation level (above zero while an operation sets values that must not record
 * steps of their own) and gives the undo context of objects.
 */
public final class OperationManager {

	/** How a step is recorded: COMMIT for values already set. */
	public enum OP { COMMIT }

	private static final IUndoContext CONTEXT = new ObjectUndoContext(OperationManager.class);
	private static int opLevel;

	public static void incOpLevel() {
		opLevel++;
	}

	public static void decOpLevel() {
		opLevel--;
	}

	public static int getOpLevel() {
		return opLevel;
	}

	/** @return the workbench's undo context while it runs, else one shared context */
	public static IUndoContext getUndoContext(Object[] objects) {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getOperationSupport().getUndoContext() : CONTEXT;
	}
}
