/*
 * Drives MainActivity under Robolectric while the Mic shadow feeds microphone readings. It covers
 * the first-run clap calibration, the drag switch that starts and stops the monitoring service,
 * the settings and store buttons, and the back-key quit dialog. setUp binds a fresh service
 * through Host, which also resets static state. openConfigured skips the help screen and sets the
 * stored monitoring flag before the activity is created. The service and widget tests also use
 * drag, to turn monitoring on or off the way a finger would.
 */
package clap.phone.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Mic.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.serviceOnBind();
	}

	/**
	 * With isServiceStarted true the switch opens in the on state, which the -400 drag and the
	 * back-dialog tests rely on.
	 */
	private MainActivity openConfigured(boolean isServiceStarted) {
		Utility.setHelpStatus(false);
		Utility.setServiceStarted(isServiceStarted);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The bind in onStart is recorded as a start too.
		shadowOf(activity).clearStartedServices();
		return activity;
	}

	/** Drags the switch's knob by dx pixels and lets go. */
	static void drag(View knob, float dx) {
		// The down event sets DragSwitch's start point at x 100 (raw x equals x here). The move
		// and up come dx further on, so at release the knob sits dx past its starting end, clamped
		// to the track's free width. From off, 400 has to pass half that width to switch on, and
		// 20 falls short.
		long now = SystemClock.uptimeMillis();
		knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
	}

	@Test
	public void opensWithSwitchButtonsAndAdView() {
		MainActivity activity = openConfigured(false);
		// After openConfigured the calibration pager is hidden and the switch, settings and store
		// buttons show.
		assertTrue(activity.findViewById(R.id.dragSwitchKnob).isShown());
		assertTrue(activity.findViewById(R.id.ivBtnSetting).isShown());
		assertTrue(activity.findViewById(R.id.ivGetMore).isShown());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertFalse(activity.findViewById(R.id.viewPagerClapToStart).isShown());
	}

	@Test
	public void firstRunMeasuresTheClapAndNoMeasuresAgain() throws Exception {
		// Without setHelpStatus(false) the first-run screen opens and calibration begins; the
		// 27000 reading is the clap heard in the first 5.6 s round.
		Mic.readings.add(27000);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.findViewById(R.id.viewPagerClapToStart).isShown());
		assertFalse(activity.findViewById(R.id.dragSwitchTrack).isShown());
		assertTrue(ClapToStart.isConfiguring);
		Host.run(5600);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Queued before No, so the round that No restarts hears 32400. Yes then accepts it: the
		// maximum amplitude becomes 6, the switch track appears and help is marked done.
		Mic.readings.add(32400);
		confirm.findViewById(R.id.buttonNo).performClick();
		assertTrue(ClapToStart.isConfiguring);
		Host.run(5600);
		confirm.findViewById(R.id.buttonYes).performClick();
		assertEquals(6f, Utility.getMaxAmplitude(), 0f);
		assertEquals("Clap sensitivity configured", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.dragSwitchTrack).isShown());
		assertFalse(activity.findViewById(R.id.viewPagerClapToStart).isShown());
		assertFalse(Utility.getHelpStatus());
	}

	@Test
	public void firstRunWithAWeakClapOffersRetry() throws Exception {
		// No readings are queued, so calibration hears only silence and the dialog offers Retry.
		Robolectric.setupActivity(MainActivity.class);
		Host.run(5600);
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.findViewById(R.id.buttonRetry).isShown());
		retry.findViewById(R.id.buttonRetry).performClick();
		assertTrue(ClapToStart.isConfiguring);
		// Ends the calibration that Retry started.
		ClapToStart.cancelConfiguration();
	}

	@Test
	public void leavingTheMainScreenCancelsTheCalibration() {
		// Pausing straight after setup leaves the screen mid-calibration; both calibration and
		// measuring must stop.
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		assertFalse(ClapToStart.isConfiguring);
		assertFalse(SoundMeter.isMeasuring());
	}

	@Test
	public void draggingTheSwitchOnStartsMonitoring() {
		MainActivity activity = openConfigured(false);
		// From the off state a 400 px drag switches on. It records a service start, sets the
		// stored flag and shows a toast.
		drag(activity.findViewById(R.id.dragSwitchKnob), 400);
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(ClapMonitoringService.class.getName(), started.getComponent().getClassName());
		assertTrue(Utility.isServiceStarted());
		assertEquals("Clap monitoring enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShortDragLeavesTheSwitchAsItIs() {
		MainActivity activity = openConfigured(false);
		// A 20 px drag leaves the knob under half its travel, so it snaps back off: no start and
		// no flag.
		drag(activity.findViewById(R.id.dragSwitchKnob), 20);
		assertFalse(Utility.isServiceStarted());
		assertEquals(null, shadowOf(activity).getNextStartedService());
	}

	@Test
	public void draggingTheSwitchOffStopsMonitoring() {
		MainActivity activity = openConfigured(true);
		// isStoppedBySelf shows that the bound service stopped itself rather than being stopped
		// through the app.
		drag(activity.findViewById(R.id.dragSwitchKnob), -400);
		assertTrue(shadowOf(Host.service.get()).isStoppedBySelf());
		assertFalse(Utility.isServiceStarted());
		assertEquals("Clap monitoring disabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsButtonOpensSettingsAndFinishes() {
		MainActivity activity = openConfigured(false);
		// The settings button starts SettingActivity and finishes the main screen.
		activity.findViewById(R.id.ivBtnSetting).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getMoreSearchesTheStore() {
		MainActivity activity = openConfigured(false);
		// The store button opens a market search URI with ACTION_VIEW.
		activity.findViewById(R.id.ivGetMore).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("market://search?q=pub:Sample Studio"), started.getData());
	}

	@Test
	public void backWhileMonitoringAsksAndYesKeepsTheServiceRunning() {
		MainActivity activity = openConfigured(true);
		// With monitoring on, back asks whether to keep it running; Yes finishes without stopping
		// the service.
		activity.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.quit_app_text),
				((TextView) quit.findViewById(R.id.textviewMessage)).getText().toString());
		quit.findViewById(R.id.buttonYes).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(Utility.isServiceStarted());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	@Test
	public void backWhileMonitoringNoStopsTheService() {
		MainActivity activity = openConfigured(true);
		activity.onBackPressed();
		// No stops the service, clears the flag and finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonNo).performClick();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(ClapMonitoringService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(Utility.isServiceStarted());
	}

	@Test
	public void backWithMonitoringOffLeavesAsAndroidDoes() {
		MainActivity activity = openConfigured(false);
		// With monitoring off, back finishes at once and shows no dialog.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
