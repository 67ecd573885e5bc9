/*
 * OSGi plugin activator. The constructor records the instance as the static singleton that
 * getDefault returns. start stores the BundleContext, which getBundleContext returns and which
 * stays null until start has run.
 */
package org.welrano.inspectors;

import org.welrano.rcp.IDUtilities;
import org.welrano.rcp.Log;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	public static final String ID = IDUtilities.id(Activator.class);

	private static Activator plugin;

	private BundleContext context;

	public Log log = Log.get(this);

	public Activator() {
		setPlugin(this);
	}

	private static void setPlugin(Activator aplugin) {
		Activator.plugin = aplugin;
	}

	/**
	 * When called before the framework creates the plugin, it prints a warning and creates an
	 * instance itself; that instance has no BundleContext until started.
	 */
	public static Activator getDefault() {
		if (plugin == null) {
			System.err.println(Activator.class.getName() + ".getDefault called before plugin initialization.");
			setPlugin(new Activator());
		}
		return plugin;
	}

	public void start(BundleContext acontext) throws Exception {
		super.start(acontext);
		this.context = acontext;
	}

	public BundleContext getBundleContext() {
		return context;
	}
	
}
