/*
 * Robolectric tests of the compass screen. Each test adds shadow sensors to the application's
 * SensorManager through addSensor before it builds CompassActivity, so the sensors exist when the
 * activity starts. One test feeds steady accelerometer and magnetometer events to the registered
 * compassView and reads the heading text. The others check that CompassListener.hasSensors needs
 * both sensor types and that pausing the activity unregisters the listener.
 */
package app.medicalid.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

import app.compass.CompassListener;
import app.medicalid.R;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates a shadow sensor of the given type and registers it with the application's
     * SensorManager so lookups by type find it. The sensor is returned so a test can use it as the
     * source of simulated events.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    @Test
    public void showsTheHeadingFromTheSensors() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both the accelerometer and the magnetometer are present here;
        // withoutSensorsTheCompassIsNotOffered shows that the accelerometer alone gives false.
        assertTrue(CompassListener.hasSensors(context));

        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // After setup the compass view itself is the registered sensor listener, so the events
        // sent below reach it.
        assertTrue(sensors.hasListener(activity.compassView));

        // Lying flat with the top of the phone pointing east: magnetic north lies along -x.
        for (int i = 0; i < 20; i++) {
            // Each round sends a level gravity reading of 9.81 along z and then a magnetic
            // reading; twenty identical rounds give the view a steady series of pairs.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(new float[]{-20f, 0f, -40f}).build());
        }
        // Advances the main looper by 300 ms so that UI work posted from the sensor callbacks runs
        // before the text is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // A flat phone whose magnetic north lies along -x points its top east, which shows as a
        // heading of 90 degrees, formatted "90.0° E".
        assertEquals("90.0° E", ((TextView) activity.findViewById(R.id.azimut)).getText().toString());
    }

    @Test
    public void withoutSensorsTheCompassIsNotOffered() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        assertFalse(CompassListener.hasSensors(context));
    }

    @Test
    public void leavingTheScreenStopsSensorUpdates() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
        CompassActivity activity = controller.get();

        // Only pause is driven; the assertion shows that the listener is removed at this step,
        // before stop or destroy.
        controller.pause();

        assertFalse(shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity.compassView));
    }
}
