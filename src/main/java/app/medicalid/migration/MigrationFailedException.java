/*
 * Checked exception with no fields or constructors of its own.
 */
package app.medicalid.migration;

public class MigrationFailedException extends Exception {

}
