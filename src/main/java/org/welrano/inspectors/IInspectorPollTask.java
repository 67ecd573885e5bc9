package org.welrano.inspectors;

import java.io.File;

public interface IInspectorPollTask {
	
	/**
	 * Receives the inspected file before each load.
	 */
	public void poll(File aFile);

}
