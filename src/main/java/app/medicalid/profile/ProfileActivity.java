/*
 * Base activity for profile screens. onCreate sets the layout returned by the subclass's
 * getContentLayoutId, then obtains database and preferences from the application context, so both
 * fields are null until super.onCreate has run. The find helpers cast the view found by id.
 */
package app.medicalid.profile;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.medicalid.db.Database;
import app.medicalid.db.SharedPreferencesHelper;

public abstract class ProfileActivity extends AppCompatActivity {

	protected Database database;
	public SharedPreferencesHelper preferences;

	// The layout of this activity
	protected abstract int getContentLayoutId();

	public final TextView findTextView(final int res_id) {
		// Throws ClassCastException if the id refers to a view that is not a TextView.
		return (TextView) findViewById(res_id);
	}

	protected final EditText findEditText(final int res_id) {
		return (EditText) findViewById(res_id);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load content
		setContentView(getContentLayoutId());

		// get reference to application context
		final Context context = getApplicationContext();

		// load database instance
		database = Database.getInstance(context);

		// load shared preferences
		preferences = new SharedPreferencesHelper(context);
	}

}
