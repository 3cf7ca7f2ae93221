/*
 * Drives the clap sensitivity panel: a 0 to 100 percent bar mapped onto Utility's maximum
 * amplitude, and a detect button that starts SoundMeter's automatic calibration. The bar stores
 * its amplitude through Utility when a drag ends. refresh converts the stored amplitude back to a
 * percent and runs again after a successful calibration or when SoundMeter calls maxAmpChanged.
 * The detect button either stops a ringing meter and restores the volume through
 * reqireFullVol(false), or starts calibration at full volume and shows a countdown until the
 * listener callbacks bring the button back.
 */
package clap.phone.finder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class SensitivityHandleView implements SeekBar.OnSeekBarChangeListener,
		SoundMeter.NotifyMaxAmpChoice {
	private ViewGroup view;
	private TextView textviewProgress;
	/**
	 * Amplitude scale that percents map onto. It is reread from Utility on every refresh.
	 */
	private float maxProgress;
	private float selectedSensitivity;
	private SeekBar seekbarSensitivity;
	private Button buttonDetect;
	private TextView textviewSensMessage;
	private TextView textviewCountDownMessage;
	/**
	 * Meter from the last calibration, kept so the next detect tap can stop its ring. It is set to
	 * null once stopped.
	 */
	private SoundMeter soundMeter = null;
	private final SettingActivity parentActivity;

	public SensitivityHandleView(SettingActivity parentActivity, ViewGroup view) {
		this.view = view;
		this.parentActivity = parentActivity;
		this.textviewProgress = (TextView) view
				.findViewById(R.id.rightTextViewSensitivity);
		this.maxProgress = Utility.getMaxAmplitude();
		this.seekbarSensitivity = (SeekBar) view
				.findViewById(R.id.seekbarSensitivity);
		this.seekbarSensitivity.setOnSeekBarChangeListener(this);
		this.seekbarSensitivity.setMax(100);
		this.buttonDetect = (Button) view.findViewById(R.id.buttonDetect);
		this.buttonDetect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a measurement runs, a tap only shows a toast.
				if (SoundMeter.isMeasuring()) {
					Toast.makeText(
							parentActivity,
							parentActivity
									.getResources()
									.getString(
											R.string.toast_please_wait_ring_to_stop),
							Toast.LENGTH_SHORT).show();
				} else {
					// A ring from an earlier detection is still playing: stop it, forget the
					// meter, reset the label and drop the full volume.
					if ((soundMeter != null) && (soundMeter.isRingPlaying)) {
						soundMeter.pauseSong();
						soundMeter = null;
						buttonDetect
								.setText(parentActivity
										.getResources()
										.getString(
												R.string.bottom_menu_sens_button_detect));
						parentActivity.getRingtoneSettigView().reqireFullVol(
								false);
					} else {
						configureSensitivity();
						parentActivity.getRingtoneSettigView().reqireFullVol(
								true);
						buttonDetect.setVisibility(View.INVISIBLE);
						textviewCountDownMessage.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// These fields are assigned after the click listener is created; the listener only runs on
		// a later tap, when they are already set.
		this.textviewSensMessage = (TextView) view
				.findViewById(R.id.textViewSensMessage);
		this.textviewCountDownMessage = (TextView) view
				.findViewById(R.id.sensDetectCountDown);
		setFonts();
		refresh();
		SoundMeter.setNotifyAmpChangeListener(this, parentActivity);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		this.selectedSensitivity = progress;
		textviewProgress.setText(progress + "%");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the bar's percent to an amplitude on the maxProgress scale and stores that
		// amplitude, not the percent.
		float maxChoiceInApp = Utility.getValueFromPercent(maxProgress,
				selectedSensitivity, true);
		Utility.setTheAmpChoice(maxChoiceInApp);
		Log.d("max progress", "" + maxChoiceInApp);
	}

	public void refresh() {
		this.maxProgress = Utility.getMaxAmplitude();
		this.selectedSensitivity = Utility.getRealAmpChoice();
		seekbarSensitivity.setMax(100);
		Log.d("selectedamp ", "" + selectedSensitivity);
		// Turns the stored amplitude back into a 0 to 100 position, the reverse of the conversion
		// in onStopTrackingTouch.
		seekbarSensitivity.setProgress(Utility.getPercentFromValue(
				this.selectedSensitivity, maxProgress, true));
		Log.d("Max progress", "" + this.maxProgress);
	}

	/**
	 * Starts calibration only when no measurement is running. The meter it returns is kept only if
	 * it is non-null, so a failed start leaves any earlier meter in place.
	 */
	public void configureSensitivity() {
		if (!SoundMeter.isMeasuring()) {
			SoundMeter configuredSoundMeter = SoundMeter.configureSensitivity(
					this.parentActivity, new SoundMeter.SensitivityListener() {
						@Override
						public void soundMeasurement(
								float maxAmpChoiceFromAuto) {
							if (isAmpChoiceAcceptableFromAutoConfiguration(maxAmpChoiceFromAuto)) {
								Toast.makeText(
										parentActivity,
										parentActivity.getResources()
												.getString(
														R.string.toast_sens_configured),
										Toast.LENGTH_SHORT).show();
								Utility.setMaxAmpChoiceFromAuto(maxAmpChoiceFromAuto);
								refresh();
								Log.d("Maximum Amp callback", ""
										+ maxAmpChoiceFromAuto);
							} else {
								Toast.makeText(
										parentActivity,
										parentActivity
												.getResources()
												.getString(
														R.string.toast_your_clap_sound_weak_please_try_again),
										Toast.LENGTH_SHORT).show();
							}
							// The detect button comes back whether the reading was accepted or
							// rejected.
							buttonDetect.setVisibility(View.VISIBLE);
							textviewCountDownMessage
									.setVisibility(View.INVISIBLE);
						}

						@Override
						public void ringing() {
							Toast.makeText(
									parentActivity,
									parentActivity
											.getResources()
											.getString(R.string.toast_clap_detected),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void countDownTimer(int countDownNumber,
								boolean isFinished) {
							if (isFinished) {
								// "Done" replaces the detect label only while the meter is
								// ringing, so the next tap stops the ring.
								if ((soundMeter != null)
										&& (soundMeter.isRingPlaying == true)) {
									buttonDetect.setText("Done");
								}
								textviewCountDownMessage
										.setVisibility(View.INVISIBLE);
								buttonDetect.setVisibility(View.VISIBLE);
							} else {
								String todisplay = parentActivity
										.getResources()
										.getString(R.string.waiting_claps)
										+ countDownNumber;
								textviewCountDownMessage.setText(todisplay);
							}
						}
					}, 10000.0F, true);
			if (configuredSoundMeter != null) {
				soundMeter = configuredSoundMeter;
			}
		}
	}

	public static boolean isAmpChoiceAcceptableFromAutoConfiguration(
			float maxAmpChoiceFromAuto) {
		// Only the integer part is checked: 2.9 becomes 2 and is rejected, while 3.4 becomes 3 and
		// is accepted.
		int choice = (int) maxAmpChoiceFromAuto;
		if (choice > 2) {
			return true;
		} else {
			return false;
		}
	}

	private void setFonts() {
		TextView textViewSensitivityHeadingCaption = (TextView) view.findViewById(R.id.textViewSensitivityHeadingCaption);
		TextView textviewLeftSensitivity 		   = (TextView) view.findViewById(R.id.textviewLeftSensitivity);
		TextView rightTextViewSensitivity          =  (TextView) view.findViewById(R.id.rightTextViewSensitivity);
		Utility.setFont(this.parentActivity, textViewSensitivityHeadingCaption);
		Utility.setFont(this.parentActivity, textviewLeftSensitivity);
		Utility.setFont(this.parentActivity, rightTextViewSensitivity);
		Utility.setFont(this.parentActivity, this.textviewCountDownMessage);
		Utility.setFont(this.parentActivity, this.textviewSensMessage);
		Utility.setFont(this.parentActivity, this.buttonDetect);
	}

	@Override
	public void maxAmpChanged() {
		refresh();
	}

	/**
	 * Puts the detect button's label back to its check text.
	 */
	public void resetValues() {
		this.buttonDetect
				.setText(this.parentActivity.getString(R.string.check_text));
	}

	public void suspendApp() {
		// Cancels calibration only while one is running and shows the detect button again;
		// otherwise nothing changes.
		if (SoundMeter.isMeasuring()) {
			SoundMeter.cancelConfiguration();
			buttonDetect.setVisibility(View.VISIBLE);
			textviewCountDownMessage.setText("");
			textviewCountDownMessage.setVisibility(View.INVISIBLE);
		}

	}
}
