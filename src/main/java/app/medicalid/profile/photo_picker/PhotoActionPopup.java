package app.medicalid.profile.photo_picker;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.annotation.NonNull;

import app.medicalid.R;
import app.medicalid.util.Misc;

import java.util.ArrayList;

/**
 * A popup helper, generating a {@link ListPopupWindow} to present the list of photo-taking choices
 * to the user and handles each selected option with a callback interface {@link Listener}.
 * <p>
 * The choices available vary upon the supplied flags.
 */
public class PhotoActionPopup
{
    /**
     * Holder for the flags specifying what choices of photo selection are available.
     */
    public static final class Flags {}

    /**
     * Holder for the combined modes of the flags.
     */
    public static final class Modes {}

    /**
     * The constant for the {@link ChoiceListItem#choiceId} parameter, set if the user chooses to
     * take a new photo.
     */
    private static final int ITEM_TAKE_PHOTO   = 0x1;
    /**
     * The constant for the {@link ChoiceListItem#choiceId} parameter, set if the user chooses to
     * pick a photo from gallery.
     */
    private static final int ITEM_PICK_PHOTO   = 0x1 << 1;
    /**
     * The constant for the {@link ChoiceListItem#choiceId} parameter, set if the user chooses to
     * remove the current photo, if any.
     */
    private static final int ITEM_REMOVE_PHOTO = 0x3;

    /**
     * Builds the photo action popup, generating all the respective content and listeners needed.
     * The {@link Listener} supplied handles all the events for the popup, based on the flags,
     * whether are supplied or not.
     *
     * @param context    the context on which this popup is generated, a valid activity context
     * @param anchorView the view to anchor the popup to
     * @param listener   the listener that handles all the user input the popup receives
     * @param flags      the flags by which the options will be decided
     * @return the generated popup
     *
     * @see #handleItemClick(ArrayList, Listener, ListPopupWindow, AdapterView, View, int, long)
     */
    public static ListPopupWindow buildPopup(
            @NonNull Context context,
            @NonNull View anchorView,
            @NonNull Listener listener,
            int flags)
    {
        // Construct the list of choices of capturing photos
        ArrayList<PhotoActionPopup.ChoiceListItem> choices = new ArrayList<>(4);

        // Flag 0x1: a photo is present, so it can be removed
        boolean hasPicture = (flags & 0x1) > 0;
        // Remove is added before the others, so whenever it is offered it is the top entry.
        if (hasPicture)
            choices.add(new PhotoActionPopup.ChoiceListItem(ITEM_REMOVE_PHOTO,
                            context.getString(R.string.remove_photo)));

        // Flag 0x2: taking and picking a photo are offered
        if ((flags & 0x2) > 0) {
            // With a photo present, the labels offer a replacement photo rather than a first one.
            String actionLabelTake = context.getString(hasPicture ? R.string.take_new_photo : R.string.take_photo);
            String actionLabelPick = context.getString(hasPicture ? R.string.pick_new_photo : R.string.pick_photo);

            // Taking a photo depends on Misc.hasCamera; picking from a gallery is offered whenever
            // flag 0x2 is set.
            if(Misc.hasCamera(context))
            {
                choices.add(new PhotoActionPopup.ChoiceListItem(ITEM_TAKE_PHOTO, actionLabelTake));
            }

            choices.add(new PhotoActionPopup.ChoiceListItem(ITEM_PICK_PHOTO, actionLabelPick));
        }

        // Setting up the ListPopupWindow
        final ArrayAdapter<PhotoActionPopup.ChoiceListItem> adapter =
            new ArrayAdapter<PhotoActionPopup.ChoiceListItem>(context, R.layout.list_popup_item,
                    choices);
        // With neither flag set the choices list is empty, but the popup is still built and
        // returned.
        ListPopupWindow win = new ListPopupWindow(context, null, 0, R.style.ListPopupWindow);

        win.setAnchorView(anchorView);
        win.setAdapter(adapter);
        // The click position indexes the same choices list the adapter shows, so both stay aligned
        // only while that list is left unchanged.
        win.setOnItemClickListener((p, v, pos, id) -> handleItemClick(choices, listener, win, p, v, pos, id));
        // As a modal popup it takes focus, and a touch outside dismisses it instead of reaching
        // the views behind.
        win.setModal(true);
        // The popup does not interact with the soft keyboard and may be placed over it.
        win.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);

        // Check min width requirements
        int minWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_action_popup_min_width);

        // Without an explicit width the popup takes the anchor's width. A narrow anchor, or one
        // not yet laid out and still 0 wide, gets the minimum width instead.
        if (anchorView.getWidth() < minWidth) {
            win.setWidth(minWidth);
        }

        return win;
    }

    /**
     * Handles an item click event from the popup through a specified callback {@link Listener} and
     * performs the specified action selected. After the click is handled, the whole popup is
     * dismissed.
     *
     * @param choices   the current choices being displayed on the list
     * @param listener  the listener that handles all the user input the popup receives
     * @param win       the popup window supplied for dismissal
     * @param p         the parent of the clicked item
     * @param v         the view of the clicked item
     * @param pos       the position of the clicked item in the list
     * @param id        the item id of the clicked item
     */
    private static void handleItemClick(
            ArrayList<ChoiceListItem> choices,
            @NonNull Listener listener,
            ListPopupWindow win,
            AdapterView<?> p, View v, int pos, long id)
    {
        PhotoActionPopup.ChoiceListItem selected = choices.get(pos);

        // Without a default case, an unmatched id calls no listener and only leads to dismissal.
        switch (selected.choiceId) {
            case ITEM_TAKE_PHOTO:
                listener.onTakePhoto();
                break;

            case ITEM_PICK_PHOTO:
                listener.onPickPhoto();
                break;

            case ITEM_REMOVE_PHOTO:
                listener.onRemovePhoto();
                break;
        }

        // The listener runs first. The isShowing check prevents a second dismissal when the
        // listener has already closed the window.
        if (win != null && win.isShowing()) {
            win.dismiss();
        }
    }


    /**
     * A simple callback interface that creates a range of user events to be handled by the
     * container of the popup.
     */
    public interface Listener
    {
        /**
         * Handles a photo taking event.
         */
        void onTakePhoto();

        /**
         * Handles a photo picking event from a gallery app.
         */
        void onPickPhoto();

        /**
         * Handles a photo removal event.
         */
        void onRemovePhoto();
    }

    /**
     * A data class used to represent a list item in the popup menu
     */
    static final class ChoiceListItem
    {
        /**
         * A unique id used to identify the type that this item represents and if any actions must be taken.
         */
        final int     choiceId;
        private final String        label;

        /**
         * Constructs a new item displayable on the list with the specified id and label.
         *
         * @param id    the id which will be used to identify what type of {@linkplain ChoiceListItem item} this is
         * @param label the label to be presented on the list item, using the objects toString() support
         */
        public ChoiceListItem(int id, String label)
        {
            choiceId = id;
            this.label = label;
        }

        /**
         * A {@code String} representing this list item. By default, this method prints the label
         * supplied at construction time.
         *
         * @return a {@code String} that will be used to represent this list item when it is presented
         *         in the list
         */
        @Override
        public final String toString()
        {
            // ArrayAdapter displays each item through toString, so the label is the visible text.
            return label;
        }
    }
}
