/*
 * Stand-in for Grappa's att.grappa.Element, not Grappa itself: written from LanvaVan's calls, it
 * holds a part of a graph that dot has already laid out, by name, with its dot attributes.
 */
package att.grappa;

import java.util.HashMap;

public abstract class Element {
	private final String name;

	/**
	 * The dot attributes by name, e.g. "pos" to "27,18".
	 */
	final HashMap attributes = new HashMap();

	Element(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	/**
	 * The numbers of an attribute such as pos="27,18" or bb="0,0,54,36", or null when it is unset.
	 */
	double[] getNumbers(String key) {
		String value = getAttribute(key);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		double[] numbers = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Double.parseDouble(parts[i].trim());
		}
		return numbers;
	}
}
