/*
 * Checks that the first-aid fragment, attached on its own to a bare Robolectric activity, inflates
 * its layout and fills the techniques text view with the matching string resource.
 */
package app.medicalid.profile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.medicalid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstAidTechniquesActivityFragmentTest {

    @Test
    public void firstAidPageOpens() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FirstAidTechniquesActivityFragment fragment = new FirstAidTechniquesActivityFragment();
        // commitNow runs the transaction synchronously, so the fragment's view exists by the next
        // line; with a plain commit, requireView would still throw here.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView text = fragment.requireView().findViewById(R.id.first_aid_techniques_text);
        assertEquals(activity.getString(R.string.first_aid_techniques_text), text.getText().toString());
    }
}
