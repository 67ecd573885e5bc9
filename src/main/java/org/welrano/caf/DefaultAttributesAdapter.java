package org.welrano.caf;

/**
 * Names the default attributes of a resource.
 */
public class DefaultAttributesAdapter {

	/** The attribute names; the resource name is at index 2. */
	public static final String[] ATTRS = {"Path", "Type", "Name", "Folder", "Size", "Modified"};
}
