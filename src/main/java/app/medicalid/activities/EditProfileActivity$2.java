/*
 * Opens the birthdate date picker when the birthdate text is clicked. The picker starts on the
 * edited birthdate held in the activity's cache, or on the stored one if there is none. It is
 * limited to the last 122 years up to now. The chosen date comes back through the activity's
 * a(year, month, day) callback, which caches and displays it.
 */
package app.medicalid.activities;

import android.view.View;

import app.medicalid.db.model.Profile;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.e;

import java.util.Calendar;

final class EditProfileActivity$2 implements View.OnClickListener {

    final EditProfileActivity activity;

    EditProfileActivity$2(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        Long birthdate = null;
        // A value in the cache wins over the database, so the picker reopens on a date picked
        // earlier in this session, or on 0 after a reset.
        Long cachedBirthdate = (Long) activity.cache.get(Profile.BIRTHDATE);
        if (cachedBirthdate != null) {
            birthdate = cachedBirthdate.longValue();
        }
        else {
            birthdate = activity.database.a(Profile.class,
                    activity.profileId, Profile.BIRTHDATE).getBirthdate();
        }

        Calendar calendar = Calendar.getInstance();
        // A birthdate of 0 places the calendar at the epoch, 1 January 1970 in UTC.
        calendar.setTimeInMillis(birthdate.longValue());

        DatePickerDialog dialog = DatePickerDialog.a(
                activity, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.b = true;
        dialog.d_3 = DatePickerDialog.c_2.VERSION_2;

        // Allow dates from 122 years ago up to today
        final Calendar minDate = Calendar.getInstance();
        // The earliest selectable day is the same day and month 122 years before today, and the
        // clone gives the dialog its own Calendar copy.
        minDate.add(Calendar.YEAR, -122);
        dialog.e_3.b = e.a((Calendar) minDate.clone());
        if (dialog.a != null) {
            dialog.a.p();
        }

        final Calendar maxDate = Calendar.getInstance();
        dialog.e_3.c = e.a((Calendar) maxDate.clone());
        if (dialog.a != null) {
            dialog.a.p();
        }

        // Check whether the existing birthdate is unknown
        if (birthdate.longValue() == 0) {
            // Only the unknown-birthdate value 0 sets this flag before the dialog is shown.
            dialog.c = 1;
        }

        // Select a date and return the result to the activity
        dialog.show(activity.getFragmentManager(), "DatePickerDialog");
    }
}
