package app.photo;

/**
 * Marker type with no methods; GalleryPicker implements it.
 */
public interface PhotoPickCallback {
  // Tag Interface
}
