package app.compass;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Range;

import timber.log.Timber;

import java.text.DecimalFormat;

/**
 * A simple implementation of a digital compass. Can normalize declination to true north if given a location.
 */
public class CompassListener implements LocationListener, SensorEventListener {

    /**
     * Weight kept from the running average on each reading, so every new sample adds 3%. For
     * example, a running value of 0 and a reading of 10 give 0.3.
     */
    private static final float COMPASS_SMOOTHING = 0.97F;

    /**
     * North crosses 0/360, so it is split into two entries that are both labelled "N".
     * Neighbouring ranges share their boundaries, and the refresh loop stops at the first entry
     * whose range accepts the azimuth, so array order decides a boundary value such as 22.5.
     */
    public static Sector[] SECTORS = {
            new Sector(Range.closed(0F, 22.5F), "N"),
            new Sector(Range.closed(22.5F, 67.5F), "NE"),
            new Sector(Range.closed(67.5F, 112.5F), "E"),
            new Sector(Range.closed(112.5F, 157.5F), "SE"),
            new Sector(Range.closed(157.5F, 202.5F), "S"),
            new Sector(Range.closed(202.5F, 247.5F), "SW"),
            new Sector(Range.closed(247.5F, 292.5F), "W"),
            new Sector(Range.closed(292.5F, 337.5F), "NW"),
            new Sector(Range.closed(337.5F, 360F), "N"),
    };

    public final DecimalFormat format;
    public final Context context;
    public ImageView compassImage;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;
    public final TextView directionText;

    public GeomagneticField geomagneticField;

    public float azimuth = 0f;
    public Location lastLocation;
    public float[] geomagnetic = new float[3];
    public float[] gravity = new float[3];

    public float lastAzimuth = 0f;

    /**
     * A simple implementation of a digital compass. Can normalize declination to true north if given a location.
     *
     * @param compassImage  optional: an image view which will rotate with changes in the compass orientation
     * @param directionText a text view which will be populated with a text description of the current orientation
     */
    public CompassListener(Context context, ImageView compassImage, TextView directionText) {
        this.context = context;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        this.compassImage = compassImage;

        // Keeps one decimal place, so an azimuth of 7.06 shows as "7.1".
        format = new DecimalFormat("##0.0");

        this.directionText = directionText;

        // Reschedules itself every 225 ms, so the label follows the latest azimuth without being
        // redrawn on every sensor event. It reads azimuth outside the listener's lock.
        this.directionText.postDelayed(new Runnable() {
            @Override
            public void run() {

                for (Sector sector : SECTORS) {

                    if (sector.range.contains(azimuth)) {
                        directionText.setText(format.format(azimuth) + "° " + sector.label);
                        break;
                    }
                }

                // Re-posting keeps the refresh running for as long as the view accepts posted
                // work.
                directionText.postDelayed(this, 225L);
            }
        }, 225L);
    }

    /**
     * A rotation matrix needs both sensors, and getDefaultSensor returns null for a missing one.
     * The constructor does not check this, so call this first.
     */
    public static boolean hasSensors(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        return accelerometer != null && magnetometer != null;
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Location is optional: without either permission, azimuth stays magnetic.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // GPS needs the fine permission; with only the coarse one the network provider is used.
            String provider = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Updates come at most every 30 s and only after 100 m of movement, which is
            // enough because declination changes slowly with position.
            locationManager.requestLocationUpdates(provider, 30000, 100, this);

            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                lastLocation = location;
            } else {
                // Falls back to the network fix only when the provider has no last-known location.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {
                    lastLocation = location;
                }
            }

            // May pass null when neither provider has a fix; onLocationChanged ignores null.
            onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The gravity and geomagnetic arrays are updated in place and read together, so each event
        // is handled under the listener's lock.
        synchronized (this) {

            // Collect avg accelerometer values
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                // Moving average starting from zeros. The initial zero still carries 0.97^n of the
                // weight after n readings, for example about 0.74 after 10 and 0.22 after 50, so
                // early headings lag.
                gravity[0] = COMPASS_SMOOTHING * gravity[0] + (1 - COMPASS_SMOOTHING) * event.values[0];
                gravity[1] = COMPASS_SMOOTHING * gravity[1] + (1 - COMPASS_SMOOTHING) * event.values[1];
                gravity[2] = COMPASS_SMOOTHING * gravity[2] + (1 - COMPASS_SMOOTHING) * event.values[2];
            }

            // Collect avg compass values
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                geomagnetic[0] = COMPASS_SMOOTHING * geomagnetic[0] + (1 - COMPASS_SMOOTHING) * event.values[0];
                geomagnetic[1] = COMPASS_SMOOTHING * geomagnetic[1] + (1 - COMPASS_SMOOTHING) * event.values[1];
                geomagnetic[2] = COMPASS_SMOOTHING * geomagnetic[2] + (1 - COMPASS_SMOOTHING) * event.values[2];
            }

            float[] R = new float[9];
            float[] I = new float[9];

            // Returns false for unusable vectors, such as the all-zero start or near free fall.
            // The azimuth then keeps its previous value.
            if (SensorManager.getRotationMatrix(R, I, gravity, geomagnetic)) {

                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);

                // orientation[0] is in radians from -π to π, so this gives -180 to 180 degrees.
                azimuth = (float) Math.toDegrees(orientation[0]);

                if (geomagneticField != null) {
                    float declination = geomagneticField.getDeclination();
                    Timber.d("Magnetic declination %f", declination);

                    // Declination is positive east, so adding it turns magnetic north into true
                    // north.
                    azimuth += declination;
                }

                // Wraps into [0, 360) before the sector lookup: -90 becomes 270 and 365 becomes 5.
                azimuth = (azimuth + 360) % 360;

                if (compassImage != null) {
                    // Animates from the last drawn angle. setFillAfter keeps the image at the new
                    // angle once the 500 ms run ends.
                    Animation a = new RotateAnimation(lastAzimuth, azimuth, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    lastAzimuth = azimuth;
                    a.setDuration(500);
                    a.setRepeatCount(0);
                    a.setFillAfter(true);
                    compassImage.startAnimation(a);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onLocationChanged(Location location) {

        if (location != null) {
            lastLocation = location;

            // Declination depends on both position and time. Altitude is in metres and the time is
            // in epoch milliseconds.
            geomagneticField = new GeomagneticField((float) lastLocation.getLatitude(),
                    (float) lastLocation.getLongitude(),
                    (float) lastLocation.getAltitude(),
                    System.currentTimeMillis());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Pairs a heading range with the compass label shown for it.
     */
    public static final class Sector {

        public Range<Float> range;
        public String label;

        public Sector(Range<Float> range, String label) {
            this.range = range;
            this.label = label;
        }
    }
}
