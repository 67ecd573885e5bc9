package org.welrano.inspectors;

import java.io.File;

public interface IInspectorPollTask {
	
	/**
	 * Receives a temporary file on each poll.
	 */
	public void poll(File aTempfile);

}
