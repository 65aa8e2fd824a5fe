/*
 * Lets the user pick the music track or the instructor voice, depending on the "soundtype" extra,
 * and stores the choice in UserOptions and MediaManager. Names are stored with "!!!" in place of
 * spaces and shown with spaces. Tapping "None" turns that sound off. Tapping a sound already on
 * the card applies it at once. A missing sound opens a confirm dialog, and on "Yes" a background
 * task downloads two files before applying and saving the choice. selectedSound is shared by the
 * click handler, the dialog and the task.
 */
package ssz.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import models.Figure;
import models.Sound;
import models.SoundType;
import models.UserOptions;

import salsa.Config;

import singletons.MediaManager;

import utils.UserOptionsManager;

public class MusicListActivity extends Activity {
	
	private ListView mListView;
	
	private SoundType mSoundType;
	
	/**
	 * Holds the activity itself, so the inner task can show its progress dialog.
	 */
	private Context context = this;
	private ProgressDialog progressDialog;
	
	/**
	 * Set on each tap before the dialog is shown; read by the dialog's "Yes" button and by
	 * onPostExecute.
	 */
	private Sound selectedSound;
	private AlertDialog.Builder downloadConfirmDialog;	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_music_list);
	
		final UserOptionsManager mUserOptionsManager = UserOptionsManager
				.getInstance(this);
		final UserOptions mUserOptions;
		mUserOptions = mUserOptionsManager.getmUserOptions();
		String selectedNameString;

		
		TextView title = (TextView) findViewById(R.id.list_header_text);
		
		// getExtras() must not be null, or this throws; any value other than SoundType.music
		// selects instructor mode.
		if (SoundType.music.equals(getIntent().getExtras().getSerializable(
				"soundtype"))) {
			mSoundType = SoundType.music;
			title.setText("Music");
			selectedNameString = mUserOptions.music.replace("!!!", " ");
			
		} else {
			mSoundType = SoundType.rhytm;
			title.setText("Instructor");
			selectedNameString = mUserOptions.instructor.replace("!!!", " ");
		}


		initDialogs();

		mListView = (ListView) findViewById(R.id.music_list);
		mListView.setAdapter(new MusicAdapter(this, mSoundType, selectedNameString));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String[] names;
				String selectedSoundName;
				
				if (mSoundType == SoundType.music) {
					// The row position indexes MediaManager's name array directly, so the adapter
					// rows must be in the same order as that array.
					names = MediaManager.getInstance().getMusicNames();
				} else {
					names = MediaManager.getInstance().getIntructorNames();
				}
				
				// Example: "Salsa Mix" becomes "Salsa!!!Mix"; "None" has no space and is compared
				// unchanged.
				selectedSoundName = names[position].replace(" ", "!!!");
				if (selectedSoundName.equals("None")) {
					if (mSoundType == SoundType.music) {
						MediaManager.getInstance().setMusicNone(true);
						mUserOptions.isMusicNone = true;
					} else {
						MediaManager.getInstance().setInstructorNone(true);
						mUserOptions.isInstructorNone = true;
					}
					// finish() only ends the activity after this handler returns, so the options
					// are still saved below.
					finish();
				} else {
					if (mSoundType == SoundType.music) {
						MediaManager.getInstance().setMusicNone(false);

						selectedSound = new Sound(selectedSoundName,Figure.getTempo(),SoundType.music);

						if ((Sound.exists(selectedSoundName, SoundType.music))) {
							MediaManager.getInstance().ChangeMusic(selectedSound);
							mUserOptions.music = selectedSoundName;
							mUserOptions.isMusicNone = false;

							finish();
						} else {
							// Nothing is applied yet; onPostExecute applies the sound once the
							// download succeeds.
							downloadConfirmDialog.show();
						}
					} else {
						MediaManager.getInstance().setInstructorNone(false);

						selectedSound = new Sound(selectedSoundName, Figure.getTempo(),SoundType.rhytm);

						if ((Sound.exists(selectedSoundName, SoundType.rhytm))) {
							MediaManager.getInstance().ChangeIntructor(selectedSound);
							mUserOptions.instructor = selectedSoundName;
							mUserOptions.isInstructorNone = false;
							finish();
						} else {
							downloadConfirmDialog.show();
						}
					}
				}

				// Runs on every branch, including the download branch where the options are
				// unchanged.
				mUserOptionsManager.setmUserOptions(mUserOptions);
				mUserOptionsManager.SaveUserOptions();

			}

		});

	}
	

	/**
	 * Builds the download dialog once; each show() on the builder creates a fresh dialog from it.
	 */
	private void initDialogs() {

		downloadConfirmDialog = new AlertDialog.Builder(this);
		downloadConfirmDialog
				.setMessage(
						"File missing! Do you want to download it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Connectivity is checked when "Yes" is pressed; when offline,
								// only a toast appears and the list stays open.
								if (!Config.isNetworkAvailable(getApplicationContext())) {

									Toast toast = Toast
											.makeText(
													getBaseContext(),
													"No Internet Connection!",
													Toast.LENGTH_LONG);
									toast.show();
								} else {
									if (selectedSound != null) {
										// A second Sound at the same card path with its tempo
										// switched, so both tempo versions are downloaded
										// together.
										Sound sound2 = new Sound(selectedSound.getUrl());
										sound2.switchTempo();
										startDownload(selectedSound, sound2);
									}
									
								}
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		downloadConfirmDialog.create();

	}

	/**
	 * Server URLs and card paths are passed in the same order, so file one is saved to sound1's
	 * card path and file two to sound2's.
	 */
	private void startDownload(Sound sound1,Sound sound2) {

		File tmpDir = new File(Config.getCardSoundDir());
		tmpDir.mkdir();
		
		String url = Config.getServerSoundDir() + sound1.getServerFileName();
		String urlFast = Config.getServerSoundDir() + sound2.getServerFileName();
		
		new DownloadFileAsync(sound1.getUrl(),sound2.getUrl()).execute(url,urlFast);

	}
	
	public void closeButtonClickHandler(View v) {
		finish();
	}

	
	/**
	 * Downloads two server files one after the other into two card paths, reporting progress over
	 * their combined size.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		String mUrlOnCard;
		String mUrlOnCardUrlFast;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(context, "",
					"Downloading file...");
			progressDialog.setCancelable(false);

		}

		/**
		 * The arguments are card destinations; the server URLs come later through execute().
		 */
		public DownloadFileAsync(String urlOnCardUrl,String urlOnCardUrlFast) {
			this.mUrlOnCard = urlOnCardUrl;
			this.mUrlOnCardUrlFast = urlOnCardUrlFast;
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;

			try {

				URL url = new URL(aurl[0]);
				URL url2 = new URL(aurl[1]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				URLConnection conexion2 = url2.openConnection();
				conexion2.connect();

				// Progress is measured against the sum of both sizes. If the sum is 0, the long
				// division below throws ArithmeticException, which is caught and makes the task
				// return null.
				int lenghtOfFile = conexion.getContentLength() + conexion2.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(mUrlOnCard);

				byte data[] = new byte[1024];

				long total = 0;

				
				while ((count = input.read(data)) != -1) {
					total += count;
					// total is a long, so total*100 does not overflow for large files. Example:
					// with 600 + 400 = 1000 bytes, after 250 bytes the progress is 25.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				
				input = new BufferedInputStream(url2.openStream());
				output = new FileOutputStream(mUrlOnCardUrlFast);

				// progress continues over both files
				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				
				output.flush();
				output.close();
				input.close();
				
				// "OK" marks success; any exception, from connecting through writing, ends in
				// null.
				return "OK";
			} catch (Exception e) {
			}
			return null;

		}

		protected void onProgressUpdate(String... progress) {

		}

		/**
		 * After completing background task Dismiss the progress dialog after
		 * the files are downloaded
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed whether the download succeeded or not.
			progressDialog.dismiss();
			// A failed download applies nothing, and the list stays open.
			if (result == null)
				return;
		
			UserOptionsManager userOptionsManager = UserOptionsManager.getInstance(getApplicationContext());
			UserOptions mUserOptions = userOptionsManager.getmUserOptions();
			
			if (mSoundType == SoundType.music) {
				MediaManager.getInstance().ChangeMusic(selectedSound);
				
				mUserOptions.isMusicNone = false;
				mUserOptions.music = selectedSound.getName().replace("!!!", " ");
			} else {
				MediaManager.getInstance().ChangeIntructor(selectedSound);
				
				mUserOptions.isInstructorNone = false;
				mUserOptions.instructor = selectedSound.getName();
			}
			
			userOptionsManager.setmUserOptions(mUserOptions);
			
			userOptionsManager.SaveUserOptions();
			
			// Closes the list after the downloaded sound has been applied and saved.
			finish();
		}

	}
}
