/*
 * Empty marker interface for view holders used in item touch handling.
 */
package app.medicalid.util;

public interface ItemTouchHelperViewHolder {

}
