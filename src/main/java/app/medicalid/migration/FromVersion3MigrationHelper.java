package app.medicalid.migration;

/**
 * Migrate from version 3 to current version
 */
public class FromVersion3MigrationHelper {

    protected static final class PreferenceKeys {
    }

    protected static final class MedicalIdVersion3PropertyFetcher {
    }

}
