/*
 * Hosts the player screen for one dance figure, named by the "figure" intent extra, and drives
 * playback through the shared MediaManager singleton. onCreate hands the manager this activity and
 * the figure before calling PreapareAndStart. Most controls pause the manager, seek to a beat or
 * chapter, and swap the play/pause background. Tempo, view, loop and description settings live in
 * the UserOptions held by UserOptionsManager and are mirrored as selected button states. In sample
 * mode (the "sample" extra), tempo, view and music are fixed, and most controls and gestures are
 * disabled.
 */
package ssz.com;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import models.BeatButton;
import models.BeatText;
import models.Figure;
import models.Sound;
import models.SoundType;
import models.Status;
import models.SwitchEnum;
import models.Tempo;
import models.UserOptions;
import models.ViewFB;

import salsa.Config;

import singletons.MediaManager;

import utils.RomanNumberMinimal;
import utils.ToolbarAnimator;
import utils.UserOptionsManager;

/**
 * Toolbar animations report back here: onAnimationEnd is the only callback with a body, and
 * onTouch never consumes a touch.
 */
public class FigurePlayerActivity extends Activity implements View.OnTouchListener,
		Animator.AnimatorListener {
	// ////Chapter Variables ///
	public Button[] chaptersButton;
	// ////////////////////////////

	// Loop Button
	private ImageButton loopButton;

	// //Beat Text Buttons////////////////////////////////////////
	BeatButton[] mBeats = new BeatButton[8];
	// //////////////////////////////////////////////////////

	// /////// Buttons ////////////////////

	// Toggle Tempo
	private ImageButton tempoButton;

	// Toggle View
	private ImageButton viewButton;

	// Toggle Describtion
	private ImageButton subtitleButton;

	/**
	 * Shows the current chapter's description; it is hidden when descriptions are off, when the
	 * video is expanded, or while the toolbars are hidden.
	 */
	private TextView subtitleLabel;

	private TextView titleLabel;

	// Play and Pause
	public Button playPauseButton;

	private MediaManager mMediaManager;
	private Figure mFigure;
	TextView beatText;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	// Helper value, pass in the intent the figurename
	private String mFigureName;

	// Helper vale pass in intent, we are in sample mode or not
	private boolean mSample;

	private UserOptions mUserOptions;

	private RelativeLayout mMiddleView;

	boolean isMusicIntsructorStoped;
	boolean stopped;

	/**
	 * Layout params of the middle view, captured in onCreate before any expand gesture. They are
	 * restored on shrink and compared against to decide whether the toolbars animate.
	 */
	private ViewGroup.LayoutParams mVideoViewOriginalSize;

	private AlertDialog.Builder favoriteDialog;

	/**
	 * Starts false and flips only in onAnimationEnd, so it describes the toolbars after the last
	 * finished animation, not one still running.
	 */
	private boolean mtoolbarsHidden;

	private UiLifecycleHelper uiHelper;

	private VideoView mVideoView;

	protected View topSlidingView;

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper.
	 */
	public Handler mHandler = new Handler();

	int oldChapter = -1;

	public Runnable mUpdateTimeTask = new ChapterButtonRenderer(this);

	/**
	 * True for the large and xlarge screen-size buckets; it picks the layout, the chapter button
	 * size and the chapter text size.
	 */
	public boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isTablet(this)) {
			setContentView(R.layout.activity_figure_player_tablet);
			// large or xlarge screen
		} else {
			// smaller device
			setContentView(R.layout.activity_figure_player);
		}

		mMediaManager = MediaManager.getInstance();
		mFigureName = getIntent().getStringExtra("figure");

		mSample = getIntent().getBooleanExtra("sample", false);

		
		// The options object is shared through UserOptionsManager, so setting isSample here
		// changes it for every holder of the same instance.
		mUserOptions = UserOptionsManager.getInstance(getApplicationContext())
				.getmUserOptions();
		mUserOptions.isSample = mSample;

		playPauseButton = (Button) findViewById(R.id.play);

		// Loop Button
		loopButton = (ImageButton) findViewById(R.id.loop_button);

		// Tempo toggle button
		tempoButton = (ImageButton) findViewById(R.id.tempo_button);

		// Toggle view
		viewButton = (ImageButton) findViewById(R.id.view_button);

		// Toggle Describtion
		subtitleButton = (ImageButton) findViewById(R.id.subtitle_button);

		subtitleLabel = (TextView) findViewById(R.id.subtitle_label);

		// //////// Beat text Buttons ////
		initBeatButtons();

		beatIndex = 0;
		beatText = (TextView) findViewById(R.id.beat_text);

		
		topSlidingView= findViewById(R.id.chapterScrollView);

		// After creating both textaries and buttons, define appearance
		if (mSample) {
			// For sample video use fast tempo and front view
			
			Figure.setTempo(Tempo.Fast);
			// Tempo and view are static on Figure, so sample mode overrides them globally until
			// SetUpSoundAndVideo sets them again.
			Figure.setView(ViewFB.Front);
			
			mMediaManager.setMusic(new Sound("Music!!!1", Tempo.Fast,SoundType.music));
			mMediaManager.setInstructorNone(true);
			mMediaManager.setDescription(false);
			// If sample mode disable buttons
			LinearLayout myLayout = (LinearLayout) findViewById(R.id.right_toolbar);
			View view;
			// Every child of the right, left and bottom toolbars is disabled in sample mode.
			for (int i = 0; i < myLayout.getChildCount(); i++) {
				view = myLayout.getChildAt(i);
				view.setEnabled(false);
			}

			myLayout = (LinearLayout) findViewById(R.id.left_toolbar);
			ImageButton categoryButton = (ImageButton) findViewById(R.id.category_button);
			for (int i = 0; i < myLayout.getChildCount(); i++) {
				view = myLayout.getChildAt(i);
				view.setEnabled(false);
			}
			// Re-enabled after the left-toolbar loop so the category button stays usable even if
			// it is one of that toolbar's children.
			categoryButton.setEnabled(true);

			RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.bottom_toolbar);

			for (int i = 0; i < relLayout.getChildCount(); i++) {
				view = relLayout.getChildAt(i);
				view.setEnabled(false);
			}

			// These navigation buttons are disabled one by one because the toolbar loops above do
			// not reach them.
			findViewById(R.id.prevscene_btn).setEnabled(false);
			findViewById(R.id.nextscene_btn).setEnabled(false);
			findViewById(R.id.beat_prev).setEnabled(false);
			findViewById(R.id.beat_next).setEnabled(false);
		} else {
			// Outside sample mode, the button states come from the options loaded above, before
			// SetUpSoundAndVideo reloads them from storage.
			findViewById(R.id.sample_view).setVisibility(View.GONE);
					tempoButton.setSelected(mUserOptions.tempo == Tempo.Fast);
		viewButton.setSelected(mUserOptions.view == ViewFB.Back);
		loopButton.setSelected(mUserOptions.isLooping);
		subtitleButton.setSelected(mUserOptions.isDescription);
			
			SetUpSoundAndVideo();
		}

		mFigure = Figure.getFigureByName(mFigureName);
		titleLabel= (TextView) findViewById(R.id.video_title);
		
		titleLabel.setText(mFigure.getNiceName());
		
		mVideoView = (VideoView) findViewById(R.id.new_video_view);
		mMiddleView = (RelativeLayout) findViewById(R.id.middle_view);

		 // Taken before anything resizes the middle view; panGestureHandler and
		 // animateTopBottomToolbar both depend on it holding the unexpanded size.
		 mVideoViewOriginalSize=mMiddleView.getLayoutParams();
		
		// The detectors exist only outside sample mode; onTouchEvent checks mSample before
		// touching them, because here they stay null.
		if (!mSample) {
			// set the Gesture listeners for the videoview
			mGestureDetector = new GestureDetector(this,
					new PlayerOnGestureListener(this));
			mScaleDetector = new ScaleGestureDetector(this,
					new PlayerOnScaleListener(this));

			mVideoView.setOnTouchListener(this);
		}

		mtoolbarsHidden = false;
		// The activity and figure are handed to the singleton before PreapareAndStart runs.
		mMediaManager.setActivity(this);
	
		mMediaManager.setFigure(mFigure);
	
		this.mMediaManager.PreapareAndStart();


		
		// Builds the favorites dialog once; favoritesButtonClickHandler shows it on each tap.
		initDialogs();

		 
		// Created with no status callback; each lifecycle method below forwards to it.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
	
	}

	/**
	 * CLEAR_TOP reuses a MainActivity already in the task and drops the activities above it; this
	 * one then finishes.
	 */
	public void categoryButtonClickHandler(View v) {
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	/**
	 * Pauses before seeking so the play icon is accurate. For example, from beat 3 this asks for
	 * beat 4; any range limit is left to GoToBeat.
	 */
	public void nextbeatButtonClickHandler(View v) {

		mMediaManager.setStatus(Status.Paused);
		mMediaManager.GoToBeat(mMediaManager.getCurrentBeat() + 1);
		playPauseButton.setBackgroundResource(R.drawable.play);
	}

	public void prevbeatButtonClickHandler(View v) {

		mMediaManager.setStatus(Status.Paused);
		mMediaManager.GoToBeat(mMediaManager.getCurrentBeat() - 1);
		playPauseButton.setBackgroundResource(R.drawable.play);
	}

	/**
	 * Same pattern as the beat handlers, stepping one chapter forward from getCurrentChapter.
	 */
	public void nextsceneButtonClickHandler(View v) {
		mMediaManager.setStatus(Status.Paused);
		mMediaManager.GoToChapter(mMediaManager.getCurrentChapter() + 1);

		playPauseButton.setBackgroundResource(R.drawable.play);
	}

	public void prevsceneButtonClickHandler(View v) {
		mMediaManager.setStatus(Status.Paused);
		mMediaManager.GoToChapter(mMediaManager.getCurrentChapter() - 1);

		playPauseButton.setBackgroundResource(R.drawable.play);
	}

	/**
	 * Handles three states: Paused resumes with Start, Stopped re-prepares with PreapareAndStart,
	 * and anything else pauses. The background always shows the action the next tap will take.
	 */
	public void playPauseButtonClickHandler(View v) {

		if (mMediaManager.getStatus() == Status.Paused) {

			// If sounds are paused
			mMediaManager.Start();
			playPauseButton.setBackgroundResource(R.drawable.pause);
		} else {

			if (mMediaManager.getStatus() == Status.Stopped) {
				mMediaManager.PreapareAndStart();
				playPauseButton.setBackgroundResource(R.drawable.pause);

			} else {
				// Sounds are started, pause
				mMediaManager.Pause();
				playPauseButton.setBackgroundResource(R.drawable.play);
			}
		}
	}

	/**
	 * The selected state is read back from mUserOptions after switchView, so it reflects whatever
	 * the switch stored there.
	 */
	public void tempoButtonClickHandler(View v) {
		mMediaManager.Pause();
		mMediaManager.switchView(SwitchEnum.Tempo);
		
		tempoButton.setSelected(mUserOptions.tempo == Tempo.Fast);
	}

	/**
	 * The rhythm and music pickers share request code 1001. onActivityResult passes every result
	 * only to uiHelper; the picked sound is applied when onResume reloads options.
	 */
	public void instructorButtonClickHandler(View v) {

		// show rhytm selector
		Intent i = new Intent(this, MusicListActivity.class);
		i.putExtra("soundtype", SoundType.rhytm);
		startActivityForResult(i, 1001);

	}

	public void musicButtonClickHandler(View v) {
		Intent i = new Intent(this, MusicListActivity.class);
		i.putExtra("soundtype", SoundType.music);
		startActivityForResult(i, 1001);

	}

	public void viewButtonClickHandler(View v) {
		mMediaManager.Pause();
		mMediaManager.switchView(SwitchEnum.View);
		viewButton.setSelected(mUserOptions.view == ViewFB.Back);

	}

	public void subtitleButtonClickHandler(View v) {

		// Asks the manager to flip the description flag, then reads isDescription back to set the
		// button state and label visibility.
		mMediaManager.setDescription(!mUserOptions.isDescription);
		subtitleButton.setSelected(mUserOptions.isDescription);
		subtitleLabel.setVisibility(mUserOptions.isDescription == false ? View.GONE
				: View.VISIBLE);
	}

	public void myFiguresButtonClickHandler(View v) {
		Intent i = new Intent(this, FigureListActivity.class);
		i.putExtra("category", "My Figures");
		startActivity(i);
		finish();
	}

	private void initDialogs() {

		favoriteDialog = new AlertDialog.Builder(this);
		favoriteDialog
				.setMessage("Favorites")
				.setCancelable(false)
				.setPositiveButton("Add to favorites",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// No context is passed here because onCreate has already obtained
								// the instance with one.
								UserOptionsManager mUserOptionsManager = UserOptionsManager
										.getInstance(null);

								UserOptions mUserOptions = mUserOptionsManager
										.getmUserOptions();

								// keep at most 8 favorites, dropping the oldest
								if (mUserOptions.favoriteFigures.size() == 8
										&& !mUserOptions.favoriteFigures.contains(mFigureName)) {
									// Eviction happens only for a new name. With 8 entries and an
									// unseen figure, the oldest is dropped at index 0 and the new
									// one is appended, so the list stays at 8.
									mUserOptions.favoriteFigures.remove(0);
								}

								// A figure already in the list is moved to the end instead of
								// being duplicated, so the size is unchanged.
								if (mUserOptions.favoriteFigures
										.contains(mFigureName)) {
									mUserOptions.favoriteFigures
											.remove(mFigureName);
								}

								mUserOptions.favoriteFigures.add(mFigureName);

								mUserOptionsManager.setmUserOptions(mUserOptions);
								mUserOptionsManager.SaveUserOptions();

							}
						})
				.setNegativeButton("Show favorites",
						new DialogInterface.OnClickListener() {
							// Opens the list screen with the "Favorites" category and closes the
							// player.
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(FigurePlayerActivity.this,
										FigureListActivity.class);
								i.putExtra("category", "Favorites");
								startActivity(i);
								finish();
							}
						});
		// The created dialog is not kept; favoritesButtonClickHandler calls show on the builder,
		// which builds a fresh dialog each time.
		favoriteDialog.create();
	}

	public void favoritesButtonClickHandler(View v) {

		favoriteDialog.show();

	}

	public void fbLikeButtonClickHandler(View v) {

		String description = "Hey! I learnt a new dance move with the Salsa Steps Android App: "
				+ mFigure.getNiceName();

		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
				.setLink("http://www.steps-studio.example")
				.setDescription(description).build();

		// The pending call is tracked so the share result comes back through onActivityResult to
		// uiHelper.
		uiHelper.trackPendingDialogCall(shareDialog.present());

	}

	public void loopButtonClickHandler(View v) {
		UserOptions mUserOptions = UserOptionsManager.getInstance(this)
				.getmUserOptions();
		// The flag is flipped in memory before saving, so if the save throws, the option stays
		// flipped but the button state is not updated.
		mUserOptions.isLooping = !mUserOptions.isLooping;
		try {
			UserOptionsManager.getInstance(this).SaveUserOptions();
			loopButton.setSelected(mUserOptions.isLooping);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {

					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						
					}

					@Override
					public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					
					}

				});

	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		// Cleared again in onResume.
		stopped = true;

	}

	public void animateTopBottomToolbar() {

		// Animates only when the view is resized or the toolbars are hidden. At the original size
		// with visible toolbars, the call does nothing.
		if ((mMiddleView.getLayoutParams().width != mVideoViewOriginalSize.width)
				|| mMiddleView.getLayoutParams().height != mVideoViewOriginalSize.height
				|| mtoolbarsHidden == true) {
			
			
			// The labels follow mtoolbarsHidden as it is at call time; the flag itself changes
			// only when the animation ends.
			if (mtoolbarsHidden){
				subtitleLabel.setVisibility(View.GONE);
				titleLabel.setVisibility(View.GONE);
			}
			else
			{
				subtitleLabel.setVisibility(View.VISIBLE);
				titleLabel.setVisibility(View.VISIBLE);
				
			}
			
			ToolbarAnimator tbAnim = new ToolbarAnimator(
					(RelativeLayout) findViewById(R.id.top_toolbar),
					(RelativeLayout) findViewById(R.id.bottom_toolbar));
			// Passes true to hide the toolbars when they are showing and false to bring them back,
			// with this activity as the animation listener.
			tbAnim.start(mtoolbarsHidden == true ? false : true, this);
		}

	}

	public enum Pan {
		Expand, Shrink
	}

	@SuppressLint("NewApi")
	public void panGestureHandler(Pan pan) {

		// Calculate desired size

		Display display = getWindowManager().getDefaultDisplay();

		int width, height;
		// API 13 and later read the display size into a Point; older versions use the deprecated
		// getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;

		} else {

			width = display.getWidth();
			height = display.getHeight();

		}

		RelativeLayout.LayoutParams screenSize = new RelativeLayout.LayoutParams(
				width, height);

		if (pan == Pan.Expand) {

			// Expands only when the view is not already full-screen, so repeated expand gestures
			// do nothing.
			if (mMiddleView.getLayoutParams().width != screenSize.width
					|| mMiddleView.getLayoutParams().height != screenSize.height) {
				mMiddleView.setLayoutParams(screenSize);
				subtitleLabel.setVisibility(View.GONE);
				titleLabel.setVisibility(View.GONE);

			}

		} else {
			// Shrinks when either dimension matches the screen. After the original params are
			// restored, animateTopBottomToolbar sees the original size and animates only if the
			// toolbars are hidden.
			if (mMiddleView.getLayoutParams().width == screenSize.width
					|| mMiddleView.getLayoutParams().height == screenSize.height) {
				mMiddleView.setLayoutParams(mVideoViewOriginalSize);
				
				animateTopBottomToolbar();
	
				subtitleLabel.setVisibility(View.VISIBLE);
				titleLabel.setVisibility(View.VISIBLE);

			}

		}

	}

	public void iconClickHandler(View v) {
		String url = "http://www.steps-studio.example";
		// Opens the website in whatever app handles ACTION_VIEW for the URL.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	
	  @Override protected void onSaveInstanceState(Bundle outState) { 
		  super.onSaveInstanceState(outState);
		  uiHelper.onSaveInstanceState(outState); }
	 

	@Override
	protected void onResume() {
		super.onResume();

		uiHelper.onResume();
		
		mMediaManager.getMusicPlayer();

		isMusicIntsructorStoped = false;
		stopped = false;

		// Reloads options and restarts playback only when the stored figure differs from Config's
		// default; otherwise the current setup is kept.
		if (!mUserOptions.figure.equals(Config.getDefaultfigure())) {

			SetUpSoundAndVideo();
			subtitleLabel.setText("");

			mMediaManager.PreapareAndStart();
		}

			playPauseButton.setBackgroundResource(R.drawable.pause);
			mMediaManager.setRepeatChapter(false);
			mMediaManager.setOnResumeFinished(true);
			// If the manager is already ready, both flags are cleared and video starts here.
			// Otherwise onResumeFinished stays true for the manager to read later.
			if (mMediaManager.isReadyForVideoStart()){
				mMediaManager.setOnResumeFinished(false);
				mMediaManager.setReadyForVideoStart(false);
				mMediaManager.startVideoPlayback();
			}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Replaces mUserOptions with a fresh load from storage, then applies figure, tempo, view,
	 * rhythm, beat labels and music to Figure and the manager.
	 */
	private void SetUpSoundAndVideo() {
		// Use options

		mUserOptions = UserOptionsManager.getInstance(this).LoadUserOptions();

		if (!mUserOptions.figure.equals(Config.getDefaultfigure()))
			mMediaManager.setFigure(Figure
					.getFigureByName(mUserOptions.figure));

		Figure.setTempo(mUserOptions.tempo);
		Figure.setView(mUserOptions.view);
		// set instructor
		if (!mUserOptions.isInstructorNone)
			mMediaManager.setRhytm(Sound.getRhytmByName(mUserOptions.instructor));

		// Beat labels are set from the instructor name even when the instructor is "none"; only
		// the rhythm is skipped in that case.
		setBeatText(Sound.getCountingByName(mUserOptions.instructor));
		// set music
		if (!mUserOptions.isMusicNone && mUserOptions.music != null)
			try {
				// Any exception while loading the music is swallowed, and the manager keeps its
				// previous music.
				mMediaManager.setMusic(Sound.getMusicByName(mUserOptions.music));
			} catch (Exception e) {
		
			}

	}

	// //// Beat text buttons

	private void initBeatButtons() {

		mBeats[0] = (BeatButton) findViewById(R.id.beat1);
		mBeats[1] = (BeatButton) findViewById(R.id.beat2);
		mBeats[2] = (BeatButton) findViewById(R.id.beat3);
		mBeats[3] = (BeatButton) findViewById(R.id.beat4);
		mBeats[4] = (BeatButton) findViewById(R.id.beat5);
		mBeats[5] = (BeatButton) findViewById(R.id.beat6);
		mBeats[6] = (BeatButton) findViewById(R.id.beat7);
		mBeats[7] = (BeatButton) findViewById(R.id.beat8);

		int i = 0;

		for (BeatButton b : mBeats) {
			// Overwrites each layout id with its index 0..7, so the touch handler can pass
			// v.getId() straight to GoToBeat. After this, the R.id.beatN lookups no longer find
			// these views.
			b.setId(i++);

			// All beats set listener
			b.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mMediaManager.setStatus(Status.Paused);
						mMediaManager.GoToBeat(v.getId());
						playPauseButton.setBackgroundResource(R.drawable.play);
					}

					// Returning false lets the button run its normal touch handling after the
					// seek.
					return false;
				};

			});
		}
		// The active and passive drawables are static, so they apply to every BeatButton; all
		// eight then start inactive.
		BeatButton.setActiveResId(R.drawable.beat_active);
		BeatButton.setPassiveResId(R.drawable.beat_inactive);
		for (BeatButton b : mBeats) {
			b.IsActive(false);
		}

	}

	int beatIndex;

	////// Chapter Button ///////////////
	void SetActiveChapterButton(int currentChapter) {

		// Returns early before initChapterButtons has run, or when the index is out of range. For
		// example, with 5 buttons, chapter 5 is ignored.
		if (chaptersButton == null || chaptersButton.length <= currentChapter)
			return;

		// Every button is reset first so that exactly one ends up highlighted.
		for (int i = 0; i < chaptersButton.length; i++) {
			renderChapterButton(i, false);
		}

		renderChapterButton(currentChapter, true);
	}

	private void renderChapterButton(int chapter, boolean isActive) {
		if (isActive) {
			chaptersButton[chapter].setBackgroundResource(R.drawable.scene_activ);

			chaptersButton[chapter].setTextAppearance(this, R.style.ActiveSceneText);
		} else {
			chaptersButton[chapter].setBackgroundResource(R.drawable.beat_inactive);
			chaptersButton[chapter].setTextAppearance(this, R.style.inactiveSceneText);

		}

	}

	public void RenderDescription(int currentChapter) {
				
		String descText = mMediaManager.getFigure().getDescription(currentChapter);
							
		// Surrounding whitespace in the figure's description is trimmed before display.
		descText=descText.trim();
			  
		subtitleLabel.setText(descText);

	}

	public void initChapterButtons() {

		int maxChapters;
		LinearLayout chaptersLayout = (LinearLayout) findViewById(R.id.chapterLayout);
		// Clears the old buttons so calling this again for a new figure does not stack duplicates.
		chaptersLayout.removeAllViews();
		maxChapters = mMediaManager.getNumberOfChapters();

		chaptersButton = new Button[maxChapters];

		int width;
		int height;

		float h;
		float w;

		if (isTablet(this)) {

			// Converts dp to pixels for the current density; for example, 44dp at density 2.0
			// gives 88px, and the phone's 30dp gives 60px.
			h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
					getResources().getDisplayMetrics());
			w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
					getResources().getDisplayMetrics());

		} else {
			h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
					getResources().getDisplayMetrics());
			w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
					getResources().getDisplayMetrics());
		}

		height = (int) h;
		width = (int) w;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		// One params object, with margins from Config, is shared by every chapter button.
		params.setMargins(Config.getChapterLeftMargin(),
				Config.getChapterTopMargin(),
				Config.getChapterRightMargin(),
				Config.getChapterBottomMargin());

		
	
		for (int i = 0; i < mMediaManager.getNumberOfChapters(); i++) {
			chaptersButton[i] = new Button(this);
			chaptersButton[i].setPadding(0, 0, 0, 0);

			renderChapterButton(i, false);

			// The label is the Roman-numeral form of the zero-based chapter index.
			chaptersButton[i].setText(RomanNumberMinimal.ToRomanNumber(i));

			Resources r = getResources();
			float px;
			if (isTablet(this)) {
				px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						r.getDisplayMetrics());
			} else {
				px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
						r.getDisplayMetrics());
			}

			// The dp text size is converted to pixels above and applied in px units: 20dp on
			// tablets, 7dp otherwise.
			chaptersButton[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
			
			// The view id is the chapter index, which the touch handler passes to GoToChapter.
			chaptersButton[i].setId(i);

			chaptersButton[i].setLayoutParams(params);

			chaptersButton[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mMediaManager.setStatus(Status.Paused);
						mMediaManager.GoToChapter(v.getId());
						playPauseButton.setBackgroundResource(R.drawable.play);
					}

					return false;
				};
			});

			// first and last chapters are hidden
			if (i == 0 || i == mMediaManager.getNumberOfChapters() - 1)
				chaptersButton[i].setVisibility(Button.GONE);

			chaptersLayout.addView(chaptersButton[i]);

		}

		// In sample mode the buttons are still created, so SetActiveChapterButton can highlight
		// them, but taps do nothing.
		if (mSample) {
			for (int i = 0; i < chaptersButton.length; i++)
				chaptersButton[i].setEnabled(false);
		}
	}

	/**
	 * Fills the eight beat buttons from indexes 0 to 7 of the BeatText.
	 */
	public void setBeatText(BeatText beatText) {
		// setting text to beats
		mBeats[0].setText(beatText.getBeatText(0));
		mBeats[1].setText(beatText.getBeatText(1));
		mBeats[2].setText(beatText.getBeatText(2));
		mBeats[3].setText(beatText.getBeatText(3));
		mBeats[4].setText(beatText.getBeatText(4));
		mBeats[5].setText(beatText.getBeatText(5));
		mBeats[6].setText(beatText.getBeatText(6));
		mBeats[7].setText(beatText.getBeatText(7));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isScaling = false, isDraging = false;

		if (mSample) {
			return super.onTouchEvent(event);
		} else {

			// The scale detector always sees the event first. While a scale is in progress the
			// event is consumed, and the fling/tap detector is skipped.
			this.mScaleDetector.onTouchEvent(event);
			isScaling = mScaleDetector.isInProgress();
			// a scale in progress consumes the event
			isDraging = isScaling;
			if (!isScaling)
				isDraging = mGestureDetector.onTouchEvent(event);
			// Events neither detector handled fall through to the default Activity handling.
			if (!isDraging)
				return super.onTouchEvent(event);
			else
				return true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Flips the flag once the show or hide animation completes, keeping it in step with what
		// is on screen.
		mtoolbarsHidden = !mtoolbarsHidden;
	}

}
