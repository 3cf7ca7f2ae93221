/*
 * Static helpers keep the app's alert settings (sensitivity threshold, maximum amplitude, alert
 * mode, timeout, ringtone, volumes, flashlight, help and service state) in one SharedPreferences
 * store, and add font and stream-volume helpers. initializeSharedPreference must run first,
 * because every preference getter and setter except isServiceStarted uses the static store
 * directly. Sensitivity is an absolute threshold measured against a stored maximum.
 * setMaxAmplitude resets the threshold to half the maximum, while detectNewChangeMax rescales it
 * by percent instead. Each setter commits synchronously.
 */
package clap.phone.finder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.util.Log;
import android.widget.TextView;

public class Utility {

	private static final String TAG = Utility.class.getSimpleName();
	private static String KEY_FOR_SONG_SELECTED = "song selected uri";
	private static String KEY_FOR_AMP_SELECTED = "amplitudeSelected";
	private static String KEY_FOR_VOL_SELECTED = "volumeSelected";
	private static String KEY_FOR_VOL_SELECTED_ON_PHONE = "volumeSelectedPhone";
	private static String KEY_FOR_AM_SELECTED = "alertModeSelected";
	private static String KEY_FOR_TIMEOUT_SELECTED = "timeoutSelected";
	private static String KEY_FOR_FLASHLIGHT = "flashlightstatus";
	private static String KEY_FOR_MAX_AMP = "max_amplitude";
	private static String KEY_FOR_DEFAULT_AMP = "default_amplitude";
	private static String KEY_FOR_HELP = "help_pager";
	private static String KEY_FOR_SERVICE_STATE = "service_state";
	/**
	 * Null until initializeSharedPreference runs.
	 */
	public static SharedPreferences sharedPreferences;

	public static final int FIVE_SECONDS = 5;
	public static final int TEN_SECONDS = 10;
	public static final int FIFTEEN_SECONDS = 15;
	public static final int TWENTY_SECONDS = 20;
	public static final int TWENTY_FIVE_SECONDS = 25;
	public static final int REQUEST_CODE_FOR_MUSIC_PICKER = 638;
	public static final int VIBRATE_ONLY = 34;
	public static final int SOUND_AND_VIBRATE = 51;
	public static final int SOUND_ONLY = 17;
	public static final float CUSTOM = 637f;
	public static final String DEV_ACC_NAME = "pub:sample studio";

	/**
	 * Holds the value of choosen alert mode. Tells whether the alert mode is to
	 * be on clap or phone call
	 */
	public static final int ON_CLAP = 19;
	public static final int FROM_PHONE = 38;
	/**
	 * Further mode codes, alongside the alert modes above; SOUND_AND_VIBRATE is the default that
	 * getTheAlertModeChoice returns.
	 */
	public static final int NO_SOUND_AND_VIBRATE = 61;

	public static final int PHONE_SETTINGS = 68;

	/**
	 * Cast to int, HIGH gives 7, the default for both stored volume choices.
	 */
	public static final float HIGH =7f;

	public static final float MED = 9f ;

	public static final float LOW=11f;


	/**
	 * Sets both the stored default and the selected threshold to half the maximum, which
	 * overwrites any user choice. For example, a maximum of 25 stores 12 as the int default and
	 * 12.5 as the float selection.
	 */
	private static void configureDefaultAmp(float initialMaxThreshold) {
		float defaultPercent = 50;
		float defaultThreshold = defaultPercent * (.01f) * initialMaxThreshold;
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(KEY_FOR_DEFAULT_AMP, (int) defaultThreshold);
		edit.putFloat(KEY_FOR_AMP_SELECTED, defaultThreshold);
		edit.commit();
	}

	/**
	 * The percent must be read before setMaxAmplitude, because that call overwrites the maximum
	 * and resets the threshold. Example: a threshold of 10 with an old maximum of 25 gives 100 -
	 * 40 = 60. A new maximum of 50 then gives 50 - 30 = 20, which is still 40% of the maximum. The
	 * percent is truncated to an int, so values can drift slightly.
	 */
	public static void detectNewChangeMax(float newMax) {
		float sensibilidadeActual = Utility.getPercentFromValue(
				Utility.getRealAmpChoice(), Utility.getMaxAmplitude(), true);
		setMaxAmplitude(newMax);
		float newUserSens = getValueFromPercent(newMax, sensibilidadeActual,
				true);
		Utility.setTheAmpChoice(newUserSens);
	}

	public static int getDefaultAmplitude() {

		// Used only while setMaxAmplitude has never run.
		int defaultAmp = 9;
		return sharedPreferences.getInt(KEY_FOR_DEFAULT_AMP, defaultAmp);
	}

	public static boolean getFlashChoice() {
		boolean isFlashOn = sharedPreferences
				.getBoolean(KEY_FOR_FLASHLIGHT, false);
		return isFlashOn;
	}

	public static boolean getHelpStatus() {
		boolean status = sharedPreferences.getBoolean(KEY_FOR_HELP, true);
		return status;
	}

	public static float getMaxAmplitude() {
		float maxAmplitude = sharedPreferences.getFloat(KEY_FOR_MAX_AMP, 25);
		return maxAmplitude;
	}

	/**
	 * Takes userSens as a percent of autoSens and inverts it when isCloser2Low is set, then
	 * truncates toward zero. For example, 10 of 25 gives 40, or 60 inverted. An autoSens of 0
	 * gives a float infinity or NaN rather than an exception.
	 */
	public static int getPercentFromValue(float userSens, float autoSens,
			boolean isCloser2Low) {
		float percent = 100 * (userSens / autoSens);
		if (isCloser2Low)
			percent = 100 - percent;
		return (int) percent;
	}

	/**
	 * Unlike getTheAmpChoice, returns the stored threshold without clamping.
	 */
	public static float getRealAmpChoice() {
		float threshold = sharedPreferences.getFloat(KEY_FOR_AMP_SELECTED,
				getDefaultAmplitude());
		return threshold;
	}

	public static int getTheAlertModeChoice() {
		int alertModeChoice = sharedPreferences.getInt(KEY_FOR_AM_SELECTED,
				Utility.SOUND_AND_VIBRATE);
		return alertModeChoice;
	}

	/**
	 * Clamps the stored threshold: below 2 becomes 2, and the maximum or more becomes the maximum
	 * minus 2 (23 with the default maximum of 25).
	 */
	public static float getTheAmpChoice() {
		float threshold = sharedPreferences.getFloat(KEY_FOR_AMP_SELECTED,
				getDefaultAmplitude());
		if (threshold < 2.0f)
			threshold = 2.0f;
		// The upper check runs last, so with a maximum under 4 the result can fall below 2. For
		// example, a maximum of 3 and a stored 3 give 1.
		if (threshold >= getMaxAmplitude())
			threshold = getMaxAmplitude() - 2.0f;
		return threshold;
	}

	public static int getTheRingtoneTimeoutChoice() {
		int timeoutChoice = sharedPreferences.getInt(KEY_FOR_TIMEOUT_SELECTED,
				Utility.TWENTY_FIVE_SECONDS);
		return timeoutChoice;
	}

	public static String getTheSongSelected() {
		// Falls back to the system default ringtone URI as a string.
		String path = sharedPreferences.getString(KEY_FOR_SONG_SELECTED,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
						.toString());
		return path;
	}

	public static int getTheVolChoiceApp() {
		int volumePercentageApp = sharedPreferences.getInt(
				KEY_FOR_VOL_SELECTED, (int) Utility.HIGH);
		return volumePercentageApp;
	}

	public static int getTheVolChoiceOnPhone() {
		int volumePercentagePhone = sharedPreferences.getInt(
				KEY_FOR_VOL_SELECTED_ON_PHONE, (int) Utility.HIGH);
		return volumePercentagePhone;
	}

	/**
	 * Inverse of getPercentFromValue: autoSens 25 and percent 60 with isCloser2Low give 25 - 15 =
	 * 10.
	 */
	public static float getValueFromPercent(float autoSens, float percentUserSens,
			boolean isCloser2Low) {
		float newVal = autoSens * (percentUserSens / 100.0f);
		if (isCloser2Low)
			newVal = autoSens - newVal;
		return newVal;
	}

	public static void initializeSharedPreference(Context c) {
		sharedPreferences = c.getSharedPreferences((String) null, Context.MODE_PRIVATE);
	}

	/**
	 * The only accessor that tolerates a missing store; it returns false until
	 * initializeSharedPreference has run.
	 */
	public static boolean isServiceStarted() {
		boolean isServiceStarted = false;
		if (sharedPreferences != null) {
			Log.v(TAG,
					"isServiceStarted"
							+ (sharedPreferences.getBoolean(
									KEY_FOR_SERVICE_STATE, false)));
			isServiceStarted = sharedPreferences.getBoolean(
					KEY_FOR_SERVICE_STATE, false);
		} else {
			Log.d(TAG, "sharedPreferences is null");
		}
		return isServiceStarted;
	}

	public static void setFlashChoice(boolean toSet) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(KEY_FOR_FLASHLIGHT, toSet);
		edit.commit();
	}

	public static void setHelpStatus(boolean status) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(KEY_FOR_HELP, status);
		edit.commit();
	}

	/**
	 * Delegates to setMaxAmplitude, so it also resets the threshold to half the new maximum.
	 */
	public static void setMaxAmpChoiceFromAuto(float maxAmp) {
		setMaxAmplitude(maxAmp);
	}

	public static void setMaxAmplitude(float maxAmp) {

		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putFloat(KEY_FOR_MAX_AMP, maxAmp);
		edit.commit();
		// Runs after the maximum is committed and replaces the selected threshold; use
		// detectNewChangeMax to keep the user's relative setting.
		configureDefaultAmp(maxAmp);
	}

	public static void setServiceStarted(boolean isTrue) {

		Log.i(TAG, "Inside setServiceState: " + isTrue);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(KEY_FOR_SERVICE_STATE, isTrue);
		edit.commit();
	}

	/**
	 * Runtime flags held only in memory, never written to preferences.
	 */
	public static boolean isStartingFromStartEnable = false;
	public static boolean isFromServiceToProvider = false;
	public static boolean isVibrationOn = false;
	public static boolean isSoundOn = false;

	public static void setTheAlertModeChoice(int newChoice) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(KEY_FOR_AM_SELECTED, newChoice);
		edit.commit();
	}

	public static void setTheAmpChoice(float newSensibChoice) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putFloat(KEY_FOR_AMP_SELECTED, newSensibChoice);
		edit.commit();
	}

	public static void setTheRingtoneTimeoutChoice(int newChoice) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(KEY_FOR_TIMEOUT_SELECTED, newChoice);
		edit.commit();
	}

	public static void setTheSongSelected(String newsongselected) {

		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(KEY_FOR_SONG_SELECTED, newsongselected);
		edit.commit();
	}

	public static void setTheVolChoiceApp(int newVolumeChoice) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(KEY_FOR_VOL_SELECTED, newVolumeChoice);
		edit.commit();
	}

	public static void setTheVolChoiceOnPhone(int newVolumeChoice) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(KEY_FOR_VOL_SELECTED_ON_PHONE, newVolumeChoice);
		edit.commit();
	}


	/**
	 * When isLouderSound is true, sets the music stream to the stored app volume. Otherwise it
	 * first saves the current music volume under the app key and then applies the stored phone
	 * volume. Stored values go straight to setStreamVolume as stream indices, and flag 0 shows no
	 * volume UI.
	 */
	public static void setVolumeForApplication(AudioManager audioManager,

			boolean isLouderSound) {

		if (isLouderSound) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					Utility.getTheVolChoiceApp(), 0);
		} else {
			setTheVolChoiceApp(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					Utility.getTheVolChoiceOnPhone(), 0);
		}

	}

	/**
	 * Loads the typeface from assets anew on each call; the other setFont overloads do the same.
	 */
	public static void setFont(Activity activity, TextView tvView) {

		Typeface typeFace = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ROBOTO-MEDIUM.TTF");
		tvView.setTypeface(typeFace);
	}

	public static void setFont(Context context, TextView tvView) {

		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/ROBOTO-MEDIUM.TTF");
		tvView.setTypeface(typeFace);
	}

	/**
	 * The view with this id must be a TextView, or the cast fails.
	 */
	public static void setFont(Activity activity, int id) {

		TextView tvAlertMsg = (TextView) activity.findViewById(id);
		Typeface typeFace = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ROBOTO-MEDIUM.TTF");
		tvAlertMsg.setTypeface(typeFace);
	}

	/**
	 * Same as setFont(Activity, int) but uses the black-weight font for headers.
	 */
	public static void setHeaderFont(Activity activity, int id) {	
		TextView header = (TextView) activity.findViewById(id);
		Typeface typeFace = Typeface.createFromAsset(activity.getAssets(),
				"fonts/ROBOTO-BLACK.TTF");
		header.setTypeface(typeFace);
	}

}
