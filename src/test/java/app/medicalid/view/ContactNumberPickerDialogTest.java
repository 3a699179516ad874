package app.medicalid.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.db.ContactNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactNumberPickerDialogTest {

    @Test
    public void onlyTheFirstNumberShowsThePhoneIconEvenInARecycledRow() {
        ContactNumberPickerDialog.NumberAdapter adapter = new ContactNumberPickerDialog.NumberAdapter(
                RuntimeEnvironment.getApplication(),
                Arrays.asList(new ContactNumber("+41 44 111 11 11", "Mobile"), new ContactNumber("+41 44 222 22 22", "Work")));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        ContactNumberPickerDialog.NumberViewHolder holder = (ContactNumberPickerDialog.NumberViewHolder) row;

        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, holder.iconView.getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.INVISIBLE, holder.iconView.getVisibility());
        assertEquals("+41 44 222 22 22", holder.numberText.getText().toString());
        assertEquals(2, adapter.getItemCount());
    }
}
