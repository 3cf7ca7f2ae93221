/*
 * Main screen. It keeps a static reference to itself for ClapToStart, binds to
 * ClapMonitoringService between onStart and onStop, and maps the drag switch to starting or
 * stopping that service along with the stored started flag. On first run it hides the switch and
 * shows the clap-to-start pager, asking for calibration in onResume. Leaving the screen
 * mid-calibration cancels the run and queues it for the next resume. Back with monitoring on goes
 * through QuitAppDialog.
 */
package clap.phone.finder;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import clap.phone.finder.adapter.ViewPagerAdapter;
import clap.phone.finder.quit_app_dialog.QuitAppDialog;
import clap.phone.finder.quit_app_dialog.QuitAppDialogListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import enable_disable_drag_button.DragSwitch;
import enable_disable_drag_button.onDragSwitchChangeListener;

public class MainActivity extends FragmentActivity {

	/**
	 * Static so other classes can reach the current activity; it is set in init and cleared in
	 * onDestroy.
	 */
	private static MainActivity activity;
	private static final String TAG = MainActivity.class.getSimpleName();
	boolean isAppInBackground = false;
	private QuitAppDialog quitAppAlert;
	public static final int senstivityIndex = 1;
	public static final int alertModeIndex = 2;
	public static final int ringToneIndex = 3;
	public static final int helpIndex = 6;
	public static final int ringtoneVolumeIndex = 4;
	public static final int ringtoneTimeoutIndex = 5;
	public static final int moreAppsIndex = 7;
	private Toast toast = null;
	String positionOfTheSongSelected;
	TextView progressTextViewSens, progressTextViewVolume;
	AudioManager audioManager;
	boolean isCallFromCreate, mBounded; // It contains wheteher the onResume
										// Method called as a result of oncreate
	ListView mainList;
	int alertModeSelected, finalSeekVolInt, initialSeekVolInt;
	SeekBar seekBarSenstivity, seekBarVolume;
	private SensitivityHandleView sensitivityHandleView;
	float selectedSenstivity;
	int progressSet;
	private DragSwitch dragSwitch;
	int timeoutTime;
	Intent intentForClapMonitor;
	/**
	 * Set while bound and null otherwise; the switch stops the service through it when it is
	 * available.
	 */
	ClapMonitoringService mServer;
	private ImageView ivBtnSetting;
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	/** The first-run calibration is to start once its page exists. */
	private boolean isCalibrationPending;

	public static MainActivity getMainActivityInstance() {
		return activity;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainlayout_new);
		// bindview must come first, because init uses viewPager.
		bindview();
		init();
		listener();
		loadAd();
	}

	private void bindview() {
		ivBtnSetting = (ImageView) findViewById(R.id.ivBtnSetting);
		viewPager = (ViewPager) findViewById(R.id.viewPagerClapToStart);
	}

	public void loadAd() {

		// Look up the AdView as a resource and load a request.
		AdView ad = (AdView) this.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);

		// Prepare an Interstitial Ad Listener
		final InterstitialAd interstitial = new InterstitialAd(MainActivity.this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		AdRequest adRequest = new AdRequest.Builder().build();


		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});

	}

	/** Initializing object and assigning values */
	private void init() {
		activity = MainActivity.this;
		Utility.initializeSharedPreference(this);
		quitAppAlert = new QuitAppDialog(MainActivity.this);
		dragSwitch = new DragSwitch(MainActivity.this);
		// First run: the clap-to-start page replaces the switch until a clap is configured.
		if (Utility.getHelpStatus()) {
			showEnableDisableButton(false);
			viewPagerAdapter = new ViewPagerAdapter(this);
			viewPager.setAdapter(viewPagerAdapter);
			viewPager.setVisibility(View.VISIBLE);
			// Calibration is only queued here; onResume starts it once the pager exists.
			isCalibrationPending = true;
		}
	}

	/** Registering the click, quit dialog and drag switch listeners */
	private void listener() {

		findViewById(R.id.ivGetMore).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentG = new Intent(Intent.ACTION_VIEW);
						intentG.setData(Uri.parse("market://search?q=pub:Sample Studio"));
						startActivity(intentG);
					}
				});
		ivBtnSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Settings replaces this screen, which finishes.
				Intent in = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(in);
				finish();

			}
		});

		quitAppAlert
				.setResultListener(new QuitAppDialogListener() {

					@Override
					public void quitAppDialogSuccess() {
						moveTaskToBack(true);
						quitAppAlert.hide();
						if (!Utility.isServiceStarted()) {
							quitAPPAction();
						} else {
							if (MainActivity.this != null) {
								finish();
							}
						}
					}

					@Override
					public void quitAppDialogFailure() {
						quitAppAlert.hide();
						if (Utility.isServiceStarted()) {
							quitAPPAction();
						}
					}
				});

		dragSwitch.setOnStateChangeListener(new onDragSwitchChangeListener() {

			@Override
			public void switchChangeState(boolean isEnabled) {
				// Enabling starts the service only if the flag is off, so repeated enabling does
				// not restart it. One Toast is created on first use and reused, so a new message
				// replaces the previous one.
				if (isEnabled) {
					if (!Utility.isServiceStarted()) {
						startService(intentForClapMonitor);
						Utility.setServiceStarted(true);
					}
					if (toast == null) {
						configureToast();
					}
					toast.setText(getString(R.string.service_enable_message));
					toast.show();
				} else if (!isEnabled) {
					// Disabling stops any ringing first, then stops the service from inside when
					// bound, or through stopService when not bound.
					if (SoundMeter.getInstance(MainActivity.this).isRingPlaying) {
						SoundMeter.getInstance(MainActivity.this).pauseSong();
					}
					if (mServer == null) {
						stopService(intentForClapMonitor);
					} else {
						mServer.stopSelf();
					}
					Utility.setServiceStarted(false);
					Utility.isStartingFromStartEnable = false;
					if (toast == null) {
						configureToast();
					}
					toast.setText(getString(R.string.service_disable_message));
					toast.show();
				}
			}
		});
	}

	@SuppressLint("ShowToast")
	private void configureToast() {
		toast = Toast.makeText(MainActivity.this, "", Toast.LENGTH_LONG);
	}

	/**
	 * Cancels vibration, pushes the off icon to the widget, stops the service if the flag says it
	 * runs, then finishes.
	 */
	private void quitAPPAction() {
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (MainActivity.this != null) {
			RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
			remoteViews.setImageViewResource(R.id.wigdetImage, R.drawable.widget_icon_off);
			remoteViews.setOnClickPendingIntent(R.id.wigdetImage, MyWidgetProvider.buildButtonPendingIntent(MainActivity.this));
			MyWidgetProvider.pushWidgetUpdate(getApplicationContext(), remoteViews);
			if (Utility.isServiceStarted()) {
				stopService((intentForClapMonitor));
				Utility.setServiceStarted(false);
			}
			finish();
		} else {
			Log.i(TAG, "Activity is null");
		}
		sensitivityHandleView = null;
	}

	@Override
	public void onBackPressed() {
		// With monitoring off, back behaves as normal; with it on, the user is asked first.
		if (Utility.isServiceStarted()) {
			quitAppAlert.setMessage(getString(R.string.quit_app_text));
			quitAppAlert.setSubtitle(getString(R.string.quit_app_text_subtitle));
			quitAppAlert.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A calibration interrupted by leaving the screen is cancelled, and the pending flag makes
		// the next onResume start it again.
		if (ClapToStart.isConfiguring) {
			ClapToStart.cancelConfiguration();
			isCalibrationPending = true;
		}
	}

	@Override
	protected void onResume() {
		// The switch is reset from the stored flag on every resume, since the flag can change
		// while the screen is away.
		if (Utility.isServiceStarted()) {
			dragSwitch.setEnable(true);
		} else {
			dragSwitch.setEnable(false);
		}
		if (isCalibrationPending) {
			// Cleared before posting, so a second resume before the post runs does not queue the
			// calibration twice.
			isCalibrationPending = false;
			// Posted, so it runs after the pager has laid out and built its page.
			viewPager.post(new Runnable() {
				@Override
				public void run() {
					// Uses the adapter created in init; isCalibrationPending is first set only
					// after that adapter exists.
					viewPagerAdapter.getClapToStartObj().callConfiguration();
				}
			});
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates the service if needed. mBounded records whether binding
		// succeeded, and onStop reads it.
		intentForClapMonitor = new Intent(this, ClapMonitoringService.class);
		mBounded = bindService(intentForClapMonitor, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinds only after a successful bind, so a failed bind is never unbound.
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
			// The cast works because the service returns its own LocalBinder from onBind.
			ClapMonitoringService.LocalBinder mLocalBinder = (ClapMonitoringService.LocalBinder) service;
			mServer = mLocalBinder.getServiceInstance();
			Log.d(TAG, "onserviceconnected" + mServer);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Toast.makeText(MainActivity.this, getString(R.string.toast_service_is_disconnected), Toast.LENGTH_SHORT).show();
			mBounded = false;
			mServer = null;
			Log.d(TAG, "onservicedisconnected" + mServer);

		}
	};

	public void showEnableDisableButton(boolean isShown) {
		// false only hides the switch. true shows it, removes the pager and clears the help
		// status, so later launches skip calibration.
		dragSwitch.setHide(!isShown);
		if (isShown) {
			// The clap is configured: the clap-to-start page goes for good.
			viewPager.setVisibility(View.GONE);
			Utility.setHelpStatus(false);
		}
	}

}
