package org.welrano.ui;

/**
 * Shows the frames of a busy animation somewhere, and restores the view when it is done.
 */
public interface IBusyAnimationCallback {

	public void showFrame(int aFrame);

	public void restore();
}
