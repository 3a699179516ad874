// Stand-in for SquiDB's com.yahoo.squidb.android.AndroidTableModel: a TableModel kept in
// ContentValues and passed in Parcels. Written from this project's callers.
package com.yahoo.squidb.android;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;

public abstract class AndroidTableModel extends TableModel implements Parcelable {

    @Override
    protected ValuesStorage newValuesStorage() {
        return new ContentValuesStorage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values == null ? null : ((ContentValuesStorage) values).getContentValues(), flags);
        dest.writeParcelable(setValues == null ? null : ((ContentValuesStorage) setValues).getContentValues(), flags);
    }

    void readFromParcel(Parcel source) {
        ContentValues read = source.readParcelable(ContentValues.class.getClassLoader());
        ContentValues set = source.readParcelable(ContentValues.class.getClassLoader());
        values = read == null ? null : new ContentValuesStorage(read);
        setValues = set == null ? null : new ContentValuesStorage(set);
    }
}
