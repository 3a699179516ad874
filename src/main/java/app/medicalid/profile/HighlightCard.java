/*
 * Shows a card with an icon, a label and up to two buttons at the top of a given container. A
 * Builder collects the type, label and optional negative and positive text with listeners, and
 * build creates the card. show inflates the card layout, shows only the buttons whose text is
 * non-null and inserts the card as the first child of the root. A button click hands the card
 * itself to its listener, which can call removeCard; removeCard does nothing until show has stored
 * the parent and the card.
 */
package app.medicalid.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import app.medicalid.R;

import com.transitionseverywhere.f;

public class HighlightCard {

	public enum HighlightCardType {
		INFORMATION(R.drawable.ic_info_black_36dp),
		QUESTION(R.drawable.ic_help_circle_black_36dp);

		/**
		 * Drawable resource that show draws at the start of the label, sized to 36 dp.
		 */
		int iconResId;

		HighlightCardType(final int drawableId) {
			iconResId = drawableId;
		}
	}

	private ViewGroup parentView;
	private ViewGroup cardView;
	private int cardIndex;
	private String label;
	private HighlightCardType type;
	private HighlightCardClickListener negativeListener;
	private String negativeText;
	private HighlightCardClickListener positiveListener;
	private String positiveText;

	private HighlightCard(final String label,
												final HighlightCardClickListener negativeListener, final String negativeText,
												final HighlightCardClickListener positiveListener, final String positiveText,
												final HighlightCardType type) {
		this.label = label;

		this.negativeListener = negativeListener;
		this.negativeText = negativeText;

		this.positiveListener = positiveListener;
		this.positiveText = positiveText;

		this.type = type;
	}

	// Package-level access to the private constructor; the extra argument is ignored
	HighlightCard(final String label,
								final HighlightCardClickListener negativeListener, final String negativeText,
								final HighlightCardClickListener positiveListener, final String positiveText,
								final HighlightCardType type, final byte unused) {
		this(label, negativeListener, negativeText, positiveListener, positiveText, type);
	}

	/*
	 * Listener for the buttons in the highlight card view
	 */
	public abstract static class HighlightCardClickListener {
		/**
		 * Receives the card rather than the clicked view, so a handler can act on the card, for
		 * example by calling removeCard.
		 */
		abstract void onClick(final HighlightCard card);
	}

	private void onPositiveClicked(final View v) {
		// Only attached as a click handler in show when positiveText is non-null.
		positiveListener.onClick(this);
	}

	private void onNegativeClicked(final View v) {
		negativeListener.onClick(this);
	}

	/**
	 * Remove this HighlightCard from the view hierarchy
	 */
	protected final void removeCard() {
		// Returns early if show never ran or the parent has no children, so calling this first is
		// harmless.
		if (parentView == null || cardView == null || parentView.getChildCount() <= 0) {
			return;
		}

		// cardIndex is always 0 after show, so this inspects the first child. The tag check means
		// that if another view has since been inserted at index 0, nothing is removed.
		final Object tag = parentView.getChildAt(cardIndex).getTag();
		if (tag != null && tag.equals("HIGHLIGHT_CARD")) {
			f.a(parentView);
			parentView.removeViewAt(cardIndex);
		}
	}

	@SuppressLint("InflateParams")
	public final void show(final Context context, final ViewGroup root) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		parentView = root;

		// Inflated without a parent, so the layout's root layout params are not applied here; the
		// view is attached by addView at the end of this method.
		cardView = (ViewGroup) inflater.inflate(R.layout.highlight_card, null);
		// Matches the index used in root.addView below, which is what removeCard relies on.
		cardIndex = 0;
		cardView.setTag("HIGHLIGHT_CARD");

		final View background = cardView.findViewById(R.id.highlight_card_background);
		// The cast requires the layout's background to be a bitmap. The replacement reports a
		// minimum size of 0, so the bitmap's own size no longer sets a minimum size for the
		// background view.
		final BitmapDrawable oldBackground = (BitmapDrawable) background.getBackground();
		final BitmapDrawable newBackground = new BitmapDrawable(context.getResources(), oldBackground.getBitmap()) {
			public int getMinimumHeight() {
				return 0;
			}

			public int getMinimumWidth() {
				return 0;
			}
		};
		// Copies the tiling from the original, because the new drawable starts without tile modes.
		newBackground.setTileModeXY(oldBackground.getTileModeX(), oldBackground.getTileModeY());
		background.setBackground(newBackground);

		final Drawable icon = ContextCompat.getDrawable(context, type.iconResId);

		// setCompoundDrawables uses the bounds already set on the drawable, so they are set here
		// from system display metrics. At density 2.0, 36 dp gives 72 by 72 pixels.
		float density = Resources.getSystem().getDisplayMetrics().density;
		int sizeInDp = 36;
		int sizeInPixels = (int) (sizeInDp * density);
		icon.setBounds(0, 0, sizeInPixels, sizeInPixels);

		final TextView labelView = (TextView) cardView.findViewById(R.id.highlight_card_label);
		labelView.setCompoundDrawables(icon, null, null, null);

		// buttons
		final View negativeButtonWrapper = cardView.findViewById(R.id.button_wrapper_highlight_card_negative);
		final View positiveButtonWrapper = cardView.findViewById(R.id.button_wrapper_highlight_card_positive);

		// The negative button is shown only when it has text; its listener is stored separately
		// and is not checked here.
		if (negativeText != null) {
			final AppCompatButton button = (AppCompatButton) cardView.findViewById(R.id.button_highlight_card_negative);
			button.setOnClickListener(this::onNegativeClicked);
			button.setText(negativeText);

			negativeButtonWrapper.setVisibility(View.VISIBLE);
		} else {
			negativeButtonWrapper.setVisibility(View.GONE);
		}

		if (positiveText != null) {
			final AppCompatButton button = (AppCompatButton) cardView.findViewById(R.id.button_highlight_card_positive);
			button.setOnClickListener(this::onPositiveClicked);
			button.setText(positiveText);

			// With density 3.0, the 56 dp indent comes to 168 pixels. It uses the context's
			// metrics, not the system metrics used for the icon.
			if (negativeText == null) {
				// indent the positive button when there is no negative button
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
					context.getResources().getDisplayMetrics());
				positiveButtonWrapper.setPadding(padding, 0, 0, 0);
			}

			positiveButtonWrapper.setVisibility(View.VISIBLE);
		} else {
			positiveButtonWrapper.setVisibility(View.GONE);
		}

		labelView.setText(label);

		// Index 0 places the card above all existing children, which is where removeCard looks for
		// it.
		root.addView(cardView, 0);
	}

	/**
	 * Builder for the HighlightCard class
	 */
	public static class Builder {
		/**
		 * Both button pairs stay null unless their setter is called, and show then hides those
		 * buttons.
		 */
		String label;
		HighlightCardType type;
		HighlightCardClickListener negativeListener;
		String negativeText;
		HighlightCardClickListener positiveListener;
		String positiveText;

		public Builder(final HighlightCardType type, final String label) {
			this.label = label;
			this.type = type;
		}

		/**
		 * Calling this again overwrites the earlier text and listener; null text keeps the button
		 * hidden.
		 */
		public final Builder setNegative(final String text, final HighlightCardClickListener listener) {
			negativeListener = listener;
			negativeText = text;

			return this;
		}

		public final Builder setPositive(final String text, final HighlightCardClickListener listener) {
			positiveListener = listener;
			positiveText = text;

			return this;
		}

		public final HighlightCard build() {
			// Each call creates a separate card from the current values, so one builder can
			// produce several cards.
			return new HighlightCard(label, negativeListener, negativeText, positiveListener, positiveText, type);
		}
	}

}
