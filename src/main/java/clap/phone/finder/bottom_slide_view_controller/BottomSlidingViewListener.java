/*
 * Callback told of a panel's new slide state after each finished slide.
 */
package clap.phone.finder.bottom_slide_view_controller;

public interface BottomSlidingViewListener {
    public void bottomSlideViewChangeState
            (BottomSlidingView view, int state);
}
