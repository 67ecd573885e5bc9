package org.welrano.ui;

/**
 * Told when the edited object or the edit mode changes.
 */
public interface IEditObjectsChangedListener {

	public enum EditObjectMode {
		GLOBALEDITS,
		LOCALEDITS
	}

	public void editObjectChanged(Object editObject, EditObjectMode editObjectMode, Object modeData, EditObjectMode newEditObjectMode);
}
