package org.welrano.rcp;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Logs an owner's messages to the Eclipse error log of the owner's bundle, or to stderr outside
 * the platform. {@code severe} also shows the error to the user while a workbench runs.
 */
public class Log {

	private final Class<?> owner;

	private Log(Class<?> owner) {
		this.owner = owner;
	}

	public static Log get(Object owner) {
		return new Log(owner instanceof Class ? (Class<?>)owner : owner.getClass());
	}

	public void severe(String message, Throwable e) {
		log(IStatus.ERROR, message, e, true);
	}

	public void severeNoDialog(Throwable e) {
		log(IStatus.ERROR, String.valueOf(e), e, false);
	}

	public void warning(Throwable e) {
		log(IStatus.WARNING, String.valueOf(e), e, false);
	}

	private void log(int severity, String message, Throwable e, boolean show) {
		Bundle bundle = FrameworkUtil.getBundle(owner);
		if (bundle == null || !Platform.isRunning()) {
			System.err.println((severity == IStatus.ERROR ? "SEVERE " : "WARNING ") + owner.getName() + ": " + message);
			if (e != null) {
				e.printStackTrace();
			}
			return;
		}
		Status status = new Status(severity, bundle.getSymbolicName(), message, e);
		if (show && PlatformUI.isWorkbenchRunning()) {
			StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.SHOW);
		} else {
			ILog.of(bundle).log(status);
		}
	}
}
