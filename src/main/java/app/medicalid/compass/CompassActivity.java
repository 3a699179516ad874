/*
 * Full-screen compass that closes on a tap. A CompassListener drives the needle image and azimuth
 * text and is registered for both sensor and location updates. The resumed flag makes start and
 * stop run at most once per cycle, whichever callback of each pair comes first. For example,
 * onStart sets the flag and starts, so onResume skips. Then onPause clears it and unregisters, so
 * onStop skips.
 */
package app.medicalid.compass;

import app.medicalid.util.MedicalIdUtils;

import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.compass.CompassListener;

import app.medicalid.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class CompassActivity extends AppCompatActivity
{
    public CompassListener compassView;
    public AtomicBoolean resumed = new AtomicBoolean(false);

    @Override
    public void onPause()
    {
        super.onPause();
        // getAndSet makes the check and the clear atomic, so only the first of onPause and onStop
        // removes the sensor and location listeners.
        if(resumed.getAndSet(false)) {
            SensorManager sensorManager = compassView.sensorManager;
            sensorManager.unregisterListener(compassView);
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(compassView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(resumed.getAndSet(false)) {
            SensorManager sensorManager = compassView.sensorManager;
            sensorManager.unregisterListener(compassView);
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(compassView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        MedicalIdUtils.setupActivity(this);

        View compassContent = findViewById(R.id.compass_content);
        compassContent.setOnClickListener(v -> finish());

        // The listener is built here but only starts receiving updates in onStart or onResume.
        compassView = new CompassListener(
                this,
                (ImageView) findViewById(R.id.main_image_hands),
                (TextView) findViewById(R.id.azimut));
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!resumed.getAndSet(true)) {
            compassView.start();
        }
    }

    @Override
    public void onStart() {
        // The activity is about to become visible.
        super.onStart();
        // If onStart already set the flag, onResume skips start, so the listener never registers
        // twice.
        if(!resumed.getAndSet(true)) {
            compassView.start();
        }
    }
}
