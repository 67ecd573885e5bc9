package org.welrano.ui;

import java.util.concurrent.Callable;

import org.welrano.threads.Exec;
import org.welrano.threads.ExecDomain;

/**
 * Work done off the UI thread ({@link #asyncExecution()}) whose result is then handed to
 * {@link #swtCompletion(Object)} on the UI thread. {@link #call()} runs both once more.
 */
public abstract class SWTAsyncExecution<T> implements Callable<Object> {

	/** what asyncExecution threw in the last run, else null */
	protected Throwable exception;

	/** what asyncExecution returned in the last run */
	protected T asyncResult;

	public abstract T asyncExecution() throws Exception;

	public abstract void swtCompletion(T result);

	/**
	 * @param inCallingThread run asyncExecution in the calling thread instead of a new one
	 */
	public static void execute(SWTAsyncExecution<?> anExecution, boolean inCallingThread) {
		if (inCallingThread) {
			anExecution.call();
		} else {
			Thread thread = new Thread(anExecution::call, "SWTAsyncExecution");
			thread.setDaemon(true);
			thread.start();
		}
	}

	@Override
	public Object call() {
		exception = null;
		try {
			asyncResult = asyncExecution();
		} catch (Exception e) {
			asyncResult = null;
			exception = e;
		}
		final T result = asyncResult;
		ExecDomain.SWT.schedule(new GuardedRunnable() {
			@Override
			protected void runGuarded() {
				swtCompletion(result);
			}
		}, Exec.ASYNC);
		return result;
	}
}
