/*
 * Waits a limited time for a location estimate and shows the time used in a progress bar. A
 * CountdownViewModel counts down from timeoutSeconds, and the fragment also watches the
 * LocationLiveData of the activity's LocationViewModel, which the activity started earlier. If the
 * final expected estimate has an address, it is passed to the activity in a Bundle. If the
 * countdown reaches 0 or the user taps the layout, the stage ends with no estimate. In every case
 * the report goes to SmsAlertActivity through stageListener.
 */
package app.medicalid.sms_alert;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.medicalid.R;

import app.medicalid.location.LocationEstimate;
import app.medicalid.location.LocationLiveData;
import app.medicalid.location.LocationViewModel;
import app.medicalid.sms_alert2.CountdownViewModel;
import app.medicalid.sms_alert2.SmsSendState;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

public class SmsAlertLocationAcquisitionFragment extends SmsAlertStageListenerFragment
{
    /**
     * Holds the ACQUISITION_TIMEOUT_ARGUMENT value, which is both the countdown's start value and
     * the progress bar's maximum.
     */
    public int timeoutSeconds;

    public ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        new ViewModelProvider(this)
                .get(CountdownViewModel.class)
                .startCountdown(
                        1000,
                        1000,
                        timeoutSeconds
                ).observe(
                        getViewLifecycleOwner(),
                        integer -> {
                            // The progress counts up as the countdown falls; with a timeout of 30
                            // and 20 remaining, progress is 10 of 30.
                            progressBar.setProgress(timeoutSeconds - integer);

                            // Ending through onStageFinished passes an empty Bundle, so stateArgs
                            // gets no new estimate from this path.
                            if (integer == 0)
                                ((SmsAlertActivity) stageListener).onStageFinished(SmsSendState.ACQUIRING_LOCATION);
                        }
        );

        // hook the location updates livedata
        LocationLiveData lld = new ViewModelProvider(requireActivity()).get(LocationViewModel.class).locationData;
        lld.observe(getViewLifecycleOwner(), locationEstimate -> this.onLocationUpdate(lld, locationEstimate));
    }

    /**
     * Reacts only when source.updateCount equals source.maxUpdates and the estimate has an
     * address. Every earlier estimate, and a last one without an address, is ignored, which leaves
     * the timeout or a tap to end the stage.
     */
    public void onLocationUpdate(LocationLiveData source, LocationEstimate estimate)
    {
        final boolean isLastEstimate = source.updateCount == source.maxUpdates;

        if (isLastEstimate && estimate.address != null)
        {
            // The estimate goes under LOCATION_ESTIMATE_KEY, which advanceStage merges into the
            // sending stage's arguments.
            final Bundle changes = new Bundle();
            changes.putParcelable(
                    "LOCATION_ESTIMATE_KEY",
                    estimate
            );

            ((SmsAlertActivity) stageListener).advanceStage(SmsSendState.ACQUIRING_LOCATION, changes);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            // Without arguments timeoutSeconds stays 0, which gives the progress bar a maximum of
            // 0.
            timeoutSeconds = args.getInt("ACQUISITION_TIMEOUT_ARGUMENT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(
                R.layout.sms_alert_location_acquisition_fragment, container, false);

        // attach views
        progressBar = root.findViewById(R.id.timeout_progressbar);
        // The maximum is set before the progress, so the starting value of 1 is measured against
        // timeoutSeconds.
        progressBar.setMax(timeoutSeconds);
        progressBar.setProgress(1);

        // A tap anywhere on the container stops waiting and moves on without an estimate.
        root.findViewById(R.id.container_constraintlayout)
                .setOnClickListener(v ->
                        ((SmsAlertActivity) stageListener).onStageFinished(SmsSendState.ACQUIRING_LOCATION)
                );

        Drawable progressDrawable = progressBar.getProgressDrawable();
        // Some progress bars have no progress drawable, so the white SRC_IN tint is applied only
        // when one exists.
        if (progressDrawable != null)
        {
            progressDrawable.setColorFilter(ContextCompat.getColor(
                            this.requireContext(),
                            R.color.md_white_1000
                    ),
                    PorterDuff.Mode.SRC_IN
            );
        }

        return root;
    }
}
