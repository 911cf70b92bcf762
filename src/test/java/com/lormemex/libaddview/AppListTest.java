/*
 * Drives AppList end to end through ExampleActivity under Robolectric, against a ListServer on a
 * loopback port that setUp starts for each test after clearing AppList's singleton field. The
 * helpers reach AppList's loading thread by reflection, join it, then idle the main looper so that
 * whatever the load posted to the UI thread runs before the asserts. serveChanged rewrites the
 * stub list into a temporary folder and restarts the server there. hold adds a /held path whose
 * reply waits on a latch, so a test can act while a load is still in flight.
 */
package com.lormemex.libaddview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import listserver.ListServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/**
 * The jobs, run as a game runs them: ExampleActivity starts AppList against the stand-in list
 * server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppListTest {

	/**
	 * Path relative to the served root; both stubs/ and the temporary folder hold the list here.
	 */
	private static final String LIST = "/app/add-android-v2.json";
	/**
	 * The market link the first game shown, Card Castle, is expected to open.
	 */
	private static final String MARKET = "market://details?id=com.lormemex.cardcastle&referrer=utm_source%3Dinhouseadd";

	/**
	 * A new empty folder for each test, used as the server root by serveChanged.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * serveChanged replaces this server, so tearDown stops whichever one is current.
	 */
	private HttpServer server;
	/**
	 * Kept so that a test can drive the activity's lifecycle, as stopWhileLoadingShowsNothing does
	 * with pause().
	 */
	private ActivityController<ExampleActivity> controller;

	@Before
	public void setUp() throws Exception {
		// AppList is a process-wide singleton: each test starts with a new one.
		Field instance = AppList.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// A null target is how reflection writes a static field; without the reset, state left by
		// an earlier test would carry over.
		instance.set(null, null);
		// A relative path, resolved against the working directory the tests run in.
		server = ListServer.start(new File("stubs"));
	}

	@After
	public void tearDown() {
		// A delay of 0 closes the server at once, without waiting for exchanges still open.
		server.stop(0);
	}

	/** Starts the example activity against the list at path, without waiting for the load. */
	private ExampleActivity start(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
				.putExtra(ExampleActivity.EXTRA_LIST_URL, "http://127.0.0.1:" + server.getAddress().getPort() + path);
		// setup() runs create, start and resume, so the URL is already stored and the activity
		// handed to AppList when this returns.
		controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
		return controller.get();
	}

	private ExampleActivity open(String path) throws Exception {
		ExampleActivity activity = start(path);
		finishLoading(loadingThread());
		return activity;
	}

	private static Thread loadingThread() throws Exception {
		Field thread = AppList.class.getDeclaredField("mThread");
		thread.setAccessible(true);
		// Read from the current instance; the field may hold null, which finishLoading accepts.
		return (Thread) thread.get(AppList.instance());
	}

	/** Waits for the loading thread, then runs what it handed to the UI thread. */
	private static void finishLoading(Thread thread) throws Exception {
		if (thread != null) {
			// Bounded wait: a load that hangs makes the asserts fail after 10 seconds instead of
			// blocking the run.
			thread.join(10000);
		}
		// Robolectric holds tasks posted to the main looper until it is idled, so without this the
		// dialog would never appear.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog(Activity activity) {
		// The fragment tag differs from the dialog title; null here is how tests check that
		// nothing was shown.
		AppListDialog fragment = (AppListDialog) activity.getFragmentManager().findFragmentByTag("Games from us!");
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Serves the stub list with a change, from a folder of its own. */
	private void serveChanged(Consumer<OurGames> change) throws IOException {
		OurGames games = new Gson().fromJson(new FileReader("stubs" + LIST), OurGames.class);
		change.accept(games);
		// The leading slash of LIST still lands under the folder, just as ListServer joins a
		// request path to its root.
		File list = new File(folder.getRoot(), LIST);
		list.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(list);
		new Gson().toJson(games, writer);
		writer.close();
		server.stop(0);
		// Must run before start or open, since those build the URL from whatever port the current
		// server has.
		server = ListServer.start(folder.getRoot());
	}

	/** Serves the stub list at /held once the returned latch is counted down. */
	private CountDownLatch hold() {
		final CountDownLatch latch = new CountDownLatch(1);
		// A more specific context than ListServer's "/", so requests to /held take this handler.
		server.createContext("/held", exchange -> {
			try {
				// The reply is held until the test counts down; an interrupt simply falls through
				// and serves the list.
				latch.await();
			} catch (InterruptedException e) {
			}
			// Same bytes as LIST, so a held load ends with the normal stub list.
			byte[] body = Files.readAllBytes(Paths.get("stubs" + LIST));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		return latch;
	}

	@Test
	public void showsTheGamesDialog() throws Exception {
		ExampleActivity activity = open(LIST);

		AlertDialog dialog = dialog(activity);
		assertTrue(dialog.isShowing());
		assertEquals("Games from us, Enjoy!", shadowOf(dialog).getTitle());
		// The game's own entry and the disabled one are dropped, the rest sorted by sortOrder.
		Applications games = AppList.instance().applications();
		assertEquals(2, games.applications.size());
		assertEquals("Card Castle", games.applications.get(0).name);
		assertEquals("Sky Hopper", games.applications.get(1).name);
		assertEquals("Card Castle", text(dialog, R.id.nameText));
		// One thumbnail per remaining game.
		assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.thumbNailLayout)).getChildCount());
		System.out.println("Shown: \"" + shadowOf(dialog).getTitle() + "\" with " + games.applications.get(0).name
				+ " in the main panel, then " + games.applications.get(1).name);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertTrue(prefs.getLong(AppList.lastInHouseAddTimeKey, 0) > 0);
		// The stub's period of 86400 seconds is stored in milliseconds: 86400 × 1000 = 86,400,000,
		// one day.
		assertEquals(86400L * 1000, prefs.getLong(AppList.inHouseAddPeriodKey, 0));
	}

	@Test
	public void waitsForThePeriodThenShowsTheLoadedListAgain() throws Exception {
		ExampleActivity activity = open(LIST);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		AppList.instance().start();
		// Immediately after a showing, so the period has not passed.
		finishLoading(loadingThread());
		// Still one dialog: a second start within the period shows nothing.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Once the period has passed the list already loaded is shown: no server is needed.
		server.stop(0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		long period = prefs.getLong(AppList.inHouseAddPeriodKey, 0);
		// Sets the last showing just past the period, e.g. now − 86,400,000 − 1 for the stub's
		// day.
		prefs.edit().putLong(AppList.lastInHouseAddTimeKey, System.currentTimeMillis() - period - 1).commit();
		AppList.instance().start();
		// No join is needed: the dialog comes from the list already held, posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
		// getShownDialogs counts every dialog shown in the test, so two means one new showing.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void thumbnailClickShowsThatGame() throws Exception {
		AlertDialog dialog = dialog(open(LIST));

		((LinearLayout) dialog.findViewById(R.id.thumbNailLayout)).getChildAt(1).performClick();

		assertEquals("Sky Hopper", text(dialog, R.id.nameText));
		assertEquals("Hop from cloud to cloud.", text(dialog, R.id.descriptionText));
		// The main panel takes the clicked game's background colour as well as its texts.
		assertEquals(Color.parseColor("#DCE8FA"),
				((ColorDrawable) dialog.findViewById(R.id.mainLayout).getBackground()).getColor());
	}

	@Test
	public void downloadAndMainIconOpenTheMarketAndKeepTheDialog() throws Exception {
		ExampleActivity activity = open(LIST);
		AlertDialog dialog = dialog(activity);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity also removes the intent, so the next check sees only the icon's
		// start.
		assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
		// Opening the market leaves the dialog up.
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.appImage).performClick();
		assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void downloadFallsBackToTheGamesUrlWithoutAMarket() throws Exception {
		ExampleActivity activity = open(LIST);
		String url = "https://play.example/store/apps/details?id=com.lormemex.cardcastle&referrer=utm_source%3Dinhouseadd";
		// With this set, starting an intent that no activity resolves throws, so the market link
		// fails and only the registered web URL can open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// The registered intent must match the one the click builds, action and data both.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);

		dialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The fallback link carries the same package id and referrer as the market link.
		assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void closeCancelsTheDialog() throws Exception {
		AlertDialog dialog = dialog(open(LIST));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
	}

	@Test
	public void stopWhileLoadingShowsNothing() throws Exception {
		CountDownLatch paused = hold();
		ExampleActivity activity = start("/held");
		// Taken before pausing, so the join waits for the very thread that was loading.
		Thread loading = loadingThread();

		// Pausing the game calls stop().
		controller.pause();
		// Releases the reply only after stop(), so the load completes after the game has paused.
		paused.countDown();
		finishLoading(loading);

		assertNull(dialog(activity));
		// A load finished after stop() is neither shown nor kept.
		assertFalse(AppList.instance().isLoaded());
	}

	@Test
	public void askTheList() throws Exception {
		AppList list = AppList.instance();
		// A choice made before loading; the asserts after open show it does not carry over.
		list.setCurrentApplication(1);
		assertFalse(list.isLoaded());
		assertNull(list.application());
		assertNull(list.applications());

		open(LIST);
		assertTrue(list.isLoaded());
		assertEquals("Card Castle", list.application().name);
		list.setCurrentApplication(2);
		list.setCurrentApplication(-1);
		// Index 2 is past the two games and −1 is negative; neither moves the selection from the
		// first game.
		assertEquals("Card Castle", list.application().name);
		list.setCurrentApplication(1);
		assertEquals("Sky Hopper", list.application().name);
	}

	@Test
	public void showsLateAfterTheStateIsSaved() throws Exception {
		CountDownLatch saved = hold();
		ExampleActivity activity = start("/held");

		// After the state is saved, an ordinary fragment commit throws, yet the late load must
		// still show the dialog.
		new Instrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
		saved.countDown();
		finishLoading(loadingThread());

		assertTrue(dialog(activity).isShowing());
		// The dialog is expected as exactly one back stack entry.
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void listNotThereShowsNothingAndALaterStartTriesAgain() throws Exception {
		// ListServer answers 404 for this path.
		ExampleActivity activity = open("/app/missing.json");
		assertNull(dialog(activity));
		assertFalse(AppList.instance().isLoaded());

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(AppList.inHouseAddListUrlKey, "http://127.0.0.1:" + server.getAddress().getPort() + LIST).commit();
		AppList.instance().start();
		finishLoading(loadingThread());
		assertTrue(dialog(activity).isShowing());
	}

	@Test
	public void iconThatDoesNotDecodeShowsNothing() throws Exception {
		// Entry 3 gets Base64 of bytes that are no image; one icon that fails to decode is enough
		// for nothing to be shown.
		serveChanged(games -> games.applications.get(3).imageData = Base64.encodeToString("not an image".getBytes(), Base64.DEFAULT));

		assertNull(dialog(open(LIST)));
		assertFalse(AppList.instance().isLoaded());
	}

	@Test
	public void noGameLeftAfterDroppingShowsNothing() throws Exception {
		// Beside the game's own entry, three disabled ones in a row.
		serveChanged(games -> games.applications.forEach(app -> app.enabled = false));

		assertNull(dialog(open(LIST)));
		assertFalse(AppList.instance().isLoaded());
	}

	@Test
	public void dialogWithoutSetGamesUsesAppListsListAndOneWithNoGamesIsNotShown() throws Exception {
		ExampleActivity activity = open(LIST);

		// Without setGames the dialog draws AppList's loaded list, hence two thumbnails.
		new AppListDialog().show(activity.getFragmentManager(), "again");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog again = ((AppListDialog) activity.getFragmentManager().findFragmentByTag("again")).getDialog();
		assertEquals(2, ((LinearLayout) again.findViewById(R.id.thumbNailLayout)).getChildCount());

		OurGames none = new OurGames();
		// An empty list with settings left null.
		none.applications = new ArrayList<Application>();
		AppListDialog empty = new AppListDialog();
		empty.setGames(none);
		empty.show(activity.getFragmentManager(), "empty");
		shadowOf(Looper.getMainLooper()).idle();
		// A dialog with no games is never created.
		assertNull(empty.getDialog());
		// Only the first dialog and "again" were shown.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
