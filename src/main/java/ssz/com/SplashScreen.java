/*
 * Shows a bundled demo video as a splash screen while it prepares app state. It picks a resolution
 * tier for Figure from the screen size, loads saved user options and starts a PrefetchData task.
 * Three asynchronous events all route into skipDemoClickHandler: the video ending or the skip
 * button, the prefetch finishing, and billing setup finishing. That handler reads the shared flags
 * mIsDownloading and mIsBillingSetup to choose the next step. Billing setup starts only once
 * downloading is no longer flagged, and MainActivity opens only when both conditions hold, after
 * which the splash finishes.
 */
package ssz.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import billing.util.IabHelper;
import billing.util.IabResult;
import billing.util.Inventory;

import models.Figure;
import models.Resolution;
import models.Sound;
import models.SoundType;
import models.UserOptions;

import salsa.Config;

import singletons.MediaManager;

import utils.UserOptionsManager;

public class SplashScreen extends Activity implements MediaPlayer.OnCompletionListener, IPrefetchData, IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener{

	private VideoView mVideoView;

	/**
	 * True while the splash waits for the prefetch started in onCreate; while it is set,
	 * skipDemoClickHandler only hides the video and waits for onPrefetchDataFinished.
	 */
	private Boolean mIsDownloading = false;
	/**
	 * Set on both the success and failure paths of billing setup and the inventory query, so a
	 * billing error still lets the flow reach MainActivity.
	 */
	private Boolean mIsBillingSetup = false;

	private IabHelper billingHelper;

	/**
	 * MediaManager is initialized before any option is pushed into it. Each stored figure, music
	 * or instructor choice that differs from its Config default is checked with Figure.exists or
	 * Sound.exists. A missing figure falls back to the default, and a missing music or instructor
	 * sound switches that track to none. A failed save is ignored, so the corrected options still
	 * hold in memory for this run.
	 */
	private void LoadUserOptions() {
		MediaManager mMediaManager = MediaManager.getInstance();
		mMediaManager.Init(getApplicationContext());

		UserOptionsManager mUserOptionsManager = UserOptionsManager
				.getInstance(this);
		UserOptions mUserOptions = mUserOptionsManager.LoadUserOptions();
		Figure.setView(mUserOptions.view);
		Figure.setTempo(mUserOptions.tempo);
		mMediaManager.setDescription(mUserOptions.isDescription);
		mMediaManager.setInstructorNone(mUserOptions.isInstructorNone);
		mMediaManager.setMusicNone(mUserOptions.isMusicNone);
		mMediaManager.setLastVideo(mUserOptions.lastVideo);
		if (mUserOptions.figure != Config.getDefaultfigure()) {
			if (!Figure.exists(mUserOptions.figure)) {
				mUserOptions.figure = Config.getDefaultfigure();
				mUserOptionsManager.setmUserOptions(mUserOptions);
				try {
					mUserOptionsManager.SaveUserOptions();
				} catch (Exception e) {
					;
				}
			}
		}
		if (mUserOptions.music != Config.getDefaultmusic()) {
			if (!Sound.exists(mUserOptions.music, SoundType.music)) {
				mUserOptions.isMusicNone = true;
				mUserOptionsManager.setmUserOptions(mUserOptions);
				try {
					mUserOptionsManager.SaveUserOptions();
				} catch (Exception e) {
					;
				}
			}
		}
		if (mUserOptions.instructor != Config.getDefaultinstructor()) {
			if (!Sound.exists(mUserOptions.instructor, SoundType.rhytm)) {
				mUserOptions.isInstructorNone = true;
				mUserOptionsManager.setmUserOptions(mUserOptions);
				try {
					mUserOptionsManager.SaveUserOptions();
				} catch (Exception e) {
					;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		mVideoView = (VideoView) findViewById(R.id.splash_video_view);
		String uriPath = "android.resource://" + getPackageName()
				+ "/" + R.raw.demo_800x480;
		Uri uri = Uri.parse(uriPath);
		mVideoView.setVideoURI(uri);
		mVideoView.start();
		mVideoView.setOnCompletionListener(this);

		// Picks the largest tier whose width and height both fit the current display, testing XGA,
		// WVGA and HVGA in turn and falling back to QVGA. A screen wide enough for XGA but too
		// short for it drops to the next tier that fits in both dimensions.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (dm.widthPixels >= Resolution.XGA.getWidth()
				&& dm.heightPixels >= Resolution.XGA.getHeight()) {
			Figure.setResolution(Resolution.XGA);
		} else if (dm.widthPixels >= Resolution.WVGA.getWidth()
				&& dm.heightPixels >= Resolution.WVGA.getHeight()) {
			Figure.setResolution(Resolution.WVGA);
		} else if (dm.widthPixels >= Resolution.HVGA.getWidth()
				&& dm.heightPixels >= Resolution.HVGA.getHeight()) {
			Figure.setResolution(Resolution.HVGA);
		} else {
			Figure.setResolution(Resolution.QVGA);
		}

		LoadUserOptions();

		// Offline with no local database yet, only a dialog is shown and no prefetch runs. Offline
		// with a database, the prefetch still runs but mIsDownloading stays false, so the end of
		// the video moves on to billing without waiting for it.
		if (!Config.isNetworkAvailable(this)) {
			UserOptionsManager userOptionsManager = UserOptionsManager.getInstance(getApplicationContext());
			UserOptions mUserOptions = userOptionsManager.getmUserOptions();
			if (!mUserOptions.hasDB) {
				AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
				alertBox.setMessage("For the first launch please turn on the internet connection and restart the app!");
				alertBox.setTitle("No internet connection!");
				alertBox.setCancelable(true);
				alertBox.create().show();
			} else {
				Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_LONG).show();
				new PrefetchData(this).execute(this);
			}
			mIsDownloading = false;
		} else {
			mIsDownloading = true;
			new PrefetchData(this).execute(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		skipDemoClickHandler(mVideoView);
	}

	/**
	 * Takes a View so it can serve as a click handler; the argument is not read. It is re-entered
	 * from every callback here, so any branch may run more than once. While downloading, it hides
	 * the video, the black background and the skip button. Once downloading has ended without
	 * billing, it starts IabHelper setup, whose callback returns here.
	 */
	public void skipDemoClickHandler(View v) {
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		if (!mIsDownloading && mIsBillingSetup) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		} else if (mIsDownloading) {
			mVideoView.setVisibility(View.GONE);
			findViewById(R.id.splash_black_background).setVisibility(View.GONE);
			findViewById(R.id.splash_skip_button).setVisibility(View.GONE);
		} else if (!mIsBillingSetup) {
			billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
			billingHelper.startSetup(this);
		}
	}

	@Override
	public void onPrefetchDataFinished(Boolean success) {
		// Clears the flag whatever the outcome, so a failed download does not hold the splash;
		// only success records hasDB, and a failed save is ignored.
		mIsDownloading = false;
		try {
			if (success) {
				UserOptionsManager userOptionsManager = UserOptionsManager
						.getInstance(this);
				UserOptions mUserOptions = userOptionsManager
						.getmUserOptions();
				mUserOptions.hasDB = true;
				userOptionsManager.setmUserOptions(mUserOptions);
				userOptionsManager.SaveUserOptions();
			}
		} catch (Exception e) {
			;
		}
		// While the video still plays, its completion callback advances the flow instead, so the
		// demo is not cut short.
		if (!mVideoView.isPlaying()) {
			skipDemoClickHandler(mVideoView);
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			Log.d("IAb", "In-app Billing set up" + result);
			try {
				// The result arrives later in onQueryInventoryFinished; if starting the query
				// throws, billing counts as done so the flow can continue.
				billingHelper.queryInventoryAsync(this);
			} catch (Exception e) {
				mIsBillingSetup = true;
			}
		} else {
			Log.d("IAB", "Problem setting up In-app Billing: " + result);
			if (Config.isNetworkAvailable(this)) {
				Toast.makeText(getApplicationContext(),
						"There was a problem setting up In-app Billing. Purchasing will not be available.",
						Toast.LENGTH_LONG).show();
			}
			mIsBillingSetup = true;
		}
		skipDemoClickHandler(mVideoView);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		if (result.isSuccess()) {
			// Marks each figure whose name is an owned purchase and hands the array back through
			// Figure.setAllFigures; packages are matched by unique name, and only active ones are
			// marked.
			Figure[] figures = Figure.getAllFigures();
			if (figures != null) {
				for (Figure figure : figures) {
					if (inv.hasPurchase(figure.getName())) {
						figure.setIsPurchased(true);
					}
				}
				Figure.setAllFigures(this, figures);
			}
			models.Package[] packages = models.Package.getAllPackages();
			if (packages != null) {
				for (models.Package pack : packages) {
					if (pack.IsActive() && inv.hasPurchase(pack.getUniqueName())) {
						pack.setIsPurchased(true, this, false);
					}
				}
			}
			mIsBillingSetup = true;
		} else {
			mIsBillingSetup = true;
		}
	}
}
