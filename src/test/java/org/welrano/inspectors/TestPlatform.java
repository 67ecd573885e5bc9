package org.welrano.inspectors;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.swt.widgets.Display;

/**
 * Test helper: an extension registry outside OSGi holding the plug-in's own plugin.xml (and
 * contributions the tests add), made the default before InspectorRegistry loads.
 */
final class TestPlatform {

	private static final Object TOKEN = new Object();
	private static IExtensionRegistry registry;

	static synchronized Display install() throws Exception {
		if (registry == null) {
			registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), TOKEN, null);
			contribute(Activator.ID, new FileInputStream("plugin.xml"));
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
		return Display.getDefault();
	}

	static void contribute(String aContributor, InputStream aPluginXml) {
		registry.addContribution(aPluginXml, ContributorFactorySimple.createContributor(aContributor), false, aContributor, null, TOKEN);
	}
}
