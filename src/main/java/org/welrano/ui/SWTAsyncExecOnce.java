package org.welrano.ui;

import java.util.concurrent.atomic.AtomicBoolean;

import org.welrano.threads.Exec;
import org.welrano.threads.ExecDomain;

/**
 * Schedules one run on the UI thread; calls made while one is pending schedule no other.
 */
public abstract class SWTAsyncExecOnce {

	private final AtomicBoolean pending = new AtomicBoolean();

	public abstract void runOnSWTThread();

	public void asyncExec() {
		if (pending.compareAndSet(false, true)) {
			ExecDomain.SWT.schedule(new GuardedRunnable() {
				@Override
				protected void runGuarded() {
					pending.set(false);
					runOnSWTThread();
				}
			}, Exec.ASYNC);
		}
	}
}
