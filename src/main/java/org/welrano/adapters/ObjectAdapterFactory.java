package org.welrano.adapters;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.welrano.caf.FieldInfo;
import org.welrano.caf.Flags;
import org.welrano.caf.IAdaptableObject;
import org.welrano.operations.OperationManager;
import org.welrano.operations.Operations;

/**
 * Builds the input rows of an adaptable object's fields.
 */
public class ObjectAdapterFactory {

	/**
	 * Adds a row a field to the three-column grid of the parent: its name, a Text bound to it, an
	 * empty filler. Enter or focus loss sets the typed text through FieldInfo.trySet; a set made
	 * at op level 0 on a plain object is an undoable step. Each Text is handed to the callback.
	 * @param readOnly whether the texts are read-only
	 * @param border whether the texts have a border
	 */
	public static void createInputFields(Composite parent, IAdaptableObject obj, IControlCallback callback,
			boolean readOnly, boolean border) {
		for (FieldInfo info : obj.getFieldInfos()) {
			new Label(parent, SWT.NONE).setText(info.getField());
			Text text = new Text(parent, SWT.SINGLE | (readOnly ? SWT.READ_ONLY : 0) | (border ? SWT.BORDER : 0));
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			new Label(parent, SWT.NONE);
			Consumer<Object> show = value -> {
				if (!text.getText().equals(toText(value))) text.setText(toText(value));
				Object tooltip = info.get(Flags.Flag.TOOLTIP);
				text.setToolTipText(tooltip == null ? null : tooltip.toString());
			};
			info.getAdapter().follow(text, show);
			Listener commit = e -> {
				Object old = info.get();
				if (text.getText().equals(toText(old))) return;
				if (!info.trySet(text.getText())) {
					show.accept(old);
				} else if (OperationManager.getOpLevel() == 0 && !info.getAdapter().isProxy()) {
					Operations.changeValue(OperationManager.OP.COMMIT, OperationManager.getUndoContext(new Object[] {obj}),
						info.getField(), new IAdaptableObject[] {obj}, new Object[] {old}, info.get());
				}
			};
			text.addListener(SWT.DefaultSelection, commit);
			text.addListener(SWT.FocusOut, commit);
			callback.configure(obj, info.getField(), text);
		}
	}

	private static String toText(Object value) {
		return value == null ? "" : value.toString();
	}
}
