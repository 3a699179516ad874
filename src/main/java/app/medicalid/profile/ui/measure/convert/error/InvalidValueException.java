package app.medicalid.profile.ui.measure.convert.error;

/**
 * Thrown when an entered value lies outside the valid range of its unit.
 */
public final class InvalidValueException extends ConversionException { }
