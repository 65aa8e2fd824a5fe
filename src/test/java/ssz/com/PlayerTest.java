package ssz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import models.Status;
import models.Tempo;
import models.UserOptions;
import salsa.Config;
import singletons.MediaManager;
import utils.UserOptionsManager;

public class PlayerTest extends AppTestBase {

	/** Opens the figure from its row; the host's part: the surface appears, the video reports prepared. */
	private static FigurePlayerActivity play(FigureListActivity list, String niceName) {
		rowButton(list, niceName, R.id.buy_button).performClick();
		FigurePlayerActivity player = next(list);
		surfaceAppearsAndVideoPrepares(player);
		return player;
	}

	private static void surfaceAppearsAndVideoPrepares(FigurePlayerActivity player) {
		VideoView video = video(player);
		String before = shadowOf(video).getVideoPath();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (callback.getClass().getName().startsWith("singletons.")) {
				callback.surfaceCreated(holder);
			}
		}
		waitUntil(() -> shadowOf(video).getVideoPath() != null && shadowOf(video).getVideoPath() != before
				&& !player.isFinishing());
		shadowOf(video).setDuration(Config.getPosition3Key130(MediaManager.getInstance().getFigure().getmSceneNumber() + 2, 0));
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		waitUntil(() -> MediaManager.getInstance().getStatus() == Status.Play);
	}

	private static VideoView video(FigurePlayerActivity player) {
		return (VideoView) player.findViewById(R.id.new_video_view);
	}

	private static String serverFile(String name) throws Exception {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()));
	}

	private static String playing(FigurePlayerActivity player) throws Exception {
		return new String(Files.readAllBytes(new File(shadowOf(video(player)).getVideoPath()).toPath()));
	}

	private static void timePasses(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touchUp(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void playsTheDecryptedVideoChapterByChapterAndBeatByBeat() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		VideoView video = video(player);
		assertEquals(serverFile("figures/BASIC_STEP_Normal_Front_320x240.mp4"), playing(player));
		LinearLayout chapters = (LinearLayout) player.findViewById(R.id.chapterLayout);
		assertEquals(5, chapters.getChildCount());
		assertEquals(View.GONE, chapters.getChildAt(0).getVisibility());
		assertEquals("II", ((Button) chapters.getChildAt(2)).getText());
		assertEquals(View.GONE, chapters.getChildAt(4).getVisibility());
		assertEquals("Q", player.mBeats[0].getText());
		assertEquals("S", player.mBeats[2].getText());

		video.seekTo(Config.getPosition3Key130(2, 2) + 10);
		timePasses(1200);
		assertEquals("11", ((TextView) player.findViewById(R.id.beat_text)).getText());

		player.findViewById(R.id.play).performClick();
		assertEquals(Status.Paused, MediaManager.getInstance().getStatus());
		player.findViewById(R.id.nextscene_btn).performClick();
		assertEquals(Config.getPosition3Key130(3, 0), video.getCurrentPosition());
		player.findViewById(R.id.beat_next).performClick();
		assertEquals(Config.getPosition3Key130(3, 1), video.getCurrentPosition());
		player.findViewById(R.id.beat_prev).performClick();
		player.findViewById(R.id.beat_prev).performClick();
		assertEquals(Config.getPosition3Key130(2, 7), video.getCurrentPosition());
		player.findViewById(R.id.prevscene_btn).performClick();
		assertEquals(Config.getPosition3Key130(1, 0), video.getCurrentPosition());
		touchUp(chapters.getChildAt(3));
		assertEquals(Config.getPosition3Key130(3, 0), video.getCurrentPosition());
		touchUp(player.mBeats[5]);
		assertEquals(Config.getPosition3Key130(3, 5), video.getCurrentPosition());
		player.findViewById(R.id.play).performClick();
		assertEquals(Status.Play, MediaManager.getInstance().getStatus());
	}

	@Test
	public void tempoAndViewTogglesPlayTheOtherVideoAndAreSaved() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		VideoView video = video(player);
		player.findViewById(R.id.tempo_button).performClick();
		surfaceAppearsAndVideoPrepares(player);
		assertEquals(serverFile("figures/BASIC_STEP_Fast_Front_320x240.mp4"), playing(player));
		assertEquals("Music!!!1_music_Fast.mp3", MediaManager.getInstance().getMusic().getServerFileName());
		assertEquals("QQS_rhytm_Fast.mp3", MediaManager.getInstance().getRhytm().getServerFileName());
		assertTrue(player.findViewById(R.id.tempo_button).isSelected());
		player.findViewById(R.id.nextscene_btn).performClick();
		assertEquals(8 * Tempo.Fast.getDurationOfBeat(), video.getCurrentPosition());
		player.findViewById(R.id.beat_next).performClick();
		assertEquals(9 * Tempo.Fast.getDurationOfBeat(), video.getCurrentPosition());

		player.findViewById(R.id.view_button).performClick();
		surfaceAppearsAndVideoPrepares(player);
		assertEquals(serverFile("figures/BASIC_STEP_Fast_Back_320x240.mp4"), playing(player));
		assertTrue(player.findViewById(R.id.view_button).isSelected());

		newProcess();
		UserOptions saved = UserOptionsManager.getInstance(player).getmUserOptions();
		assertEquals(Tempo.Fast, saved.tempo);
		assertEquals(models.ViewFB.Back, saved.view);
	}

	@Test
	public void loopAndDescriptionTogglesAreSavedAndTheChapterDescriptionShows() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		TextView subtitle = (TextView) player.findViewById(R.id.subtitle_label);
		player.findViewById(R.id.loop_button).performClick();
		player.findViewById(R.id.subtitle_button).performClick();
		assertTrue(player.findViewById(R.id.loop_button).isSelected());
		assertTrue(player.findViewById(R.id.subtitle_button).isSelected());
		assertEquals(View.VISIBLE, subtitle.getVisibility());

		video(player).seekTo(Config.getPosition3Key130(2, 0) + 10);
		timePasses(1200);
		assertEquals("Close on 3", subtitle.getText().toString());

		newProcess();
		UserOptions saved = UserOptionsManager.getInstance(player).getmUserOptions();
		assertTrue(saved.isLooping);
		assertTrue(saved.isDescription);
	}
}
