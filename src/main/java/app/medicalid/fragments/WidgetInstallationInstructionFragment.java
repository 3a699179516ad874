package app.medicalid.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.util.HtmlUtils;

import java.util.Locale;

/**
 * A {@link Fragment} subclass that display one instruction for installing a
 * widget.
 */
public class WidgetInstallationInstructionFragment
		extends Fragment
{
	/** The argument instruction number parameter. */
	private static final String ARG_INSTRUCTION_NUMBER = "instructionNumber";
	/** The argument instruction value parameter. */
	private static final String ARG_INSTRUCTION_VALUE = "instructionResId";

	/** The instruction number. Can be any number, from 1 to 9, for example. */
	private int instructionNumber;
	/** The instruction value. */
	private int instructionResId;

	/**
	 * Create a new instance of this fragment using the provided parameters.
	 *
	 * @param instructionNumber  The instruction number. Can be any number, from
	 *                           1 to 9, for example.
	 * @param instructionResId   The instruction resource ID value.
	 * @return                   A new instance of fragment
	 *                           WidgetInstallationInstructionFragment.
	 */
	public static WidgetInstallationInstructionFragment newInstance(
			final int instructionNumber,
			final int instructionResId )
	{
		final WidgetInstallationInstructionFragment fragment = new WidgetInstallationInstructionFragment();

		final Bundle args = new Bundle();
		// The keys must match the ones read in onCreate. The value key is "instructionResId", not
		// the constant's name.
		args.putInt( WidgetInstallationInstructionFragment.ARG_INSTRUCTION_NUMBER, instructionNumber );
		args.putInt( WidgetInstallationInstructionFragment.ARG_INSTRUCTION_VALUE, instructionResId );
		fragment.setArguments( args );

		return fragment;
	}

	/**
	 * Constructor.
	 */
	public WidgetInstallationInstructionFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Without arguments both fields stay 0, and getString(0) in onCreateView would then fail.
		if ( this.getArguments() != null ) {
			// getInt returns 0 for a missing key.
			this.instructionNumber = this.getArguments().getInt( WidgetInstallationInstructionFragment.ARG_INSTRUCTION_NUMBER );
			this.instructionResId = this.getArguments().getInt( WidgetInstallationInstructionFragment.ARG_INSTRUCTION_VALUE );
		}
	}

	/**
	 * The number is formatted with the default locale so that its digits follow the user's locale.
	 * The instruction string is rendered as HTML.
	 */
	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState
	) {
		// Inflate instruction layout
		final View v = inflater.inflate( R.layout.fragment_widget_installation_instruction, container, false );

		// Display the instruction number
		( (TextView) v.findViewById( R.id.instruction_number ) ).setText( String.format( Locale.getDefault(), "%1$d", this.instructionNumber ) );

		// Fill the instruction value
		( (TextView) v.findViewById( R.id.instruction_value ) ).setText( HtmlUtils.fromHtml( this.getString( this.instructionResId ) ) );

		return v;
	}
}
