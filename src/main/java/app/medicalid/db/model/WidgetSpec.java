/*
 * Declares an empty class with no members and no behavior.
 */
package app.medicalid.db.model;

public class WidgetSpec {

}
