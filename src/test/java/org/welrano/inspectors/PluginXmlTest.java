/*
 * Checks plugin.xml and the bundle manifest, both read from the working directory, against the
 * identifiers the code looks up. The symbolic name must be Activator.ID, the inspector extension
 * points must resolve under it, and the view, the action and the source provider declared in
 * plugin.xml must be these classes.
 */
package org.welrano.inspectors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.welrano.actions.ShowInspectorViewAction;

class PluginXmlTest {

	@Test
	void pluginXmlDeclaresWhatTheCodeLooksUp() throws Exception {
		TestPlatform.install();
		Manifest manifest = new Manifest(new FileInputStream("META-INF/MANIFEST.MF"));
		// The header can carry directives after a semicolon, so only the name before it is
		// compared.
		assertEquals(Activator.ID, manifest.getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0]);

		// the extension points InspectorRegistry reads, under the plug-in's id
		assertTrue(InspectorRegistry.getInspectorProviders().get(0) instanceof DefaultInspectorProvider);
		// Exactly two adapter contributions are expected under this plug-in's point.
		assertEquals(2, Platform.getExtensionRegistry().getConfigurationElementsFor(Activator.ID, "inspectorAdapters").length);

		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"));
		Element view = (Element)xml.getElementsByTagName("view").item(0);
		assertEquals(InspectorView.ID, view.getAttribute("id"));
		assertEquals(InspectorView.class.getName(), view.getAttribute("class"));
		assertEquals(ShowInspectorViewAction.class.getName(), ((Element)xml.getElementsByTagName("action").item(0)).getAttribute("class"));

		Element provider = (Element)xml.getElementsByTagName("sourceProvider").item(0);
		assertEquals(InspectorSourceProvider.class.getName(), provider.getAttribute("provider"));
		String[] variables = new String[2];
		// The first two variable elements, in document order, must match the names the provider
		// reports, in the same order.
		for (int i = 0; i < 2; i++) {
			variables[i] = ((Element)provider.getElementsByTagName("variable").item(i)).getAttribute("name");
		}
		assertArrayEquals(new InspectorSourceProvider().getProvidedSourceNames(), variables);
	}
}
