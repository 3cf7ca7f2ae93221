/*
 * Runs the settings screen for the clap monitor. It builds a ringtone panel and a sensitivity
 * panel, each inside a bottom sliding view, and links the two so each holds the other. onStart
 * binds ClapMonitoringService and onStop unbinds it, while Utility's service-started flag decides
 * what back, pause, stop and the quit dialog do. The music stream is set to the app's chosen
 * volume on every resume, and the phone's own level is recorded in Utility beforehand. A static
 * reference lets other classes reach the live screen and its ringtone handler.
 */
package clap.phone.finder;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import clap.phone.finder.bottom_slide_view_controller.BottomSlidingView;
import clap.phone.finder.bottom_slide_view_controller.BottomSlidingViewListener;
import clap.phone.finder.quit_app_dialog.QuitAppDialog;
import clap.phone.finder.quit_app_dialog.QuitAppDialogListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingActivity extends FragmentActivity implements
		BottomSlidingViewListener {

	private final static String TAG = SettingActivity.class.getSimpleName();

	public static final int senstivityIndex = 1;
	public static final int alertModeIndex = 2;
	public static final int ringToneIndex = 3;
	public static final int ringtoneVolumeIndex = 4;
	public static final int ringtoneTimeoutIndex = 5;
	public static final int helpIndex = 6;
	public static final int moreAppsIndex = 7;

	private ViewGroup viewGroup, viewGroup2;
	private RingtoneSettingHandling ringToneSettingsHandler;
	private SensitivityHandleView sensitivityHandleView;
	int initialSeekVolInt;
	AudioManager audioManager;
	int finalSeekVolInt, alertModeSelected;

	/**
	 * isCallFromCreate is set at the end of onCreate, so the first onResume skips re-reading
	 * volume and refreshing the panels (onCreate just built them); that onResume clears it again.
	 */
	boolean isCallFromCreate = false,isAppInBackground =  false;
	ListView mainList;
	int progressSet;

	// App Life cycle handling parameter
	private static SettingActivity activity;
	String positionOfTheSongSelected;
	private CheckBox checkBoxFlashLight;
	TextView progressTextViewVolume, progressTextViewSens;
	SeekBar seekBarVolume, seekBarSenstivity;
	int timeoutTime;
	float selectedSenstivity;
	private QuitAppDialog quitAppAlert;

	// Service parameter

	ClapMonitoringService mServer;
	boolean mBounded;
	Intent intentForClapMonitor;
	private BottomSlidingView bottomSlideRingtoneSettings;
	private BottomSlidingView bottomSlideSensitivitySettings;

	/**
	 * Returns null before init runs and after onDestroy of the screen that published itself.
	 */
	public static SettingActivity getSettingActivityInstance() {
		return activity;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);

		// The order matters: bindview fills viewGroup, viewGroup2 and audioManager, which init
		// hands to the handlers, and listener needs the sliding views and dialog that init
		// creates.
		bindview();
        init();
		listener();

		loadAd();

		// When the help status is true, showEnableDisableButton(false) does nothing; otherwise the
		// sensitivity view is refreshed once here.
		if (Utility.getHelpStatus()) {
			showEnableDisableButton(false);
		} else {
			showEnableDisableButton(true);
		}

		isCallFromCreate = true;

	}

	private void bindview() {

		viewGroup = (ViewGroup) findViewById(R.id.settingsLayout);
        viewGroup2 =(ViewGroup) findViewById(R.id.sensitivityLayout);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Utility's preferences are assigned here, before the Utility volume calls that follow.
		Utility.sharedPreferences = getSharedPreferences((String) null, MODE_PRIVATE);
		// Records the phone's music volume as it was on entry, before setVolumeForApplication is
		// called with true.
		Utility.setTheVolChoiceOnPhone(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		Utility.setVolumeForApplication(audioManager, true);
		Utility.setHeaderFont(this, R.id.tvHedarTitle);
	}

	private void init() {
		// Published before the handlers are built so getSettingActivityInstance() returns this screen
		// from then on.
		activity = this;
		ringToneSettingsHandler = new RingtoneSettingHandling(viewGroup, audioManager, this);
        sensitivityHandleView = new SensitivityHandleView(this, viewGroup2);
        // Both layouts are cast to RelativeLayout, so settingsLayout and sensitivityLayout must be
        // RelativeLayouts or this throws ClassCastException.
        bottomSlideRingtoneSettings = new BottomSlidingView(((RelativeLayout) viewGroup), this);
        bottomSlideSensitivitySettings = new BottomSlidingView(((RelativeLayout) viewGroup2),this);
        quitAppAlert = new QuitAppDialog(this);

	}

	private void listener() {
        bottomSlideRingtoneSettings.setListener(this);
        bottomSlideSensitivitySettings.setListener(this);
        // Each panel's caption is its handle: a tap or a swipe on it slides the panel.
        bottomSlideRingtoneSettings.setClickOnViewForPanelAction(R.id.textViewAlertSettingsCaption);
        bottomSlideSensitivitySettings.setClickOnViewForPanelAction(R.id.textViewSensitivityHeadingCaption);
        bottomSlideSensitivitySettings.setContentViewHiddenAtDown(true, viewGroup2.findViewById(R.id.layout_sens_content_section));
        // The two panels get references to each other, in both directions.
        bottomSlideRingtoneSettings.setAnotherViewHandling(bottomSlideSensitivitySettings);
        bottomSlideSensitivitySettings.setAnotherViewHandling(bottomSlideRingtoneSettings);
        // With monitoring running, the failure result stops it and returns to MainActivity, and
        // otherwise only hides the dialog. The success result first sends the task to the
        // background. It then stops everything when monitoring is off, or just returns to
        // MainActivity and leaves the service running.
        quitAppAlert.setResultListener(new QuitAppDialogListener() {
            @Override
            public void quitAppDialogFailure() {
                quitAppAlert.hide();
                if (Utility.isServiceStarted()) {
                    quitAPPAction();
                    finishActivity();
                }
            }
            @Override
            public void quitAppDialogSuccess() {
                moveTaskToBack(true);
                quitAppAlert.hide();
                if (!Utility.isServiceStarted()) {
                    quitAPPAction();
                    finishActivity();
                } else if (this != null) {
                    finishActivity();
                }
            }
        });
	}

	/**
	 * The banner loads straight away; the interstitial is shown as soon as its own load completes,
	 * and a failed load does nothing.
	 */
	public void loadAd() {

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adrequest = new AdRequest.Builder().build();

		mAdView.loadAd(adrequest);
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onAdLoaded() {
				if (interstitial != null)
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
			}
		});
	}

	/**
	 * Undoes the app's audio state, cancels any vibration, sets the home widget to its off icon
	 * and stops the service if Utility says it runs. intentForClapMonitor comes from onStart, so
	 * this relies on onStart having run.
	 */
	private void quitAPPAction() {

		Utility.setVolumeForApplication(audioManager, false);
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		if (v != null) {
			v.cancel();
		}

		if (this != null) {
			RemoteViews buttonView = new RemoteViews(getPackageName(),
					R.layout.widget_layout);

			buttonView.setImageViewResource(R.id.wigdetImage,
					R.drawable.widget_icon_off);
			buttonView.setOnClickPendingIntent(R.id.wigdetImage,
					MyWidgetProvider.buildButtonPendingIntent(this));
			MyWidgetProvider.pushWidgetUpdate(
					this.getApplicationContext(), buttonView);

			if (Utility.isServiceStarted()) {
				stopService(intentForClapMonitor);
				// The flag is cleared together with stopService, so back and pause treat the app
				// as idle afterwards.
				Utility.setServiceStarted(false);
			}

		} else {
			Log.i(TAG, "Activity is null");
		}

		// onPause and onStop check sensitivityHandleView for null, so after a quit they skip it.
		sensitivityHandleView = null;
		ringToneSettingsHandler = null;
	}

	/**
	 * Opens the system ringtone picker preselected with the stored choice; the result returns in
	 * onActivityResult with REQUEST_CODE_FOR_MUSIC_PICKER.
	 */
	public void cc(View V) {

		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
				Uri.parse(Utility.getTheSongSelected()));
		startActivityForResult(intent, Utility.REQUEST_CODE_FOR_MUSIC_PICKER);
	}

	/**
	 * Called from the layout. On a device without a flash it shows a toast and unchecks the flash
	 * box, so the option cannot stay selected.
	 */
	public void checkFlash(View view) {
		try {
			if (!FlashHandling.isFlashAvailable(SettingActivity.this)) {
				Toast.makeText(SettingActivity.this,
						getString(R.string.flash_not_available),
						Toast.LENGTH_SHORT).show();
				checkBoxFlashLight.setChecked(false);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns null once quitAPPAction has run.
	 */
	public RingtoneSettingHandling getRingtoneSettigView() {
		return ringToneSettingsHandler;
	}

    /**
     * Panel state changes need no action on this screen.
     */
    @Override
    public void bottomSlideViewChangeState(BottomSlidingView slideView, int state) {
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the ringtone picker's request is handled. A cancelled pick or a null URI leaves the
		// stored song as it was; a picked URI is stored as a string and the ringtone panel is
		// refreshed to show it.
		switch (requestCode) {
		case Utility.REQUEST_CODE_FOR_MUSIC_PICKER:

			if (resultCode == RESULT_OK) {
				Uri song = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (song != null) {
					Utility.setTheSongSelected(song.toString());
					ringToneSettingsHandler.refreshRingToneSelected();
				}
			}
		}
	}

	/**
	 * Back with monitoring off returns to MainActivity; with monitoring on, it asks through the
	 * quit dialog. Every key returns true, so no key reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Utility.isServiceStarted()) {
				Intent in = new Intent(SettingActivity.this, MainActivity.class);
				startActivity(in);
				finish();
			} else {
				quitAppAlert.setMessage(getString(R.string.quit_app_text));
				quitAppAlert.setSubtitle(getString(R.string.quit_app_text_subtitle));
				quitAppAlert.show();
			}
		}
		return true;
	}

	private void finishActivity() {
		Intent in = new Intent(SettingActivity.this, MainActivity.class);
		startActivity(in);
		finish();
	}

	/**
	 * When monitoring is off, Utility is told to leave the app's volume; the sensitivity view is
	 * suspended either way.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isAppInBackground = true;
		if (!Utility.isServiceStarted())
			Utility.setVolumeForApplication(audioManager, false);
		if (sensitivityHandleView != null)
			sensitivityHandleView.suspendApp();
	}

	@Override
	protected void onResume() {
		isAppInBackground = false;
		// A resume after returning from elsewhere re-reads the phone volume, since the user may
		// have changed it meanwhile; while monitoring runs, the stream still holds the app's volume.
		if (!isCallFromCreate) {
			if (!Utility.isServiceStarted())
				Utility.setTheVolChoiceOnPhone(audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC));
			sensitivityHandleView.refresh();
            ringToneSettingsHandler.refresh();
		} else {
			isCallFromCreate = false;
		}

		// Runs on every resume, the first included. Flag 0 means no volume UI and no sound.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				Utility.getTheVolChoiceApp(), 0);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The same intent is kept for quitAPPAction, which stops the service with it.
		intentForClapMonitor = new Intent(SettingActivity.this,
				ClapMonitoringService.class);
		// BIND_AUTO_CREATE creates the service if it is not running. mBounded holds bindService's
		// result, so it is true once the bind is accepted, before onServiceConnected runs.
		mBounded = bindService(intentForClapMonitor, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When monitoring is off, leaving the screen resets the sensitivity values.
		if (sensitivityHandleView != null && !Utility.isServiceStarted())
			sensitivityHandleView.resetValues();
		// Unbinds whenever onStart's bind was accepted, connected yet or not.
		if (mBounded) {
			unbindService(mConnection);
			mBounded = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The instance goes with its screen, unless a newer screen has taken its place.
		if (activity == this)
			activity = null;
	}

	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBounded = true;
			// The cast assumes the binder is the service's LocalBinder.
			ClapMonitoringService.LocalBinder mLocalBinder = (ClapMonitoringService.LocalBinder) service;
			mServer = mLocalBinder.getServiceInstance();

			Log.d(TAG, "onserviceconnected" + mServer);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect the reference is dropped, and mBounded goes false, so onStop will
			// not unbind.
			Toast.makeText(SettingActivity.this,
					getString(R.string.toast_service_is_disconnected),
					Toast.LENGTH_SHORT).show();
			mBounded = false;
			mServer = null;
			Log.d(TAG, "onservicedisconnected" + mServer);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity slides down an open panel. The ringtone panel is
        // checked first, and at most one panel moves per touch.
        if (bottomSlideRingtoneSettings.getSlideState() == BottomSlidingView.SLIDEUP) {
            bottomSlideRingtoneSettings.slideDown();
        } else if(bottomSlideSensitivitySettings.getSlideState() == BottomSlidingView.SLIDEUP){
            bottomSlideSensitivitySettings.slideDown();
        }
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * SOUND_ONLY, VIBRATE_ONLY and SOUND_AND_VIBRATE select sound, vibration, or both; any other
	 * value follows the phone's ringer mode, where silent turns both off.
	 */
	public void setPhoneForAlert(AudioManager audioManagerService,
			int alertModeIndex) {
		switch (alertModeIndex) {
		case Utility.SOUND_ONLY:
			Utility.isVibrationOn = false;
			Utility.isSoundOn = true;
			break;

		case Utility.VIBRATE_ONLY:
			Utility.isVibrationOn = true;
			Utility.isSoundOn = false;
			break;

		case Utility.SOUND_AND_VIBRATE:
			Utility.isVibrationOn = true;
			Utility.isSoundOn = true;
			break;

		default:
			// Example: ringer mode VIBRATE gives isVibrationOn true and isSoundOn false; NORMAL
			// gives the reverse.
			if (audioManagerService.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				Utility.isVibrationOn = true;
			} else {
				Utility.isVibrationOn = false;
			}

			if (audioManagerService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				Utility.isSoundOn = true;
			} else {
				Utility.isSoundOn = false;
			}
			break;
		}
	}

	/**
	 * Only true has an effect, refreshing the sensitivity view; false leaves it as it is.
	 */
	public void showEnableDisableButton(boolean showButtons) {
		if (showButtons)
            sensitivityHandleView.refresh();
	}

}
