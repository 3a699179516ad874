/*
 * Moves models from a content provider into a Database. queryModels wraps the provider cursor for
 * a URI, model class and property set. migrateModels walks that cursor, feeding each row to one
 * reused target model and then to database.b.
 */
package app.medicalid.migration;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.medicalid.db.Database;

import com.google.a.b.h;
import com.yahoo.squidb.a.a_2;
import com.yahoo.squidb.a.i;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.f;
import com.yahoo.squidb.d.r;

public class FreeToPaidMigrationHelper {

    public final Context context;

    public FreeToPaidMigrationHelper(Context context) {
        this.context = context;
    }

    public static boolean migrateModels(Database database, i<? extends a_2> fromModels, AndroidTableModel toModel) {
        // Starts true and is combined with &= (no short-circuit), so a single false makes the
        // result false while every remaining row is still processed. An empty cursor returns true.
        boolean result = true;

        while (fromModels.moveToNext()) {
            toModel.a(fromModels);
            toModel.a(0L);
            result &= database.b(toModel);
        }

        return result;
    }

    /** Queries the content provider at the given URI. */
    public final <T extends a_2> i<T> queryModels(Uri uri, Class<T> modelClass, h<r<?>> propertySet) {
        // A null projection, selection and sort order request every column and row in the
        // provider's default order.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return new i<>(new f(cursor), modelClass, propertySet);
    }
}
