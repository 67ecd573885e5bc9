package org.welrano.rcp;

import org.osgi.framework.BundleActivator;

/**
 * Ids derived from classes: a bundle's activator stands for the bundle, so its id is its package
 * (the bundle's symbolic name); any other class is identified by its fully qualified name.
 */
public class IDUtilities {

	public static String id(Class<?> aClass) {
		if (BundleActivator.class.isAssignableFrom(aClass)) {
			return aClass.getPackage().getName();
		}
		return aClass.getName();
	}
}
