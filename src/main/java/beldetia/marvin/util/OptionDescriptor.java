package beldetia.marvin.util;

/**
 * This describes one selectable option: its name, an optional inverse name, a value type, and the
 * option names to disable, enable or deselect when it is selected.
 */
public class OptionDescriptor {

	public static final int BOOL = 0;
	public static final int NONNEGATIVE_REAL = 1;
	private String name;
	private String inverseName;
	private int type;
	private String description;
	private String[] optionsToDisable;
	private String[] optionsToEnable;
	private String[] optionsToDeselect;
	
	/**
	 * The arrays are copied on entry and the getters return copies, so callers never share the
	 * internal arrays. A null array becomes an empty array.
	 */
	public OptionDescriptor(String name, String inverseName, int type,
			String description, String[] optionsToDisable,
			String[] optionsToEnable, String[] optionsToDeselect) {
		this.name = name;
		this.inverseName = inverseName;
		this.type = type;
		this.description = description;
		if (optionsToDisable != null) {
			int n = optionsToDisable.length;
			String[] disables = new String[n];
			System.arraycopy(optionsToDisable, 0, disables, 0, n);
			this.optionsToDisable = disables;
		} else {
			this.optionsToDisable = new String[0];
		}
		if (optionsToEnable != null) {
			int n = optionsToEnable.length;
			String[] enables = new String[n];
			System.arraycopy(optionsToEnable, 0, enables, 0, n);
			this.optionsToEnable = enables;
		} else {
			this.optionsToEnable = new String[0];
		}
		if (optionsToDeselect != null) {
			int n = optionsToDeselect.length;
			String[] deselects = new String[n];
			System.arraycopy(optionsToDeselect, 0, deselects, 0, n);
			this.optionsToDeselect = deselects;
		} else {
			this.optionsToDeselect = new String[0];
		}
	}
	
	public String getName() {
		return name;
	}
	public String getInverseName() {
		return inverseName;
	}
	/**
	 * An option counts as selected by default exactly when it has an inverse name.
	 */
	public boolean isDefaultSelected() {
		return inverseName != null;
	}
	public int getType() {
		return type;
	}
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the array of option names which should be disabled when this option is selected.
	 * @return the array of option names which should be disabled when this option is selected.
	 */
	public String[] getOptionsToDisable() {
		int n = optionsToDisable.length;
		String[] disables = new String[n];
		System.arraycopy(optionsToDisable, 0, disables, 0, n);
		return disables;
	}
	
	/**
	 * Returns the array of option names which should be enabled when this option is selected.
	 * @return the array of option names which should be enabled when this option is selected.
	 */
	public String[] getOptionsToEnable() {
		int n = optionsToEnable.length;
		String[] enables = new String[n];
		System.arraycopy(optionsToEnable, 0, enables, 0, n);
		return enables;
	}
	
	/**
	 * Returns the array of option names which should be deselected when this option is selected.
	 * @return the array of option names which should be deselected when this option is selected.
	 */
	public String[] getOptionsToDeselect() {
		int n = optionsToDeselect.length;
		String[] deselects = new String[n];
		System.arraycopy(optionsToDeselect, 0, deselects, 0, n);
		return deselects;
	}
	/**
	 * Matching ignores case, so "bool" returns BOOL. Any other string, including an empty one,
	 * throws IllegalArgumentException, and a null s throws NullPointerException.
	 */
	public static int parseType(String s) {
		if (s.equalsIgnoreCase("BOOL")) {
			return BOOL;
		}
		if (s.equalsIgnoreCase("NONNEGATIVE_REAL")) {
			return NONNEGATIVE_REAL;
		}
		throw new IllegalArgumentException("Unknown option type \"" + s + "\"");
	}
	
	@Override
	public String toString() {
		// This keeps Object.toString() after the last dot, giving for example
		// "OptionDescriptor@1a2b[name/inverse]".
		String s = super.toString();
		int lastDot = s.lastIndexOf('.');
		if (lastDot >= 0) {
			s = s.substring(lastDot+1);
		}
		StringBuffer sb = new StringBuffer(s);
		sb.append('[');
		sb.append(getName());
		if (inverseName != null) {
			sb.append("/");
			sb.append(inverseName);
		}
		sb.append(']');
		return sb.toString();
	}

	
}
