package org.welrano.threads;

import org.eclipse.swt.widgets.Display;

/**
 * Where runnables are executed. {@code SWT} is the UI thread of the default display.
 */
public enum ExecDomain {
	SWT;

	public void schedule(Runnable aRunnable, Exec aMode) {
		Display display = Display.getDefault();
		if (aMode == Exec.ASYNC) {
			display.asyncExec(aRunnable);
		} else if (display.getThread() == Thread.currentThread()) {
			aRunnable.run();
		} else {
			display.syncExec(aRunnable);
		}
	}
}
