/*
 * Singleton that plays a dance figure's video in a VideoView alongside two optional audio tracks,
 * music and a counting instructor ("rhytm"), and keeps them aligned by beat and by chapter, where
 * a chapter is NUMBER_OF_BEATS beats. Setup runs getInstance, Init and setActivity, then Restart
 * or PreapareAndStart: the audio files are prepared, and the video is pointed at a private cache
 * file, which DecryptTask decrypts first when the cache holds a different video. Each prepared
 * callback raises a ready flag, and CheckForStartAndInit starts playback once all three are set
 * and onResumeFinished allows it. Seeking runs as a chain: GoToPosition seeks the video, the
 * video's seek-complete seeks the first active audio track, and the last track's seek-complete
 * restarts the players in use; each step reads mStatus so a paused player stays paused. The chosen
 * figure, tracks and options are saved through UserOptionsManager.
 */
package singletons;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import models.BeatText;
import models.Figure;
import models.Sound;
import models.SoundType;
import models.Status;
import models.SwitchEnum;
import models.Tempo;
import models.UserOptions;

import salsa.Config;

import ssz.com.FigurePlayerActivity;
import ssz.com.R;

import utils.DeviceUuidFactory;
import utils.UserOptionsManager;

public class MediaManager {
	
	private Figure mFigure;
	private Sound mMusic;
	private Sound mRhytm;
	private MediaPlayer mMusicPlayer;
	private MediaPlayer mRhytmPlayer;
	private VideoView mVideoView;
	private Status mStatus;
	/**
	 * Beat within the chapter, 0 to NUMBER_OF_BEATS-1, and chapter index; GoToPosition turns this
	 * pair into a video offset.
	 */
	private int currentBeat;
	private int currentChapter;
	private int videoDuration;
	
	private boolean mRepeatChapter;
	private FigurePlayerActivity mActivity;
	/**
	 * Set by the prepared listeners, or directly by Prepare for a track that is none or fails.
	 * CheckForStartAndInit clears all three once it sees them together.
	 */
	private boolean mIsMusicReadyToBePlayed;
	private boolean mIsRhytmReadyToBePlayed;
	private boolean mIsVideoReadyToBePlayed;
	private OnCompletionListener videoCompletionListener;
	private OnSeekCompleteListener musicOnseekCompleteListener;
	private OnSeekCompleteListener rhytmOnseekCompleteListener;
	private OnSeekCompleteListener videoOnseekCompleteListener;
	private OnPreparedListener musiconpreparedListener;
	private OnPreparedListener rhytmOnPreparedListener;
	private OnPreparedListener videoOnpreparedListener;
	private  SurfaceHolder holder;
	public final int NUMBER_OF_BEATS = 8;
	public final int BEAT_IN_MS_NORMALSPEED = 461;
	public final int BEAT_IN_MS_FASTSPEED = 400;
	private SurfaceHolder.Callback holderCallback;	

	private boolean isMusicNone;
	private boolean isInstructorNone;
	private boolean isDescription;
	
	private UserOptions mUserOptions;
	private String[] deviceId;
	
	public String[] getDeviceId() {
		
		
		// The pair is built lazily and cached. mContext must already be set by Init, because
		// DeviceUuidFactory is created from it.
		if(deviceId == null){
			deviceId = new String[2];
			DeviceUuidFactory duf = new DeviceUuidFactory(mContext);
	       

            // Slot 0 holds the device UUID and slot 1 the email reported by DeviceUuidFactory.
            deviceId[0] = duf.getDeviceUuid().toString();
            deviceId[1] = duf.getEmail();
		}
		
		

		return deviceId;
	}


	public void setDeviceId(String[] deviceId) {
		this.deviceId = deviceId;
	}

	public Figure getFigure() {
		return mFigure;
	}
	
	public Sound getMusic() {
		return mMusic;
	}
	
	public Sound getRhytm() {
		return mRhytm;
	}
	
	public int getVideoDuration() {
		return videoDuration;
	}
	
	public MediaPlayer getMusicPlayer() {
		return mMusicPlayer;		
	}
	
	public MediaPlayer getRhytmPlayer() {
		return mRhytmPlayer;
	}

	public Status getStatus() {
		return mStatus;
	}
	
	public void setStatus(Status status) {		
		mStatus = status;
		
	}

	public int getCurrentBeat() {
		return currentBeat;
	}

	public int getCurrentChapter() {
		return currentChapter;
	}
	
	public String getLastVideo() {
		return lastVideo;
	}


	public void setLastVideo(String lastVideo) {
		this.lastVideo = lastVideo;
	}


	public int getLastChapter() {
		// Whole chapters in the video, minus one. For example, with a 461 ms beat a chapter lasts
		// 3688 ms, so a 36880 ms video gives 10 - 1 = 9.
		int duration = mVideoView.getDuration();
		return duration / (Figure.getTempo().getDurationOfBeat() * NUMBER_OF_BEATS) - 1;
	}
	
	// returns array of available music names, with "!!!" replaced by spaces
	public String[] getMusicNames() {

		List<String> musicNames = new ArrayList<String>();
		for (Sound music : Sound.getAllMusic()) {

			// Deduplication compares display names after "!!!" is replaced, so two entries that
			// differ only there collapse into one.
			if (music.getType() == SoundType.music && !musicNames.contains(music.getName().replace("!!!", " "))) 
				musicNames.add(music.getName().replace("!!!", " "));
		}
		// "None" is added before sorting, so it takes its place in plain String order rather than
		// always coming first.
		musicNames.add("None");
		Collections.sort(musicNames);
		return musicNames.toArray(new String[0]);

	}
	
	// returns array of available instructors
	public String[] getIntructorNames() {

		List<String> instructorNames = new ArrayList<String>();
		for (Sound rhytm : Sound.getAllRhytm()) {
			if (rhytm.getType() == SoundType.rhytm && !instructorNames.contains(rhytm.getName())) 
				instructorNames.add(rhytm.getName());
		}
		instructorNames.add("None");
		Collections.sort(instructorNames);
		return instructorNames.toArray(new String[0]);

	}
	
	// returns the category of the figure with the given name
	public String getCategory(String figureName)
	{
		// Returns an empty string when no figure matches; if several figures share the name, the
		// first in getAllFigures wins.
		String result="";
		for(Figure item:Figure.getAllFigures())
		{
			if(item.getName().equals(figureName))
			{
				result = item.getCategory();
				break;
			}
		}
		
		return result;
	}
	
	// returns the level of the figure with the given name
	public String getLevel(String figureName)
	{
		String result="";
		
		for(Figure item:Figure.getAllFigures())
		{
			if(item.getName().equals(figureName))
			{
				result = item.getLevel();
				break;
			}
		}
		return result;
	}
	
	// returns all the names of the figures which belongs to the given category and level
	public ArrayList<String> getFigureNames(String category, String level)
	{
		ArrayList<String> figures= new ArrayList <String>();
		
		for(Figure item:Figure.getAllFigures())
		{
			// A level of "All" matches every level, but the category must still match exactly.
			if(item.getCategory().equals(category) && (item.getLevel().equals(level) || level.equals("All")))
			{ 
				figures.add(item.getName());
			}
		}
		
		return figures;		
	}
	
	
	public boolean IsDescription() {
		return isDescription;
	}
	
	public boolean IsInstructorNone() {
		return isInstructorNone;
	}
	
	public boolean IsMusicNone() {
		return isMusicNone;
	}
	
	private int numberOfChapters;
	private Context mContext;
	private UserOptionsManager mUserOptionsManager;
	private boolean mIsSoundOn;
	
	public int getNumberOfChapters() {
		return numberOfChapters;
	}
	
	public FigurePlayerActivity getActivity() {
		return mActivity;
	}
	
	public int getVideoPosition() {
		return  mVideoView.getCurrentPosition();
	}

	public int getMusicPosition() {		
		return  mVideoView.getCurrentPosition();		
	}

	public int getRhytmPosition() {
		return  mVideoView.getCurrentPosition();		
	}
	
	public void SoundOn(boolean isSoundOn){
		mIsSoundOn = isSoundOn;
	}
	
	public boolean IsSoundOn(){
		return mIsSoundOn;
	}
	
	public void setFigure(Figure mFigure) {
		this.mFigure = mFigure;
		
		// Unlike setMusicNone and setInstructorNone, this fetches the manager itself, so it also
		// assigns mUserOptionsManager for those two setters.
		mUserOptionsManager = UserOptionsManager.getInstance(mActivity);
		mUserOptions = mUserOptionsManager.getmUserOptions();
		mUserOptions.figure = mFigure.getName();
		mUserOptionsManager.setmUserOptions(mUserOptions);
		
		// A failed save is ignored: the in-memory selection and options change anyway, and nothing
		// tells the caller.
		try{
			mUserOptionsManager.SaveUserOptions();
		}
		catch(Exception e) {
			
		}
	}
	
	public void setMusic(Sound mMusic) {
		this.mMusic = mMusic;
		
		
		mUserOptionsManager = UserOptionsManager.getInstance(mActivity);
		mUserOptions = mUserOptionsManager.getmUserOptions();
		mUserOptions.music = mMusic.getName();
		mUserOptionsManager.setmUserOptions(mUserOptions);
		
		try{
			mUserOptionsManager.SaveUserOptions();
		}
		catch(Exception e) {
			
		}
		
	}

	public void setRhytm(Sound mRhytm) {
		this.mRhytm = mRhytm;		
		
		mUserOptionsManager = UserOptionsManager.getInstance(mActivity);
		mUserOptions = mUserOptionsManager.getmUserOptions();
		mUserOptions.instructor = mRhytm.getName();
		mUserOptionsManager.setmUserOptions(mUserOptions);
		
		try{
			mUserOptionsManager.SaveUserOptions();
		}
		catch(Exception e) {
			
		}
	}

	public void setRepeatChapter(boolean mRepeatChapter) {
		this.mRepeatChapter = mRepeatChapter;
	}
	
	public void setDescription(boolean isDescription) {
		this.isDescription = isDescription;		
		mUserOptionsManager = UserOptionsManager.getInstance(mActivity);
		mUserOptions = mUserOptionsManager.getmUserOptions();		
		mUserOptions.isDescription = isDescription;
		mUserOptionsManager.setmUserOptions(mUserOptions);
		
		try{
			mUserOptionsManager.SaveUserOptions();
		}
		catch(Exception e) {
			
		}
	}

	public void setMusicNone(boolean isMusicNone) {
		this.isMusicNone = isMusicNone;
		// mUserOptionsManager is not fetched here, so an earlier call such as setFigure, setMusic
		// or setDescription must already have assigned it.
		mUserOptions = mUserOptionsManager.getmUserOptions();
		mUserOptions.isMusicNone =isMusicNone;
		mUserOptionsManager.setmUserOptions(mUserOptions);
		
		try{
			mUserOptionsManager.SaveUserOptions();
		}
		catch(Exception e) {
			
		}
		// The music is cleared whatever the flag's value. After setMusicNone(false), ChangeMusic
		// or setMusic must supply a sound before Prepare will load anything.
		mMusic = null;
		
	}

	public void setInstructorNone(boolean isInstructorNone) {
		this.isInstructorNone = isInstructorNone;
		mUserOptions = mUserOptionsManager.getmUserOptions();		
		mUserOptions.isInstructorNone = isInstructorNone;
		mUserOptionsManager.setmUserOptions(mUserOptions);
		
		try{
			mUserOptionsManager.SaveUserOptions();
		}
		catch(Exception e) {
			
		}
		// The instructor is cleared whatever the flag's value, just as setMusicNone clears the
		// music.
		mRhytm = null;
	}



	//Singleton
	private static MediaManager mInstance= null;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance. The constructor
	 * builds the listeners but no players, so Init must follow.
	 */
	public static synchronized MediaManager getInstance(){
        if(null == mInstance){
            mInstance = new MediaManager();
        }
        return mInstance;
    }
	
	//private constructor.
	private MediaManager(){		        	
		mIsSoundOn = true;
		// The listeners are created once here and reused by every player that InitMediaPlayers
		// creates later.
		InitListeners();	                    
    }
	
	public void Init(Context appContext)
	{
		mIsVideoReadyToBePlayed = false;
		mIsMusicReadyToBePlayed = false;
		mIsRhytmReadyToBePlayed = false;
		mContext = appContext;
		// These players get no prepared or seek listeners here; they only get them when
		// PreapareAndStart calls InitMediaPlayers.
		mMusicPlayer = new MediaPlayer();
		mRhytmPlayer = new MediaPlayer();
		mStatus = Status.Stopped;	

	}
	
	public void setActivity (FigurePlayerActivity activity) {
		mActivity = activity;
		// Every method that uses mVideoView depends on this lookup, so setActivity must run before
		// Restart, PreapareAndStart or any seek.
		mVideoView = (VideoView) mActivity.findViewById(R.id.new_video_view);
		mVideoView.setOnPreparedListener(videoOnpreparedListener);
	};
	
	public void Prepare() {		

		try {
			
			// A track that is none is marked ready at once, because no prepared callback will ever
			// come for it and CheckForStartAndInit would otherwise wait forever.
			if (isMusicNone || mMusic == null) {
				mIsMusicReadyToBePlayed = true;
			} else {
				// The result of exists is not used; only an exception it throws would send this
				// track to the fallback.
				Sound.exists(mMusic.getName(),
						SoundType.music);
				FileInputStream fis = new FileInputStream(
						mMusic.getUrl());
				mMusicPlayer.reset();
				// The player is given the file descriptor, not a path. The stream is closed right
				// after setDataSource, before prepare runs.
				mMusicPlayer.setDataSource(fis.getFD());
				fis.close();
				mMusicPlayer.prepare();					
			}

		} catch (Exception e) {
			// On any failure the track is treated as none and marked ready, so the video and the
			// other track can still start without it.
			mIsMusicReadyToBePlayed = true;
			isMusicNone = true;
		}

		try {

			if (isInstructorNone || mRhytm == null) {
				mIsRhytmReadyToBePlayed = true;
			} else {
				FileInputStream fis = new FileInputStream(
						mRhytm.getUrl());
				mRhytmPlayer.reset();
				mRhytmPlayer.setDataSource(fis.getFD());
				fis.close();
				mRhytmPlayer.prepare();
			}

		} catch (Exception e) {
			mIsRhytmReadyToBePlayed = true;
			isInstructorNone = true;
		}				
	}		
		
	/**
	 * A track marked none is left alone, since its player was never prepared. Exceptions are
	 * swallowed, and the status changes only if every call succeeds.
	 */
	public void Start () {
		try {
			mVideoView.start();
			if(!isMusicNone)
				mMusicPlayer.start();
			if(!isInstructorNone)
				mRhytmPlayer.start();
			mStatus = Status.Play;
		} catch (Exception e) {

		}
	}
	
	/**
	 * The status changes to Paused only if every call succeeds. The seek listeners read Paused to
	 * decide whether to pause a player again after a seek.
	 */
	public void Pause () {
		try {
			mVideoView.pause();
			if(!isMusicNone)
				mMusicPlayer.pause();
			if(!isInstructorNone)
				mRhytmPlayer.pause();
			mStatus = Status.Paused;
		} catch (Exception e) {

		}
	}
	
	public void ChangeIntructor(Sound newSound) {
		
		isInstructorNone = false;
		setRhytm(newSound);

		// The activity's beat text follows the counting that belongs to the new instructor. The
		// new sound is not loaded into the player until the next Prepare.
		BeatText beatText = Sound.getCountingByName(newSound.getName());
		
		mActivity.setBeatText(beatText);
	}
	
	public void ChangeMusic(Sound newSound) {		
		isMusicNone = false;		
		setMusic(newSound);
	}
	
	public boolean GoToChapter(int chapterNumber)
	{
		boolean result = false;

		// Valid chapters are 0 to numberOfChapters-1, which startVideoPlayback sets; out of range,
		// nothing is seeked and false is returned.
		if(chapterNumber < numberOfChapters && chapterNumber >=0)
		{
			currentChapter = chapterNumber;
			currentBeat = 0;
			GoToPosition();
			result = true;
		}
		return result;
	}
	
	public void GoToBeat(int beatNumber)
	{		
		// Accepts -1 to NUMBER_OF_BEATS. The two end values step into the neighbouring chapter;
		// any value in between just selects that beat.
		if(beatNumber<=NUMBER_OF_BEATS && beatNumber>=-1)
		{
			if(beatNumber==NUMBER_OF_BEATS)
			{
				// Without repeat, with numberOfChapters 6, chapter 3 at beat 8 moves to chapter 4
				// beat 0, but chapter 4 returns without seeking. With repeat, the chapter stays
				// the same and only the beat resets to 0.
				if(!mRepeatChapter)
					if(currentChapter>=numberOfChapters-2)
						return;
					else if(currentChapter<numberOfChapters-2)				
						currentChapter++;
				currentBeat=0;
			}
			else if(beatNumber==-1)
			{
				// Without repeat, stepping back stops at chapter 1, and chapter 2 at beat -1 goes
				// to chapter 1 beat 7. With repeat, the same chapter's last beat is used instead.
				if(!mRepeatChapter)
					if(currentChapter<=1)
						return;
					else if (currentChapter>1)
						currentChapter--;
				currentBeat=7;
			}
			else
			{
				currentBeat=beatNumber;
			}
			
			GoToPosition();
		}
	}
	
	private void GoToPosition()
	{
		int offset;
			
		if(Figure.getTempo() == Tempo.Normal) {
			// At normal tempo the offset comes from the Config table rather than from arithmetic.
			offset = Config.getPosition3Key130(currentChapter, currentBeat);
		}
		else {
			// A linear offset, for example with a 400 ms beat, chapter 2 beat 3 gives 2*8*400 +
			// 3*400 = 7600 ms.
			offset =  (currentChapter*NUMBER_OF_BEATS*Figure.getTempo().getDurationOfBeat() + (currentBeat * Figure.getTempo().getDurationOfBeat() ));
		}
		
		// The video is started and the audio paused before the seek. The video's seek-complete
		// listener then seeks the audio to match, and the last listener in the chain starts every
		// track again.
		mVideoView.start();
		
		if(mMusic!=null)
			mMusicPlayer.pause();
		if(mRhytm!=null)
			mRhytmPlayer.pause();
		
		mVideoView.seekTo(offset);
	}
	
	public void IncreaseBeat()
	{	
			// Beat 7 wraps to beat 0 of the next chapter, and IncreaseChapter wraps the last
			// chapter back to 0. No seek is made; only the counters change.
			if((currentBeat==NUMBER_OF_BEATS-1))
			{
				currentBeat=0;
				IncreaseChapter();
			}
			else 
			{
				currentBeat++;
			}		
	}
	
	public void IncreaseChapter()
	{
		if(currentChapter<numberOfChapters-1 )
			currentChapter++;
		else
			currentChapter=0;
	}
	
	public void DecreaseBeat()
	{
		// Does nothing at chapter 0 beat 0; otherwise beat 0 becomes beat 7 of the previous
		// chapter.
		if(!(currentChapter==0 && currentBeat==0))
			if(currentBeat==0)
			{
				currentBeat=7;
				DecreaseChapter();
			}
			else
				currentBeat--;
	}
	
	public void DecreaseChapter()
	{
			if(currentChapter==0 )
			{
			}
			else
				currentChapter--;
	}
	
	public void UpdateBeats(){		
		
		
		// Runs only while playing. For example, with a 461 ms beat, position 10000 gives beat
		// (10000/461)%8 = 21%8 = 5 and chapter 10000/3688 = 2.
		if(mStatus == Status.Play){			
			int pos = getVideoPosition();	
			currentBeat = (pos / Figure.getTempo().getDurationOfBeat()) % NUMBER_OF_BEATS;
			currentChapter =  pos / (NUMBER_OF_BEATS * Figure.getTempo().getDurationOfBeat());							
		}
	}	

	public void Destroy() {
		if (mVideoView != null) {
			mVideoView.destroyDrawingCache();
		}
		// After release, neither player may be used until Init or PreapareAndStart creates new
		// ones.
		if (mMusicPlayer != null) {
			mMusicPlayer.release();
		}
		if (mRhytmPlayer != null) {
			mRhytmPlayer.release();
		}
	}

	public void switchView(SwitchEnum view) {		
		
		mUserOptionsManager = UserOptionsManager.getInstance(mActivity);
		mUserOptions = mUserOptionsManager.getmUserOptions();
		
		// SwitchEnum.View toggles the figure's view; any other value switches the tempo of the
		// figure and of whichever tracks are set.
		if(view == SwitchEnum.View){
			mFigure.switchView();
			mUserOptions.view = Figure.getView();
		}
		else{
			
			if(mMusic !=null)
				mMusic.switchTempo();
			if(mRhytm!=null)
				mRhytm.switchTempo();
			mFigure.switchTempo();
			mUserOptions.tempo = Figure.getTempo();
		}
		
		mUserOptionsManager.setmUserOptions(mUserOptions);
		mUserOptionsManager.SaveUserOptions();
		// Setting onResumeFinished makes CheckForStartAndInit start playback on its own once the
		// restarted sources are all prepared.
		onResumeFinished = true;
		Restart();
	}
	
	
	
	public void Restart() {
		
		// The surface callback calls SetVideoSource when the surface is created; SetVideoSource is
		// also called directly below, after the position is reset to the start.
		InitHolder();
		Prepare();
		this.currentBeat = 0;
		this.currentChapter = 0;
		SetVideoSource();
		
		
	}
	
	/**
	 * Nothing is started here directly. Playback begins when the prepared callbacks reach
	 * CheckForStartAndInit with onResumeFinished set.
	 */
	public void PreapareAndStart()
	{
		mVideoView.pause();
		mVideoView.seekTo(0);
		// The old players are released before InitMediaPlayers replaces the references, so the
		// previous native players are not left holding resources.
		mMusicPlayer.release();
		mRhytmPlayer.release();
		InitMediaPlayers();
		InitHolder();
		Prepare();
	}
	
	public void stopMusic() {
		mMusicPlayer.stop();
	}
	
	public void stopRhytm() {
		mRhytmPlayer.stop();
	}
	
	private void CheckForStartAndInit() {
		if (mIsVideoReadyToBePlayed && mIsMusicReadyToBePlayed
				&& mIsRhytmReadyToBePlayed) {					
			// All three flags are cleared so the next round of preparation must raise them all
			// again before another start.
			mIsMusicReadyToBePlayed = false;
			mIsRhytmReadyToBePlayed = false;
			mIsVideoReadyToBePlayed = false;

			// When onResumeFinished is not set, this flag is left for isReadyForVideoStart to
			// report, and nothing is started.
			setReadyForVideoStart(true);
			
			
			if(isOnResumeFinished())
			{
				setOnResumeFinished(false);
				setReadyForVideoStart(false);
				startVideoPlayback();
			}

		}
	}
	
	private void InitHolder() {
		holder = mVideoView.getHolder();
		holder.addCallback(holderCallback);
	}
	
	private void InitMediaPlayers() {
		mMusicPlayer = null;
		mRhytmPlayer = null;
		mMusicPlayer = new MediaPlayer();
		mRhytmPlayer = new MediaPlayer();

		// Specify audio streams
		mRhytmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// and listeners
		mMusicPlayer.setOnSeekCompleteListener(musicOnseekCompleteListener);
		mRhytmPlayer.setOnSeekCompleteListener(rhytmOnseekCompleteListener);
		mVideoView.setOnCompletionListener(videoCompletionListener);
		mMusicPlayer.setOnPreparedListener(musiconpreparedListener);
		mRhytmPlayer.setOnPreparedListener(rhytmOnPreparedListener);
		mVideoView.setOnPreparedListener(videoOnpreparedListener);

		currentBeat = 0;
		currentChapter = 0;
	}
	
	public void startVideoPlayback(){
		 		
				
			// The duration is read here, after the video is prepared, because getDuration has no
			// real value before that.
			videoDuration = mVideoView.getDuration();			
		    mVideoView.start();
		    if(!isMusicNone)
		    	mMusicPlayer.start();
		    if(!isInstructorNone)
		    	mRhytmPlayer.start();
		    
		    
		    
		    Log.d("BBB", "SELECTED VIDEO URL: " + mFigure.getVideoUrl());		    
		   	
		    mStatus = Status.Play;		    
		    // Set before GoToChapter(0), which rejects every chapter when numberOfChapters is 0.
		    // The count is the figure's scene number plus 2.
		    numberOfChapters =  mFigure.getmSceneNumber() + 2;
		    
		    mActivity.initChapterButtons();		    
		    
		    // Seeks to chapter 0, which runs the seek chain and lines the audio up with the
		    // video's start.
		    GoToChapter(0);
		    // The activity's update task first runs one second after playback starts.
		    mActivity.mHandler.postDelayed(mActivity.mUpdateTimeTask,1000);
		    
		   			    
	    } 
	
	
	// Decrypts the figure's video into an internal file and hands it to the video view
	class DecryptTask extends AsyncTask<String, Void, Boolean> {
		 
	    /**
	     * Built when the task is constructed, so mActivity must already be set.
	     */
	    private ProgressDialog dialog = new ProgressDialog(mActivity);
	 
	    @Override
	    protected void onPreExecute() {
	    	
	        this.dialog.setMessage("Decrypting video... Please wait");
	        this.dialog.show();
	    }
	 
	    /**
	     * Runs on the UI thread. It points the view at the cache file only when doInBackground
	     * succeeded, and the prepared listener is set again before the path so the ready flag is
	     * raised.
	     */
	    @Override
	    protected void onPostExecute(final Boolean success) {
	        if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
	        // This path must match the one in doInBackground and in SetVideoSource, because all
	        // three share the single cache file.
	        File mydir = mContext.getApplicationContext().getDir("mydir",Context.MODE_PRIVATE); //Creating an internal dir;
	        File fileWithinMyDir = new File(mydir, "myfile"); //Getting a file within the dir.
	        if (success) {
	        	mVideoView.setOnPreparedListener(videoOnpreparedListener);
	        	mVideoView.setVideoPath(fileWithinMyDir.getAbsolutePath());
	        }
	    }
	    
	    public DecryptTask()
	    {
	    	
	    }
	 
	    /**
	     * Decrypts only when the cached video differs from the figure's. The single file "myfile"
	     * holds only the most recent video. lastVideo is updated and saved only after the whole
	     * file is written, so a failed write is retried next time. A failure is logged and returns
	     * false.
	     */
	    @Override
	    protected Boolean doInBackground(final String... args) {
	    	try
	    	{
	    		FileInputStream fis = null;
	    		
	    		File mydir = mContext.getApplicationContext().getDir("mydir",Context.MODE_PRIVATE); //Creating an internal dir;
				File fileWithinMyDir = new File(mydir, "myfile"); //Getting a file within the dir.
				
				// A null lastVideo means nothing is cached yet, so the file is always decrypted.
				if(lastVideo == null || !lastVideo.equals(mFigure.getVideoUrl()))
				{				
					
					EncryptManager em = EncryptManager.getInstance();
					// The cipher is set up from the figure's name, so each figure's video is
					// decrypted with what EncryptManager returns for that name.
					Cipher dcipher = em.DecryptInit(mFigure.getName());
					FileOutputStream fos = new FileOutputStream(fileWithinMyDir);
					fis = new FileInputStream(mFigure.getVideoUrl());
	
		    	
			    	CipherInputStream cis = new CipherInputStream(fis, dcipher);
			    	// The decrypted stream is copied in 1024-byte chunks until read returns -1.
			    	byte[] data = new byte[1024];
	
			    	int count;
			        
			    	while((count = cis.read(data)) != -1)
			        {
			    		fos.write(data, 0, count);
			        }        
			        fos.flush();
			        fos.close();
			        cis.close();  
			        lastVideo = mFigure.getVideoUrl();

					mUserOptionsManager = UserOptionsManager.getInstance(mActivity);
					mUserOptions = mUserOptionsManager.getmUserOptions();
					mUserOptions.lastVideo= lastVideo;
					mUserOptionsManager.setmUserOptions(mUserOptions);
					mUserOptionsManager.SaveUserOptions();
				
				}
				// Opening the cache file throws when it is missing, so even when no decryption was
				// needed this returns false instead of handing a missing path to the view.
				fis = new FileInputStream(fileWithinMyDir);
				fis.close();
	    	}
	        catch(Exception e)	        
	    	{
	        	Log.d("BBB",e.toString());
	        	return false;
	    	}
	        return true;
	       
	    }
	}
	
	private void SetVideoSource() {               
		
			// When the cached file already holds this figure's video, the path is set at once. Any
			// other case goes through DecryptTask, which sets the path later on the UI thread.
			if (lastVideo != null && lastVideo.equals(mFigure.getVideoUrl())) 
			{
				try {
					File mydir = mContext.getApplicationContext().getDir(
							"mydir", Context.MODE_PRIVATE); // Creating an
															// internal dir;
					File fileWithinMyDir = new File(mydir, "myfile"); // Getting a file within the dir.
					mVideoView.setOnPreparedListener(videoOnpreparedListener);
					mVideoView.setVideoPath(fileWithinMyDir.getAbsolutePath()); 
				} catch (Exception e) {

				}
			}
			
			else {
				new DecryptTask().execute();
			}		
	}	
	
	/**
	 * URL of the video currently decrypted into the cache file; DecryptTask writes it here and
	 * into the saved user options.
	 */
	private String lastVideo;
	
	private void InitListeners() {		
	
		videoCompletionListener = new MediaPlayer.OnCompletionListener() {
			
		    @Override  
		    public void onCompletion(MediaPlayer mp) {
		    	
		    	UserOptionsManager uManager = UserOptionsManager.getInstance(mContext);
		    	
		    	// With looping on, playback restarts, and startVideoPlayback seeks back to chapter
		    	// 0. Otherwise the audio stops and the activity shows its stopped state.
		    	if(uManager.getmUserOptions().isLooping)
		    		startVideoPlayback();
		    	else
		    	{
					mMusicPlayer.stop();
					mRhytmPlayer.stop();
					setStatus(Status.Stopped);
					mActivity.playPauseButton.setBackgroundResource(R.drawable.play);
					mActivity.panGestureHandler(null);
					mActivity.animateTopBottomToolbar();
		    	}
			}
		};
		
		videoOnseekCompleteListener = new OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// The video's landed position becomes the target for the audio tracks, so they
				// follow the position the video actually reached.
				int offset = mVideoView.getCurrentPosition();
				
				// GoToPosition started the video before seeking, so a paused session must pause it
				// again here.
				if(mStatus==Status.Paused)
				{
					mVideoView.pause();
				}
				
				// The offset goes to the music track first, or to the rhythm track when there is
				// no music. With neither track, the video is simply resumed unless paused.
				if(isMusicNone)
				{
					if(isInstructorNone)
					{
						if(mStatus!=Status.Paused)
							mVideoView.start();
					}
					else
						mRhytmPlayer.seekTo(offset);					
				}
				else
				{
				mMusicPlayer.seekTo(offset);
				}
			}
		};
		
		musicOnseekCompleteListener = new OnSeekCompleteListener() {	
					
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						// Second link of the chain. With no instructor it ends here and starts
						// video and music; otherwise the rhythm is seeked to the video's current
						// position.
						if(mStatus==Status.Paused)
						{
							mMusicPlayer.pause();
						}
						
						if(isInstructorNone && mStatus!=Status.Paused)
						{
							mVideoView.start();
							mMusicPlayer.start();
						}
						else if(!isInstructorNone)
							mRhytmPlayer.seekTo(mVideoView.getCurrentPosition());
					}
				};
			
			rhytmOnseekCompleteListener = new OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				
				// Last link of the chain. A paused session only pauses the rhythm player again;
				// nothing is restarted.
				if(mStatus==Status.Paused)
				{
					mRhytmPlayer.pause();
				}
				
				// While not paused, the players in use are started, paused and started again, so every
				// track resumes from its seeked position.
				if(mStatus!=Status.Paused)
				{
					if(isMusicNone)
					{
						mVideoView.start();
						mRhytmPlayer.start();
					}
					else
					{
						mVideoView.start();
						mRhytmPlayer.start();
						mMusicPlayer.start();
					}
					
					mVideoView.pause();
					mRhytmPlayer.pause();
					if(!isMusicNone)
						mMusicPlayer.pause();
					
					
					mVideoView.start();
					mRhytmPlayer.start();
					if(!isMusicNone)
						mMusicPlayer.start();
				}
			}
		};
		
		musiconpreparedListener = new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {		
				 
				
				mIsMusicReadyToBePlayed = true;	
				// mUserOptions must already be loaded by one of the setters, or this call fails.
				// Looping follows the user's saved option.
				mMusicPlayer.setLooping(mUserOptions.isLooping);
				CheckForStartAndInit();
			}
		};
		
		rhytmOnPreparedListener = new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				mIsRhytmReadyToBePlayed = true;	
				mRhytmPlayer.setLooping(mUserOptions.isLooping);
				CheckForStartAndInit();
			}
		};
		
	

		videoOnpreparedListener = new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				// The seek-complete listener is attached to the player passed to this callback, so
				// it is installed again each time a video is prepared.
				mp.setOnSeekCompleteListener(videoOnseekCompleteListener);
				mIsVideoReadyToBePlayed = true;
				CheckForStartAndInit();
			}
		};
		
		holderCallback = new Callback() {
					
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
					}
					
					@Override
					public void surfaceCreated(SurfaceHolder holder) {						
						
						// The video source is set only once the surface exists.
						SetVideoSource();					
											
						
					}
					
					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
						
					}
				};
	}
	
	public boolean isReadyForVideoStart() {
		return readyForVideoStart;
	}

	public void setReadyForVideoStart(boolean readyForVideoStart) {
		this.readyForVideoStart = readyForVideoStart;
	}

	public boolean isOnResumeFinished() {
		return onResumeFinished;
	}

	public void setOnResumeFinished(boolean onResumeFinished) {
		this.onResumeFinished = onResumeFinished;
	}

	/**
	 * A handshake between switchView or the activity and CheckForStartAndInit: onResumeFinished
	 * allows an automatic start, and readyForVideoStart reports that every source is prepared
	 * while none is allowed.
	 */
	private boolean onResumeFinished;
	private boolean readyForVideoStart;

	
}
