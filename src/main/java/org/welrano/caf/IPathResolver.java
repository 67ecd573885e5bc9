package org.welrano.caf;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

/**
 * Turns the paths held by an object's fields into workspace resources and back.
 */
public interface IPathResolver {

	IContainer defaultContainer();

	/** @return the resource the path names, or null */
	IResource resolve(String path);

	String toString(IResource resource);
}
