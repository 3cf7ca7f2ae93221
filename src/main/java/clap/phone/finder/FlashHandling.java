/*
 * Blinks the camera flash. The constructor opens the camera in torch mode. startBlinking runs a
 * thread that switches the light once per second while isBlinking is true, and stopBlinking ends
 * that thread and releases the camera. The calls must come in that order, once each, because
 * stopBlinking waits on the thread and leaves camera null.
 */
package clap.phone.finder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;

import java.util.List;

public class FlashHandling {

	Camera camera = null;
	private Parameters parameter;
	/**
	 * Volatile so the blink thread sees the false that stopBlinking writes.
	 */
	volatile boolean isBlinking;
	/**
	 * In the loop, true means the next pass switches the light on. Starting false makes the first
	 * pass switch it off, then on a second later.
	 */
	boolean isFlashOn;
	Thread threadBlinking;
	private static final String TAG = FlashHandling.class.getSimpleName();

	public FlashHandling() {
		camera = Camera.open();
		parameter = camera.getParameters();
		parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameter);
		isFlashOn = false;
		isBlinking = false;
	}

	/**
	 * A null context throws instead of returning false.
	 */
	public static boolean isFlashAvailable(Context context) throws Exception {
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				return true;
			}
			return false;
		} else {
			throw new Exception("Context should not be null in flash checking");
		}
	}

	public void startBlinking() {
		isBlinking = true;
		threadBlinking = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isBlinking) {
					if (isFlashOn) {
						// Torch mode is used when supported, otherwise plain on mode. Preview is
						// started alongside it and stopped alongside the off mode.
						List<String> supportedModes = parameter
								.getSupportedFlashModes();
						Log.d(TAG, supportedModes.toString());
						if (supportedModes
								.contains(Parameters.FLASH_MODE_TORCH)) {
							parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
						} else if (supportedModes
								.contains(Parameters.FLASH_MODE_ON)) {
							parameter.setFlashMode(Parameters.FLASH_MODE_ON);
						}
						camera.setParameters(parameter);
						camera.startPreview();
						isFlashOn = false;
						Log.d(TAG, "FlashON");
					} else {
						parameter.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameter);
						camera.stopPreview();
						isFlashOn = true;
						Log.d(TAG, "FlashOff");
					}
					// Each phase lasts one second. An interrupt from stopBlinking cuts the sleep
					// short, and the loop then sees isBlinking false.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		threadBlinking.start();
	}

	/**
	 * Requires startBlinking to have run, since it interrupts and joins threadBlinking.
	 */
	public void stopBlinking() {
		// The blink thread is woken and waited for, so it no longer touches the camera once released.
		isBlinking = false;
		threadBlinking.interrupt();
		try {
			threadBlinking.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
