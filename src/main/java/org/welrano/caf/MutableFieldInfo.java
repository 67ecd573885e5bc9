package org.welrano.caf;

/**
 * A FieldInfo copied from a template, with its own adapter and replaceable flags.
 */
public class MutableFieldInfo extends FieldInfo {

	public MutableFieldInfo(Object owner, FieldInfo template, AbstractAdapter<?> adapter) {
		super(owner, template.getField(), adapter);
		flags = new Flags(template.getFlags());
	}

	public void setFlags(Flags flags) {
		this.flags = flags;
	}
}
