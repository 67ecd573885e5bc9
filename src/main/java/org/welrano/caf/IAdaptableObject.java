package org.welrano.caf;

/**
 * An object whose fields can be listed, read and set through FieldInfos.
 */
public interface IAdaptableObject {

	FieldInfo[] getFieldInfos();

	/** @return the info of that field, or null when the object has no such field */
	FieldInfo getFieldInfo(String field);

	String getLabel();

	/** @return the adapter of the label, or null */
	AbstractAdapter<String> getLabelAdapter();
}
