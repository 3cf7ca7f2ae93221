/*
 * Runs a home-screen widget that shows an on or off image for the clap monitoring service and may
 * start or stop that service when it updates. onUpdate builds the widget views, picks the image
 * from Utility.isStartingFromStartEnable, attaches the tap broadcast and passes the views to
 * pushWidgetUpdate. pushWidgetUpdate redraws the widget and then acts on the static status field,
 * which onEnabled sets to 3. Utility.isFromServiceToProvider makes a single update only redraw the
 * widget.
 */
package clap.phone.finder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class MyWidgetProvider extends AppWidgetProvider {
	/**
	 * Request code for pushWidgetUpdate: 1 starts the service, 2 or 3 stop it, and any other value
	 * does nothing; it is cleared to 0 after it is acted on.
	 */
	static int status;
	static Context context;

	/**
	 * Each call returns the same PendingIntent (request code 0, FLAG_UPDATE_CURRENT) rather than a
	 * new one: an implicit broadcast that carries only the action string.
	 */
	public static PendingIntent buildButtonPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.frimustechnologies.intent.action.CHANGE_PICTURE");
		return (PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {

		ComponentName myWidget = new ComponentName(context,
				MyWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
		// Sets up the preferences before isServiceStarted and setServiceStarted below read or
		// write them.
		Utility.initializeSharedPreference(context);

		if (Utility.isFromServiceToProvider == false) {
			// A start request is skipped when the service is already recorded as started, so it is
			// never started twice.
			if (status == 1 && Utility.isServiceStarted() == false) {
				context.startService(new Intent(context,
						ClapMonitoringService.class));
				Utility.setServiceStarted(true);
			} else if ((status == 2 || status == 3)
					&& Utility.isServiceStarted() == true
					&& Utility.isStartingFromStartEnable == false) {
				// Stopping needs status 2 or 3, the service recorded as started, and
				// isStartingFromStartEnable false; so onEnabled's status 3, set together with that
				// flag, leaves a running service alone.
				context.stopService(new Intent(context,
						ClapMonitoringService.class));
				Utility.isStartingFromStartEnable = false;
				Utility.setServiceStarted(false);
			}
			// A status acts once, so a later update does not undo what the app changed since.
			status = 0;
		} else {
			// This update only redraws; clearing the flag lets the next update act on status
			// again.
			Utility.isFromServiceToProvider = false;
		}
	}

	@Override
	public void onEnabled(final Context context) {
		super.onEnabled(context);

		if (Utility.isServiceStarted() == true) {
			status = 3;
			Utility.isStartingFromStartEnable = true;
		} else if (Utility.isServiceStarted() == false) {
			Utility.isStartingFromStartEnable = false;
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		if (Utility.isStartingFromStartEnable) {
			remoteViews.setImageViewResource(R.id.wigdetImage,
					R.drawable.widget_icon_on);
		} else {
			remoteViews.setImageViewResource(R.id.wigdetImage,
					R.drawable.widget_icon_off);
		}
		remoteViews.setOnClickPendingIntent(R.id.wigdetImage,
				(buildButtonPendingIntent(context)));
		MyWidgetProvider.context = context;
		pushWidgetUpdate(context, remoteViews);
	}
}
