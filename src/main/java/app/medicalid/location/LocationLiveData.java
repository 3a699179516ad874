package app.medicalid.location;

import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import app.medicalid.geolocation.FetchAddressIntentService;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import d.b.a.t.j_2;
import d.e.a.b.d.m.l.a0;
import d.e.a.b.d.m.l.b0;
import d.e.a.b.d.m.l.e0;
import d.e.a.b.d.m.l.l;
import d.e.a.b.d.m.l.m;
import d.e.a.b.d.m.l.m0;
import d.e.a.b.d.m.l.p;
import d.e.a.b.d.m.l.q;
import d.e.a.b.d.m.l.q0;
import d.e.a.b.g.f.r;
import d.e.a.b.h.a_2;
import d.e.a.b.h.b_2;
import d.e.a.b.h.c_2;
import d.e.a.b.h.y;
import d.e.a.b.n.f0;
import d.e.a.b.n.f_2;
import d.e.a.b.n.i_2;
import d.e.a.b.n.k_2;

/**
 * Live location estimates. While active it publishes the last known location, then each update.
 * When a Geocoder is present, each fix also starts an address lookup whose result returns through
 * resultReceiver.
 */
@SuppressWarnings("MissingPermission")
public class LocationLiveData extends LiveData<LocationEstimate> {

    public boolean active;

    public int updateCount;
    public final Context context;
    public a_2 locationClient;
    public LocationRequest locationRequest;
    public int maxUpdates;

    public b_2 listener = new b_2() {
        @Override
        public void a(LocationResult locationResult) {
            // Every non-null fix in a batch is handled, not only the latest one.
            for (Location location : locationResult.b) {
                if (location != null) {

                    // Without a Geocoder no lookup is started, so only the location reaches
                    // dispatchIfMoved.
                    if (Geocoder.isPresent()) {
                        final Intent intent = new Intent(context, FetchAddressIntentService.class);
                        intent.putExtra("app.medicalid.util.RECEIVER", resultReceiver);
                        intent.putExtra("app.medicalid.util.LOCATION_DATA_EXTRA", location);
                        context.startService(intent);
                    }

                    // The fix is published at once and does not wait for the address lookup.
                    dispatchIfMoved(location);
                }
            }
        }
    };

    /**
     * Handler() binds to the looper of the thread that constructs this object, so lookup results
     * are delivered on that thread.
     */
    public final AddressResultReceiver resultReceiver = new AddressResultReceiver(new Handler()) {
        @Override
        protected LocationLiveData getLiveData() {
            return LocationLiveData.this;
        }
    };

    /**
     * Interval is in milliseconds and must not be negative. A maxUpdates of zero or less means no
     * limit. A duration of zero or less sets no expiry.
     */
    public LocationLiveData(Context context, int interval, int maxUpdates, long duration) {
        this.context = context;
        locationClient = c_2.a(context);
        this.maxUpdates = maxUpdates;

        final LocationRequest request = new LocationRequest();
        locationRequest = request;
        long intervalMillis = interval;
        if (intervalMillis < 0L) {
            throw new IllegalArgumentException(new StringBuilder(38).append("invalid interval: ").append(intervalMillis).toString());
        }
        request.c = intervalMillis;
        // without an explicit fastest interval it follows a sixth of the interval
        if (!request.e) {
            // For example, an interval of 6000 ms gives a fastest interval of 1000 ms.
            request.d_5 = (long) (intervalMillis / 6.0);
        }

        locationRequest.b = 100;

        if (maxUpdates > 0) {
            if (maxUpdates <= 0) {
                throw new IllegalArgumentException(new StringBuilder(31).append("invalid numUpdates: ").append(maxUpdates).toString());
            }
            locationRequest.g = maxUpdates;
        }

        // Expiry is an absolute elapsedRealtime value: at 10,000 ms uptime, a 60,000 ms duration
        // expires at 70,000 ms.
        if (duration > 0L) {
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            // clamp the expiry time to avoid overflow
            if (duration > Long.MAX_VALUE - elapsedRealtime) {
                locationRequest.f = Long.MAX_VALUE;
            } else {
                locationRequest.f = duration + elapsedRealtime;
            }
            // The stored expiry is never negative.
            if (locationRequest.f < 0L) {
                locationRequest.f = 0L;
            }
        }

        j(new LocationEstimate(null, null));
    }

    @Override
    public void f() {
        active = true;
        final a_2 client = locationClient;
        final p.a_2 builder = new p.a_2<>(null);
        final y lastLocationCall = new y(client);
        builder.a = lastLocationCall;
        j_2.i(true, "execute parameter required");
        final i_2 task = client.b(new m0(builder, null, builder.b));

        // A missing last location publishes nothing. A found one is published without an address.
        final f_2<Location> onSuccess = location -> {
            if (location != null) {
                j(new LocationEstimate(null, location));
            }
        };
        ((f0) task).d(k_2.a, onSuccess);

        final a_2 client1 = locationClient;
        final LocationRequest request = locationRequest;
        final b_2 listener1 = listener;
        // Updates are delivered on the calling thread's looper. A thread without one fails the
        // check below with an exception.
        final Looper looper = Looper.myLooper();
        Looper looper1;
        final r internalRequest = new r(request, r.m, null, false, false, false, null, false, false, null, Long.MAX_VALUE);

        if (looper == null) {
            boolean hasLooper = Looper.myLooper() != null;
            j_2.w(hasLooper, "Can't create handler inside thread that has not called Looper.prepare()");
            looper1 = Looper.myLooper();
        } else looper1 = looper;

        String simpleName = b_2.class.getSimpleName();
        j_2.q(listener1, "Listener must not be null");
        j_2.q(looper1, "Looper must not be null");
        j_2.q(simpleName, "Listener type must not be null");
        final d.e.a.b.d.m.l.j_2 boundLocationRequest = new d.e.a.b.d.m.l.j_2<>(looper1, listener1, simpleName);
        final d.e.a.b.h.f_2 locationCallbackCallback = new d.e.a.b.h.f_2(client1, boundLocationRequest);
        final d.e.a.b.h.d_2 registerCall = new d.e.a.b.h.d_2(client1,
                locationCallbackCallback,
                listener1,
                null, internalRequest, boundLocationRequest);
        final m registrationCallback = new m<>(null);
        registrationCallback.a = registerCall;
        registrationCallback.b = locationCallbackCallback;
        registrationCallback.d_5 = boundLocationRequest;

        j_2.i(true, "Must set register function");
        j_2.i(registrationCallback.b != null, "Must set unregister function");
        j_2.i(registrationCallback.d_5 != null, "Must set holder");

        final d.e.a.b.d.m.l.j_2.a_2 listenerKey = registrationCallback.d_5.c;
        j_2.q(listenerKey, "Key must not be null");

        final l registerMethod = new d.e.a.b.d.m.l.f0(registrationCallback, registrationCallback.d_5, null, registrationCallback.e);

        final q unregisterMethod = new e0(registrationCallback, listenerKey);
        final Runnable runnable1 = registrationCallback.c;
        j_2.q(registerMethod.a.c, "Listener has already been released.");
        j_2.q(unregisterMethod.a, "Listener has already been released.");

        final d.e.a.b.d.m.l.f_2 apiManager = client1.j;

        final d.e.a.b.n.j_2<Void> taskSource = new d.e.a.b.n.j_2<>();
        final q0 registerTask = new q0(new b0(registerMethod, unregisterMethod, runnable1), taskSource);
        final Handler requestHandler = apiManager.m;
        // Registration is posted to the client's handler rather than run on this thread.
        requestHandler.sendMessage(requestHandler.obtainMessage(8, new a0(registerTask,
                apiManager.h.get(), client1)));
    }

    @Override
    public void g() {
        active = false;
        final b_2 listener1 = listener;
        if (listener1 != null) {
            locationClient.c(listener1);
        }
    }

    /**
     * Publishes the new location. If the current estimate has an address and the new fix lies
     * within 200 m, that address is kept. Otherwise the address is dropped.
     */
    public final void dispatchIfMoved(Location location) {
        final LocationEstimate oldValue = d();

        boolean move = true;
        if (oldValue != null && oldValue.address != null) {
            final Location loc = oldValue.location;
            final double lat1 = loc.getLatitude(),
                    lng1 = loc.getLongitude(),
                    lat2 = location.getLatitude(),
                    lng2 = location.getLongitude();

            // haversine distance between the previous and the new position
            final double Re = 6371;
            final double dLat = Math.toRadians(lat2 - lat1);
            final double dLng = Math.toRadians(lng2 - lng1);
            final double a = Math.sin(dLat/2) * Math.sin(dLat/2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                    * Math.sin(dLng/2) * Math.sin(dLng/2);
            final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

            final double meters = (Re * c * 1000);

            // within 200 meters the known address is kept
            if (Math.sqrt(Math.pow(meters, 2)) < 200) {
                move = false;
            }
        }

        if (move) {
            h(new LocationEstimate(null, location));
        } else {
            h(new LocationEstimate(oldValue.address, location));
        }
    }

    @Override
    public void j(LocationEstimate value) {
        // Values set while inactive are dropped.
        if (active) {
            // location values are counted; once the limit is reached updates stop
            if (value.location != null && maxUpdates > 0) {
                if (updateCount < maxUpdates) {
                    updateCount++;
                } else {
                    active = false;
                    final b_2 listener1 = listener;
                    // The listener is removed so no further updates arrive once the limit is hit.
                    if (listener1 != null) {
                        locationClient.c(listener1);
                    }
                    super.j(value);
                }
            } else {
                // Values without a location, or any value when maxUpdates is not positive, pass
                // straight through.
                super.j(value);
            }
        }
    }

}
