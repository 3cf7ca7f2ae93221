package enable_disable_drag_button;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import clap.phone.finder.R;

/**
 * On/off switch of the main screen: a knob dragged along a track. On release the knob snaps to the
 * nearer end, and the listener is told when that changed the state.
 */
public class DragSwitch implements View.OnTouchListener {

	private final View track;
	private final ImageView knob;
	private boolean isEnabled;
	private float downX;
	private onDragSwitchChangeListener listener;

	public DragSwitch(Activity activity) {
		track = activity.findViewById(R.id.dragSwitchTrack);
		knob = (ImageView) activity.findViewById(R.id.dragSwitchKnob);
		knob.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Room the knob can move. A 500-pixel track and a 100-pixel knob give a travel of 400.
		float travel = track.getWidth() - knob.getWidth();
		// The knob's place along the track, from 0 (off end) to travel (on end).
		float position = (isEnabled ? travel : 0) + event.getRawX() - downX;
		// Clamped, so a drag past either end leaves the knob at that end.
		position = Math.max(0, Math.min(travel, position));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The position above used the previous gesture's downX, but it is not used on this
			// event.
			downX = event.getRawX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Translation is measured from the end the gravity anchors the knob to. When the
			// switch is on, that end is at travel, hence the subtraction.
			knob.setTranslationX(position - (isEnabled ? travel : 0));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasEnabled = isEnabled;
			// A release past the midpoint turns the switch on: with travel 400, 201 is on and 200
			// is off. A cancel keeps the old state but still snaps the knob back.
			setEnable(event.getActionMasked() == MotionEvent.ACTION_UP ? position > travel / 2 : wasEnabled);
			// Called only on an actual change, and after setEnable, so isEnabled is already the
			// new state.
			if (isEnabled != wasEnabled && listener != null) {
				listener.switchChangeState(isEnabled);
			}
			return true;
		default:
			return false;
		}
	}

	/** Shows the state without telling the listener. */
	public void setEnable(boolean isEnabled) {
		this.isEnabled = isEnabled;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) knob.getLayoutParams();
		params.gravity = isEnabled ? Gravity.RIGHT : Gravity.LEFT;
		knob.setLayoutParams(params);
		knob.setTranslationX(0);
		knob.setImageResource(isEnabled ? R.drawable.widget_icon_on : R.drawable.widget_icon_off);
	}

	public void setHide(boolean isHidden) {
		track.setVisibility(isHidden ? View.GONE : View.VISIBLE);
	}

	public void setOnStateChangeListener(onDragSwitchChangeListener listener) {
		this.listener = listener;
	}
}
