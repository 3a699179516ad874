/*
 * Abstract base for the repository types; it declares no fields or methods.
 */
package app.medicalid.repository;

public abstract class DatabaseRepository {

}
