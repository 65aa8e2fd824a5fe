/*
 * Drives the figure player and the screens it opens: playing the decrypted video, moving by
 * chapter and beat, pausing with a track set to none, the tempo, view, loop and description
 * toggles, the music and instructor pickers, favourites, sharing, touch gestures and the buttons
 * that leave the player. The main looper's clock is moved by hand with timePasses, so periodic
 * updates and posted work run only when a test lets time pass. Touches are built as MotionEvents
 * and given straight to the player or its buttons, and picker rows are chosen by their position in
 * the list. Saved options are read after newProcess() to show they outlast the launch.
 */
package ssz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import models.Sound;
import models.SoundType;
import models.Status;
import models.Tempo;
import models.UserOptions;
import salsa.Config;
import singletons.MediaManager;
import utils.UserOptionsManager;

public class PlayerTest extends AppTestBase {

	private static String playing(FigurePlayerActivity player) throws Exception {
		// The path handed to the VideoView is read back, so matching the server's plain file shows
		// the player gets a decrypted copy and not the encrypted stored file.
		return new String(Files.readAllBytes(new File(shadowOf(video(player)).getVideoPath()).toPath()));
	}

	private static void timePasses(int ms) {
		// idleFor moves the main looper's clock forward and runs the tasks due in that window;
		// timePasses(0) runs only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touchUp(View v) {
		// A lone ACTION_UP with zero times and coordinates is enough for the chapter and beat
		// buttons, which act on release.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void playsTheDecryptedVideoChapterByChapterAndBeatByBeat() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		VideoView video = video(player);
		// With no saved options the player starts at Normal tempo and the Front view.
		assertEquals(serverFile("figures/BASIC_STEP_Normal_Front_320x240.mp4"), playing(player));
		LinearLayout chapters = (LinearLayout) player.findViewById(R.id.chapterLayout);
		// Of the five chapter children the first and last are GONE, and the third reads "II", so
		// the child index matches the chapter number.
		assertEquals(5, chapters.getChildCount());
		assertEquals(View.GONE, chapters.getChildAt(0).getVisibility());
		assertEquals("II", ((Button) chapters.getChildAt(2)).getText());
		assertEquals(View.GONE, chapters.getChildAt(4).getVisibility());
		// The beat labels come from the QQS counting, which the instructor picker shows as
		// current.
		assertEquals("Q", player.mBeats[0].getText());
		assertEquals("S", player.mBeats[2].getText());

		video.seekTo(Config.getPosition3Key130(2, 2) + 10);
		// Letting 1200 ms pass runs the player's periodic update, which sets the beat counter for
		// the new position.
		timePasses(1200);
		assertEquals("11", ((TextView) player.findViewById(R.id.beat_text)).getText());

		// Pausing first keeps playback from moving the position between each seek and its check.
		player.findViewById(R.id.play).performClick();
		assertEquals(Status.Paused, MediaManager.getInstance().getStatus());
		player.findViewById(R.id.nextscene_btn).performClick();
		assertEquals(Config.getPosition3Key130(3, 0), video.getCurrentPosition());
		player.findViewById(R.id.beat_next).performClick();
		assertEquals(Config.getPosition3Key130(3, 1), video.getCurrentPosition());
		player.findViewById(R.id.beat_prev).performClick();
		player.findViewById(R.id.beat_prev).performClick();
		// Two steps back from chapter 3 beat 1 cross into chapter 2 and land on its last beat, 7,
		// so a chapter has beats 0 to 7.
		assertEquals(Config.getPosition3Key130(2, 7), video.getCurrentPosition());
		// From chapter 2 beat 7 the previous-chapter button goes to the start of chapter 1, not of
		// chapter 2.
		player.findViewById(R.id.prevscene_btn).performClick();
		assertEquals(Config.getPosition3Key130(1, 0), video.getCurrentPosition());
		touchUp(chapters.getChildAt(3));
		assertEquals(Config.getPosition3Key130(3, 0), video.getCurrentPosition());
		// A beat button jumps to that beat within the current chapter, here chapter 3 beat 5.
		touchUp(player.mBeats[5]);
		assertEquals(Config.getPosition3Key130(3, 5), video.getCurrentPosition());
		player.findViewById(R.id.play).performClick();
		assertEquals(Status.Play, MediaManager.getInstance().getStatus());

		MediaManager manager = MediaManager.getInstance();
		manager.setRepeatChapter(true);
		touchUp(player.mBeats[7]);
		// With chapter repeat on, the step after beat 7 of chapter 3 wraps to its beat 0 instead
		// of moving to chapter 4.
		player.findViewById(R.id.beat_next).performClick();
		assertEquals(Config.getPosition3Key130(3, 0), video.getCurrentPosition());
		// Stepping back is not held inside the repeated chapter: two steps from chapter 3 beat 0
		// give chapter 2 beat 6.
		manager.DecreaseBeat();
		manager.DecreaseBeat();
		assertEquals(2, manager.getCurrentChapter());
		assertEquals(6, manager.getCurrentBeat());
	}

	/**
	 * Plays Basic step in a new launch whose saved options have no music, or no instructor; the
	 * player of the track set to none, never prepared, fails the test at any call its state does
	 * not allow.
	 */
	private static FigurePlayerActivity playWithout(boolean music, boolean instructor, int button) throws Exception {
		// The options are saved before newProcess so the new launch starts with music or
		// instructor set to none.
		UserOptionsManager options = UserOptionsManager.getInstance(RuntimeEnvironment.getApplication());
		options.getmUserOptions().isMusicNone = !music;
		options.getmUserOptions().isInstructorNone = !instructor;
		options.SaveUserOptions();
		newProcess();
		FigureListActivity basics = openRow(start(), R.id.category_list, "Basics");
		// The given button fetches the videos for this launch: buy for the first download, repair
		// once they are already on the device.
		rowButton(basics, "Basic step", button).performClick();
		finishTasks();
		FigurePlayerActivity player = play(basics, "Basic step");
		MediaManager manager = MediaManager.getInstance();
		// With music off the music player gets the strict state checks, with the instructor off
		// the rhythm player does.
		shadowOf(music ? manager.getRhytmPlayer() : manager.getMusicPlayer())
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		return player;
	}

	@Test
	public void pauseStartAndTheSeeksLeaveATrackSetToNoneAlone() throws Exception {
		start();
		// Music is none and the instructor is on, so pausing, starting and seeking must leave the
		// music player untouched.
		FigurePlayerActivity player = playWithout(false, true, R.id.buy_button);
		MediaManager manager = MediaManager.getInstance();
		player.findViewById(R.id.play).performClick();
		assertEquals(Status.Paused, manager.getStatus());
		player.findViewById(R.id.play).performClick();
		assertEquals(Status.Play, manager.getStatus());
		// Seeking the rhythm track and running due work keeps it playing.
		manager.getRhytmPlayer().seekTo(0);
		timePasses(0);
		assertTrue(manager.getRhytmPlayer().isPlaying());

		// Basic step was downloaded in the first part, so this launch uses the repair button.
		player = playWithout(true, false, R.id.repair_button);
		manager = MediaManager.getInstance();
		player.findViewById(R.id.play).performClick();
		manager.getMusicPlayer().seekTo(0);
		timePasses(0);
		// While paused, a seek on the music track does not restart it.
		assertFalse(manager.getMusicPlayer().isPlaying());
		player.findViewById(R.id.play).performClick();
		assertEquals(Status.Play, manager.getStatus());
	}

	@Test
	public void tempoAndViewTogglesPlayTheOtherVideoAndAreSaved() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		VideoView video = video(player);
		player.findViewById(R.id.tempo_button).performClick();
		// The other tempo loads another video file, so the surface and preparation must happen
		// again before it plays.
		surfaceAppearsAndVideoPrepares(player);
		assertEquals(serverFile("figures/BASIC_STEP_Fast_Front_320x240.mp4"), playing(player));
		// Music and counting follow the tempo too and switch to their Fast files.
		assertEquals("Music!!!1_music_Fast.mp3", MediaManager.getInstance().getMusic().getServerFileName());
		assertEquals("QQS_rhytm_Fast.mp3", MediaManager.getInstance().getRhytm().getServerFileName());
		assertTrue(player.findViewById(R.id.tempo_button).isSelected());
		player.findViewById(R.id.nextscene_btn).performClick();
		// The next chapter starts eight beats in; at Fast that is 8 times Fast's beat duration,
		// and one beat more is 9 times it.
		assertEquals(8 * Tempo.Fast.getDurationOfBeat(), video.getCurrentPosition());
		player.findViewById(R.id.beat_next).performClick();
		assertEquals(9 * Tempo.Fast.getDurationOfBeat(), video.getCurrentPosition());

		// The view toggle keeps the Fast tempo and loads the Back video.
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

		// Seeking into chapter 2 and letting time pass makes the description label show that
		// chapter's text.
		video(player).seekTo(Config.getPosition3Key130(2, 0) + 10);
		timePasses(1200);
		assertEquals("Close on 3", subtitle.getText().toString());

		newProcess();
		UserOptions saved = UserOptionsManager.getInstance(player).getmUserOptions();
		assertTrue(saved.isLooping);
		assertTrue(saved.isDescription);
	}

	private static MusicListActivity picker(FigurePlayerActivity player, int buttonId) {
		player.findViewById(buttonId).performClick();
		// The picker is the activity that the player's button started.
		return next(player);
	}

	private static void pick(MusicListActivity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.music_list);
		// The row is clicked by its position among the list's row texts; no view is passed.
		list.performItemClick(null, rows(list).indexOf(name), 0);
	}

	private static void answer(int button) {
		// The button of the newest alert dialog is clicked, then due work runs so the answer takes
		// effect.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		timePasses(0);
	}

	private static boolean ticked(MusicListActivity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.music_list);
		View row = list.getAdapter().getView(rows(list).indexOf(name), null, list);
		// A row is ticked when its TextView has a drawable in the right-hand slot, index 2 of the
		// left, top, right, bottom array.
		return ((TextView) row).getCompoundDrawables()[2] != null;
	}

	@Test
	public void musicPickerMarksTheCurrentOneDownloadsAMissingOneAndClearsWithNone() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		MusicListActivity picker = picker(player, R.id.music_button);
		// Music 1 was fetched at start; Music 2 is offered but not on the device yet.
		assertEquals(Arrays.asList("Music 1", "Music 2", "None"), rows((ListView) picker.findViewById(R.id.music_list)));
		assertTrue(ticked(picker, "Music 1"));
		assertFalse(ticked(picker, "Music 2"));
		pick(picker, "Music 2");
		// Picking a track that is not on the device asks first, and the positive answer starts its
		// download.
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> picker.isFinishing());
		assertTrue(Sound.exists("Music 2", SoundType.music));
		assertEquals(serverFile("sounds/Music!!!2_music_Fast.mp3"),
				new String(Files.readAllBytes(new File(Config.getCardSoundDir(), "Music!!!2_music_Fast.mp3").toPath())));
		assertEquals("Music!!!2", MediaManager.getInstance().getMusic().getName());

		MusicListActivity again = picker(player, R.id.music_button);
		assertTrue(ticked(again, "Music 2"));
		// Picking None closes the picker at once, with no dialog, and saves music as none.
		pick(again, "None");
		assertTrue(again.isFinishing());
		assertTrue(UserOptionsManager.getInstance(player).getmUserOptions().isMusicNone);
	}

	@Test
	public void instructorPickerAppliesACountingAndNeedsTheNetworkToDownload() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		MusicListActivity picker = picker(player, R.id.instructor_button);
		// The counting rows are sorted by name, with None among them.
		assertEquals(Arrays.asList("LRL", "None", "OneFive", "QQS"), rows((ListView) picker.findViewById(R.id.music_list)));
		assertTrue(ticked(picker, "QQS"));

		ConnectivityManager connectivity = (ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Without a network the download is refused with a toast and nothing is stored.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pick(picker, "LRL");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
		assertFalse(Sound.exists("LRL", SoundType.rhytm));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back but the server stopped, the download fails, the picker stays open
		// and the counting is unchanged.
		server.stop();
		pick(picker, "LRL");
		answer(AlertDialog.BUTTON_POSITIVE);
		finishTasks();
		assertFalse(picker.isFinishing());
		assertEquals("Q", player.mBeats[0].getText());

		serve();
		pick(picker, "LRL");
		answer(AlertDialog.BUTTON_POSITIVE);
		// Once the download succeeds the picker closes and the beat labels follow the LRL
		// counting.
		waitUntil(() -> picker.isFinishing());
		assertEquals("L", player.mBeats[0].getText());
		assertEquals("R", player.mBeats[1].getText());

		MusicListActivity again = picker(player, R.id.instructor_button);
		// QQS is already on the device, so picking it applies it at once, with no dialog, and
		// saves it as the instructor.
		pick(again, "QQS");
		assertTrue(again.isFinishing());
		assertEquals("Q", player.mBeats[0].getText());
		assertEquals("QQS", UserOptionsManager.getInstance(player).getmUserOptions().instructor);

		MusicListActivity closed = picker(player, R.id.instructor_button);
		// The close button finishes the picker without a choice.
		closed.findViewById(R.id.close_button).performClick();
		assertTrue(closed.isFinishing());
	}

	@Test
	public void favouritesKeepTheNewestEightAndShowThem() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		UserOptions options = UserOptionsManager.getInstance(player).getmUserOptions();
		// The list is filled to eight entries so adding one more has to drop the oldest.
		for (int i = 1; i <= 8; i++) {
			options.favoriteFigures.add("GONE_" + i);
		}
		player.findViewById(R.id.favorites_button).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(8, options.favoriteFigures.size());
		assertFalse(options.favoriteFigures.contains("GONE_1"));
		// The size stays eight, GONE_1 is gone, and the new figure is last, at index 7.
		assertEquals("BASIC_STEP", options.favoriteFigures.get(7));

		player.findViewById(R.id.favorites_button).performClick();
		// The negative answer opens the favourites list instead of adding.
		answer(AlertDialog.BUTTON_NEGATIVE);
		FigureListActivity favourites = next(player);
		// The GONE_ entries match no figure, so only Basic step is listed.
		assertEquals(Arrays.asList("Basic step"), figureNames(favourites));
	}

	@Test
	public void shareHandsTheFigureAndTheLinkToAndroidsShare() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		player.findViewById(R.id.like_button).performClick();
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent, whose text is checked for the figure name and
		// the site address.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Basic step") && text.contains("http://www.steps-studio.example"));
	}

	private static void touch(FigurePlayerActivity player, int action, int pointers, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The pointers are spread around x 160 by span: span 80 puts pointer 0 at 120 and
			// pointer 1 at 200, and one pointer with span 0 sits at 160.
			coords[i].x = 160 + (i == 0 ? -span : span) / 2;
			coords[i].y = 200;
		}
		long now = SystemClock.uptimeMillis();
		// The event goes straight to the player's onTouchEvent, with pointer ids 0 and up and zero
		// for meta state, buttons, device, edges, source and flags.
		player.onTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void pinch(FigurePlayerActivity player, float fromSpan, float toSpan) {
		// The pointer index is placed in the action bits, so POINTER_DOWN and POINTER_UP refer to
		// the second pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(player, MotionEvent.ACTION_DOWN, 1, 0);
		touch(player, MotionEvent.ACTION_POINTER_DOWN | second, 2, fromSpan);
		for (int step = 1; step <= 10; step++) {
			// The span moves to the target in ten equal steps, 10 ms apart; from 80 to 240 the
			// first step is 96.
			touch(player, MotionEvent.ACTION_MOVE, 2, fromSpan + (toSpan - fromSpan) * step / 10);
			timePasses(10);
		}
		touch(player, MotionEvent.ACTION_POINTER_UP | second, 2, toSpan);
		touch(player, MotionEvent.ACTION_UP, 1, 0);
	}

	private static void tap(FigurePlayerActivity player) {
		touch(player, MotionEvent.ACTION_DOWN, 1, 0);
		touch(player, MotionEvent.ACTION_UP, 1, 0);
		// 400 ms pass after the release so any delayed tap handling has run before the next check.
		timePasses(400);
	}

	@Test
	public void pinchExpandsTheVideoTapTogglesTheToolbarsPinchInShrinks() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		View middle = player.findViewById(R.id.middle_view);
		View top = player.findViewById(R.id.top_toolbar);
		ViewGroup.LayoutParams original = middle.getLayoutParams();
		Point screen = new Point();
		player.getWindowManager().getDefaultDisplay().getSize(screen);

		pinch(player, 80, 240);
		// An expanding pinch sizes the middle view to the full display.
		assertEquals(screen.x, middle.getLayoutParams().width);
		assertEquals(screen.y, middle.getLayoutParams().height);
		tap(player);
		// A tap moves the top toolbar up by its own height, and a second tap brings it back to 0.
		assertEquals(-top.getLayoutParams().height, top.getY(), 0.5);
		tap(player);
		assertEquals(0, top.getY(), 0.5);
		pinch(player, 240, 80);
		// Pinching in restores the very same layout params object the view started with.
		assertSame(original, middle.getLayoutParams());
	}

	@Test
	public void categoriesAndMyFiguresButtonsLeaveThePlayer() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		player.findViewById(R.id.category_button).performClick();
		Intent categories = shadowOf(player).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), categories.getComponent().getClassName());
		// Categories reopens MainActivity with CLEAR_TOP and finishes the player.
		assertTrue((categories.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(player.isFinishing());

		// The player is finishing but its buttons still respond, and My Figures opens the figure
		// list with that header.
		player.findViewById(R.id.myfigures_button).performClick();
		FigureListActivity mine = next(player);
		assertEquals("My Figures", ((TextView) mine.findViewById(R.id.list_header_text)).getText());
	}
}
