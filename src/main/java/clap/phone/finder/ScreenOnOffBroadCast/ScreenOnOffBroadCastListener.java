/*
 * Receives the broadcaster and the new screen state on every change.
 */
package clap.phone.finder.ScreenOnOffBroadCast;

public interface ScreenOnOffBroadCastListener {

	public void screenOnOff(ScreenOnOffBroadCast bc, boolean isScreenOn);

}
