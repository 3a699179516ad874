/*
 * Final checked subtype of TransformationException with no fields.
 */
package app.medicalid.profile.measurement.converters.exceptions;

public final class ValueOutOfBoundsException extends TransformationException {

    public ValueOutOfBoundsException() {
        super();
    }

}
