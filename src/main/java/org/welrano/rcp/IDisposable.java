package org.welrano.rcp;

/**
 * An object that holds resources until it is disposed.
 */
public interface IDisposable {

	public void dispose();

	public boolean isDisposed();

	/**
	 * @return true only for an IDisposable that is disposed
	 */
	public static boolean isDisposed(Object anObject) {
		return anObject instanceof IDisposable && ((IDisposable)anObject).isDisposed();
	}
}
