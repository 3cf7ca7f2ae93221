/*
 * Keeps clap listening in step with the screen. When the screen goes off, it starts the shared
 * SoundMeter recording; when the screen comes back on, it pauses recording, but only if no ring,
 * vibration or flash alert is running. Activities bind through LocalBinder and get this service
 * object itself. Lifecycle calls redraw the home-screen widget icon from the stored started flag
 * through toggleImage. Teardown stops the meter and restores volume only when that flag says
 * monitoring is off.
 */
package clap.phone.finder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import clap.phone.finder.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import clap.phone.finder.ScreenOnOffBroadCast.ScreenOnOffBroadCastListener;

public class ClapMonitoringService extends Service {

	/**
	 * Handed to every bound client; its getServiceInstance returns this same service object, so
	 * clients call its methods directly.
	 */
	IBinder mBinder = new LocalBinder();
	private final static String TAG = ClapMonitoringService.class
			.getSimpleName();
	SoundMeter soundMeterInstance;
	AudioManager audioManager;
	private ScreenOnOffBroadCast screenOnOffBroadcast = null;

	public class LocalBinder extends Binder {

		public ClapMonitoringService getServiceInstance() {
			return ClapMonitoringService.this;
		}
	}

	@Override
	public IBinder onBind(final Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// SoundMeter is obtained through getInstance, and the back-reference set next lets the
		// meter reach this service.
		soundMeterInstance = SoundMeter.getInstance(this);
		soundMeterInstance.parentService = this;
		// Fills the static Utility preferences before any stored flag is read in the rest of the
		// service.
		Utility.sharedPreferences = getSharedPreferences((String) null,
				Context.MODE_PRIVATE);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		screenOnOffBroadcast = ScreenOnOffBroadCast
				.getSharedInstacne(getApplicationContext());
		screenOnOffBroadcast
				.setScreenOnOffListener(new ScreenOnOffBroadCastListener() {

					@Override
					public void screenOnOff(
							ScreenOnOffBroadCast screenOnOffObject,
							boolean isScreenOn) {
						// Screen on: recording pauses only when no alert is playing and a
						// measurement is running, so an alert already under way is not cut off.
						if (isScreenOn) {
							if (!soundMeterInstance.isRingPlaying
									&& !soundMeterInstance.isVibrationOn
									&& !soundMeterInstance.isFlashOn
									&& SoundMeter.isMeasuring()) {
								soundMeterInstance.pauseRecording();
							}
						} else {
							// Screen off: listening starts unless a ring is playing or a
							// measurement already runs, and any calibration listener left from
							// ClapToStart is detached.
							if (!soundMeterInstance.isRingPlaying
									&& !SoundMeter.isMeasuring()) {
								soundMeterInstance.startRecording();
								soundMeterInstance
										.setSensitivityMeasurementListener(null);
							}
						}
					}
				});
		// The guard keeps a second onCreate from registering the same receiver twice.
		if (!screenOnOffBroadcast.isRegister()) {
			screenOnOffBroadcast.register();
		}
		Log.i(TAG, "onStartCommand running");
	}

	public void removeForeground() {
		stopForeground(true);
	}

	public void makeForeground() {
	}

	@Override
	public void onDestroy() {
		destroyObjects();
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		destroyObjects();
		super.finalize();
	}

	private void destroyObjects() {
		// Preferences are reloaded from the application context before the started flag is read.
		Utility.initializeSharedPreference(getApplicationContext());
		if (Utility.isServiceStarted()) {
			toggleImage(true);
		} else {
			toggleImage(false);
		}
		// The meter is paused, destroyed and dropped, and volume reset, only when the user has
		// switched monitoring off; otherwise the meter is left alone.
		if (!Utility.isServiceStarted()) {
			if (soundMeterInstance != null) {
				soundMeterInstance.pauseRecording();
				soundMeterInstance.pauseSong();
				soundMeterInstance.destroy();
				soundMeterInstance = null;
			}
			Utility.setVolumeForApplication(audioManager, false);
		}
		// destroy is reached only for a registered receiver.
		if (screenOnOffBroadcast != null) {
			if (screenOnOffBroadcast.isRegister()) {
				screenOnOffBroadcast.unRegister();
				screenOnOffBroadcast.destroy();
			}
		}
	}

	public void onPause() {
		if (Utility.isServiceStarted()) {
			toggleImage(true);
		} else {
			toggleImage(false);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		super.onStartCommand(intent, flags, startId);
		// A start with the KEY_REMOVE_NOTIFICATION action stops the song that is playing; a null
		// intent skips this check.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null
					&& action.equals(SoundMeter.KEY_REMOVE_NOTIFICATION)) {
				pauseSound();
			}
		}
		if (Utility.isServiceStarted()) {
			toggleImage(true);
		}
		// While monitoring is off, setVolumeForApplication is called with true.
		if (!Utility.isServiceStarted()) {
			Utility.setVolumeForApplication(audioManager, true);
		}
		// The system recreates the service after killing it, calling this with a null intent.
		return START_STICKY;
	}

	public void pauseSound() {
		soundMeterInstance.pauseSong();
	}

	/**
	 * Sets isFromServiceToProvider so the widget receiver leaves its status untouched, then pushes
	 * a fresh widget view, e.g. false gives widget_icon_off, with the tap intent re-attached.
	 */
	public void toggleImage(final boolean isServiceStarted) {
		// update the UI accordingly
		Utility.isFromServiceToProvider = true;
		int imageResource = !isServiceStarted ? R.drawable.widget_icon_off
				: R.drawable.widget_icon_on;
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.widget_layout);
		remoteViews.setImageViewResource(R.id.wigdetImage, imageResource);
		remoteViews.setOnClickPendingIntent(R.id.wigdetImage,
				MyWidgetProvider.buildButtonPendingIntent(this));
		MyWidgetProvider.pushWidgetUpdate(getApplicationContext(), remoteViews);
	}
}
