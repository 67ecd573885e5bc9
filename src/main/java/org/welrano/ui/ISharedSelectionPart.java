package org.welrano.ui;

/**
 * A part whose selection is shared with the other parts of the same key.
 */
public interface ISharedSelectionPart {

	public String getSharedSelectionKey();
}
