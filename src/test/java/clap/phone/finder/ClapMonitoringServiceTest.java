/*
 * Runs the clap-monitoring service under Robolectric and checks what a double clap sets off and
 * how it ends, using shadows of the vibrator, notification manager, power manager and media
 * player. The only microphone input is the readings queued on Mic. Host.run lets real time pass so
 * the meter's timer can poll those readings while the main looper's clock keeps pace. Each test
 * starts from a freshly bound service, with static state reset and the help screen marked seen.
 */
package clap.phone.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/**
 * Mic stands in for MediaRecorder, so each amplitude poll takes the next queued reading, and reads
 * 0 once the queue is empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Mic.class)
public class ClapMonitoringServiceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Goes first: it clears the statics an earlier test left in the sandbox and creates the
		// service that later binds and starts reach.
		Host.serviceOnBind();
		app = RuntimeEnvironment.getApplication();
		Utility.setHelpStatus(false);
		// The media player shadow only prepares a source it has info for; this gives the ringtone
		// a 60000 ms duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(Utility.getTheSongSelected())),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private SoundMeter meter() {
		return Host.service.get().soundMeterInstance;
	}

	private void screen(String action) {
		app.sendBroadcast(new Intent(action));
		// Broadcasts wait on the main looper; idling it delivers them to the screen receiver
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Monitoring on and the screen off: the service listens. */
	private void listening() {
		Utility.setServiceStarted(true);
		Host.service.startCommand(0, 1);
		screen(Intent.ACTION_SCREEN_OFF);
	}

	/** Two claps as loud as the microphone gives, each read over the default threshold. */
	private void clapTwice() throws Exception {
		// Three maximal readings are queued; oneClapDoesNotRing shows that two do not ring, and
		// polls after the third read silence.
		for (int i = 0; i < 3; i++) {
			Mic.readings.add(32767);
		}
		Host.run(1200);
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	@Test
	public void switchOnScreenOffAndTwoClapsRingVibrateAndNotifyUntilTheTimeout() throws Exception {
		// Goes the whole way from the main screen: the 400 px drag turns the switch on and the
		// activity records a start intent, which startRecordedService hands to the service as the
		// system would.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clearStartedServices();
		MainActivityTest.drag(main.findViewById(R.id.dragSwitchKnob), 400);
		Host.startRecordedService();
		Utility.setTheRingtoneTimeoutChoice(Utility.FIVE_SECONDS);
		screen(Intent.ACTION_SCREEN_OFF);
		assertTrue(SoundMeter.isMeasuring());
		clapTwice();
		assertTrue(meter().isRingPlaying);
		assertTrue(vibrating());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Tap to cancel", notification().extras.getString(Notification.EXTRA_TEXT));
		// Six seconds of looper time outlast the timeout choice made above. After that the ring,
		// vibration and notification are gone, and listening has resumed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(meter().isRingPlaying);
		assertFalse(vibrating());
		assertNull(notification());
		assertTrue(SoundMeter.isMeasuring());
	}

	@Test
	public void tappingTheNotificationStopsTheAlert() throws Exception {
		// Both the flash feature and a camera must exist before the flash choice can light
		// anything.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Utility.setFlashChoice(true);
		// Replaces the 60 s info from setUp with a 500 ms track, so the ringtone ends and is
		// replayed within the 1500 ms run below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(Utility.getTheSongSelected())),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		listening();
		clapTwice();
		assertTrue(meter().isFlashOn);
		Host.run(1500);
		// Replaying must not register a second receiver for the remove-notification action; a
		// duplicate would make this count 2.
		assertEquals("one receiver for the replayed ringtone", 1, shadowOf(app).getRegisteredReceivers().stream()
				.filter(receiver -> receiver.intentFilter.hasAction(SoundMeter.KEY_REMOVE_NOTIFICATION)).count());
		// Sending the content intent is what a tap on the notification does; idling delivers it.
		notification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(meter().isRingPlaying);
		assertFalse(meter().isFlashOn);
		assertFalse(vibrating());
		assertNull(notification());
	}

	@Test
	public void oneClapDoesNotRing() throws Exception {
		listening();
		Mic.readings.add(32767);
		Mic.readings.add(32767);
		Host.run(1200);
		assertFalse(meter().isRingPlaying);
		assertNull(notification());
	}

	@Test
	public void alertModeDecidesSoundAndVibration() throws Exception {
		Utility.setTheAlertModeChoice(Utility.VIBRATE_ONLY);
		listening();
		clapTwice();
		assertFalse(meter().isRingPlaying);
		assertTrue(vibrating());
		// Stops the first alert and pauses recording, so the next screen-off starts listening
		// again, this time under SOUND_ONLY.
		meter().pauseSong();
		Utility.setTheAlertModeChoice(Utility.SOUND_ONLY);
		meter().pauseRecording();
		screen(Intent.ACTION_SCREEN_OFF);
		clapTwice();
		assertTrue(meter().isRingPlaying);
		assertFalse(meter().isVibrationOn);
	}

	@Test
	public void code38RingsWithoutATimeout() throws Exception {
		Utility.setTheRingtoneTimeoutChoice(Utility.FROM_PHONE);
		listening();
		clapTwice();
		// Thirty seconds of looper time pass under the FROM_PHONE choice, and the ring still
		// plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(meter().isRingPlaying);
	}

	@Test
	public void code19TogglesTheRingOnTheNextDoubleClap() throws Exception {
		Utility.setTheRingtoneTimeoutChoice(Utility.ON_CLAP);
		listening();
		clapTwice();
		assertTrue(meter().isRingPlaying);
		clapTwice();
		assertTrue("ignored until re-armed", meter().isRingPlaying);
		// A double clap straight after the first left the ring playing; after four seconds of
		// looper time the next one stops it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		clapTwice();
		assertFalse(meter().isRingPlaying);
	}

	@Test
	public void screenOnPausesListeningUnlessAlerting() throws Exception {
		// Here the service is only bound, not started, yet a screen-off still starts measuring.
		screen(Intent.ACTION_SCREEN_OFF);
		assertTrue(SoundMeter.isMeasuring());
		screen(Intent.ACTION_SCREEN_ON);
		assertFalse(SoundMeter.isMeasuring());
		screen(Intent.ACTION_SCREEN_OFF);
		clapTwice();
		// While the alert rings, turning the screen on keeps measuring and leaves the ring
		// playing.
		screen(Intent.ACTION_SCREEN_ON);
		assertTrue(SoundMeter.isMeasuring());
		assertTrue(meter().isRingPlaying);
	}

	@Test
	public void aClapLouderThanTheMaximumRaisesTheScale() throws Exception {
		// The maximum is 5 and the readings of 32400 are louder than it, so the meter raises the
		// scale. The maximum becomes 9 and the real amplitude choice 4.5, half of it. The settings
		// screen opened beforehand then shows 50%.
		Utility.setMaxAmplitude(5f);
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		listening();
		Mic.readings.add(32400);
		Mic.readings.add(32400);
		Host.run(1200);
		assertEquals(9f, Utility.getMaxAmplitude(), 0.01f);
		assertEquals(4.5f, Utility.getRealAmpChoice(), 0.01f);
		assertEquals("50%", ((TextView) settings.findViewById(R.id.rightTextViewSensitivity)).getText().toString());
	}
}
