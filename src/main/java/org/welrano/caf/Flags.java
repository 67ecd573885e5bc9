package org.welrano.caf;

import java.util.EnumMap;
import java.util.Map;

/**
 * The flags of a field, each with a value (TRUE for a plain flag, the text for TOOLTIP).
 */
public class Flags {

	public enum Flag { WS_FILE, WS_DIRECTORY, TOOLTIP, LABEL }

	private final Map<Flag, Object> values = new EnumMap<>(Flag.class);

	public Flags(Flag... flags) {
		for (Flag flag : flags) {
			values.put(flag, Boolean.TRUE);
		}
	}

	public Flags(Flags flags) {
		values.putAll(flags.values);
	}

	public boolean contains(Flag flag) {
		return values.containsKey(flag);
	}

	/** Sets the flag's value; null clears the flag. */
	public void set(Flag flag, Object value) {
		if (value == null) {
			values.remove(flag);
		} else {
			values.put(flag, value);
		}
	}

	public Object get(Flag flag) {
		return values.get(flag);
	}
}
