package ssz.com;

import java.util.ArrayList;

import models.SoundType;

import singletons.MediaManager;

/**
 * Holds the music or instructor names that MediaManager reports, taken once at construction.
 */
public class MusicDataSource {

	private ArrayList<String> mMusicPool = new ArrayList<String>();

	private SoundType mSoundType;

	/**
	 * @return the mMusicPool
	 */
	public ArrayList<String> getmMusicPool() {
		// Returns the pool list itself, so changes made by callers show up in
		// getDataSourceLength().
		return mMusicPool;
	}

	/**
	 * A music datasource constructor. Sets up the pool for the given sound type.
	 */
	public MusicDataSource(SoundType soundtype) {
		mSoundType = soundtype;
		setupMusicPool();
	}

	/**
	 * @return the number of names in the pool
	 */
	public int getDataSourceLength() {
		return mMusicPool.size();
	}

	/**
	 * Add all music or instructor names to the datasource
	 */
	private void setupMusicPool() {
		String music[] = null;

		// Any sound type other than music is filled from the instructor names. A
		// NullPointerException, a null array or an empty array all leave the pool empty, with
		// length 0.
		if (mSoundType == SoundType.music) {
			try {
				music = MediaManager.getInstance().getMusicNames();
			} catch (NullPointerException ex) {
			}
			if (music != null && music.length > 0) {
				for (String sid : music) {
					mMusicPool.add(sid);
				}
			}

		} else {
			try {
				music = MediaManager.getInstance().getIntructorNames();
			} catch (NullPointerException ex) {
			}
			if (music != null && music.length > 0) {
				for (String sid : music) {
					mMusicPool.add(sid);
				}
			}
		}

	}
}
