package ssz.com;

import android.view.ScaleGestureDetector;

/**
 * A pinch out expands the video to the screen, a pinch in shrinks it back.
 */
public class PlayerOnScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private FigurePlayerActivity mActivity;
	private float mScale;

	public PlayerOnScaleListener(FigurePlayerActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		mScale = 1f;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		mScale *= detector.getScaleFactor();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		mActivity.panGestureHandler(mScale > 1f ? FigurePlayerActivity.Pan.Expand
				: FigurePlayerActivity.Pan.Shrink);
	}
}
