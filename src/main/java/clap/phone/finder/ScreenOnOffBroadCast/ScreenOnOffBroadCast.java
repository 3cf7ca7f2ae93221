/*
 * Keeps one lazily created receiver that listens for screen on and off broadcasts, stores the
 * latest state in a static flag and passes each change to one optional listener. Callers get it
 * from getSharedInstacne, then call register and later unRegister. The isRegister flag turns
 * repeated calls to either into no-ops with the system. destroy drops the static instance, so the
 * next getSharedInstacne builds a fresh one.
 */
package clap.phone.finder.ScreenOnOffBroadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class ScreenOnOffBroadCast extends BroadcastReceiver {

	private Context context;
	private ScreenOnOffBroadCastListener listener = null;
	private boolean isRegister = false;
	private static ScreenOnOffBroadCast myInstance = null;
	/**
	 * Static and false until the first broadcast arrives, so isScreenOn() reports false before any
	 * screen change even when the screen is on.
	 */
	private static boolean isScreenOn = false;


	private ScreenOnOffBroadCast(Context c) {
		this.context = c;
		myInstance = this;
	}

	/**
	 * The context is stored only on first creation; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static ScreenOnOffBroadCast getSharedInstacne(Context c) {
		if (null == myInstance) {
			myInstance = new ScreenOnOffBroadCast(c);
		}
		return myInstance;
	}

	public static boolean isScreenOn() {
		return isScreenOn;
	}

	public void destroy() {
		myInstance = null;
		context = null;
		listener = null;
	}

	public boolean isRegister() {
		return this.isRegister;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			isScreenOn = false;
			if (null != listener) {
				this.listener.screenOnOff(this, false);
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			isScreenOn = true;
			if (null != listener) {
				this.listener.screenOnOff(this, true);
			}
		}

	}

	public void register() {
		if (!isRegister) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// Registers with the context stored at creation, not the one onReceive is handed.
			context.registerReceiver(this, filter);
			isRegister = true;
			Log.d("ScreenOnOff", "Register");
		}
	}

	public void setScreenOnOffListener(ScreenOnOffBroadCastListener l) {	
		this.listener = l;
	}

	public void unRegister() {
		if (isRegister) {
			context.unregisterReceiver(myInstance);
		}		
		Log.d("ScreenOnOff", "unRegister");
		isRegister = false;
	}

}
