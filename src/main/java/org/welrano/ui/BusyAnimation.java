package org.welrano.ui;

import org.eclipse.swt.widgets.Display;

/**
 * Animates its callback on the UI thread while at least one task runs.
 */
public class BusyAnimation {

	private static final int FRAME_MILLIS = 120;

	private final IBusyAnimationCallback callback;
	private int tasks;
	private int frame;

	public BusyAnimation(IBusyAnimationCallback aCallback) {
		callback = aCallback;
	}

	public void beginTask() {
		if (tasks++ == 0) {
			tick();
		}
	}

	public void done() {
		if (tasks > 0 && --tasks == 0) {
			callback.restore();
		}
	}

	private void tick() {
		if (tasks > 0) {
			callback.showFrame(frame++);
			Display.getCurrent().timerExec(FRAME_MILLIS, this::tick);
		}
	}
}
