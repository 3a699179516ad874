/*
 * Non-instantiable holder of two empty nested classes, Event and Param.
 */
package app.medicalid.util;

public final class Analytics {

	private Analytics() { }

	public static final class Event {
	}

	public static final class Param {
	}
}
