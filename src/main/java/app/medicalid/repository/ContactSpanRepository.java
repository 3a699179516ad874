/*
 * Repository type for contact spans that declares nothing beyond DatabaseRepository.
 */
package app.medicalid.repository;

public final class ContactSpanRepository extends DatabaseRepository {

}
