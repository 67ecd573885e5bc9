package org.welrano.threads;

/**
 * How a scheduled runnable is run: waiting for it, or not.
 */
public enum Exec {
	SYNC,
	ASYNC
}
