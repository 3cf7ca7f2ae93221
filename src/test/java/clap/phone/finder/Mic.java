package clap.phone.finder;

import android.media.MediaRecorder;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The microphone's part: each poll of the recorder takes the next fed reading, then silence. */
@Implements(MediaRecorder.class)
public class Mic extends ShadowMediaRecorder {

	/**
	 * Tests add readings while the meter polls. The concurrent queue lets the two sides run on
	 * different threads.
	 */
	static final Queue<Integer> readings = new ConcurrentLinkedQueue<>();

	@Implementation
	protected int getMaxAmplitude() {
		Integer reading = readings.poll();
		// An empty queue reads as 0, silence.
		return reading == null ? 0 : reading;
	}
}
