/*
 * Holds the bundle-relative path of the inspector icon image.
 */
package org.welrano.inspectors;

public interface IImageKeys {

	public static final String INSPECTOR = 
		"/icons/inspector.png";
}
