package app.medicalid.util;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {
}
