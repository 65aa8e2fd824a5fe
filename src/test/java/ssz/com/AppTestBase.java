package ssz.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import dalvik.system.CloseGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import billing.util.IabHelper;
import contentserver.ContentServer;
import models.DeviceFigure;
import models.Figure;
import models.Package;
import models.Resolution;
import models.Sound;
import models.Status;
import salsa.Config;
import singletons.MediaManager;
import utils.Helper;
import utils.MySQLiteHelper;
import utils.UserOptionsManager;

/**
 * Starts the content server stand-in for each test, points the app at it, and gives every launch
 * a fresh process state (the app keeps its catalogue and singletons in static fields).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final File DATA = new File("stubs/server/data");

	protected ContentServer server;

	/** Runs the app's AsyncTasks, one at a time as Android does, so a test can wait for them. */
	private static ExecutorService tasks;

	/** How many AsyncTasks were handed to the executor, and how many of those have run to their end. */
	private static final AtomicInteger handedOver = new AtomicInteger();
	private static final AtomicInteger finished = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		server = new ContentServer(DATA);
		serve();
		tasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			handedOver.incrementAndGet();
			tasks.execute(() -> {
				try {
					task.run();
				} finally {
					finished.incrementAndGet();
				}
			});
		});
		newProcess();
		// the first commit's data sources leave cursors open; keep their warnings out of the log
		CloseGuard.setEnabled(false);
		// the host's media player plays whatever sound it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopServer() {
		finishTasks();
		tasks.shutdown();
		server.stop();
		System.clearProperty(Config.SERVER_PROPERTY);
	}

	/** Starts the content server stand-in, again after a stop, and points the app at it; returns its address. */
	protected String serve() throws Exception {
		String address = "http://127.0.0.1:" + server.start(0);
		System.setProperty(Config.SERVER_PROPERTY, address);
		return address;
	}

	/** What a new process of the app would start with, once the old one's work is done. */
	protected static void newProcess() throws Exception {
		finishTasks();
		setStatic(UserOptionsManager.class, "instance", null);
		setStatic(MediaManager.class, "mInstance", null);
		setStatic(Figure.class, "allFigures", null);
		setStatic(Figure.class, "allCategories", null);
		setStatic(Figure.class, "sResolution", Resolution.WVGA);
		setStatic(Package.class, "allPackages", null);
		setStatic(Sound.class, "allSounds", new ArrayList<Sound>());
		setStatic(Helper.class, "appContext", null);
		MySQLiteHelper.DATABASE_VERSION = 1;
		DeviceFigure.getAllDeviceFigures().clear();
		IabHelper.setPurchasesPaidForTesting(false);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds; background tasks run meanwhile. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/**
	 * Waits until every AsyncTask handed over so far has run and its result is delivered, and the
	 * app's plain threads (purchase reports, unnamed) have ended.
	 */
	protected static void finishTasks() {
		waitUntil(() -> {
			int done = finished.get();
			int handed = handedOver.get();
			boolean threads = plainThreadsRunning();
			// delivers the results of the tasks counted as finished; may hand over new tasks
			shadowOf(Looper.getMainLooper()).idle();
			return done == handed && !threads && handedOver.get() == handed && !plainThreadsRunning();
		});
	}

	private static boolean plainThreadsRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				return true;
			}
		}
		return false;
	}

	/** A file of the content server's data folder, as text. */
	protected static String serverFile(String name) throws Exception {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()));
	}

	/** The next activity that the given one started, created and resumed. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started by " + from);
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Launches the app, lets the clip end once the catalogue is read and returns the category screen. */
	protected static MainActivity start() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitUntil(() -> Package.getAllPackages() != null);
		VideoView clip = (VideoView) splash.findViewById(R.id.splash_video_view);
		shadowOf(clip).getOnCompletionListener().onCompletion(null);
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash);
	}

	/** Clicks the row with that text on a list screen and returns the screen it opens. */
	protected static <T extends Activity> T openRow(Activity from, int listId, String text) {
		ListView list = (ListView) from.findViewById(listId);
		list.performItemClick(null, rows(list).indexOf(text), 0);
		return next(from);
	}

	/** The figure rows of a list screen, as it shows them now. */
	protected static List<View> figureRows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.figure_list);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	protected static List<String> figureNames(Activity screen) {
		List<String> names = new ArrayList<String>();
		for (View row : figureRows(screen)) {
			names.add(((TextView) row.findViewById(R.id.figure_list_item_text)).getText().toString());
		}
		return names;
	}

	/** A button of the figure row with that nice name, as the list shows it now. */
	protected static View rowButton(Activity screen, String niceName, int buttonId) {
		return figureRows(screen).get(figureNames(screen).indexOf(niceName)).findViewById(buttonId);
	}

	/** Downloads a free figure from its category's list (beginner level). */
	protected static FigureListActivity download(MainActivity main, String category, String niceName) {
		FigureListActivity list = openRow(main, R.id.category_list, category);
		rowButton(list, niceName, R.id.buy_button).performClick();
		finishTasks();
		return list;
	}

	/** Opens the figure from its row; the host's part: the surface appears, the video reports prepared. */
	protected static FigurePlayerActivity play(FigureListActivity list, String niceName) {
		rowButton(list, niceName, R.id.buy_button).performClick();
		FigurePlayerActivity player = next(list);
		surfaceAppearsAndVideoPrepares(player);
		return player;
	}

	protected static void surfaceAppearsAndVideoPrepares(FigurePlayerActivity player) {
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

	protected static VideoView video(FigurePlayerActivity player) {
		return (VideoView) player.findViewById(R.id.new_video_view);
	}

	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}
}
