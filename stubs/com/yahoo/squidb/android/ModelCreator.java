// Stand-in for SquiDB's com.yahoo.squidb.android.ModelCreator: the Parcelable.Creator of a model
// class. Written from this project's callers.
package com.yahoo.squidb.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

public class ModelCreator<TYPE extends AndroidTableModel> implements Parcelable.Creator<TYPE> {

    private final Class<TYPE> modelClass;

    public ModelCreator(Class<TYPE> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public TYPE createFromParcel(Parcel source) {
        try {
            TYPE model = modelClass.newInstance();
            model.readFromParcel(source);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public TYPE[] newArray(int size) {
        return (TYPE[]) Array.newInstance(modelClass, size);
    }
}
