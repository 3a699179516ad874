/*
 * Wraps a list created empty at construction; hashCode delegates to that list.
 */
package app.medicalid.util;

import java.util.ArrayList;
import java.util.List;

public class CircularList<T> {

	private final List<T> items;

	public CircularList() {
		this.items = new ArrayList<>();
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}
}
