/*
 * Declares no members, so it holds no checks and no state.
 */
package app.medicalid.util;

public class ThreadPreconditions {

}
