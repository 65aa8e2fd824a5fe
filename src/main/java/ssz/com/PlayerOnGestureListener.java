package ssz.com;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap on the video shows or hides the player's toolbars.
 */
public class PlayerOnGestureListener extends GestureDetector.SimpleOnGestureListener {

	private FigurePlayerActivity mActivity;

	public PlayerOnGestureListener(FigurePlayerActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		mActivity.animateTopBottomToolbar();
		return true;
	}
}
