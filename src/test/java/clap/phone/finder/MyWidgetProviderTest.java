/*
 * Checks the home-screen widget: its icon, and how each tap broadcast handled by
 * MyWidgetIntentReceiver flips monitoring by starting or stopping the service and setting the
 * stored flag. It also checks this when monitoring was changed in the app or by the service
 * itself. icon applies RemoteViews to real views and reads back the drawable resource the image
 * came from. tap delivers the broadcast straight to a new receiver and returns that receiver, so
 * its remoteViews can be read.
 */
package clap.phone.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetProviderTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.serviceOnBind();
		app = RuntimeEnvironment.getApplication();
	}

	private static int icon(View widget) {
		ImageView image = (ImageView) widget.findViewById(R.id.wigdetImage);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private int icon(RemoteViews views) {
		// RemoteViews hold only actions; applying them into a throwaway FrameLayout builds views
		// that can be inspected.
		return icon(views.apply(app, new FrameLayout(app)));
	}

	/** The change-picture broadcast a tap on the widget sends, as the system delivers it. */
	private MyWidgetIntentReceiver tap() {
		MyWidgetIntentReceiver receiver = new MyWidgetIntentReceiver();
		receiver.onReceive(app, new Intent("com.frimustechnologies.intent.action.CHANGE_PICTURE"));
		return receiver;
	}

	@Test
	public void widgetShowsOffAndEachTapFlipsItAndTheService() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget renders the provider's layout, which shows the off icon.
		int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		assertEquals(R.drawable.widget_icon_off, icon(widgets.getViewFor(id)));
		assertEquals(R.drawable.widget_icon_on, icon(tap().remoteViews));
		assertEquals(ClapMonitoringService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(Utility.isServiceStarted());
		assertEquals(R.drawable.widget_icon_off, icon(tap().remoteViews));
		assertEquals(ClapMonitoringService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(Utility.isServiceStarted());
	}

	@Test
	public void widgetFollowsMonitoringTurnedOnOrOffInTheApp() {
		Utility.setHelpStatus(false);
		View knob = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.dragSwitchKnob);
		MainActivityTest.drag(knob, 400);
		// Monitoring was turned on by the drag, so the first tap flips it off.
		assertEquals(R.drawable.widget_icon_off, icon(tap().remoteViews));
		assertFalse(Utility.isServiceStarted());
		tap();
		MainActivityTest.drag(knob, -400);
		shadowOf(app).clearStartedServices();
		// An update with no widget ids must not restart the service that the drag stopped.
		new MyWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[0]);
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(Utility.isServiceStarted());
	}

	@Test
	public void theServicesOwnRefreshIsNotTakenForATap() {
		// Two taps turn monitoring on and then off; draining the stop leaves the queue empty for
		// the check below.
		tap();
		tap();
		shadowOf(app).getNextStoppedService();
		Utility.setServiceStarted(true);
		// The service's own start path must not count as a tap: no stop follows, the flag holds,
		// and isFromServiceToProvider is clear afterwards.
		Host.service.startCommand(0, 1);
		assertNull(shadowOf(app).getNextStoppedService());
		assertTrue(Utility.isServiceStarted());
		assertFalse(Utility.isFromServiceToProvider);
	}
}
