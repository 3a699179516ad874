package app.medicalid;

public final class BuildConfig {}
