/*
 * Turns accelerometer and magnetometer readings into a compass heading. It rotates an image to
 * that heading and writes it into a text view as degrees plus a direction label. Each reading is
 * smoothed by a low-pass filter and combined into a rotation matrix. Once a location is known, the
 * azimuth is shifted by the magnetic declination, then wrapped into 0 to 360. The azimuth field is
 * shared: onSensorChanged writes it, and a runnable started in the constructor reads it every 225
 * ms. start() registers the sensor and location listeners and stop() removes them.
 */
package app.medicalid.compass;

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

import androidx.core.app.a_2;

import com.google.a.b.o;

import java.text.DecimalFormat;

public class Compass implements SensorEventListener, LocationListener {
    /**
     * Pairs an o over Float bounds with the label shown for headings that fall in it.
     */
    static final class Direction {
        public o<Float> range;
        public String label;
        Direction(o<Float> range, String label) {
            this.range = range;
            this.label = label;
        }
    }
    /**
     * Eight 45-degree sectors centred on the compass points. North takes two entries, 0 to 22.5
     * and 337.5 to 360, because the heading wraps at 360.
     */
    private static Direction[] directions = new Direction[]{
            new Direction(o.b(Float.valueOf(0f), Float.valueOf(22.5f)), "N"),
            new Direction(o.b(Float.valueOf(22.5f), Float.valueOf(67.5f)), "NE"),
            new Direction(o.b(Float.valueOf(67.5f), Float.valueOf(112.5f)), "E"),
            new Direction(o.b(Float.valueOf(112.5f), Float.valueOf(157.5f)), "SE"),
            new Direction(o.b(Float.valueOf(157.5f), Float.valueOf(202.5f)), "S"),
            new Direction(o.b(Float.valueOf(202.5f), Float.valueOf(247.5f)), "SW"),
            new Direction(o.b(Float.valueOf(247.5f), Float.valueOf(292.5f)), "W"),
            new Direction(o.b(Float.valueOf(292.5f), Float.valueOf(337.5f)), "NW"),
            new Direction(o.b(Float.valueOf(337.5f), Float.valueOf(360f)), "N")
    };
    private final Context context;
    private SensorManager sensorManager;
    private ImageView compassImage;
    /**
     * Heading in degrees, wrapped by onSensorChanged into 0 to below 360.
     */
    private float azimuth = 0f;
    /**
     * Filtered sensor vectors. Both start at zero and approach real readings as events arrive.
     */
    private float[] magneticValues = new float[3];
    private float[] accelerometerValues = new float[3];
    /**
     * Start angle for the next rotation animation, so each one continues from where the last
     * ended.
     */
    private float previousAzimuth = 0f;

    private Location lastLocation;
    private GeomagneticField geomagneticField;

    private Sensor accelerometer;
    private Sensor magnetometer;
    private final DecimalFormat format;
    private final TextView headingText;

    public Compass(Context context, ImageView compassImage, TextView headingText) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.compassImage = compassImage;

        this.format = new DecimalFormat("##0.0");
        this.headingText = headingText;
        this.headingText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first sector in array order whose range accepts the azimuth supplies the
                // label. For 30.0 that is NE, shown as "30.0° NE".
                for (Direction direction : Compass.directions) {
                    if (direction.range.c(azimuth)) {
                        headingText.setText(format.format(azimuth) + "\u00b0 " + direction.label);
                        break;
                    }
                }
                // Re-posts itself, so the refresh repeats every 225 ms from construction onward.
                headingText.postDelayed(this, 225);
            }
        }, 225);

    }

    /**
     * Lets callers check that both sensors exist before building a Compass. Returns true only when
     * neither default sensor is null.
     */
    public static boolean hasRequiredSensors(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        return accelerometer != null && magnetometer != null;
    }

    public final void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Location is requested only with at least one location permission. Without one, no
        // declination is applied.
        if (a_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || a_2.a(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Fine permission selects the GPS provider, otherwise the network provider.
            String bestProvider = a_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Updates arrive at most every 30000 ms and after at least 100 m of movement.
            locationManager.requestLocationUpdates(bestProvider, 30000, 100, this);
            Location lastLocation = locationManager.getLastKnownLocation(bestProvider);
            if (lastLocation != null) {
                this.lastLocation = lastLocation;
            } else {
                // If the chosen provider has no cached fix, the network provider's last fix is
                // tried.
                Location lastLocation2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastLocation2 != null) {
                    this.lastLocation = lastLocation2;
                }
            }
            // Seeds the declination at once from the cached fix. If neither provider had one, this
            // passes whatever lastLocation already held, possibly null, which onLocationChanged
            // ignores.
            onLocationChanged(this.lastLocation);
        }
    }

    final void stop() {
        // The sensor and location listeners are removed here; the text refresh is left
        // registered.
        this.sensorManager.unregisterListener(this);
        ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location leaves the previous location and declination in place.
        if (location != null) {
            this.lastLocation = location;
            // Declination depends on position and time, so the field model is rebuilt with the
            // current time at each fix.
            this.geomagneticField = new GeomagneticField((float) this.lastLocation.getLatitude(),
                    (float) this.lastLocation.getLongitude(), (float) this.lastLocation.getAltitude(),
                    System.currentTimeMillis());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Weight kept by the old filtered value on each reading; the new reading contributes 0.03.
     */
    private static final float ALPHA = 0.97f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            // Low-pass filter on the raw sensor readings
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                // Starting from zero, a reading of 9.8 gives 0.97*0 + 0.03*9.8 = 0.294, so the
                // vector takes many events to settle.
                accelerometerValues[0] = ALPHA * accelerometerValues[0] + (1 - ALPHA) * event.values[0];
                accelerometerValues[1] = ALPHA * accelerometerValues[1] + (1 - ALPHA) * event.values[1];
                accelerometerValues[2] = ALPHA * accelerometerValues[2] + (1 - ALPHA) * event.values[2];

            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues[0] = ALPHA * magneticValues[0] + (1 - ALPHA) * event.values[0];
                magneticValues[1] = ALPHA * magneticValues[1] + (1 - ALPHA) * event.values[1];
                magneticValues[2] = ALPHA * magneticValues[2] + (1 - ALPHA) * event.values[2];
            }

            // The matrix is recomputed on every event from both filtered vectors, whichever sensor
            // fired.
            float R[] = new float[9];
            float I[] = new float[9];
            // Returns false when the vectors can't give an orientation, as when both are still
            // zero. The azimuth then stays as it was.
            boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues);

            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is the azimuth in radians from -π to π, so the degrees here can
                // be negative.
                azimuth = (float) Math.toDegrees(orientation[0]);
                if (geomagneticField != null) {
                    float offset = geomagneticField.getDeclination();
                    b.a.a_2.b("Magnetic declination %f", Float.valueOf(offset));
                    azimuth += offset;
                }

                // Wraps into 0 to below 360: -90 becomes 270, and 350 plus a 15-degree declination
                // (365) becomes 5.
                azimuth = (azimuth + 360) % 360;

                if (compassImage != null) {
                    // Rotates about the image centre from the last shown angle to the new one.
                    Animation anim = new RotateAnimation(previousAzimuth, azimuth,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    previousAzimuth = azimuth;

                    anim.setDuration(500);
                    anim.setRepeatCount(0);
                    // Keeps the image at its final angle after the 500 ms animation ends.
                    anim.setFillAfter(true);

                    compassImage.startAnimation(anim);
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
