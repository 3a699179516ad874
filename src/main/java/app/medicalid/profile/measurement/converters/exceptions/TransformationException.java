/*
 * Checked exception base for measurement conversion failures.
 */
package app.medicalid.profile.measurement.converters.exceptions;

public class TransformationException extends Exception {

    public TransformationException() {
        super();
    }

}
