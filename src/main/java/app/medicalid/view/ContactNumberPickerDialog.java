/*
 * Bottom sheet that shows a contact's name, photo and phone numbers and dials a number when it is
 * tapped. The caller supplies everything through fragment arguments: onCreateDialog copies them
 * into fields, and onCreateView, which the fragment runs after the dialog exists, builds the list
 * and the photo headers from those fields. NumberAdapter renders one row per ContactNumber and
 * dials that row's number on click. The header has a small and a large form that swap when either
 * photo is tapped, and the sheet opens collapsed and can show over the lock screen.
 */
package app.medicalid.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;
import app.avatar.AvatarLoader;
import app.avatar.ContactQueries;
import app.medicalid.db.ContactNumber;
import app.medicalid.util.MedicalIdUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.io.ByteStreams;

import timber.log.Timber;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactNumberPickerDialog extends BottomSheetDialogFragment {

	/**
	 * Holds the views of one number row, looked up once when the row is inflated.
	 */
	public static class NumberViewHolder extends RecyclerView.ViewHolder {
		public final View itemView;
		public final TextView numberText, typeText;
		public final ImageView iconView;

		public NumberViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			this.numberText = itemView.findViewById(R.id.textview_number);
			this.typeText = itemView.findViewById(R.id.textview_type);
			this.iconView = itemView.findViewById(R.id.icon_phone);
		}
	}

	/**
	 * Keeps the list it is given rather than a copy, so the list passed in is the one it renders.
	 */
	public static final class NumberAdapter extends RecyclerView.Adapter {
		public Context context;
		public List<ContactNumber> contacts;

		public NumberAdapter(Context context, List<ContactNumber> contacts) {
			this.context = context;
			this.contacts = contacts;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.contact_number_picker_list_item, parent, false);
			return new NumberViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			NumberViewHolder viewHolder = (NumberViewHolder) holder;
			ContactNumber number = contacts.get(position);
			viewHolder.numberText.setText(number.number);
			viewHolder.typeText.setText(number.type);
			// The listener captures this row's ContactNumber, so a recycled row gets a fresh
			// listener on each bind.
			viewHolder.itemView.setOnClickListener(v -> {
				MedicalIdUtils.callNumber(context, number.number);
			});
			// Only the first row shows the phone icon; INVISIBLE instead of GONE keeps the icon's
			// space so the numbers line up.
			if (position == 0) {
				viewHolder.iconView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iconView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public int getItemCount() {
			return contacts.size();
		}
	}

	/**
	 * Starts empty and is replaced by the argument list in onCreateDialog.
	 */
	public List<ContactNumber> contacts = new ArrayList<>();
	/**
	 * Set from arguments in onCreateDialog; the code treats a null photoUri as no photo.
	 */
	public String contactName, lookupKey, photoUri;
	public RecyclerView recyclerView;
	public NumberAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_contact_number_picker, container);
		recyclerView = view.findViewById(R.id.recycler_view);
		adapter = new NumberAdapter(getContext(), contacts);
		recyclerView.setAdapter(adapter);

		// Both header forms get the same name; tapping either photo hides its own form and shows
		// the other.
		View smallContainer = view.findViewById(R.id.contact_container_small);
		View largeContainer = view.findViewById(R.id.contact_container_large);
		TextView smallName = view.findViewById(R.id.textview_contact_name_small);
		TextView largeName = view.findViewById(R.id.textview_contact_name_large);
		smallName.setText(contactName);
		largeName.setText(contactName);
		ImageView smallPhoto = view.findViewById(R.id.imageview_user_main_small);
		ImageView largePhoto = view.findViewById(R.id.imageview_user_main_large);
		smallPhoto.setOnClickListener(v -> {
			smallContainer.setVisibility(View.GONE);
			largeContainer.setVisibility(View.VISIBLE);
		});
		largePhoto.setOnClickListener(v -> {
			largeContainer.setVisibility(View.GONE);
			smallContainer.setVisibility(View.VISIBLE);
		});
		Context context = getContext();
		AvatarLoader.LetterOptions smallOptions = new AvatarLoader.LetterOptions();
		// An empty name leaves letter and displayName at their defaults, while resourceId is set
		// either way; the name must not be null, as its length is read.
		if (contactName.length() > 0) {
			smallOptions.letter = contactName.charAt(0);
			smallOptions.displayName = contactName;
		}
		smallOptions.resourceId = R.drawable.default_profile_image;
		// The small header uses the tiny diameter and loads from the photo URI, or from null when
		// there is none.
		AvatarLoader loader = new AvatarLoader(context, false, true,
				smallOptions, R.dimen.photo_diameter_tiny);
		loader.loadUri(smallPhoto, photoUri == null ? null : Uri.parse(photoUri));
		// Any failure while building the large photo goes to Timber, and the view is still
		// returned.
		try {
			AvatarLoader.LetterOptions largeOptions = new AvatarLoader.LetterOptions();
			if (contactName.length() > 0) {
				largeOptions.letter = contactName.charAt(0);
				largeOptions.displayName = contactName;
			}
			largeOptions.resourceId = R.drawable.default_profile_image;
			AvatarLoader loader2 = new AvatarLoader(context, false, true,
					largeOptions, R.dimen.photo_diameter_medium);
			// The large photo reads the contact's image stream through the lookup URI, asking the
			// provider for the high-resolution version; try-with-resources closes the stream.
			if (photoUri != null) {
				try (InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
						context.getContentResolver(), ContactQueries.lookupContactUri(context, lookupKey), true)) {
					if (is != null) {
						// A stream that opens returns early, so the fallback below is not loaded
						// as well.
						loader2.loadBytes(largePhoto, ByteStreams.toByteArray(is));
						return view;
					}
				}
			}
			// Reached when there is no photo URI or no stream; the loader gets null bytes along
			// with the large letter options set above.
			loader2.loadBytes(largePhoto, null);
		} catch (Throwable e) {
			Timber.e(e);
		}
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		if (window != null) {
			// Lets the sheet's window draw behind the system bars and show over the lock screen.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		// Once shown, the sheet is set to its collapsed state; if the design bottom sheet view is
		// not found nothing changes.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				BottomSheetDialog loadedDialog = (BottomSheetDialog) dialogInterface;
				FrameLayout bottomSheetLayout = loadedDialog.findViewById(R.id.design_bottom_sheet);
				if (bottomSheetLayout != null) {
					BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetLayout);
					behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
			}
		});
		// Read here because onCreateView runs after this and uses these fields; getArguments must
		// not be null, so the fragment needs a Bundle with contactLookupKey, contactName,
		// contactNumbers and contactPhotoUri.
		Bundle arguments = getArguments();
		lookupKey = arguments.getString("contactLookupKey");
		contactName = arguments.getString("contactName");
		contacts = arguments.getParcelableArrayList("contactNumbers");
		photoUri = arguments.getString("contactPhotoUri");
		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView: the adapter set there is set again here, together with the
		// vertical layout manager the list needs to lay out its rows.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
	}

}
