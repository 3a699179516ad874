/*
 * Has no members, and the private constructor prevents instances of this class.
 */
package app.medicalid.util;

public final class InterProcess {

    private InterProcess() {} // avoid instantiation
}
