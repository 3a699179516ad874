package app.medicalid.util;

import d.b.a.p.a_2;

/**
 * Configuration for Glide library
 */
public class MedicalIdGlideModule extends a_2 {}
