package org.welrano.ui;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A structured selection that names one of its elements as the lead.
 */
public class LeadStructuredSelection extends StructuredSelection {

	private final Object leadElement;

	public LeadStructuredSelection(Object aLeadElement, List<?> anElements) {
		super(anElements);
		leadElement = aLeadElement;
	}

	public Object getLeadElement() {
		return leadElement;
	}
}
