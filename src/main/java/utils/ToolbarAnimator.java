/*
 * Slides a top and a bottom toolbar together over 200 ms, either off screen to hide them or back
 * to show them. start records both views' current y, computes each offset and runs a
 * ValueAnimator. Its update listener moves both views by the elapsed fraction. The end listener
 * sets the final positions, and each lifecycle event is passed on to the caller's listener.
 */
package utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class ToolbarAnimator {
	private float startYTop;
	private float startYBottom;
	private float diffYTop;
	private float diffYBottom;
	private ViewGroup mTopToolbar, mBottomTolbar;

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener(){

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Progress is linear in play time, e.g. at 100 of 200 ms a top offset of -56 puts the
            // top toolbar 28 px above where it started.
            setYTop(startYTop + diffYTop * animation.getCurrentPlayTime() / animation.getDuration());
            setYBottom(startYBottom + diffYBottom * animation.getCurrentPlayTime() / animation.getDuration());
        }
    };

    private Animator.AnimatorListener mUserAnimatorListener;
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener(){

        @Override
        public void onAnimationStart(Animator animation) {
            if (mUserAnimatorListener != null) mUserAnimatorListener.onAnimationStart(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (mUserAnimatorListener != null) mUserAnimatorListener.onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Places both toolbars exactly at start plus offset, whatever play time the last
            // update saw.
            setYTop(startYTop + diffYTop);
            setYBottom(startYBottom + diffYBottom);
            if (mUserAnimatorListener != null) mUserAnimatorListener.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (mUserAnimatorListener != null) mUserAnimatorListener.onAnimationCancel(animation);
        }
    };

	public ToolbarAnimator(ViewGroup topToolbar, ViewGroup bottomToolbar) {
		mTopToolbar = topToolbar;
		mBottomTolbar = bottomToolbar;
	}

    public void start(boolean hide, Animator.AnimatorListener userAnimatorListener) {
        mUserAnimatorListener = userAnimatorListener;
        startYTop = mTopToolbar.getY();
        startYBottom = mBottomTolbar.getY();
        if (hide) {
            // Hiding moves the top toolbar to minus its own height, and the bottom one by the same
            // amount the other way. For example, a top toolbar of height 56 at y 0 ends at -56,
            // and a bottom toolbar at 600 ends at 656.
            diffYTop = - mTopToolbar.getLayoutParams().height - startYTop;
            diffYBottom = startYBottom - diffYTop - startYBottom;
        } else {
            // Showing brings the top toolbar to y 0 and again moves the bottom one by the opposite
            // offset, so from -56 and 656 they return to 0 and 600.
            diffYTop = 0 - startYTop;
            diffYBottom = startYTop - diffYTop - startYTop;
        }

        // the animated values are unused; only the play time drives the toolbar positions
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(200);
        animator.setIntValues(0, 0);
        animator.addUpdateListener(animatorUpdateListener);
        animator.addListener(animatorListener);
        animator.start();
    }

    private void setYTop(float y){
        mTopToolbar.setY(y);
    }

    private void setYBottom(float y){
        mBottomTolbar.setY(y);
    }
}
