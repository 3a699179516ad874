/*
 * Lists the placeholder tokens for alert messages. getValues returns their strings in declaration
 * order, which puts $coordinates_link before $coordinates, a prefix of it.
 */
package app.medicalid.util;

public enum AlertMessagePlaceholder {
	PLACEHOLDER_ADDRESS("$address"),
	PLACEHOLDER_ALTITUDE("$altitude"),
	PLACEHOLDER_COORDINATES_LINK("$coordinates_link"),
	PLACEHOLDER_COORDINATES("$coordinates"),
	PLACEHOLDER_FIRSTNAME("$firstname"),
	PLACEHOLDER_LASTNAME("$lastname");

	public String value;

	AlertMessagePlaceholder(String value) {
		this.value = value;
	}

	public static String[] getValues() {
		String[] values = new String[AlertMessagePlaceholder.values().length];

		for (int i = 0; i < AlertMessagePlaceholder.values().length; i++) {
			values[i] = AlertMessagePlaceholder.values()[i].value;
		}

		return values;
	}
}
