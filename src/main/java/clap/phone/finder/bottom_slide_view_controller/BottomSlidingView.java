/*
 * Drives a panel inside a RelativeLayout that slides between a collapsed position, where only its
 * upper part shows, and an expanded position flush with the screen bottom. slideUp and slideDown
 * run 250 ms translate animations, and their end handlers fix the result through the panel's
 * bottom margin. These calls come from clicks, or from swipes and taps on child views registered
 * for touch. Measurements are taken lazily from the panel's on-screen position the first time they
 * are needed. Two instances can be paired so that raising one hides the other and lowering it
 * shows the other again. While the panel is expanded, an extra view in the activity content
 * collapses it when clicked, and the listener hears of each finished slide.
 */
package clap.phone.finder.bottom_slide_view_controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import clap.phone.finder.SettingActivity;

public class BottomSlidingView implements View.OnClickListener, View.OnTouchListener {

    /**
     * Values of slideState; slideState is 0 while a slide animation is running, so a caller can
     * see 1, 2 or 0.
     */
    public static final int SLIDEUP = 1;
    public static final int SLIDEDOWN = 2;


    /**
     * Child view found by setClickOnViewForPanelAction; setOnSwipe dereferences it, so that call
     * must have found a view first.
     */
    private View onclickview;
    /**
     * Raw screen Y of the last ACTION_DOWN, compared with the ACTION_UP position to tell the swipe
     * direction.
     */
    private int starty;
    /**
     * Height of the panel part visible when collapsed, from its top edge to the screen bottom;
     * derived in setViewMeasurement.
     */
    private int viewBottomDisplacement = 0;
    /**
     * On-screen top of the panel when first measured; 0 means not measured yet, and every slide or
     * show method checks it before using the measurements.
     */
    private int viewStartYLocation = 0;
    private int heightofScreen = 0;
    private int heightOfView = 0;
    private int slideState = SLIDEDOWN;



    private static final String TAG = BottomSlidingView.class.getSimpleName();
    private RelativeLayout relativeLayoutBottomView;
    private View dummyView;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * The constructor casts the given Activity to this type, so passing any other activity throws
     * ClassCastException.
     */
    private SettingActivity parentActivity;

    private boolean isContentViewHiddenAtDown = false;
    private BottomSlidingViewListener listener = null;
    private View contentView;
    private ViewGroup parentViewGroup;
    /**
     * Paired panel that slideUp hides and slideDown shows again.
     */
    private BottomSlidingView alternateView;
    /**
     * Panel that hideAll hid because it was expanded, so showAll restores only that one.
     */
    private BottomSlidingView hiddenView;
    private AnimationEndListener animationEndListener;


    public BottomSlidingView(RelativeLayout relativeLayoutBottomView, Activity parentActivity) {

        if ((relativeLayoutBottomView == null) || (parentActivity == null)) {
            throw new RuntimeException(TAG + ": Parameter to the Constructor should not be null ");
        }
        this.relativeLayoutBottomView = relativeLayoutBottomView;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.parentActivity = (SettingActivity) parentActivity;
        // The activity's content root; the click-catching view is added to it while the panel is
        // expanded.
        this.parentViewGroup = (ViewGroup) parentActivity.findViewById(android.R.id.content);


        this.relativeLayoutBottomView.setOnTouchListener(this);
        heightofScreen = displayMetrics.heightPixels;
        this.slideState = SLIDEDOWN;

    }



    @Override
    public void onClick(View eventSource) {

        if (slideState != SLIDEUP) {
            slideUp();
        } else {
            slideDown();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View eventSource, MotionEvent event) {
        boolean retValue = true;
             // Touches on the views registered through setClickOnViewForPanelAction and
             // setonDragListenerToView are handled; those on the panel itself are consumed.
             if (eventSource != relativeLayoutBottomView) {
                // Screen Y grows downward, so an ACTION_UP above the ACTION_DOWN point is an
                // upward swipe.
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN: {
                        starty = (int) event.getRawY();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        int endValue = (int) event.getRawY();
                        if (starty > endValue) {
                            if (getSlideState() == SLIDEDOWN) {
                                slideUp();
                            }
                        } else if (starty < endValue) {
                            if (getSlideState() == SLIDEUP) {
                                slideDown();
                            }
                        } else {
                            if (getSlideState() == SLIDEDOWN) {
                                slideUp();
                            }
                            if (getSlideState() == SLIDEUP) {
                                slideDown();
                            }
                            // A tap is reported as not consumed, unlike a swipe.
                            retValue = false;
                        }

                    }
                    break;
                }
            }

          return retValue;
    }


    /**
     * Start Y and height are cached only while they are 0, so later calls keep the first values.
     * The displacement is recomputed on each call: with a 1920 px screen and the top at 1700, it
     * is 220.
     */
    private void setViewMeasurement() {


        int[] location = new int[2];

        relativeLayoutBottomView.getLocationOnScreen(location);



        if (viewStartYLocation == 0) {


            viewStartYLocation = location[1];
        }


        if (heightOfView == 0) {
            heightOfView = relativeLayoutBottomView.getHeight();

        }

        viewBottomDisplacement = heightofScreen - viewStartYLocation;

    }


    /**
     * Lets the paired panel measure itself before this panel animates it.
     */
    private void setViewMeasurementIfNotSet() {

        if (viewStartYLocation == 0) {
            setViewMeasurement();
        }
    }

    public void slideUp() {
        if (slideState != SLIDEUP) {

            if (viewStartYLocation == 0) {
                setViewMeasurement();
            }

            // A panel that has not been laid out yet reports height 0, so nothing is animated and
            // the alternate panel stays shown.
            if (heightOfView == 0) {
                Log.e(TAG, "Unable to get the size of the view ");
                return;
            }
            if (alternateView != null) {
                alternateView.setViewMeasurementIfNotSet();
                alternateView.hideView();
            }
            // Moves the panel up by the height hidden below the screen: a top at 1700, a height of
            // 600 and a 1920 screen give -(1700 + 600 - 1920) = -380 px.
            final TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -1.0F * (viewStartYLocation + heightOfView - heightofScreen));
            translateAnimation.setDuration(250L);
            translateAnimation.reset();
            translateAnimation.setFillEnabled(true);
            relativeLayoutBottomView.clearAnimation();
            relativeLayoutBottomView.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // 0 marks the panel as currently animating
                    slideState = 0;
                    if (contentView != null)
                        contentView.setVisibility(View.VISIBLE);

                }

                public void onAnimationRepeat(Animation animation) {
                    Log.d(TAG, "Animation Repeat");
                }

                // The animation does not keep its offset, so the margin is set to 0 here to hold
                // the panel in its expanded place.
                public void onAnimationEnd(Animation animation) {
                    layoutParams = (RelativeLayout.LayoutParams) relativeLayoutBottomView.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    relativeLayoutBottomView.setLayoutParams(layoutParams);
                    slideState = SLIDEUP;

                    // A new view, as tall as the screen minus the panel, goes into the content
                    // root; a click on it collapses the panel. slideDown detaches the listener and
                    // removes this view.
                    dummyView = new View(parentActivity);
                    dummyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (heightofScreen - relativeLayoutBottomView.getHeight())));
                    dummyView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            slideDown();
                        }
                    });
                    parentViewGroup.addView(dummyView);
                    if (listener != null) {
                        listener.bottomSlideViewChangeState(BottomSlidingView.this, slideState);
                    }
                }
            });
        }
    }



    public void slideDown() {


        if (slideState != SLIDEDOWN) {
            if (alternateView != null) {
                alternateView.setViewMeasurementIfNotSet();
                alternateView.showView();
            }
            if (dummyView != null) {
                dummyView.setOnClickListener(null);
            }
            // Only Y moves, by heightOfView minus the visible part, in pixels.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, heightOfView - viewBottomDisplacement);
            translateAnimation.setDuration(250L);
            translateAnimation.reset();
            translateAnimation.setFillEnabled(true);
            relativeLayoutBottomView.clearAnimation();
            relativeLayoutBottomView.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // 0 marks the panel as currently animating
                    slideState = 0;
                }

                public void onAnimationRepeat(Animation animation) {
                    Log.d(TAG, "Animation Repeat");
                }

                public void onAnimationEnd(Animation animation) {
                    layoutParams = (RelativeLayout.LayoutParams) relativeLayoutBottomView.getLayoutParams();
                    // A negative margin equal to the animated distance keeps the collapsed
                    // position once the animation ends, e.g. -380.
                    layoutParams.bottomMargin = -1 * (heightOfView - viewBottomDisplacement);
                    relativeLayoutBottomView.setLayoutParams(layoutParams);
                    slideState = SLIDEDOWN;

                    if (contentView != null) {
                        contentView.setVisibility(View.INVISIBLE);
                    }
                    // The listener given to slideDown(AnimationEndListener) fires once, then is
                    // cleared.
                    if (animationEndListener != null)

                    {
                        animationEndListener.animationEnd();
                        animationEndListener = null;
                    }

                    if (dummyView != null) {
                        // The field initializer reads the dummy view's index now, when the
                        // Runnable is created. That happens before dummyView is set to null, and
                        // the view is removed on a later pass of the UI thread.
                        parentViewGroup.post(new Runnable() {
                            final int index = parentViewGroup.indexOfChild(dummyView);

                            public void run() {
                                parentViewGroup.removeViewAt(index);
                            }
                        });
                        dummyView = null;
                    }
                    if (listener != null) {
                        listener.bottomSlideViewChangeState(BottomSlidingView.this, slideState);
                    }
                }
            });
        }
    }



    private void showView() {
        if (viewStartYLocation == 0) {
            setViewMeasurement();

        }
        relativeLayoutBottomView.setVisibility(View.VISIBLE);


            // Because viewBottomDisplacement is heightofScreen minus viewStartYLocation, their sum
            // is the screen height. The panel therefore rises from a full screen height below into
            // its laid-out place, e.g. 220 + 1700 = 1920.
            int animDisplacement;
            if (viewBottomDisplacement != viewStartYLocation) {
                animDisplacement = (viewBottomDisplacement + viewStartYLocation);
            } else {
                animDisplacement = viewBottomDisplacement;
            }
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.ABSOLUTE, animDisplacement, Animation.ABSOLUTE, 0.0F);
            translateAnimation.reset();
            translateAnimation.setDuration(200L);
            relativeLayoutBottomView.clearAnimation();
            relativeLayoutBottomView.startAnimation(translateAnimation);

    }

    private void hideView() {

        if (viewStartYLocation == 0) {
            setViewMeasurement();
        }
        // Drops the panel a full screen height below its place, then marks it INVISIBLE once the
        // animation ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, viewBottomDisplacement + viewStartYLocation);
        translateAnimation.reset();
        translateAnimation.setDuration(200L);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                relativeLayoutBottomView.setVisibility(View.INVISIBLE);
            }
        });
        relativeLayoutBottomView.clearAnimation();
        relativeLayoutBottomView.startAnimation(translateAnimation);
    }



    /**
     * The pairing is one-way; each panel needs this call with the other for both to hide and show
     * their partner.
     */
    public void setAnotherViewHandling(BottomSlidingView view) {
        if (view == null) {
            throw new RuntimeException(TAG + ": view is null in setAlternateView()");
        }
        this.alternateView = view;
    }

    public void setClickOnViewForPanelAction(int id) {
        onclickview = relativeLayoutBottomView.findViewById(id);

        if (onclickview != null) {
            onclickview.setOnTouchListener(this);
        }
    }

    /**
     * When enabled, the content view becomes visible as a slide up starts and invisible when a
     * slide down ends. Otherwise any stored content view is dropped.
     */
    public void setContentViewHiddenAtDown(boolean contentViewHiddenAtDown, View view) {
        if (contentViewHiddenAtDown) {
            this.contentView = view;
        } else {
            contentView = null;
        }
        isContentViewHiddenAtDown = contentViewHiddenAtDown;
    }

    public void setHidden() {
        relativeLayoutBottomView.setVisibility(View.INVISIBLE);
    }

    public void setListener(BottomSlidingViewListener listenerValue) {
        listener = listenerValue;
    }

    /**
     * Enabling only re-registers the child view. Disabling also removes the panel's own touch
     * listener, which enabling does not restore.
     */
    public void setOnSwipe(boolean isOnSwipeEnabled) {
        if (isOnSwipeEnabled) {
            onclickview.setOnTouchListener(this);
        } else {
            relativeLayoutBottomView.setOnTouchListener(null);
            onclickview.setOnTouchListener(null);
        }
    }

    /**
     * Throws when the id names no view inside the panel, unlike setClickOnViewForPanelAction,
     * which ignores a missing view.
     */
    public void setonDragListenerToView(int id) {
        View clickableView = relativeLayoutBottomView.findViewById(id);
        if (clickableView == null) {
            throw new RuntimeException(TAG + ": View is not set in the setonDragListener ");
        }
        clickableView.setOnTouchListener(this);
    }


    /**
     * If hideAll hid an expanded panel, only that panel comes back; otherwise this panel and its
     * partner are both shown.
     */
    public void showAll() {
        if (hiddenView != null) {
            hiddenView.showView();
            hiddenView = null;
        } else {
            showView();
            if (alternateView != null) {
                alternateView.showView();
            }
        }
    }




    /**
     * An expanded panel, this one first and then the partner, is hidden alone and remembered for
     * showAll. When neither panel is expanded, both are hidden.
     */
    public void hideAll() {
        if (getSlideState() == SLIDEUP) {
            hiddenView = this;
            hideView();
        } else if ((alternateView != null) && (alternateView.getSlideState() == SLIDEUP)) {
            hiddenView = alternateView;
            alternateView.hideView();
        } else {
            hideView();
            if (alternateView != null) {
                alternateView.hideView();
            }
        }
    }


    public void slideDown(AnimationEndListener listener) {

        animationEndListener = listener;
        slideDown();
    }

    public int getSlideState() {
        return slideState;
    }


    public BottomSlidingView getAnotherSlidingView() {
        return alternateView;
    }


    public boolean isContentViewHidden() {
        return isContentViewHiddenAtDown;
    }


    public interface AnimationEndListener {
        void animationEnd();
    }


    /**
     * Only INVISIBLE counts, so a panel set to GONE elsewhere is not reported as hidden.
     */
    public boolean isHidden() {
        return relativeLayoutBottomView.getVisibility() == View.INVISIBLE;
    }
}
