package enable_disable_drag_button;

/**
 * Told once each time the user drags the switch into the other state.
 */
public interface onDragSwitchChangeListener {
	/**
	 * isEnabled is the state the knob snapped to.
	 */
	void switchChangeState(boolean isEnabled);
}
