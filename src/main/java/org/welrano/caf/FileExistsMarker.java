package org.welrano.caf;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a text in red while the path it holds does not resolve to an existing resource.
 */
public class FileExistsMarker implements VerifyListener {

	private final IPathResolver resolver;

	public FileExistsMarker(IPathResolver resolver) {
		this.resolver = resolver;
	}

	/** Marks the text for the path it holds now. */
	public void init(Text text) {
		mark(text, text.getText());
	}

	@Override
	public void verifyText(VerifyEvent e) {
		Text text = (Text)e.widget;
		String old = text.getText();
		mark(text, old.substring(0, e.start) + e.text + old.substring(e.end));
	}

	private void mark(Text text, String path) {
		IResource resource = resolver.resolve(path);
		boolean exists = resource != null && resource.exists();
		text.setForeground(exists ? null : text.getDisplay().getSystemColor(SWT.COLOR_RED));
	}
}
