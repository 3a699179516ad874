/*
 * Repository type for profiles that adds nothing to DatabaseRepository.
 */
package app.medicalid.repository;

public final class ProfileRepository extends DatabaseRepository {

}
