/*
 * Declares no methods, so implementing it adds no behavior.
 */
package app.medicalid.sms_alert2;

public interface SendStateListener {
}
