/*
 * Binds the alert settings panel (a music-stream volume bar, a ringtone picker, flash, sound and
 * vibrate toggles, and five timeout buttons) to the choices stored through Utility. The
 * constructor finds the views, wires the listeners and calls refresh to load the stored choices
 * into the controls. Toggle taps go through onClick(StateButton): it rejects a state with all
 * three alert toggles off, checks the hardware for flash and vibration, then stores the flash
 * choice or the combined alert mode. The timeout buttons act as a one-of-five group tracked by
 * lastAlarmTime. Volume is stored and applied to STREAM_MUSIC when a drag ends, and reqireFullVol
 * lets a caller push the stream to full volume and back.
 */
package clap.phone.finder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import clap.phone.finder.statebutton.StateButton;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RingtoneSettingHandling implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, StateButton.OnStateButtonClickListener {
	private ViewGroup view;
	private TextView textViewRingtoneSelected;
	private Activity mainActivity;
	private StateButton stateButtonFlash;
	private StateButton stateButtonSound;
	private StateButton stateButtonVibrate;
	private StateButton stateButton5sec;
	private StateButton stateButton10sec;
	private StateButton stateButton15sec;
	private StateButton stateButton20sec;
	private StateButton stateButton25sec;
	private SeekBar seekbar;
	private TextView textview;
	private ImageView buttonRingtoneSearch;
	/**
	 * Highest STREAM_MUSIC index. It is held as a float so the percentage in onProgressChanged
	 * uses float division.
	 */
	private float maxVolume;
	/**
	 * Timeout constant of the selected watch button. It stays 0 until selectTime or a timeout tap
	 * sets it, and unSelectLastTime reads it to know which button to clear.
	 */
	private int lastAlarmTime = 0;
	/**
	 * Last progress reported by the bar. It is applied when a drag ends and restored by
	 * reqireFullVol(false).
	 */
	private int currentVolume;
	private AudioManager audioManager;

	public RingtoneSettingHandling(ViewGroup view, AudioManager audioManager,
			Activity mainActivity) {
		this.view = view;
		this.audioManager = audioManager;
		this.mainActivity = mainActivity;
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		textview = (TextView) view.findViewById(R.id.textViewRightRingtone);
		textViewRingtoneSelected = (TextView) view
				.findViewById(R.id.textviewRingtoneText);
		seekbar = (SeekBar) view.findViewById(R.id.seekbarVolume);
		seekbar.setOnSeekBarChangeListener(this);
		// The bar runs from 0 to the stream maximum, so its progress is a volume index that can be
		// passed straight to setStreamVolume.
		seekbar.setMax((int) maxVolume);
		buttonRingtoneSearch = (ImageView) view
				.findViewById(R.id.buttonSearchRingtone);
		buttonRingtoneSearch.setOnClickListener(this);
		stateButtonFlash = new StateButton((Button) view
				.findViewById(R.id.buttonFlash));
		stateButtonFlash.setDrawable(R.drawable.btn_selector,
				R.drawable.button_unselected);
		stateButtonFlash.setOnClickListener(this);
		stateButtonSound = new StateButton((Button) view
				.findViewById(R.id.buttonSound));
		stateButtonSound.setDrawable(R.drawable.btn_selector,
				R.drawable.button_unselected);
		stateButtonSound.setOnClickListener(this);
		stateButtonVibrate = new StateButton((Button) view
				.findViewById(R.id.buttonVibration));
		stateButtonVibrate.setDrawable(R.drawable.btn_selector,
				R.drawable.button_unselected);
		stateButtonVibrate.setOnClickListener(this);
		stateButton5sec = new StateButton((Button) view
				.findViewById(R.id.buttonWatch5sec));
		stateButton5sec.setDrawable(R.drawable.watch_5_min_selected,
				R.drawable.watch_5_min);
		stateButton5sec.setOnClickListener(this);
		stateButton10sec = new StateButton((Button) view
				.findViewById(R.id.buttonWatch10sec));
		stateButton10sec.setDrawable(R.drawable.watch_10_min_selected,
				R.drawable.watch_10_min);
		stateButton10sec.setOnClickListener(this);
		stateButton15sec = new StateButton((Button) view
				.findViewById(R.id.buttonWatch15sec));
		stateButton15sec.setDrawable(R.drawable.watch_15_min_selected,
				R.drawable.watch_15_min);
		stateButton15sec.setOnClickListener(this);
		stateButton20sec = new StateButton((Button) view
				.findViewById(R.id.buttonWatch20sec));
		stateButton20sec.setDrawable(R.drawable.watch_20_min_selected,
				R.drawable.watch_20_min);
		stateButton20sec.setOnClickListener(this);
		stateButton25sec = new StateButton((Button) view
				.findViewById(R.id.buttonWatch25sec));
		stateButton25sec.setDrawable(R.drawable.watch_25_min_selected,
				R.drawable.watch_25_min);
		stateButton25sec.setOnClickListener(this);
		refresh();
		setFonts();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		this.currentVolume = progress;
		// Shows progress as a share of the maximum: with a maximum of 15 and progress 9, 9 / 15 *
		// 100 = 60, so the label reads "60%".
		textview.setText(((int) ((currentVolume / maxVolume) * 100)) + "%");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The volume is stored and applied once, when the drag ends, not at every step; flag 0
		// asks for no system volume UI or sound.
		Utility.setTheVolChoiceApp(currentVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
				0);
	}

	/**
	 * Loads the stored volume, alert mode, flash choice, ringtone title and timeout into the
	 * controls.
	 */
	public void refresh() {
		this.seekbar.setProgress(Utility.getTheVolChoiceApp());
		// Any other alert mode leaves both buttons as they are.
		switch (Utility.getTheAlertModeChoice()) {
		case Utility.SOUND_ONLY: {
			stateButtonSound.setSelected(true);
			stateButtonVibrate.setSelected(false);
		}
			break;
		case Utility.VIBRATE_ONLY: {
			stateButtonVibrate.setSelected(true);
			stateButtonSound.setSelected(false);
		}
			break;
		case Utility.SOUND_AND_VIBRATE: {
			stateButtonSound.setSelected(true);
			stateButtonVibrate.setSelected(true);
		}
			break;
		case Utility.NO_SOUND_AND_VIBRATE: {
			stateButtonSound.setSelected(false);
			stateButtonVibrate.setSelected(false);
		}
			break;
		default:
			break;
		}
		if (Utility.getFlashChoice()) {
			stateButtonFlash.setSelected(true);
		} else {
			stateButtonFlash.setSelected(false);
		}
		textViewRingtoneSelected
				.setText(getTheName(Utility.getTheSongSelected()));
		// selectTime also records the stored timeout in lastAlarmTime, so the next timeout tap
		// clears the right button.
		selectTime(Utility.getTheRingtoneTimeoutChoice());
	}

	/**
	 * true sets STREAM_MUSIC to its maximum; false restores currentVolume, which is 0 if the bar
	 * has never reported any progress.
	 */
	public void reqireFullVol(boolean require) {
		if (require) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) maxVolume, 0);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, 0);
		}
	}

	public void refreshRingToneSelected() {
		textViewRingtoneSelected
				.setText(getTheName(Utility.getTheSongSelected()));
	}

	/**
	 * Returns the ringtone's title, or the placeholder text when the URI string is null or
	 * RingtoneManager finds no ringtone for it.
	 */
	private String getTheName(String uriString) {
		String name = "NO--RINGTONE--SET";
		if (uriString == null) {
			name = "NO--RINGTONE--SET";
		} else {
			Ringtone ringtone = RingtoneManager.getRingtone(mainActivity,
					Uri.parse(uriString));
			if (ringtone != null) {
				name = ringtone.getTitle(mainActivity);
			} else {
				name = "NO--RINGTONE--SET";
			}
		}
		return name;
	}

	/**
	 * Turns the sound and vibrate toggle states into one of four stored modes; the four branches
	 * cover every combination of the two.
	 */
	private void setUtilityAlertMode() {
		if (stateButtonSound.isSelected() && stateButtonVibrate.isSelected()) {
			Utility.setTheAlertModeChoice(Utility.SOUND_AND_VIBRATE);
		} else if (!stateButtonSound.isSelected()
				&& stateButtonVibrate.isSelected()) {
			Utility.setTheAlertModeChoice(Utility.VIBRATE_ONLY);
		} else if (stateButtonSound.isSelected()
				&& !stateButtonVibrate.isSelected()) {
			Utility.setTheAlertModeChoice(Utility.SOUND_ONLY);
		} else if (!stateButtonSound.isSelected()
				&& !stateButtonVibrate.isSelected()) {
			Utility.setTheAlertModeChoice(Utility.NO_SOUND_AND_VIBRATE);
		}
	}

	/**
	 * Needs both a Vibrator service and, on Honeycomb or later, hasVibrator() returning true.
	 */
	private boolean hasVibration() {
		Vibrator v = (Vibrator) mainActivity
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			// Before Honeycomb there is no hasVibrator(), so any Vibrator service found is taken to
			// mean a vibrator exists.
			return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && v.hasVibrator()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB));
		} else {
			return false;
		}
	}

	/**
	 * Clears the button that lastAlarmTime points to, then makes sure current ends up selected
	 * even if the tap left it unselected.
	 */
	private void unSelectLastTime(StateButton current) {
		switch (lastAlarmTime) {
		case Utility.FIVE_SECONDS: {
			this.stateButton5sec.setSelected(false);
			break;
		}
		case Utility.TEN_SECONDS: {
			this.stateButton10sec.setSelected(false);
			break;
		}
		case Utility.FIFTEEN_SECONDS: {
			this.stateButton15sec.setSelected(false);
			break;
		}
		case Utility.TWENTY_SECONDS: {
			this.stateButton20sec.setSelected(false);
			break;
		}
		case Utility.TWENTY_FIVE_SECONDS: {
			this.stateButton25sec.setSelected(false);
			break;
		}
		default:
			break;
		}
		if (!current.isSelected()) {
			current.setSelected(true);
		}
	}

	/**
	 * Selects the button for lastTime and records lastTime. An unknown value selects no button but
	 * is still recorded.
	 */
	private void selectTime(int lastTime) {
		switch (lastTime) {
		case Utility.FIVE_SECONDS: {
			this.stateButton5sec.setSelected(true);
			break;
		}
		case Utility.TEN_SECONDS: {
			this.stateButton10sec.setSelected(true);
			break;
		}
		case Utility.FIFTEEN_SECONDS: {
			this.stateButton15sec.setSelected(true);
			break;
		}
		case Utility.TWENTY_SECONDS: {
			this.stateButton20sec.setSelected(true);
			break;
		}
		case Utility.TWENTY_FIVE_SECONDS: {
			this.stateButton25sec.setSelected(true);
			break;
		}
		default:
			break;
		}
		lastAlarmTime = lastTime;
	}

	@Override
	public void onClick(View v) {
		// Opens the system ringtone picker with the current choice pre-selected, the default entry
		// shown and no silent entry.
		if (v == this.buttonRingtoneSearch) {
			final Intent chooserIntent = new Intent(
					RingtoneManager.ACTION_RINGTONE_PICKER);
			chooserIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					"Select Ringtone");
			chooserIntent.putExtra(
					RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			chooserIntent.putExtra(
					RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			chooserIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_RINGTONE);
			chooserIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					Uri.parse(Utility.getTheSongSelected()));
			// The result arrives in the activity's onActivityResult under this request code.
			mainActivity.startActivityForResult(chooserIntent, Utility.REQUEST_CODE_FOR_MUSIC_PICKER);
		}
	}

	private void setFonts() {
		TextView textViewAlertSettingsCaption = (TextView) view.findViewById(R.id.textViewAlertSettingsCaption);
		TextView VolumeCaption = (TextView) view.findViewById(R.id.VolumeCaption);
		TextView ringtoneCaption = (TextView) view.findViewById(R.id.ringtoneCaption);
		TextView textviewRingtoneText = (TextView) view.findViewById(R.id.textviewRingtoneText);
		TextView textViewRightRingtone = (TextView) view.findViewById(R.id.textViewRightRingtone);
		TextView textViewLeftRingtone = (TextView) view.findViewById(R.id.textViewLeftRingtone);
		TextView AlertCaption = (TextView) view.findViewById(R.id.AlertCaption);
		TextView soundCaption = (TextView) view.findViewById(R.id.soundCaption);
		Button buttonVibration = (Button) view.findViewById(R.id.buttonVibration);
		Button buttonFlash = (Button) view.findViewById(R.id.buttonFlash);
		Button buttonSound = (Button) view.findViewById(R.id.buttonSound);
		Utility.setFont(this.mainActivity, textViewAlertSettingsCaption);
		Utility.setFont(this.mainActivity, VolumeCaption);
		Utility.setFont(this.mainActivity, ringtoneCaption);
		Utility.setFont(this.mainActivity, textviewRingtoneText);
		Utility.setFont(this.mainActivity, textViewRightRingtone);
		Utility.setFont(this.mainActivity, textViewLeftRingtone);
		Utility.setFont(this.mainActivity, AlertCaption);
		Utility.setFont(this.mainActivity, soundCaption);
		Utility.setFont(this.mainActivity, buttonVibration);
		Utility.setFont(this.mainActivity, buttonFlash);
		Utility.setFont(this.mainActivity, buttonSound);
		
	}

	/**
	 * When the tap has left flash, sound and vibrate all off, this re-selects toCheck and returns
	 * false, so at least one alert stays on.
	 */
	private boolean checkToGoFurther(StateButton toCheck) {
		boolean goFurther = true;
		if ((!stateButtonFlash.isSelected()) && (!stateButtonSound.isSelected())
				&& (!stateButtonVibrate.isSelected())) {
			goFurther = false;
			toCheck.setSelected(true);
		}
		return goFurther;
	}

	@Override
	public void onClick(StateButton caller) {
		// Example: only sound is on and the user taps it off; all three toggles are then off, so
		// sound is re-selected and nothing is stored.
		if (checkToGoFurther(caller)) {
			if ((caller == stateButtonFlash) || (caller == stateButtonSound)
					|| (caller == stateButtonVibrate)) {
				if (caller == stateButtonFlash) {
					try {
						// When the device has no flash, the button is forced off and a toast is
						// shown. Any exception stores flash as off but leaves the button as it
						// was.
						boolean isTorchAvailable = (FlashHandling
								.isFlashAvailable(mainActivity) == true);
						if (isTorchAvailable) {
							if (caller.isSelected() == true) {
								Utility.setFlashChoice(true);
							} else {
								Utility.setFlashChoice(false);
							}
						} else {
							caller.setSelected(false);
							Toast.makeText(
									mainActivity,
									mainActivity
											.getResources()
											.getString(
													R.string.toast_flash_not_available),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utility.setFlashChoice(false);
					}
				} else if ((caller == stateButtonSound)
						|| (caller == stateButtonVibrate)) {
					if (caller == stateButtonVibrate) {
						if (!hasVibration()) {
							// With no vibrator the button is forced off and the stored alert mode
							// is not rewritten, so it keeps its earlier value.
							caller.setSelected(false);
							Toast.makeText(
									mainActivity,
									mainActivity
											.getResources()
											.getString(
													R.string.toast_vibration_not_available),
									Toast.LENGTH_SHORT).show();
						} else {
							setUtilityAlertMode();
						}
					} else {
						setUtilityAlertMode();
					}
				}
			} else {
				// Timeout buttons: clear the previous one, keep this one selected, then map the
				// button to its constant.
				unSelectLastTime(caller);
				if (caller == stateButton5sec) {
					lastAlarmTime = Utility.FIVE_SECONDS;
				} else if (caller == stateButton10sec) {
					lastAlarmTime = Utility.TEN_SECONDS;
				} else if (caller == stateButton15sec) {
					lastAlarmTime = Utility.FIFTEEN_SECONDS;
				} else if (caller == stateButton20sec) {
					lastAlarmTime = Utility.TWENTY_SECONDS;
				} else if (caller == stateButton25sec) {
					lastAlarmTime = Utility.TWENTY_FIVE_SECONDS;
				}
				// Stores the constant of the button just tapped.
				Utility.setTheRingtoneTimeoutChoice(lastAlarmTime);
			}
		}

	}

}
