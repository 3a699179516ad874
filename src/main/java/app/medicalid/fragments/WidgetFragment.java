/*
 * Shows one widget inside the profile layout. newInstance stores a position in the argument
 * bundle, and onCreate reads it back. onCreateView then uses it to pick an entry from the shared
 * descriptor, inflates the widget's layout into the profile container and fills in its
 * description. In edit mode the description becomes an editable field that saves every change
 * through the descriptor's widget DAO. onCreate must run before onCreateView so that the position
 * is set.
 */
package app.medicalid.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.activities.WidgetDescriptor;
import app.medicalid.db.AppSettings;
import app.medicalid.db.model.Widget;
import app.medicalid.util.FontWeight;
import app.medicalid.util.SimpleTextWatcher;

/**
 * A fragment that display a widget.
 */
public final class WidgetFragment extends ProfileFragment {

	private static final String ARG_WIDGET_POSITION = "ARG_WIDGET_POSITION";

	/**
	 * Stays 0 when no arguments were supplied, so the first entry of widgetInfos is shown.
	 */
	private int widgetPosition;

	public static WidgetFragment newInstance( final int positionAsParam ) {
		final WidgetFragment fragment = new WidgetFragment();

		final Bundle args = new Bundle();
		args.putInt( WidgetFragment.ARG_WIDGET_POSITION, positionAsParam );
		fragment.setArguments( args );

		return fragment;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_widget;
	}

	@Override
	public final void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		final Bundle arguments = this.getArguments();
		if ( null != arguments ) {
			// Bundle.getInt returns 0 if the key is absent.
			this.widgetPosition = arguments.getInt( WidgetFragment.ARG_WIDGET_POSITION );
		}
	}

	@Override
	public final View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState
	) {
		// Inflate profile layout
		final View v = super.onCreateView( inflater, container, savedInstanceState );

		// The stored position is an index into widgetInfos, which is not the same thing as the
		// widget id read below.
		final WidgetDescriptor.WidgetInfo info = MedicalId.descriptor.widgetInfos.get( this.widgetPosition );
		// The compat layout is chosen below API 17 or in OVERLAY lockscreen mode. For example, on
		// API 16 it is always the compat layout, while on API 21 it is compat only in OVERLAY
		// mode.
		final int layoutId = ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || this.settings.getLockscreenMode() == AppSettings.LockscreenMode.OVERLAY
				? info.compatLayoutResId
				: info.layoutResId );

		// Get the container to be filled with the inflated widget
		final FrameLayout container2 = (FrameLayout) v.findViewById( R.id.container );
		// Inflate widget layout
		final View widget = inflater.inflate( layoutId, container2, false );

		// Fill widget
		final WidgetDescriptor descriptor = MedicalId.descriptor;
		final int widgetId = info.widgetId;
		final Widget model = descriptor.findWidget( widgetId );
		// If no model is saved for this id, the widget's default label string from resources is
		// shown. Otherwise the saved text is shown.
		String text = null == model ? descriptor.context.getString( MedicalId.descriptor.getWidgetInfo( widgetId ).labelResId ) : model.get( Widget.TEXT );

		final TextView description = (TextView) widget.findViewById( R.id.widget_description );
		// In edit mode the description's parent is cast to LinearLayout, so the widget layouts
		// must nest it in one.
		if ( MedicalId.isEditMode() ) {
			// Replace TextView with an EditText

			// Get TextView's parent
			final LinearLayout parent = (LinearLayout) description.getParent();
			// Remove TextView
			parent.removeView( description );

			// Inflate new EditText
			final View input = inflater.inflate( info.editLayoutResId, parent );

			// inflate with a root attaches the view and returns the parent, which is why the field
			// is looked up by id.
			final EditText editText = (EditText) input.findViewById( R.id.editable_label );
			// Set title
			editText.setText( text );
			// Save changes
			editText.addTextChangedListener(
					new SimpleTextWatcher() {
						@Override
						public final void afterTextChanged( final Editable s ) {
							final WidgetDescriptor currentDescriptor = MedicalId.descriptor;
							final int editedWidgetId = info.widgetId;
							final String value = s.toString();

							// The model is looked up again on each change, and a new one is
							// created the first time a widget without saved text is edited. Its
							// id, timestamp and text are then overwritten.
							Widget editedModel = currentDescriptor.findWidget( editedWidgetId );
							if ( null == editedModel ) {
								editedModel = new Widget();
							}
							editedModel.setWidgetId( Integer.valueOf( editedWidgetId ) );
							editedModel.setUpdatedAt( Long.valueOf( System.currentTimeMillis() ) );
							editedModel.setText( value );

							// Saves on every text change, not only when editing ends.
							currentDescriptor.widgetDao.save( editedModel );
						}
					}
			);
			// Focus on it
			editText.requestFocus( View.FOCUS_RIGHT );
		}
		else {
			// Outside edit mode the text is only displayed.
			description.setText( text );
		}

		// Apply the thin font
		FontWeight.THIN.apply( this.getActivity(), widget );

		// Insert widget into the container
		container2.addView( widget );

		return v;
	}
}
