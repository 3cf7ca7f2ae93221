package clap.phone.finder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import clap.phone.finder.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import clap.phone.finder.broadcastreceivers.NotificationSoundReceiver;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The purpose of this class is to record the sound and detect a clap when two loud sounds follow each other.
 */
public class SoundMeter {
    /**
     * Broadcast action sent when the playing notification is tapped.
     */
    public static final String KEY_REMOVE_NOTIFICATION = "com.frimustechnologies.claptofind.SoundMeter.pauseSound";
    /**
     * A notification manager instance to display the notification on the bar.
     */
    public static NotificationManager notificationManager;
    private static SoundMeter sharedInstance; // a class varible to hold the reference of this class.
    /**
     * A boolean variable to tell whether sound meter on or off.
     */
    private static boolean isSoundMeterOn = false;
    Context context;
    /**
     * A Declaration of media player Object.
     */
    MediaPlayer mediaPlayerInstance;
    /**
     * A Declaration of Thread Object.
     */
    Thread threadForMonitoring;
    /**
     * A Declaration of Handler Object.
     */
    Handler mHandler;
    /**
     * A Declaration of Runnable Object.
     */
    Runnable runnable;
    /**
     * A Declaration of Timer Task Object.
     */
    TimerTask timerTask;
    /**
     * The timer thread that runs timerTask; pauseRecording cancels it.
     */
    Timer timerToDetectSound;
    /**
     * A boolean value to check whether the clap is for measurement sensitivity level or not. if it is true then Measurement. Is done
     * otherwise just clap to find is run.
     */
    public boolean isForMeasurement = false;

    public boolean respondByRing = false;
    /**
     * Reference count down timer to count down.
     */
    CountDownTimer countDownTimer;
    /**
     * A Declaration of Wake Lock Object.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * An object of FlashHandling to handle the working of flash.
     */
    private FlashHandling flashHandling = null;
    /**
     * A varible to set how much callRequired if its for measurement.
     */
    private int noOfCallRequiredInMeasurement = 10;
    /**
     * A variable to set number of call reqested in measurement.
     */
    private int call = 0;
    /**
     * Declaration of MediaRecorder Object.
     */
    MediaRecorder mRecorder;
    float mEMA = 0.0f;
    /**
     * Declaration of vibrator Object.
     */
    Vibrator vibrator;
    /**
     * This is object of ClapMonitoringService.
     */
    public ClapMonitoringService parentService;
    /**
     * This is used to check if its detected from clap.
     */
    public boolean isFromClap;
    /**
     * This is used to display in realtime that how much sound the microphone is getting.
     */
    float ampDetected;
    /**
     * This is used for maximum amblitude.
     */
    float maximumAmp = 0.0f;
    /**
     * This is used for to change whether the clap just detected is valid or not. If it is then true otherwise false.
     */
    public boolean isReadyToDetect = true;
    /**
     * This is same but previous amp.
     */
    float amplitudePrevious;
    /**
     * This listener is notified when a new maximum amplitude is detected.
     */
    private NotifyMaxAmpChoice changedMaxAmpListener;
    /**
     * This is used to check how many claps has been detected.
     */
    int countOfClaps;
    /**
     * Listener notified about the sensitivity measurement and ringing.
     */
    private SensitivityListener sensitivityListener = null;
    /**
     * This is for if ringtone is currently playing.
     */
    public boolean isRingPlaying;
    /**
     * This variable is used to check if the vibration is started or not.
     */
    public boolean isVibrationOn;

    public boolean isFlashOn;

    public boolean isClapTimerStarted;

    /**
     * This timer resets the clap count if no further clap follows within 300 milliseconds.
     */
    CountDownTimer mCountDownTimerCountClaps;

    /**
     * The receiver for taps on the playing notification; one is registered at a time.
     */
    private NotificationSoundReceiver notifyReceiver;

    /**
     * Private constructor means no one can create this object form outside and follow the singleton pattern.
     *
     * @param context Context of the activity that called on this.
     */
    private SoundMeter(final Context context) {
        this.context = context;
        mHandler = new Handler();
        countOfClaps = 0;
    }

    /**
     * @Function Description Stops a running sensitivity measurement and notifies and removes the listener.
     */
    public static void cancelConfiguration() {
        // Recording is stopped before the listener is told, so no further poll reports to it.
        if (isSoundMeterOn && sharedInstance != null) {
            sharedInstance.pauseRecording();
        }
        if (sharedInstance != null && sharedInstance.sensitivityListener != null) {
            // -1 with completed true tells the listener that the measurement ended without a
            // result.
            sharedInstance.sensitivityListener.countDownTimer(-1, true);
            sharedInstance.sensitivityListener = null;
        }
    }

    /**
     * @param context                      Context of the activity this function is called upon.
     * @param sensitivityMeasurementListener Sensitivity Listener.
     * @return return the SoundMeter instance.
     * @Function Description Used for measuring the sensitivity of the sound comming from the microphone for specific period of time.
     */
    public static SoundMeter configureSensitivity(Context context, SensitivityListener sensitivityMeasurementListener, float milliSec, boolean respondByRing) {
        SoundMeter instance = null;
        // While a session is running nothing changes and null is returned.
        if (!isSoundMeterOn) {
            if (milliSec < 3000) {
                throw new RuntimeException("SoundMeter: Millisec should not less than 3000 in configureSensitivity()");
            }
            instance = SoundMeter.getInstance(context);
            // One poll runs every 250 ms, so this is the number of polls in the measurement
            // window. For example, 3000 ms gives 12 polls, the least allowed since shorter windows
            // are rejected above.
            instance.noOfCallRequiredInMeasurement = (int) (milliSec / 250);

            if (respondByRing)
                instance.respondByRing = respondByRing;
            else
                instance.isForMeasurement = true;

            instance.setSensitivityMeasurementListener(sensitivityMeasurementListener);
            instance.startRecording();
        }

        return instance;
    }

    /**
     * @param playforInSeconds Time that how much time the sound should be played in seconds.
     * @Function Description This starts the count down timer for playForInSeconds time automatically.
     */
    private void createAndStartTheCountDownTimer(final long playforInSeconds) {

        countDownTimer = new CountDownTimer(playforInSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // When a timed ring ends, listening restarts only with the screen off, so a user
                // at the screen ends the session.
                if (!isFromClap) {
                    pauseRecording();
                    // restart recording only when screen is off.
                    if (!ScreenOnOffBroadCast.isScreenOn())
                        startRecording();
                } else if (isFromClap) {
                    // In toggle mode the 3 second timer only re-arms detection, so one clap pair
                    // cannot start and stop the ring at once.
                    isReadyToDetect = true;
                }
            }
        }.start();
    }

    /**
     * @Function Description This is to detect sound comming from the microphone. It detects it only for specified recording time
     * and does the thing accordingly.
     */
    private void detectSound() {
        if (isForMeasurement || respondByRing) {
            call = 0;

            // Send the notification of count down so that user don't get bored.
            if (call % 4 == 0 && sensitivityListener != null) {
                // call was just reset to 0, so the first countdown is the whole window in seconds.
                // For example, 12 polls / 4 gives 3.
                sensitivityListener.countDownTimer((noOfCallRequiredInMeasurement - call) / 4, false);
            }
        }
        maximumAmp = 0.0f;

        runnable = new Runnable() {
            @Override
            public void run() {
                // get setting here.
                final int REQUIRED_CLAPS_FOR_MUSIC = 2;
                float sensitivityLevel = Utility.getTheAmpChoice();
                long timoutSelected = Utility.getTheRingtoneTimeoutChoice();

                // reading the amplitude also setting the previous variable.
                if (mRecorder != null) {
                    // The previous value must be saved before the new reading replaces
                    // ampDetected, or the rise check below would compare a value with itself.
                    amplitudePrevious = ampDetected; // setting the previous value.
                    ampDetected = getAmplitudeEMA();
                }

                // play, if song is not playing
                if (mediaPlayerInstance != null && !mediaPlayerInstance.isPlaying()) {
                    isRingPlaying = false;
                    playSong();
                }

                // also check if one clap has been detected then we should call then start timer
                if (countOfClaps > 0 && !isClapTimerStarted) {
                    // The flag keeps the reset timer from being restarted on every poll while one
                    // clap is pending.
                    mCountDownTimerCountClaps.start();
                    isClapTimerStarted = true;
                }

                // write the maximum amp here
                if (maximumAmp < ampDetected) {
                    maximumAmp = ampDetected;
                }

                if (isForMeasurement || respondByRing) {
                    call++;
                    if (call >= noOfCallRequiredInMeasurement) {
                        pauseRecording();
                        if (sensitivityListener != null && !respondByRing)
                            sensitivityListener.soundMeasurement((int) maximumAmp);
                    }

                    // Send the notification of count down so that user don't get bored.
                    if (call % 4 == 0 && sensitivityListener != null) {
                        int timeLeft = noOfCallRequiredInMeasurement - call;
                        // Four polls make one second, so timeLeft / 4 is the seconds left. For
                        // example, call 8 of 12 gives 4 / 4 = 1, and the last report has timeLeft
                        // 0 and is marked completed.
                        sensitivityListener.countDownTimer(timeLeft / 4, timeLeft == 0);
                    }
                }

                float diffOfCurAndPrev = ampDetected - amplitudePrevious;

                // if sensitivity is this low then it will never catch
                if (sensitivityLevel <= 3) {
                    // At these levels the rise check is skipped, and any reading above the level
                    // counts as a clap.
                    diffOfCurAndPrev = 1; // so that the rising-amplitude check below always passes
                }

                // A clap counts only while recording, above the chosen level and not falling.
                // During measurement nothing triggers, so only the maximum is gathered.
                if (mRecorder != null && isSoundMeterOn &&
                        ampDetected > sensitivityLevel &&
                        diffOfCurAndPrev >= 0 && !isForMeasurement) {

                    // if the clap timer is already started and a new clap is occurred then cancel the timer
                    if (mCountDownTimerCountClaps != null && isClapTimerStarted) {
                        // Cancelling here lets the next poll start a fresh 300 ms window for the
                        // following clap.
                        mCountDownTimerCountClaps.cancel();
                        isClapTimerStarted = false;
                    }
                    countOfClaps++;
                    // The next poll's previous value becomes 1, not the loud reading, so the rise
                    // check for the next clap compares against 1.
                    ampDetected = 1;

                    // Two claps inside the window trigger the reaction. The count is then cleared
                    // in reactToSound.
                    if (countOfClaps == REQUIRED_CLAPS_FOR_MUSIC) {
                        reactToSound(timoutSelected);

                        // Ring-test mode stops listening after its first successful double clap
                        // and reports completion with -1.
                        if (respondByRing && isSoundMeterOn) {
                            pauseRecording();
                            respondByRing = false;

                            if (sensitivityListener != null) {
                                sensitivityListener.countDownTimer(-1, true);
                            }
                        }
                    }
                }
            }

        };

        // Each start makes a new task and timer. pauseRecording cancels the latest ones.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                /**
                 * It runs runnable for every 250 milliseconds
                 */
                mHandler.post(runnable);
            }
        };
        timerToDetectSound = new Timer();
        int refreshIntervalInMilliSec = 250;
        // Ticks arrive on the Timer thread. They are posted through mHandler so the runnable runs
        // on the thread whose looper created this instance.
        timerToDetectSound.scheduleAtFixedRate(timerTask, 0, refreshIntervalInMilliSec);
    }

    /**
     * This section is used for notification. It displays the notification and registers a receiver to react to taps on it.
     **/
    private void displayPlayingNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent pauseSongIntent = new Intent("test");
        pauseSongIntent.setAction(KEY_REMOVE_NOTIFICATION);
        // Tapping the notification sends KEY_REMOVE_NOTIFICATION as a broadcast, which the
        // registered receiver picks up.
        PendingIntent pauseSongPendingIntent = PendingIntent.getBroadcast(context, 0, pauseSongIntent, 0);

        // These lines are the main notification.
        // Setting the notification and all.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(context.getResources().getString(R.string.tap_to_cancel));
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(pauseSongPendingIntent);

        Notification notification = builder.build();
        // The notification cannot be swiped away. It is removed in pauseSong under id 0.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // The receiver of an earlier call goes first, unless a tap has already unregistered it.
        if (notifyReceiver != null) {
            try {
                context.unregisterReceiver(notifyReceiver);
            } catch (IllegalArgumentException alreadyUnregistered) {
            }
        }
        notifyReceiver = new NotificationSoundReceiver(parentService);

        // Displaying the notification
        notificationManager.notify(0, notification);
        context.registerReceiver(notifyReceiver, new IntentFilter(KEY_REMOVE_NOTIFICATION));
    }

    /**
     * @param context Context of the activity this function is called upon.
     * @return return the object of this class.
     * @Function Description Returns the single instance of this class, creating it on first use, as the singleton pattern is adopted.
     */
    public static SoundMeter getInstance(Context context) {
        // The first context passed in is kept for the life of the instance.
        if (sharedInstance == null) {
            sharedInstance = new SoundMeter(context);
        }
        // Every call resets these mode flags, so callers such as configureSensitivity must set
        // their mode after getting the instance.
        sharedInstance.isForMeasurement = false;
        sharedInstance.respondByRing = false;
        sharedInstance.maximumAmp = 0;
        return sharedInstance;
    }

    /**
     * @return return false if its not not measuring.
     * @Function Description Tells whether the measurement is currently processing or not as there is only one measurement possible
     * at a time.
     */
    public static boolean isMeasuring() {
        return isSoundMeterOn;
    }

    /**
     * @Function Description Releases the wake lock if it is held.
     */
    private void lockScreen() {
        // Release only a held lock, since releasing an unheld one throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void reactToSound(final long timoutSelected) {
        countOfClaps = 0;
        // FROM_PHONE: ring without a timeout, ON_CLAP: toggle ringing on each detection
        if (timoutSelected == Utility.FROM_PHONE || timoutSelected == Utility.ON_CLAP) {
            if (timoutSelected == Utility.FROM_PHONE) {
                isFromClap = false;
                if (!isRingPlaying && !isVibrationOn) {
                    playSong();
                }
                unlockScreen();
            } else if (timoutSelected == Utility.ON_CLAP) {
                isFromClap = true;
                // Until the 3 second timer fires, further claps in toggle mode are ignored.
                if (isReadyToDetect) {
                    if (!isRingPlaying && !isVibrationOn) {
                        playSong();
                        unlockScreen();
                        isReadyToDetect = false;
                    } else if (isRingPlaying || isVibrationOn) {

                        // if playing then stop: pause the recording when screen is on,
                        // otherwise only pause the song.
                        if (ScreenOnOffBroadCast.isScreenOn()) {
                            pauseRecording();
                        } else {
                            pauseSong();
                        }
                        isReadyToDetect = false;
                    }

                    // it means if still then after 3 second it sets ready to detect
                    createAndStartTheCountDownTimer(3L);
                }
            }
        } else {
            isFromClap = false;
            if (!isRingPlaying && !isVibrationOn) {
                // A timed ring starts only when nothing is already playing or vibrating, so
                // repeated claps do not restart the timer.
                createAndStartTheCountDownTimer(timoutSelected);
                playSong();
                unlockScreen();
            }
        }

        // A reading louder than the stored maximum is saved and the listener is told. The
        // maximum then restarts for the next pair.
        if (maximumAmp > Utility.getMaxAmplitude()) {
            Utility.detectNewChangeMax(maximumAmp);
            if (changedMaxAmpListener != null) {
                changedMaxAmpListener.maxAmpChanged();
            }
        }
        // now reset
        maximumAmp = 0.0f;

    }

    public static void setNotifyAmpChangeListener(NotifyMaxAmpChoice changedMaxAmpListener, Context context) {
        SoundMeter instance = SoundMeter.getInstance(context);
        instance.changedMaxAmpListener = changedMaxAmpListener;
    }

    /**
     * Starts vibrating for the selected ringtone timeout.
     */
    private void startThePhoneVib() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The timeout choice is in seconds, and vibrate takes milliseconds.
            vibrator.vibrate(Utility.getTheRingtoneTimeoutChoice() * 1000);
            isVibrationOn = true;
        } else {
            String toastMessage = context.getResources().getString(R.string.toast_device_not_support_vibrate);
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Acquires a wake lock that turns the screen on.
     */
    private void unlockScreen() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (wakeLock == null) {
            // The lock is made once and reused. ACQUIRE_CAUSES_WAKEUP turns the screen on when it
            // is acquired.
            wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "tag");
        }
        // The held check keeps repeated calls from stacking acquisitions.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void destroy() {
        // Only the static reference is dropped. Recording and playback are not stopped here.
        sharedInstance = null;
    }

    /**
     * @return returns the amplitude of the sound at the microphone at the moment.
     */
    public float getAmplitude() {
        if (mRecorder != null) {
            // The raw recorder peak is scaled down to the range the sensitivity setting uses. For
            // example, 27000 / 2700.0 = 10.
            return (mRecorder.getMaxAmplitude() / 2700.0f);
        } else {
            return 0.0f;
        }
    }

    /**
     * @return averaging the amplitude
     */
    public float getAmplitudeEMA() {
        // Each new reading gets half the weight, which smooths single spikes. For example, mEMA 4
        // and a reading of 10 give 0.5 * 10 + 0.5 * 4 = 7.
        mEMA = (float) (0.5 * getAmplitude() + (0.5 * mEMA));
        return mEMA;
    }

    /**
     * @Function Description Used to pause the singleton instance. Keep in mind that there can be only one instance in the whole
     * application.
     */
    public void pauseRecording() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timerToDetectSound != null) {
            timerToDetectSound.cancel();
        }
        // stop() is called only while recording is marked on, since the recorder is started only
        // in that state; a recorder whose start failed is still released.
        if (mRecorder != null) {
            if (isSoundMeterOn)
                mRecorder.stop();
            mRecorder.release();
        }
        mRecorder = null;
        // Clearing the flag before pauseSong ends the back-and-forth. pauseSong calls
        // pauseRecording only while the flag is still true.
        isSoundMeterOn = false;
        // Measurement and ring-test sessions leave playback to their own flow.
        if (!isForMeasurement && !respondByRing) {
            pauseSong();
        }
        // The flag is cleared after the check above has used it.
        isForMeasurement = false;
    }

    /**
     * @Function Description Used to pause the song and make other effects like vibrate, flashlight off.
     */
    public void pauseSong() {
        if (notificationManager != null) {
            notificationManager.cancel(0);
        }
        // A held player is stopped and released whether it is playing or its track has ended.
        if (mediaPlayerInstance != null) {
            mediaPlayerInstance.stop();
            mediaPlayerInstance.release();
            mediaPlayerInstance = null;
            isRingPlaying = false;
        }
        if (vibrator != null) {
            vibrator.cancel();
            isVibrationOn = false;
        }
        if (flashHandling != null) {
            flashHandling.stopBlinking();
            flashHandling = null;
            isFlashOn = false;
        }

        lockScreen();
        countOfClaps = 0;

        // pause the recording as well when the screen is on.
        if (ScreenOnOffBroadCast.isScreenOn()) {
            if (isSoundMeterOn) {
                pauseRecording();
            }
        }
    }

    /**
     * @Function Description This is used to play the song.
     */
    public void playSong() {
        // Each call posts the notification and registers a new receiver for its tap action in place
        // of the last one.
        displayPlayingNotification();
        Uri ringtoneUri = Uri.parse(Utility.getTheSongSelected());

        // adding to music player
        if (Utility.isSoundOn || respondByRing) {
            // A player is created only when sound is allowed or a ring test is running. Otherwise
            // only vibration and flash act.
            if (mediaPlayerInstance == null) {
                mediaPlayerInstance = MediaPlayer.create(context, ringtoneUri);
            }
        }

        // isRingPlaying stops a second start when playSong is called again.
        if (!isRingPlaying && mediaPlayerInstance != null && !mediaPlayerInstance.isPlaying()) {
            mediaPlayerInstance.start();
            isRingPlaying = true;
        }

        // Ring tests never vibrate or flash.
        if (Utility.isVibrationOn && !respondByRing) {
            startThePhoneVib();
        } else {
            isVibrationOn = false;
        }

        unlockScreen();
        // check if the device has flash facility, if it has then we should start the flash light and blink it for some time
        try {
            // Flash failures are caught so that sound and vibration still go ahead.
            if (FlashHandling.isFlashAvailable(context) && Utility.getFlashChoice() && !respondByRing) {
                flashHandling = new FlashHandling();
                flashHandling.startBlinking();
                isFlashOn = true;
            }
        } catch (Exception e) {
            Log.d("FlashLight", "Flash Light is not available");
        }

        if (sensitivityListener != null && respondByRing) {
            sensitivityListener.ringing();
        }
    }

    /**
     * @Function Description Reacts as if a double clap was detected, using the selected ringtone timeout.
     */
    public void playSoundForTimeChioce() {
        // This runs the same reaction as a detected double clap, including the timeout and toggle
        // rules.
        long timoutSelected = Utility.getTheRingtoneTimeoutChoice();
        reactToSound(timoutSelected);
    }

    public void setPhoneForAlert(AudioManager audioManager, int alertMode) {

        switch (alertMode) {
            case Utility.NO_SOUND_AND_VIBRATE: {
                Utility.isVibrationOn = false;
                Utility.isSoundOn = false;
                break;
            }
            case Utility.SOUND_ONLY: {
                Utility.isVibrationOn = false;
                Utility.isSoundOn = true;
                break;
            }
            case Utility.VIBRATE_ONLY: {
                Utility.isVibrationOn = true;
                Utility.isSoundOn = false;
                break;
            }
            case Utility.SOUND_AND_VIBRATE: {
                Utility.isVibrationOn = true;
                Utility.isSoundOn = true;
                break;
            }
            default: {
                // For unlisted modes, vibration and sound follow the phone's ringer mode.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    Utility.isVibrationOn = true;
                } else {
                    Utility.isVibrationOn = false;
                }

                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    Utility.isSoundOn = true;
                } else {
                    Utility.isSoundOn = false;
                }

                break;
            }
        }
    }

    /**
     * @param sensitivityMeasurementListener A listener for this clas.
     * @Function Description Used for the value of sensitivityListener is changed.
     */
    public void setSensitivityMeasurementListener(SensitivityListener sensitivityMeasurementListener) {
        sensitivityListener = sensitivityMeasurementListener;
    }

    /**
     * @Function Description It starts the recording of sound from the microphone.
     */
    protected void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Only the amplitude is read, so the recorded audio is discarded.
        mRecorder.setOutputFile("/dev/null");
        try {
            mRecorder.prepare();
            mRecorder.start();
            isSoundMeterOn = true;
            // The average restarts from zero so that an old session's level does not carry over.
            mEMA = 0.0f;

            AudioManager audiomanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int alertModeSelected = Utility.getTheAlertModeChoice();
            setPhoneForAlert(audiomanage, alertModeSelected);

            detectSound();

            // The clap window is created after detectSound has been scheduled. onFinish clears the
            // count so that two claps far apart do not add up.
            mCountDownTimerCountClaps = new CountDownTimer(300, 50) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    countOfClaps = 0;
                    isClapTimerStarted = false;
                    mCountDownTimerCountClaps.cancel();
                }
            };

            String toastMessage = context.getResources().getString(R.string.toast_check_if_mic_not_used_by_other_app);
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        } catch (IOException ioe) {
            Log.e("Clap to Find", "prepare() failed");
            if (sensitivityListener != null && !respondByRing) {
                sensitivityListener.countDownTimer(-1, true);
            }
        } catch (Exception e) {
            String toastMessage = context.getResources().getString(R.string.toast_mic_already_use);
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            Utility.setServiceStarted(false);
            context.stopService(new Intent(context, ClapMonitoringService.class));
            if (sensitivityListener != null && !respondByRing) {
                sensitivityListener.countDownTimer(-1, true);
            }
        }
    }

    /**
     * Interface NotifyMaxAmpChoice declaration. It is for to detect the change in the max amp means to refresh the screen whenever a new sound befor unknown is obtained.
     */
    public interface NotifyMaxAmpChoice {
        void maxAmpChanged();
    }

    public interface SensitivityListener {
        void soundMeasurement(float measuredValue);

        void ringing();

        void countDownTimer(int val, boolean isCompleted);
    }
}
