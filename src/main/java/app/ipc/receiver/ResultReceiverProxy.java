/*
 * Carries a result callback across processes as a Parcelable. Writing the proxy to a parcel puts a
 * binder in it. The receiving side rebuilds a proxy around that binder in the Parcel constructor,
 * so results it reports travel back to the sender's stub. The stub then passes them to onResult,
 * either directly or through a DeliverResultTask when a handler is set.
 */
package app.ipc.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiverProxy implements Parcelable {

    @SuppressWarnings("FieldCanBeLocal")
    public final Handler handler = null;

    public ResultReceiverCallback callback;

    public ResultReceiverProxy(Parcel in)
    {
        // A proxy built from a parcel keeps the remote callback, so writeToParcel sends the same
        // binder on again instead of creating a new stub.
        callback = ResultReceiverCallback.Stub.asInterface(in.readStrongBinder());
    }

    @SuppressWarnings("UnusedParameters")
    public void onResult(int resultCode, Bundle resultData)
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The lock makes concurrent writes share one lazily created stub, so every parcel carries
        // the same binder.
        synchronized (this) {
            if (callback == null) {
                callback = new ReceiverStub();
            }
            dest.writeStrongBinder(callback.asBinder());
        }
    }
    
    public static final Parcelable.Creator<ResultReceiverProxy> CREATOR = new Parcelable.Creator<ResultReceiverProxy>()
    {
        @Override
        public ResultReceiverProxy createFromParcel(Parcel in)
        {
            return new ResultReceiverProxy(in);
        }

        @Override
        public ResultReceiverProxy[] newArray(int size)
        {
            return new ResultReceiverProxy[size];
        }
    };

    /**
     * Binder stub that passes received results on to this receiver.
     */
    public class ReceiverStub extends ResultReceiverCallback.Stub {

        @Override
        public void onResult(int resultCode, Bundle resultData)
        {
            // The handler is final and null, so results reach onResult directly on whichever
            // thread invoked the stub.
            if (handler != null) {
                handler.post(new DeliverResultTask(resultCode, resultData));
            } else {
                ResultReceiverProxy.this.onResult(resultCode,resultData);
            }
        }
    }

    public class DeliverResultTask implements Runnable {

        public final int resultCode;
        public final Bundle resultData;

        public DeliverResultTask(int resultCode, Bundle resultData)
        {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run()
        {
            ResultReceiverProxy.this.onResult(resultCode, resultData);
        }
    }
}
