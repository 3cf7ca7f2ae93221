package clap.phone.finder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class MyWidgetIntentReceiver extends BroadcastReceiver {

	RemoteViews remoteViews;
	/**
	 * Static, so the count survives across broadcasts while the process lives but restarts at 0
	 * with a new process.
	 */
	private static int clickCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast with a null action throws here.
		if (intent.getAction().equals(
				"com.frimustechnologies.intent.action.CHANGE_PICTURE")) {
			updateWidgetPictureAndButtonListener(context);
		}

	}

	private void updateWidgetPictureAndButtonListener(Context context) {

		remoteViews = new RemoteViews(context.getPackageName(),	R.layout.widget_layout);
		Utility.initializeSharedPreference(context);

		// This is the line responsible resource to be set.
		remoteViews.setImageViewResource(R.id.wigdetImage, getImageToSet());

		// This intent will be sent when the widget is clicked.
		remoteViews.setOnClickPendingIntent(R.id.wigdetImage,
				MyWidgetProvider.buildButtonPendingIntent(context));

		// Tell the AppWidgetManager to perform an update on the current app
		// widget.
		MyWidgetProvider.pushWidgetUpdate(
				context.getApplicationContext(), remoteViews);

	}

	/**
	 * A tap turns monitoring on when it is off and off when it is on, whoever changed it last.
	 */
	public int getImageToSet() {
		int imageToSet = R.drawable.widget_icon_on;
		clickCount += 1;
		if (!Utility.isServiceStarted()) {
			// Status is changed only for user taps; refreshes pushed by the service set
			// isFromServiceToProvider and leave it untouched.
			if (!Utility.isFromServiceToProvider) {
				MyWidgetProvider.status = 1;
			}
			imageToSet = R.drawable.widget_icon_on;
			Utility.isStartingFromStartEnable = false;
		} else {
			if (!Utility.isFromServiceToProvider) {
				MyWidgetProvider.status = 2;
			}
			imageToSet = R.drawable.widget_icon_off;
			Utility.isStartingFromStartEnable = false;

		}
		return imageToSet;
	}
}
