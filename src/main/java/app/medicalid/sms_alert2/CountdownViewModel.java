/*
 * Counts down from a start value on a background timer and publishes each step through LiveData.
 * Each startCountdown call cancels any earlier timer and returns a new LiveData, so observers of
 * an older one get no more values. onCleared stops the timer.
 */
package app.medicalid.sms_alert2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Creates a countdown timer which can be observed from a LiveData
 * instance.
 */
public class CountdownViewModel extends ViewModel {

    public MutableLiveData<Integer> countdownData;

    private Timer countdownTimer;

    public LiveData<Integer> startCountdown(int intervalMillis, int intervalStep, int countdownSeconds) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownData = new MutableLiveData<>();
        countdownData.setValue(countdownSeconds);
        Timer timer = new Timer();
        countdownTimer = timer;
        // The first tick fires one interval after the start, then once every interval.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Starting from 10 with a step of 3, the posted values are 7, 4, 1, then 0.
                // Reaching 0 or below ends the timer.
                int currentValue = countdownData.getValue() - intervalStep;
                if (currentValue > 0) {
                    countdownData.postValue(currentValue);
                } else {
                    countdownData.postValue(0);
                    timer.cancel();
                }
            }
        }, intervalMillis, intervalMillis);
        return countdownData;
    }

    @Override
    protected void onCleared() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
