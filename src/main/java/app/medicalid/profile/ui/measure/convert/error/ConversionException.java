/*
 * Checked exception that parse throws when text cannot become a value.
 */
package app.medicalid.profile.ui.measure.convert.error;

public class ConversionException extends Exception {
}
