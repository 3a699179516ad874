package app.medicalid.util;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Configuration for Glide library
 */
public class MedicalIdGlideModule extends AppGlideModule {}
