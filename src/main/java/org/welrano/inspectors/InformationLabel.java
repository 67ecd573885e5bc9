package org.welrano.inspectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A composite with one centered label in a single-column grid. The label style argument is
 * ignored.
 */
public class InformationLabel extends Composite {

	private Label label;

	/**
	 * Creates a Composite that displays the specified text centered.
	 * 
	 * @param aParent the parent composite, never {@code null} 
	 * @param aStyle regular composite style
	 * @param aLabelStyle not used
	 * @param aText text to be displayed
	 */
	public InformationLabel(Composite aParent, int aStyle, int aLabelStyle, String aText) {
		super(aParent, aStyle);

		setLayout(new GridLayout());
		
		label = new Label(this, SWT.NONE);
		label.setAlignment(SWT.CENTER);
		label.setText(aText);
	}


	/**
	 * Replaces only the label text; the layout is not recomputed here.
	 */
	public void setText(String aText) {

		label.setText(aText);
	}

}
