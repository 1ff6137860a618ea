/*
 * Shared base for Robolectric tests that start MainGroupActivity against a local HTTP server,
 * which is started once per class. Before each test, AsyncTask work goes to a paused executor, so
 * background jobs run only when a test calls runBackground(). That method drains the executor and
 * then idles the main looper so the results reach the UI. Static helpers find views, check and
 * press the latest AlertDialog, and cut the network.
 */
package com.garvavan.qqlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.WebServer;

/** Runs the app's jobs under Robolectric against the stand-in server; AsyncTasks wait for runBackground(). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * One executor per test instance, so tasks queued in one test never run in the next;
	 * hasQueuedTasks() on it tells a test whether a job was started.
	 */
	final PausedExecutorService background = new PausedExecutorService();

	@BeforeClass
	public static void startServer() throws IOException {
		WebServer.start();
	}

	@Before
	public void holdBackgroundTasks() {
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Starts MainGroupActivity as Android does, with urls[0] in place of the home page where one is given. */
	static ActivityController<MainGroupActivity> launch(String... homeUrl) {
		ActivityController<MainGroupActivity> controller = Robolectric.buildActivity(MainGroupActivity.class);
		// Set on the unbuilt activity because setup() runs onCreate, which is when the home page
		// is requested; setting it afterwards would come too late.
		if (homeUrl.length > 0) controller.get().urls[0] = homeUrl[0];
		return controller.setup();
	}

	static MainGroupActivity start(String... homeUrl) {
		return launch(homeUrl).get();
	}

	static WebView webview(MainGroupActivity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	static void assertShown(MainGroupActivity activity, int id, boolean shown) {
		assertEquals(shown, activity.findViewById(id).getVisibility() == View.VISIBLE);
	}

	static AlertDialog latestDialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The title identifies which dialog is latest, so a wrong dialog fails here rather than in
		// a later message check.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void goOffline() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the AsyncTasks' background work, then the main looper. */
	void runBackground() {
		// Order matters: the background work posts its results to the main looper, so idling first
		// would leave them unhandled.
		background.runAll();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 100 times, 100 ms apart (about ten seconds), idling the looper between
		// tries; on timeout it returns quietly and leaves the caller's next assertion to fail.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
	}
}
