package org.welrano.ui;

/**
 * A runnable that does not run when one of its guard widgets is disposed, and logs what it
 * throws.
 */
public abstract class GuardedRunnable implements Runnable {

	private final Managed<?>[] guards;

	public GuardedRunnable() {
		this(new Managed<?>[0]);
	}

	public GuardedRunnable(Managed<?>[] guards) {
		this.guards = guards;
	}

	protected abstract void runGuarded() throws Throwable;

	@Override
	public final void run() {
		for (Managed<?> guard : guards) {
			if (guard.isDisposed()) {
				return;
			}
		}
		try {
			runGuarded();
		} catch (Throwable e) {
			Activator.getDefault().log.severeNoDialog(e);
		}
	}
}
