/*
 * Drives SettingActivity under Robolectric while the Mic shadow feeds microphone readings. It
 * covers the volume and sensitivity seek bars, the ringtone picker, the alert-mode, flash and
 * timeout buttons, the ring test that listens for a double clap, the sliding panels and the
 * back-key dialog. setUp binds a fresh service and builds the activity through a controller, kept
 * so tests can pause, resume or restart it. The helpers stand in for the user. A button counts as
 * selected when its text is white, slide ends with onStopTrackingTouch, and touch idles a second
 * of looper time after the gesture.
 */
package clap.phone.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import clap.phone.finder.bottom_slide_view_controller.BottomSlidingView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Mic.class)
public class SettingActivityTest {

	private ActivityController<SettingActivity> controller;
	private SettingActivity activity;
	private AudioManager audioManager;

	@Before
	public void setUp() throws Exception {
		Host.serviceOnBind();
		Utility.setHelpStatus(false);
		controller = Robolectric.buildActivity(SettingActivity.class).setup();
		activity = controller.get();
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean selected(int id) {
		// Selection is read only from the text color; any color other than white counts as
		// unselected.
		return ((Button) activity.findViewById(id)).getCurrentTextColor() == Color.WHITE;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Lets go of a seek bar the user moved to progress. */
	private void slide(int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		bar.setProgress(progress);
		// setProgress alone does not call onStopTrackingTouch, where the screen acts on a released
		// bar, so it is called here by hand.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private void touch(View view, int fromY, int toY) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same x, going from fromY to toY; equal values act as a tap on the
		// view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The 3 s track lets a test wait out its end, and amp choice 4 sets a low threshold that two
	 * 27000 readings clear.
	 */
	private void ringtoneOfThreeSecondsAndLowThreshold() {
		Uri song = Uri.parse(Utility.getTheSongSelected());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, song),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		Utility.setTheAmpChoice(4f);
	}

	@Test
	public void volumeBarShowsPercentAndSetsTheMusicStreamOnRelease() {
		// A progress of 12 is 12 of the 15 that the ring test treats as full volume, so it reads
		// as 80%. It is stored and applied to the music stream.
		slide(R.id.seekbarVolume, 12);
		assertEquals("80%", text(R.id.textViewRightRingtone));
		assertEquals(12, Utility.getTheVolChoiceApp());
		assertEquals(12, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void ringtonePickerResultIsStoredAndShown() {
		click(R.id.buttonSearchRingtone);
		// The picker is launched for a result with request code 638; receiveResult replays the
		// picked URI into the activity.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
		assertEquals(638, request.requestCode);
		Uri picked = Uri.parse("content://media/internal/audio/media/7");
		// Registered so the media player shadow can prepare the picked ringtone.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, picked),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), Utility.getTheSongSelected());
		assertEquals(RingtoneManager.getRingtone(activity, picked).getTitle(activity),
				text(R.id.textviewRingtoneText));
	}

	@Test
	public void alertModeButtonsStoreTheModeCodesAndKeepOneSelected() {
		// Both start selected. Sound off gives VIBRATE_ONLY, and clicking the last selected button
		// leaves it on, so one stays selected. Sound back on with vibration off gives SOUND_ONLY,
		// and vibration on again gives SOUND_AND_VIBRATE.
		assertTrue(selected(R.id.buttonSound) && selected(R.id.buttonVibration));
		click(R.id.buttonSound);
		assertEquals(Utility.VIBRATE_ONLY, Utility.getTheAlertModeChoice());
		click(R.id.buttonVibration);
		assertTrue(selected(R.id.buttonVibration));
		assertEquals(Utility.VIBRATE_ONLY, Utility.getTheAlertModeChoice());
		click(R.id.buttonSound);
		click(R.id.buttonVibration);
		assertEquals(Utility.SOUND_ONLY, Utility.getTheAlertModeChoice());
		click(R.id.buttonVibration);
		assertEquals(Utility.SOUND_AND_VIBRATE, Utility.getTheAlertModeChoice());
	}

	@Test
	public void withFlashTheOtherTwoMayGoOffAndTheModeReadsBack() {
		// With the flash feature present and flash on, both sound and vibration may go off, stored
		// as NO_SOUND_AND_VIBRATE. refresh redraws the buttons from a mode set in storage.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		click(R.id.buttonFlash);
		click(R.id.buttonSound);
		click(R.id.buttonVibration);
		assertTrue(Utility.getFlashChoice());
		assertEquals(Utility.NO_SOUND_AND_VIBRATE, Utility.getTheAlertModeChoice());
		Utility.setTheAlertModeChoice(Utility.SOUND_ONLY);
		activity.getRingtoneSettigView().refresh();
		assertTrue(selected(R.id.buttonSound));
		assertFalse(selected(R.id.buttonVibration));
	}

	@Test
	public void missingFlashOrVibratorTurnsTheButtonOffWithAToast() {
		// Without the flash feature the flash button stays off and a toast says why.
		click(R.id.buttonFlash);
		assertFalse(selected(R.id.buttonFlash));
		assertEquals("Flash is not available on this device", ShadowToast.getTextOfLatestToast());
		// With no vibrator, the first click turns vibration off, and the second, asking for it
		// back, is refused with a toast.
		shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
		click(R.id.buttonVibration);
		click(R.id.buttonVibration);
		assertFalse(selected(R.id.buttonVibration));
		assertEquals("Vibration is not available on this device", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeoutButtonsActAsOneGroup() {
		// 25 s is selected at first. Clicking 10 s and then 15 s moves the single selection, and
		// clicking 15 s again keeps it.
		assertTrue(selected(R.id.buttonWatch25sec));
		click(R.id.buttonWatch10sec);
		click(R.id.buttonWatch15sec);
		click(R.id.buttonWatch15sec);
		assertEquals(15, Utility.getTheRingtoneTimeoutChoice());
		assertTrue(selected(R.id.buttonWatch15sec));
		assertFalse(selected(R.id.buttonWatch10sec));
		assertFalse(selected(R.id.buttonWatch25sec));
	}

	@Test
	public void sensitivityBarStoresTheInverseAmplitudeAndShowsItAgain() {
		// The bar stores the inverse: 80% is kept as a real amplitude of 5. An amp choice of 10,
		// reloaded on resume, reads as 60%, so a higher amplitude means a lower sensitivity.
		slide(R.id.seekbarSensitivity, 80);
		assertEquals("80%", text(R.id.rightTextViewSensitivity));
		assertEquals(5f, Utility.getRealAmpChoice(), 0.001f);
		Utility.setTheAmpChoice(10f);
		controller.pause().resume();
		assertEquals("60%", text(R.id.rightTextViewSensitivity));
	}

	@Test
	public void ringTestRingsAtFullVolumeOnADoubleClap() throws Exception {
		ringtoneOfThreeSecondsAndLowThreshold();
		// The bar at 6 is the user's volume. While the ring test runs the stream goes to 15, and
		// on Done it returns to 6.
		slide(R.id.seekbarVolume, 6);
		click(R.id.buttonDetect);
		assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A second click during the measurement only shows a wait toast.
		click(R.id.buttonDetect);
		assertEquals("Please wait until the measurement ends", ShadowToast.getTextOfLatestToast());
		// Two 27000 readings over the low threshold make a double clap within the 1000 ms run.
		Mic.readings.add(27000);
		Mic.readings.add(27000);
		Host.run(1000);
		assertEquals("Clap detected", ShadowToast.getTextOfLatestToast());
		assertEquals("Done", text(R.id.buttonDetect));
		assertTrue(SoundMeter.getInstance(activity).isRingPlaying);
		click(R.id.buttonDetect);
		assertFalse(SoundMeter.getInstance(activity).isRingPlaying);
		assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void ringTestAtFiftyEightPercentSensitivityHearsALoudDoubleClap() throws Exception {
		ringtoneOfThreeSecondsAndLowThreshold();
		// 58% replaces the amp choice of 4 set above; four maximal readings are still heard as a
		// double clap.
		slide(R.id.seekbarSensitivity, 58);
		click(R.id.buttonDetect);
		for (int i = 0; i < 4; i++) {
			Mic.readings.add(32767);
		}
		Host.run(1500);
		assertEquals("Clap detected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringTestWhoseTrackEndedDoesNotRingAgainWithoutAClap() throws Exception {
		ringtoneOfThreeSecondsAndLowThreshold();
		click(R.id.buttonDetect);
		Mic.readings.add(27000);
		Mic.readings.add(27000);
		Host.run(1000);
		assertEquals("Done", text(R.id.buttonDetect));
		// Four seconds of looper time outlast the 3 s track, so the ring has ended before Done is
		// clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		click(R.id.buttonDetect);
		// Clears earlier toasts, so the check below sees only what the new run shows. With no
		// readings queued, nothing may be detected and nothing may ring.
		ShadowToast.reset();
		click(R.id.buttonDetect);
		Host.run(1000);
		assertFalse(ShadowToast.showedToast("Clap detected"));
		assertFalse(SoundMeter.getInstance(activity).isRingPlaying);
	}

	@Test
	public void panelsSlideUpOnTheirHandleAndDownOnATouchElsewhere() {
		View ringtonePanel = activity.findViewById(R.id.settingsLayout);
		View sensitivityPanel = activity.findViewById(R.id.sensitivityLayout);
		int downTop = ringtonePanel.getTop();
		// Touching the alert caption without moving lifts the ringtone panel and hides the
		// sensitivity panel.
		touch(activity.findViewById(R.id.textViewAlertSettingsCaption), 450, 450);
		assertTrue(ringtonePanel.getTop() < downTop);
		assertFalse(sensitivityPanel.isShown());
		// A touch elsewhere on the window brings the panel back down and shows the sensitivity
		// panel again.
		touch(activity.getWindow().getDecorView(), 50, 50);
		assertEquals(downTop, ringtonePanel.getTop());
		assertTrue(sensitivityPanel.isShown());
		View content = activity.findViewById(R.id.layout_sens_content_section);
		// On the sensitivity caption, an upward drag from 400 to 200 opens its content and a
		// downward one closes it.
		touch(activity.findViewById(R.id.textViewSensitivityHeadingCaption), 400, 200);
		assertTrue(content.isShown());
		touch(activity.findViewById(R.id.textViewSensitivityHeadingCaption), 200, 400);
		assertFalse(content.isShown());
		// Attaching a second BottomSlidingView makes the volume caption a handle as well; dragging
		// it up lifts the panel.
		new BottomSlidingView((RelativeLayout) ringtonePanel, activity).setonDragListenerToView(R.id.VolumeCaption);
		touch(activity.findViewById(R.id.VolumeCaption), 400, 200);
		assertTrue(ringtonePanel.getTop() < downTop);
	}

	@Test
	public void returningWhileMonitoringKeepsThePhonesOwnVolume() {
		// After a full restart with monitoring on, the stored phone volume stays as it was, even
		// though the bar was moved to 12.
		int phoneVolume = Utility.getTheVolChoiceOnPhone();
		slide(R.id.seekbarVolume, 12);
		Utility.setServiceStarted(true);
		controller.pause().stop().restart().start().resume();
		assertEquals(phoneVolume, Utility.getTheVolChoiceOnPhone());
	}

	@Test
	public void backWithMonitoringOffGoesToTheMainScreen() {
		// Back arrives through onKeyDown; with monitoring off it opens the main screen and
		// finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWhileMonitoringYesKeepsItRunning() {
		Utility.setServiceStarted(true);
		// With monitoring on, the quit dialog asks about running in the background. Yes keeps the
		// service and the flag and returns to the main screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals("Keep it running in the background?",
				((TextView) quit.findViewById(R.id.textview_quit_alert_subtitle)).getText().toString());
		quit.findViewById(R.id.buttonYes).performClick();
		assertTrue(Utility.isServiceStarted());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backWhileMonitoringNoRestoresTheVolumeAndStopsTheService() {
		Utility.setServiceStarted(true);
		Utility.setTheVolChoiceOnPhone(3);
		// No sets the music stream back to the stored phone volume of 3, stops the service, clears
		// the flag and returns to the main screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonNo).performClick();
		assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(ClapMonitoringService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStoppedService().getComponent().getClassName());
		assertFalse(Utility.isServiceStarted());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
