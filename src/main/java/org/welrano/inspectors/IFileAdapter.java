/*
 * Converts an arbitrary object into the File that represents it.
 */
package org.welrano.inspectors;

import java.io.File;

public interface IFileAdapter {

	public File adapt(Object anObjectToAdapt);
	
}
