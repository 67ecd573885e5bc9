package org.welrano.caf;

/**
 * A field of a model object: its name, the adapter that reads and writes it, and its flags.
 * A model declares one as {@code new FieldInfo(this, "Size", sizeAdapter, Flags.Flag.LABEL)}.
 */
public class FieldInfo {

	private final String field;
	private final AbstractAdapter<?> adapter;
	protected Flags flags;

	/** @param owner the model object, whose changes sets report (null: none) */
	public FieldInfo(Object owner, String field, AbstractAdapter<?> adapter, Flags.Flag... flags) {
		this.field = field;
		this.adapter = adapter;
		this.flags = new Flags(flags);
		if (owner != null) {
			adapter.bind(owner, field);
		}
	}

	public String getField() {
		return field;
	}

	@SuppressWarnings("unchecked")
	public <T> AbstractAdapter<T> getAdapter() {
		return (AbstractAdapter<T>)adapter;
	}

	public Object get() {
		return adapter.get();
	}

	/**
	 * Sets the value; a String for a field holding another type is first converted with that
	 * type's valueOf(String) (numbers, booleans, enums).
	 * @return false when the value could not be converted or does not fit the field
	 */
	public boolean trySet(Object value) {
		Object current = get();
		try {
			if (value instanceof String && current != null && !(current instanceof String)) {
				value = current.getClass().getMethod("valueOf", String.class).invoke(null, ((String)value).trim());
			}
			getAdapter().set(value);
			return true;
		} catch (ReflectiveOperationException | ClassCastException e) {
			return false;
		}
	}

	public Flags getFlags() {
		return flags;
	}

	public boolean contains(Flags.Flag flag) {
		return flags.contains(flag);
	}

	public Object get(Flags.Flag flag) {
		return flags.get(flag);
	}

	/** Refreshes the field's widgets. */
	public void update() {
		AbstractAdapter<Object> a = getAdapter();
		a.show(a.get());
	}

	/** Refreshes the field's widgets, with that tooltip. */
	public void update(String tooltip) {
		flags.set(Flags.Flag.TOOLTIP, tooltip);
		update();
	}
}
