/*
 * Tests MainGroupActivity's page behaviour: the launcher shortcut on first start, the welcome and
 * failure screens, tabs, refresh, link handling, downloads, geolocation prompts and WebView
 * lifecycle. Each test starts the activity through AppTestBase and drives the WebView's shadow
 * clients directly, calling idle() where the activity posts UI changes. Failure cases use URLs
 * that the local server answers with 404, or a port where nothing listens.
 */
package com.garvavan.qqlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PageJobsTest extends AppTestBase {

	private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	@Test
	public void firstStartAddsTheShortcutOnce() {
		Application app = RuntimeEnvironment.getApplication();
		start();
		Intent shortcut = null;
		// Keeps the last matching broadcast; the first start must send at least one.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (SHORTCUT.equals(sent.getAction())) shortcut = sent;
		}
		assertNotNull(shortcut);
		assertEquals("窝窝小说阅读", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon is named by its full resource name, as ShortcutIconResource carries it.
		assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);
		Intent launcher = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));
		// Resolving the shortcut's intent proves it launches this activity, not just any launcher
		// entry.
		assertEquals(MainGroupActivity.class.getName(),
				app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

		// The second start runs with the app state left by the first and must send no shortcut
		// broadcast.
		shadowOf(app).clearBroadcastIntents();
		start();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertFalse(SHORTCUT.equals(sent.getAction()));
		}
	}

	@Test
	public void homePageLoadsAtStartAndTheWelcomeHidesWhenItHasLoaded() {
		MainGroupActivity activity = start();
		WebView webview = webview(activity);
		// urls[0] gets four query parameters appended. In this Robolectric setup they are h=470,
		// w=320, mod=robolectric and sys=15, so a change of screen or device config changes this
		// expected URL.
		assertEquals(activity.urls[0] + "&h=470&w=320&mod=robolectric&sys=15", shadowOf(webview).getLastLoadedUrl());
		assertShown(activity, R.id.welcomeLayout, true);
		assertShown(activity, R.id.failLayout, false);

		// Progress 50 keeps the welcome screen. Only 100 hides it and the loading bar and shows
		// the main layout.
		shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 50);
		idle();
		assertShown(activity, R.id.welcomeLayout, true);
		shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 100);
		idle();
		assertShown(activity, R.id.welcomeLayout, false);
		assertShown(activity, R.id.loadingProgress, false);
		assertShown(activity, R.id.failLayout, false);
		assertShown(activity, R.id.mainLayout, true);
	}

	@Test
	public void failScreenShowsWhereTheHomePageAnswers404OrNothingAnswers() {
		// The first path is missing from the served tree, so it answers 404, and nothing listens
		// on port 1. Either way the WebView must load nothing, so the page is judged before any
		// load.
		for (String home : new String[] { "http://xs.novels.example/missing.php?id=4", "http://xs.novels.example:1/wap.php?id=4" }) {
			MainGroupActivity activity = start(home);
			assertShown(activity, R.id.failLayout, true);
			assertShown(activity, R.id.welcomeLayout, false);
			assertEquals(null, shadowOf(webview(activity)).getLastLoadedUrl());
		}
	}

	@Test
	public void failScreenShowsThreeSecondsAfterAStartWithNoNetwork() throws InterruptedException {
		// With no active network the failure screen comes only after a delay. It is hidden right
		// after start and shown at least 3000 ms later. waitUntil uses real sleeps.
		goOffline();
		long started = System.currentTimeMillis();
		MainGroupActivity activity = start();
		assertShown(activity, R.id.failLayout, false);
		waitUntil(() -> activity.findViewById(R.id.failLayout).isShown());
		assertTrue(System.currentTimeMillis() - started >= 3000);
		assertShown(activity, R.id.failLayout, true);
		assertShown(activity, R.id.mainLayout, false);
		assertEquals(null, shadowOf(webview(activity)).getLastLoadedUrl());
	}

	@Test
	public void tabsAndSearchMarkTheChosenTabAndLoadItsPage() {
		MainGroupActivity activity = start();
		// tabs has six entries and images five. The sixth tab is search, whose highlight is on
		// R.id.search_bg rather than an icon. Clicking tab i loads urls[i].
		int[] tabs = { R.id.home, R.id.game, R.id.netgame, R.id.app, R.id.news, R.id.search };
		int[] images = { R.id.home_img, R.id.game_img, R.id.netgame_img, R.id.app_img, R.id.news_img };
		int[] icons = { R.drawable.home, R.drawable.game, R.drawable.netgame, R.drawable.app, R.drawable.news };
		int[] chosenIcons = { R.drawable.home_choose, R.drawable.game_choose, R.drawable.netgame_choose,
				R.drawable.app_choose, R.drawable.news_choose };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			assertEquals(activity.urls[i], shadowOf(webview(activity)).getLastLoadedUrl());
			// After each click, only the clicked tab has the chosen background and icon; every
			// other tab is reset.
			for (int j = 0; j < images.length; j++) {
				assertEquals(i == j ? R.drawable.bottom_choose : R.drawable.bottom,
						shadowOf(activity.findViewById(tabs[j]).getBackground()).getCreatedFromResId());
				assertEquals(i == j ? chosenIcons[j] : icons[j],
						shadowOf(((ImageView) activity.findViewById(images[j])).getDrawable()).getCreatedFromResId());
			}
			assertEquals(i == 5 ? R.drawable.search_choose : R.drawable.search_bg,
					shadowOf(activity.findViewById(R.id.search_bg).getBackground()).getCreatedFromResId());
		}
		// A 404 url for tab 1 shows the failure screen. The WebView keeps search's urls[5] as its
		// last load, because nothing new is loaded.
		activity.urls[1] = "http://xs.novels.example/missing.php";
		activity.findViewById(R.id.game).performClick();
		assertShown(activity, R.id.failLayout, true);
		assertShown(activity, R.id.mainLayout, false);
		assertEquals(activity.urls[5], shadowOf(webview(activity)).getLastLoadedUrl());
	}

	@Test
	public void refreshReloadsTheTabWhereTheCurrentPageAnswers() {
		MainGroupActivity activity = start();
		// The first refresh is expected to hide the failure screen and load this missing url. The
		// second refresh runs with that url as the last load and is expected to show the failure
		// screen again.
		activity.urls[1] = "http://soft.novels.example/gone.html";
		activity.findViewById(R.id.game).performClick();
		assertShown(activity, R.id.failLayout, true);

		activity.findViewById(R.id.refresh).performClick();
		assertShown(activity, R.id.failLayout, false);
		assertShown(activity, R.id.mainLayout, true);
		assertEquals(activity.urls[1], shadowOf(webview(activity)).getLastLoadedUrl());

		activity.findViewById(R.id.refresh).performClick();
		assertShown(activity, R.id.failLayout, true);
	}

	@Test
	public void pageLinksOpenViewersOrLoadWhereTheyAnswer() {
		MainGroupActivity activity = start();
		WebView webview = webview(activity);
		WebViewClient client = shadowOf(webview).getWebViewClient();
		// Each of these must be handed to an ACTION_VIEW activity, and returning true keeps the
		// WebView from loading it.
		String[] viewed = { "mailto:editor@novels.example", "tel:12345678", "geo:39.9,116.4",
				"http://xs.novels.example/a.3gp", "http://xs.novels.example/a.mp4", "http://xs.novels.example/a.swf",
				"http://xs.novels.example/a.flv" };
		for (String link : viewed) {
			assertTrue(client.shouldOverrideUrlLoading(webview, link));
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link, view.getDataString());
		}

		// A page that answers loads in the WebView; one that answers 404 shows the failure screen
		// once posted work runs.
		client.shouldOverrideUrlLoading(webview, "http://soft.novels.example/");
		assertEquals("http://soft.novels.example/", webview.getUrl());
		client.shouldOverrideUrlLoading(webview, "http://soft.novels.example/gone.html");
		idle();
		assertShown(activity, R.id.failLayout, true);
		assertShown(activity, R.id.mainLayout, false);

		// Going offline after start makes a plain link show the failure screen without starting
		// any viewer.
		MainGroupActivity offline = start();
		goOffline();
		client = shadowOf(webview(offline)).getWebViewClient();
		client.shouldOverrideUrlLoading(webview(offline), "http://soft.novels.example/");
		idle();
		assertShown(offline, R.id.failLayout, true);
		assertEquals(null, shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void downloadsFromAPageOpenAViewer() {
		MainGroupActivity activity = start();
		String file = "http://soft.novels.example/books/novel.zip";
		// The arguments are url, user agent, content disposition, mime type and length; only the
		// url is expected in the viewer intent.
		shadowOf(webview(activity)).getDownloadListener().onDownloadStart(file, "agent", "", "application/zip", 2048);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file, view.getDataString());
	}

	@Test
	public void geolocationIsGrantedOnlyWhenTheUserAllowsAndTheWebViewFollowsTheActivity() {
		ActivityController<MainGroupActivity> controller = launch();
		WebView webview = webview(controller.get());
		// A one-element array lets the lambda record the callback's arguments for the assertion.
		String[] granted = new String[1];
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			shadowOf(webview).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://xs.novels.example/",
					(origin, allow, retain) -> granted[0] = origin + " " + allow + " " + retain);
			AlertDialog ask = latestDialog("位置");
			assertEquals("http://xs.novels.example/ 请求使用您的位置", message(ask));
			press(ask, button);
			// Allow follows the pressed button, and retain is expected to be false for both
			// answers.
			assertEquals("http://xs.novels.example/ " + (button == DialogInterface.BUTTON_POSITIVE) + " false", granted[0]);
		}

		// The WebView's resume, pause and destroy are expected to follow the activity's lifecycle.
		assertTrue(shadowOf(webview).wasOnResumeCalled());
		controller.pause();
		assertTrue(shadowOf(webview).wasOnPauseCalled());
		controller.stop().destroy();
		assertTrue(shadowOf(webview).wasDestroyCalled());
	}
}
