/*
 * Binder interface for callbacks that carry an int with a Bundle, an int with a binder and a
 * Bundle, or an int with a binder and a ConnectionInfo. Stub receives incoming transactions and
 * dispatches each by its code to the matching method, while Proxy turns local calls into
 * transactions on a remote binder. Each Proxy method writes its arguments in the same order the
 * Stub reads them, and both sides must use the same codes (1, 2, 3) for a call to reach the right
 * method.
 */
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.stable.zza;
import com.google.android.gms.internal.stable.zzb;
import com.google.android.gms.internal.stable.zzc;

public interface IGmsCallbacks extends IInterface {
    public abstract class Stub extends zzb implements IGmsCallbacks {
        /**
         * Returns null for a null binder, the local object itself when the binder lives in this
         * process and implements the interface, and otherwise a Proxy that forwards calls across
         * processes.
         */
        public static IGmsCallbacks a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IGmsCallbacks");
            if (queryLocalInterface instanceof IGmsCallbacks) {
                return (IGmsCallbacks) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        public Stub() {
            super("com.google.android.gms.common.internal.IGmsCallbacks");
        }

        @Override // com.google.android.gms.internal.stable.zzb
        public final boolean a(int i, Parcel parcel, Parcel parcel2) throws RemoteException {
            if (i == 1) {
                a(parcel.readInt(), parcel.readStrongBinder(), zzc.a(parcel, Bundle.CREATOR));
            } else if (i != 2) {
                if (i != 3) {
                    return false;
                }
                a(parcel.readInt(), parcel.readStrongBinder(), zzc.a(parcel, ConnectionInfo.CREATOR));
            } else {
                a(parcel.readInt(), zzc.a(parcel, Bundle.CREATOR));
            }
            parcel2.writeNoException();
            return true;
        }

        public static class Proxy extends zza implements IGmsCallbacks {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.IGmsCallbacks");
            }

            @Override // com.google.android.gms.common.internal.IGmsCallbacks
            public final void a(int i, Bundle bundle) throws RemoteException {
                Parcel s = s();
                s.writeInt(i);
                zzc.a(s, bundle);
                // Code 2 pairs with the Stub branch that reads an int and a Bundle.
                b(2, s);
            }

            @Override // com.google.android.gms.common.internal.IGmsCallbacks
            public final void a(int i, IBinder iBinder, Bundle bundle) throws RemoteException {
                Parcel s = s();
                s.writeInt(i);
                s.writeStrongBinder(iBinder);
                zzc.a(s, bundle);
                b(1, s);
            }

            @Override // com.google.android.gms.common.internal.IGmsCallbacks
            public final void a(int i, IBinder iBinder, ConnectionInfo connectionInfo) throws RemoteException {
                Parcel s = s();
                s.writeInt(i);
                s.writeStrongBinder(iBinder);
                zzc.a(s, connectionInfo);
                b(3, s);
            }
        }
    }

    void a(int i, IBinder iBinder, Bundle bundle) throws RemoteException;

    void a(int i, IBinder iBinder, ConnectionInfo connectionInfo) throws RemoteException;

    void a(int i, Bundle bundle) throws RemoteException;
}
