package clap.phone.finder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import clap.phone.finder.ScreenOnOffBroadCast.ScreenOnOffBroadCast;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The Android system's part in the tests: creates the service a bind or start asks for, and clears
 * the app's static state between tests, since the sandbox keeps it.
 */
public class Host {

	/**
	 * The current test's service. serviceOnBind replaces it.
	 */
	static ServiceController<ClapMonitoringService> service;
	/** Earlier tests' services stay reachable: a collected one's finalize would rewire Utility. */
	private static final List<Object> earlierServices = new ArrayList<>();

	/** Binding with BIND_AUTO_CREATE creates the service; its binder goes back to the caller. */
	static void serviceOnBind() throws Exception {
		resetStatics();
		Application app = RuntimeEnvironment.getApplication();
		// Only created here. startCommand runs later, when a test starts it.
		service = Robolectric.buildService(ClapMonitoringService.class).create();
		earlierServices.add(service);
		// Any bind to this component gets this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ClapMonitoringService.class),
				service.get().onBind(new Intent()));
	}

	/** Starts the service from the intent the app recorded, as the system does. */
	static void startRecordedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		service.withIntent(started).startCommand(0, 1);
	}

	/** Lets real time pass, running the main looper's messages with its clock kept alongside. */
	static void run(long millis) throws Exception {
		// Each step sleeps 20 milliseconds and advances the looper 20 milliseconds, so the
		// looper's clock follows the wall clock. For example, run(1200) takes about 60 steps.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static void resetStatics() throws Exception {
		Mic.readings.clear();
		// The field is private, so it is reached by reflection.
		Field meter = SoundMeter.class.getDeclaredField("sharedInstance");
		meter.setAccessible(true);
		SoundMeter earlier = (SoundMeter) meter.get(null);
		// An earlier test's meter would go on polling the microphone.
		if (earlier != null && earlier.timerTask != null) {
			earlier.timerTask.cancel();
		}
		// Cleared, so no meter is carried into the next test.
		meter.set(null, null);
		set(SoundMeter.class, "isSoundMeterOn", false);
		set(ScreenOnOffBroadCast.class, "myInstance", null);
		set(ScreenOnOffBroadCast.class, "isScreenOn", false);
		set(MyWidgetIntentReceiver.class, "clickCount", 0);
		MyWidgetProvider.status = 0;
		Utility.isFromServiceToProvider = false;
		Utility.isStartingFromStartEnable = false;
		ClapToStart.isConfiguring = false;
	}

	/**
	 * Sets a private static field, whatever its access.
	 */
	static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
