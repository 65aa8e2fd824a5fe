/*
 * Checks how the app starts: loading the catalogue and sounds from the server, showing the
 * category screen, falling back to saved data offline, the splash screen's skip button and saving
 * options across launches. It also covers starts with no server, with a server that answers an
 * error page, and after a sync that stored only part of its versions. Launches are separated with
 * newProcess(), and SplashScreen is built directly where a test needs to act before the category
 * screen opens.
 */
package ssz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import models.Figure;
import models.Sound;
import models.SoundType;
import models.Tempo;
import models.UserOptions;
import salsa.Config;
import utils.UserOptionsManager;

public class StartTest extends AppTestBase {

	/**
	 * My Figures comes first, then the categories, then active packages with a " (package)"
	 * suffix.
	 */
	private static final List<String> CATEGORY_SCREEN = Arrays.asList("My Figures", "Basics", "Turns", "Styling",
			"Turn Pack (package)");

	private static ListView categories(MainActivity main) {
		return (ListView) main.findViewById(R.id.category_list);
	}

	@Test
	public void onlineStartLoadsTheCatalogueAndSoundsThenListsCategoriesAndActivePackages() {
		MainActivity main = start();
		assertEquals(CATEGORY_SCREEN, rows(categories(main)));
		assertTrue(Sound.exists("Music!!!1", SoundType.music));
		assertTrue(Sound.exists("QQS", SoundType.rhytm));
		// distinct collapses repeated names, so several rhythm entries may share one name.
		assertEquals(Arrays.asList("LRL", "OneFive", "QQS"),
				Arrays.asList(Sound.getAllRhytm().stream().map(Sound::getName).distinct().toArray()));
		// hasDB marks that a catalogue was loaded and saved.
		assertTrue(UserOptionsManager.getInstance(main).getmUserOptions().hasDB);
	}

	@Test
	public void firstStartOfflineAsksForTheNetworkALaterOneUsesTheSavedCatalogue() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashScreen.class).setup();
		// The first start without a network shows a dialog and loads no figures.
		assertEquals("No internet connection!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(Figure.getAllFigures());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		newProcess();
		// This online start saves the catalogue that the offline start below falls back to.
		start();

		newProcess();
		server.stop();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = start();
		// Without network or server, a start with a saved catalogue shows a toast and still lists
		// the full category screen.
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(CATEGORY_SCREEN, rows(categories(main)));
	}

	@Test
	public void skipHidesTheClipWhileTheCatalogueLoadsAndGoesOnOnceItIsIn() throws Exception {
		SplashScreen loaded = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitUntil(() -> UserOptionsManager.getInstance(null).getmUserOptions().hasDB);
		// Loading the catalogue alone does not leave the splash screen; only the skip click does.
		assertNull(shadowOf(loaded).peekNextStartedActivity());
		loaded.findViewById(R.id.splash_skip_button).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(loaded).getNextStartedActivity().getComponent().getClassName());

		newProcess();
		SplashScreen loading = Robolectric.buildActivity(SplashScreen.class).setup().get();
		loading.findViewById(R.id.splash_skip_button).performClick();
		// Skipping before the catalogue is in hides the clip and the skip button and shows the
		// loading screen instead.
		assertEquals(View.GONE, loading.findViewById(R.id.splash_video_view).getVisibility());
		assertEquals(View.GONE, loading.findViewById(R.id.splash_skip_button).getVisibility());
		assertEquals(View.VISIBLE, loading.findViewById(R.id.loading_screen).getVisibility());
		assertNull(shadowOf(loading).peekNextStartedActivity());
		// Once loading ends the main screen starts with no further click.
		waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
		assertEquals(CATEGORY_SCREEN, rows(categories(next(loading))));
	}

	@Test
	public void optionsChosenInOneLaunchAreThereAfterTheNext() throws Exception {
		FigurePlayerActivity player = play(download(start(), "Basics", "Basic step"), "Basic step");
		player.findViewById(R.id.tempo_button).performClick();
		surfaceAppearsAndVideoPrepares(player);
		player.findViewById(R.id.loop_button).performClick();

		newProcess();
		start();
		UserOptions options = UserOptionsManager.getInstance(null).getmUserOptions();
		// The tempo is restored from saved options at start, as is the last figure played.
		assertEquals(Tempo.Fast, Figure.getTempo());
		assertTrue(options.isLooping);
		assertEquals("BASIC_STEP", options.figure);
	}

	@Test
	public void withoutAnAnsweringServerTheFirstStartGoesOnWithAnEmptyCategoryScreen() throws Exception {
		server.stop();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		finishTasks();
		// With no server answering, nothing is loaded and hasDB stays false.
		assertNull(Figure.getAllFigures());
		assertFalse(UserOptionsManager.getInstance(null).getmUserOptions().hasDB);
		splash.findViewById(R.id.splash_skip_button).performClick();
		// Skipping still goes on to the main screen, with an empty category list.
		assertTrue(rows(categories(next(splash))).isEmpty());

		// a server answering with an error page; the intro skipped before the download ends
		newProcess();
		// The server property points the app at a path that answers with an error page.
		System.setProperty(Config.SERVER_PROPERTY, serve() + "/missing");
		SplashScreen errorPage = Robolectric.buildActivity(SplashScreen.class).setup().get();
		errorPage.findViewById(R.id.splash_skip_button).performClick();
		finishTasks();
		assertTrue(rows(categories(next(errorPage))).isEmpty());
	}

	@Test
	public void aSyncThatStoppedBeforeThePackagesIsMadeUpAtTheNextStarts() throws Exception {
		start();
		// the figures' version was stored, the packages' not
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit()
				.putInt("db_version_device2", 0).commit();
		newProcess();
		server.stop();
		SplashScreen offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
		finishTasks();
		offline.findViewById(R.id.splash_skip_button).performClick();
		// Offline, only the rows that come from figures are shown; the package row is missing.
		assertEquals(CATEGORY_SCREEN.subList(0, 4), rows(categories(next(offline))));

		serve();
		newProcess();
		// The next online start syncs the packages too and the package row is back.
		assertEquals(CATEGORY_SCREEN, rows(categories(start())));
	}
}
