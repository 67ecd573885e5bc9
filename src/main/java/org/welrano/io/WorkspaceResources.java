package org.welrano.io;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Maps between workspace resources and local files.
 */
public class WorkspaceResources {

	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/** @return the local file of the workspace file, or null if it has no local location */
	public static File toFile(IFile aFile) {
		IPath location = aFile.getLocation();
		return location == null ? null : location.toFile();
	}

	/**
	 * @param includeContainers also look for folders and projects at that location
	 * @return the workspace resources at the file's location, an empty array when none
	 */
	public static IResource[] toIResource(File aFile, boolean includeContainers) {
		IWorkspaceRoot root = getWorkspaceRoot();
		IResource[] files = root.findFilesForLocationURI(aFile.toURI());
		if (files.length > 0 || !includeContainers) {
			return files;
		}
		return root.findContainersForLocationURI(aFile.toURI());
	}

	/**
	 * @param mustExist return null when no such file exists
	 * @return the workspace file at that workspace path
	 */
	public static IFile toIFile(String aPath, boolean mustExist) {
		IPath path = new Path(aPath);
		if (path.segmentCount() < 2) {
			return null;
		}
		IFile file = getWorkspaceRoot().getFile(path);
		return mustExist && !file.exists() ? null : file;
	}
}
