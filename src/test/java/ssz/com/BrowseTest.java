/*
 * Exercises the browsing and buying screens from the category screen inward: opening figure lists
 * and packages, switching levels, the per-row buttons, downloading, repairing and sampling
 * figures, and buying a package through billing. The helpers here turn a list row into the labels
 * of its visible buttons, and decrypt a stored video with the figure's key so it can be compared
 * with the server's file. Checks run after finishTasks() wherever a click starts background work.
 * Tests that span launches call newProcess() and start() again, so what they read afterwards comes
 * from what the app kept or fetched.
 */
package ssz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.CipherInputStream;

import org.junit.Test;

import billing.util.IabHelper;
import models.DeviceFigure;
import models.Figure;
import models.Tempo;
import models.ViewFB;
import salsa.Config;
import singletons.EncryptManager;
import singletons.MediaManager;
import utils.UserOptionsManager;

public class BrowseTest extends AppTestBase {

	/** The visible buttons of a figure row, by their labels. */
	private static List<String> buttons(Activity screen, String niceName) {
		// The row is found by the name's position in figureNames, so figureRows and figureNames
		// must list rows in the same order; a name not on screen gives index -1 and the lookup
		// fails rather than returning an empty list.
		View row = figureRows(screen).get(figureNames(screen).indexOf(niceName));
		List<String> shown = new ArrayList<String>();
		// The labels are checked in the fixed order repair, sample, buy, so each expected list in
		// the tests follows that order.
		for (int label : new int[] { R.id.repair_button_text, R.id.sample_button_text, R.id.buy_button_text }) {
			TextView text = (TextView) row.findViewById(label);
			// Only VISIBLE labels count; INVISIBLE and GONE ones are both left out.
			if (text.getVisibility() == View.VISIBLE) {
				shown.add(text.getText().toString());
			}
		}
		return shown;
	}

	private static String decrypted(String figure, String cardPath) throws Exception {
		// The cipher comes from EncryptManager for the named figure, so a file decrypts to the
		// original only if it was written with that figure's stored key.
		InputStream in = new CipherInputStream(new FileInputStream(cardPath), EncryptManager.getInstance().DecryptInit(figure));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		// The bytes are turned into a String with the default charset, the same way the expected
		// original is compared as a String.
		return out.toString();
	}

	private static void level(FigureListActivity list, int buttonId) {
		// Clicking a level button changes which figures the already open list shows, and the tests
		// read it again with figureNames.
		list.findViewById(buttonId).performClick();
	}

	@Test
	public void categoryScreenOpensAFigureListAPackageAndTheSite() {
		MainActivity main = start();
		FigureListActivity turns = openRow(main, R.id.category_list, "Turns");
		assertEquals("Turns", ((TextView) turns.findViewById(R.id.list_header_text)).getText());
		// The package row's header drops the " (package)" suffix shown on the category screen.
		PackageInspectActivity pack = openRow(main, R.id.category_list, "Turn Pack (package)");
		assertEquals("Turn Pack", ((TextView) pack.findViewById(R.id.list_header_text)).getText());
		main.findViewById(R.id.icon_button).performClick();
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// checked only once.
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.dance-school.example", site.getDataString());
	}

	@Test
	public void figureListsShowACategoryByLevelAndMyFiguresWithEachRowsButtons() throws Exception {
		MainActivity main = start();
		FigureListActivity turns = openRow(main, R.id.category_list, "Turns");
		assertEquals(Arrays.asList("Cross turn"), figureNames(turns));
		// At the default level Turns shows only Cross turn, which is not bought, so its only
		// visible button is Sample.
		assertEquals(Arrays.asList("Sample"), buttons(turns, "Cross turn"));
		// Double turn is listed only after switching to the advanced level, and the advanced
		// button is then marked selected.
		level(turns, R.id.advanced_button);
		assertTrue(turns.findViewById(R.id.advanced_button).isSelected());
		assertEquals(Arrays.asList("Double turn"), figureNames(turns));
		FigureListActivity basics = openRow(main, R.id.category_list, "Basics");
		assertEquals(Arrays.asList("Download"), buttons(basics, "Basic step"));
		level(basics, R.id.interm_button);
		assertEquals(Arrays.asList("Side step"), figureNames(basics));
		assertTrue(figureNames(openRow(main, R.id.category_list, "My Figures")).isEmpty());

		// a key kept on the server for this device makes its figure one of "My Figures"
		String[] device = MediaManager.getInstance().getDeviceId();
		// Opening and closing the stream is enough to send this GET to the device-figure upload
		// address, storing a key for Cross turn under this device.
		new URL(Config.getServerdevicefigureupload() + "?figure=CROSS_TURN&device=" + device[0] + "&email="
				+ device[1] + "&key=00112233445566778899aabbccddeeff").openStream().close();
		// The list is read after a fresh start, so the server-side key is picked up by the start
		// rather than by the list already on screen.
		newProcess();
		FigureListActivity mine = openRow(start(), R.id.category_list, "My Figures");
		assertEquals(Arrays.asList("Cross turn"), figureNames(mine));
		// A figure with a key for this device counts as owned, but its videos are not on the
		// device yet, so Download replaces Sample.
		assertEquals(Arrays.asList("Download"), buttons(mine, "Cross turn"));
	}

	@Test
	public void downloadStoresTheKeyOnTheServerAndHereAndFourEncryptedVideos() throws Exception {
		MainActivity main = start();
		// A directory at the path of one video file makes writing that file fail, so the first
		// download has to fail as a whole.
		File blocked = new File(Figure.createVideoUrl("BASIC_STEP", Tempo.Fast, ViewFB.Back));
		blocked.mkdirs();
		FigureListActivity basics = download(main, "Basics", "Basic step");
		// After the failed attempt the row still offers Download and the figure is not marked as
		// present.
		assertEquals(Arrays.asList("Download"), buttons(basics, "Basic step"));
		assertFalse(Figure.exists("BASIC_STEP"));
		rowButton(basics, "Basic step", R.id.buy_button).performClick();
		finishTasks();
		assertEquals(Arrays.asList("Repair", "Play"), buttons(basics, "Basic step"));
		// Two download attempts lead to a single key upload.
		assertEquals(1, server.uploads().size());
		String key = server.uploads().get(0).get("key");
		assertEquals(key, DeviceFigure.getDeviceFigureByFigureName("BASIC_STEP").getEncryptkey());
		// The same key is held by the DeviceFigure record and by the first device figure read from
		// the database.
		assertEquals(key, utils.Helper.GetDeviceFiguresFromDB()[0].getEncryptkey());
		// Every tempo and view pair has its own stored video file.
		for (Tempo tempo : Tempo.values()) {
			for (ViewFB view : ViewFB.values()) {
				String card = Figure.createVideoUrl("BASIC_STEP", tempo, view);
				String original = serverFile("figures/BASIC_STEP_" + tempo + "_" + view + "_320x240.mp4");
				// The stored file differs from the server's file, yet decrypting it with the
				// figure's key gives back that file exactly.
				assertFalse(original.equals(new String(Files.readAllBytes(new File(card).toPath()))));
				assertEquals(original, decrypted("BASIC_STEP", card));
			}
		}
	}

	@Test
	public void repairDownloadsTheFigureAgainWithItsKey() throws Exception {
		FigureListActivity basics = download(start(), "Basics", "Basic step");
		File card = new File(Figure.createVideoUrl("BASIC_STEP", Tempo.Fast, ViewFB.Back));
		long size = card.length();
		// Overwriting one video with a few bytes breaks it; repair must bring back both its length
		// and its decrypted content.
		Files.write(card.toPath(), "damaged".getBytes());
		rowButton(basics, "Basic step", R.id.repair_button).performClick();
		finishTasks();
		assertEquals(size, card.length());
		assertEquals(serverFile("figures/BASIC_STEP_Fast_Back_320x240.mp4"), decrypted("BASIC_STEP", card.getPath()));
		// The upload count is still one, so repair uses the key already stored instead of sending
		// a new one.
		assertEquals(1, server.uploads().size());
	}

	@Test
	public void sampleOfAPaidFigurePlaysInSampleModeUntilTheSamplesAreUsedUp() throws Exception {
		FigureListActivity turns = openRow(start(), R.id.category_list, "Turns");
		rowButton(turns, "Cross turn", R.id.sample_button).performClick();
		finishTasks();
		// A sample of an unbought figure still downloads its videos before the player opens.
		assertTrue(Figure.exists("CROSS_TURN"));
		// peek leaves the intent in place, so next(turns) can still open the player from it.
		assertTrue(shadowOf(turns).peekNextStartedActivity().getBooleanExtra("sample", false));
		FigurePlayerActivity player = next(turns);
		assertEquals(View.VISIBLE, player.findViewById(R.id.sample_view).getVisibility());
		// Sample mode disables tempo and favourites but keeps the categories button usable.
		assertFalse(player.findViewById(R.id.tempo_button).isEnabled());
		assertFalse(player.findViewById(R.id.favorites_button).isEnabled());
		assertTrue(player.findViewById(R.id.category_button).isEnabled());

		// The first sample was used above, so the loop uses the rest; with NumberOfSamples at 3 it
		// clicks twice more.
		for (int sample = 2; sample <= Config.NumberOfSamples; sample++) {
			assertTrue(rowButton(turns, "Cross turn", R.id.sample_button).isEnabled());
			rowButton(turns, "Cross turn", R.id.sample_button).performClick();
			// Later samples start the player right after the click, with no background work to
			// wait for.
			assertEquals("CROSS_TURN", shadowOf(turns).getNextStartedActivity().getStringExtra("figure"));
		}
		// Once all samples are used the Sample button is disabled and the options manager also
		// refuses further samples.
		assertFalse(rowButton(turns, "Cross turn", R.id.sample_button).isEnabled());
		assertFalse(UserOptionsManager.getInstance(turns).canViewSampleForFigure("CROSS_TURN"));
	}

	@Test
	public void packageScreenBuysOnlyWhenBillingAnswersPaid() throws Exception {
		MainActivity main = start();
		PackageInspectActivity pack = openRow(main, R.id.category_list, "Turn Pack (package)");
		// The package screen shows the package price in its header.
		assertEquals("3.99", ((TextView) pack.findViewById(R.id.header_buy)).getText());
		assertEquals(Arrays.asList("Cross turn", "Double turn"), figureNames(pack));
		assertEquals(Arrays.asList("Sample"), buttons(pack, "Cross turn"));
		// Without a paid answer from billing the buy click changes neither row nor the figure's
		// purchased flag.
		pack.findViewById(R.id.package_buy_button).performClick();
		assertEquals(Arrays.asList("Sample"), buttons(pack, "Double turn"));
		assertFalse(Figure.getFigureByName("CROSS_TURN").isPurchased());

		// From here billing answers every purchase as paid.
		IabHelper.setPurchasesPaidForTesting(true);
		pack.findViewById(R.id.package_buy_button).performClick();
		// Both rows switch to Download right after the click, before the key uploads run.
		assertEquals(Arrays.asList("Download"), buttons(pack, "Cross turn"));
		assertEquals(Arrays.asList("Download"), buttons(pack, "Double turn"));
		finishTasks();
		// One upload per figure in the package, each carrying this device's id.
		assertEquals(2, server.uploads().size());
		for (Map<String, String> upload : server.uploads()) {
			assertEquals(MediaManager.getInstance().getDeviceId()[0], upload.get("device"));
		}
		// My Figures shows only Cross turn, matching the Turns list, where Double turn appears
		// only at the advanced level.
		assertEquals(Arrays.asList("Cross turn"), figureNames(openRow(main, R.id.category_list, "My Figures")));
	}

	@Test
	public void aPurchaseTheServerDoesNotTakeStaysQueuedUntilAStartWhereItDoes() throws Exception {
		PackageInspectActivity pack = openRow(start(), R.id.category_list, "Turn Pack (package)");
		// With the server stopped, the purchase goes through billing but the figures cannot be
		// reported.
		server.stop();
		IabHelper.setPurchasesPaidForTesting(true);
		pack.findViewById(R.id.package_buy_button).performClick();
		finishTasks();
		List<String> queued = UserOptionsManager.getInstance(pack).getmUserOptions().boughtFigureToSend;
		// The queue is compared sorted, so the order it is filled in does not matter.
		assertEquals(Arrays.asList("CROSS_TURN", "DOUBLE_TURN"), queued.stream().sorted().toList());

		newProcess();
		start();
		// A start with the server still down keeps both figures queued.
		assertEquals(2, UserOptionsManager.getInstance(null).getmUserOptions().boughtFigureToSend.size());

		serve();
		// Once the server answers again, the next start sends both queued figures and empties the
		// queue.
		newProcess();
		start();
		assertEquals(2, server.uploads().size());
		assertTrue(UserOptionsManager.getInstance(null).getmUserOptions().boughtFigureToSend.isEmpty());
	}

	@Test
	public void aPurchaseMadeOfflineIsReportedAtTheNextOnlineStart() throws Exception {
		MainActivity main = start();
		PackageInspectActivity pack = openRow(main, R.id.category_list, "Turn Pack (package)");
		ConnectivityManager connectivity = (ConnectivityManager) pack.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back after the offline part.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		IabHelper.setPurchasesPaidForTesting(true);
		pack.findViewById(R.id.package_buy_button).performClick();
		// Offline, both figures are queued at the click itself, in package order, with no
		// background work to wait for.
		assertEquals(Arrays.asList("CROSS_TURN", "DOUBLE_TURN"),
				UserOptionsManager.getInstance(pack).getmUserOptions().boughtFigureToSend);
		assertTrue(server.uploads().isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		newProcess();
		start();
		assertEquals(2, server.uploads().size());
		assertTrue(UserOptionsManager.getInstance(null).getmUserOptions().boughtFigureToSend.isEmpty());
		// After the online start the queued figure is also marked purchased.
		assertTrue(Figure.getFigureByName("DOUBLE_TURN").isPurchased());
	}
}
