/*
 * Builds the clap-to-start page and runs calibration on it. callConfiguration asks SoundMeter for
 * a measurement and shows a countdown while it runs. Afterwards, a confirm dialog appears if the
 * measured amplitude is acceptable, or a retry dialog otherwise. Confirming stores the amplitude
 * with Utility.setMaxAmplitude and tells MainActivity to show its switch. "No" and "Retry" both
 * start another measurement. The static meter, countdown view and isConfiguring let MainActivity
 * cancel a run from onPause without holding this object.
 */
package clap.phone.finder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ClapToStart {

	private final View v;
	private final Context con;
	private TextView title;
	private TextView message;
	/**
	 * Static copy of the countdown view, so the static cancelConfiguration can hide it.
	 */
	private static TextView countDownStatic;
	private TextView countDown;
	/**
	 * True while a measurement runs; MainActivity.onPause reads it to cancel the run and queue it
	 * again.
	 */
	public static boolean isConfiguring = false;
	/**
	 * Amplitude from the last accepted measurement; it is saved only when the user presses Yes.
	 */
	private float sensitivity;
	/**
	 * The meter returned by configureSensitivity; cancelConfiguration stops it and sets it back to
	 * null.
	 */
	private static SoundMeter meter;
	private Dialog dialogConfirm;
	private Dialog dialogRetrySkip;

	@SuppressLint("InflateParams")
	public ClapToStart(final Context con) {
		this.con = con;
		LayoutInflater mInflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; getView hands the view to whoever places it.
		v = mInflater.inflate(R.layout.clap_to_start_activitylayout, null);
		init();
	}

	public View getView() {
		return v;
	}

	private void init() {
		title = (TextView) v.findViewById(R.id.layout_claptostart_caption);
		message = (TextView) v.findViewById(R.id.layout_claptostart_message);
		countDown = (TextView) v
				.findViewById(R.id.layout_claptostart_countdown);
		// Hidden until the first unfinished countdown tick.
		countDown.setVisibility(View.INVISIBLE);
		countDownStatic = countDown;
		setFonts();
	}

	private void setFonts() {
		Utility.setFont(con, message);
		Utility.setFont(con, title);
		Utility.setFont(con, countDown);
	}

	/**
	 * Called once the sensitivity has been configured; shows the
	 * enable/disable button again.
	 */
	private void skipOrConfigured() {
		MainActivity.getMainActivityInstance().showEnableDisableButton(true);
	}

	/**
	 * Starts measuring claps to configure the sensitivity, unless a
	 * measurement is already running.
	 */
	public void callConfiguration() {
		// A running measurement makes this call do nothing, so repeated taps or resumes never
		// start a second one.
		if (!SoundMeter.isMeasuring()) {
			isConfiguring = true;
			// The values 5000f and false are passed through to SoundMeter unchanged.
			meter = SoundMeter.configureSensitivity(con,
					new SoundMeter.SensitivityListener() {

						@Override
						public void soundMeasurement(final float amp) {
							// SensitivityHandleView decides acceptance. Each dialog is built on
							// first need and then reused.
							if (SensitivityHandleView
									.isAmpChoiceAcceptableFromAutoConfiguration(amp)) {
								sensitivity = amp;
								Log.d("sensitivity", "" + amp);
								if (dialogConfirm == null) {
									configureDialogConfirm();
								}
								dialogConfirm.show();
							} else {
								if (dialogRetrySkip == null) {
									configureDialogRetrySkip();
								}
								dialogRetrySkip.show();
							}
							// Cleared whichever dialog is shown, so a later callConfiguration is
							// not blocked by this flag.
							isConfiguring = false;
						}

						@Override
						public void countDownTimer(final int seconds,
								final boolean isFinished) {
							// The first unfinished tick shows the view. A finished tick hides it
							// and clears isConfiguring. The text is set on every tick, e.g. the
							// waiting string followed by 3.
							if (countDown.getVisibility() == View.INVISIBLE
									&& !isFinished) {
								countDown.setVisibility(View.VISIBLE);
							} else if (isFinished) {
								countDown.setVisibility(View.INVISIBLE);
								isConfiguring = false;
							}
							countDown.setText(con.getResources().getString(
									R.string.waiting_claps)
									+ seconds);
						}

						@Override
						public void ringing() {
						}
					}, 5000f, false);
		}
	}

	/**
	 * With no meter running, this only hides the countdown. Otherwise it pauses recording and
	 * detaches the listener, so no dialog can appear later.
	 */
	public static void cancelConfiguration() {
		if (meter != null) {
			meter.pauseRecording();
			meter.setSensitivityMeasurementListener(null);
			meter = null;
			isConfiguring = false;
		}
		if (countDownStatic != null) {
			countDownStatic.setVisibility(View.INVISIBLE);
		}
	}

	private void configureDialogConfirm() {
		if (dialogConfirm == null) {
			// The dialog cannot be cancelled, so the user must press Yes or No.
			dialogConfirm = new Dialog(con, R.style.dialog);
			dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogConfirm.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogConfirm.setContentView(R.layout.clap_confirm_dialoglayout);
			dialogConfirm.setCancelable(false);
			TextView textViewConfirmMessage = (TextView) dialogConfirm
					.findViewById(R.id.textViewConfirmMessage);
			Button buttonYes = (Button) dialogConfirm.findViewById(R.id.buttonYes);
			Button buttonNo = (Button) dialogConfirm.findViewById(R.id.buttonNo);
			Utility.setFont(con, textViewConfirmMessage);
			Utility.setFont(con, buttonYes);
			Utility.setFont(con, buttonNo);
			buttonYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dialogConfirm.cancel();
					// The amplitude is stored before skipOrConfigured removes the page.
					Utility.setMaxAmplitude(sensitivity);
					Toast.makeText(con,
							con.getResources().getString(R.string.toast_sens_configured),
							Toast.LENGTH_SHORT).show();
					skipOrConfigured();
				}
			});
			buttonNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dialogConfirm.cancel();
					// Measures again; callConfiguration still does nothing if a measurement is
					// running.
					callConfiguration();
				}
			});
		}
	}

	private void configureDialogRetrySkip() {
		if (dialogRetrySkip == null) {
			dialogRetrySkip = new Dialog(con, R.style.dialog);
			dialogRetrySkip.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogRetrySkip.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogRetrySkip.setContentView(R.layout.sens_retry_skip_dialoglayout);
			dialogRetrySkip.setCancelable(false);
			TextView textviewSensAMessage = (TextView) dialogRetrySkip
					.findViewById(R.id.textviewSensAMessage);
			Button buttonRetry = (Button) dialogRetrySkip
					.findViewById(R.id.buttonRetry);
			Utility.setFont(con, textviewSensAMessage);
			Utility.setFont(con, buttonRetry);
			buttonRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Retry starts a new measurement first, then closes this dialog.
					callConfiguration();
					dialogRetrySkip.cancel();
				}
			});
		}
	}
}
