package com.garvavan.qqlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuAndUpdateJobsTest extends AppTestBase {

	private static final String PAGE = "http://soft.novels.example/";

	/**
	 * Expected update dialog message for the served update file; the by-hand and automatic checks
	 * must both show exactly this.
	 */
	private static final String UPDATE = "最新版本：2\n更新日期：2026-12-01\n1:修复书架同步问题\n2:新增夜间阅读模式";

	/** Stores the date of the last update check, as the app does, that many days ago. */
	private static void checkedDaysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -days);
		Date date = day.getTime();
		// Stores Date's deprecated fields, where getYear counts from 1900 and getMonth from 0. For
		// example, 3 days back from 2 January gives day 30, month 11 and the previous year.
		RuntimeEnvironment.getApplication().getSharedPreferences("date", Context.MODE_PRIVATE).edit()
				.putInt("year", date.getYear()).putInt("month", date.getMonth()).putInt("day", date.getDate()).commit();
	}

	private static void select(MainGroupActivity activity, int item) {
		// Fires an options-menu item by id as a tap would, then idles so that posted UI work runs.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		idle();
	}

	/** Starts the app, with its home page and PAGE after it in the WebView's history. */
	private static MainGroupActivity startAndBrowse() {
		// Today as the last check keeps the automatic update check from queuing background work.
		checkedDaysAgo(0);
		MainGroupActivity activity = start();
		WebView webview = webview(activity);
		// The shadow history starts empty; pushing the loaded home URL and then PAGE makes one
		// step back land on home.
		shadowOf(webview).pushEntryToHistory(webview.getUrl());
		shadowOf(webview).pushEntryToHistory(PAGE);
		return activity;
	}

	@Test
	public void backKeyGoesBackInTheHistoryElseAsksBeforeExiting() {
		MainGroupActivity activity = startAndBrowse();
		WebView webview = webview(activity);
		// The home URL as actually loaded, with its appended query, which is what going back must
		// return to.
		String home = shadowOf(webview).getLastLoadedUrl();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertEquals(home, webview.getUrl());

		// Home is now first in the history, so back cannot go further and the exit confirmation
		// appears. The negative button keeps the activity, and the positive one finishes it.
		activity.dispatchKeyEvent(back);
		AlertDialog exit = latestDialog("退出");
		assertEquals("确定要退出吗?", message(exit));
		press(exit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		press(latestDialog("退出"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuHasSixItemsWithIconsAndSetsTheMenuBackgroundFactory() {
		checkedDaysAgo(0);
		MainGroupActivity activity = start();
		// Builds a detached menu and asks the activity to fill it, as the window would for the
		// options panel.
		Menu menu = new MenuBuilder(activity);
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		String[] titles = { "刷新", "后退", "前进", "关于", "更新", "退出" };
		int[] icons = { R.drawable.menu_refresh, R.drawable.menu_back, R.drawable.menu_forward, R.drawable.menu_about,
				R.drawable.menu_update, R.drawable.menu_exit };
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			// Item ids are expected to run from Menu.FIRST to Menu.FIRST+5 in display order; the
			// other tests select items by these ids.
			MenuItem item = menu.findItem(Menu.FIRST + i);
			assertEquals(titles[i], item.getTitle().toString());
			assertEquals(icons[i], shadowOf(item.getIcon()).getCreatedFromResId());
		}
		// For the internal icon menu item view, the activity's inflater factory must return a view
		// with the menu background. For any other name it returns null, so normal inflation goes
		// on.
		LayoutInflater.Factory factory = activity.getLayoutInflater().getFactory();
		assertNotNull(factory);
		View item = factory.onCreateView("com.android.internal.view.menu.IconMenuItemView", activity,
				Robolectric.buildAttributeSet().build());
		// Idles first, so a background applied by posted work is in place before the check.
		idle();
		assertEquals(R.drawable.menu_bg, shadowOf(item.getBackground()).getCreatedFromResId());
		assertNull(factory.onCreateView("TextView", activity, Robolectric.buildAttributeSet().build()));
	}

	@Test
	public void menuRefreshesAndMovesInTheHistory() {
		MainGroupActivity activity = startAndBrowse();
		WebView webview = webview(activity);
		String home = shadowOf(webview).getLastLoadedUrl();
		// FIRST+1 goes back and FIRST+2 goes forward. FIRST refreshes, which shows up as a reload
		// of PAGE.
		select(activity, Menu.FIRST + 1);
		assertEquals(home, webview.getUrl());
		select(activity, Menu.FIRST + 2);
		assertEquals(PAGE, webview.getUrl());
		select(activity, Menu.FIRST);
		assertEquals(PAGE, shadowOf(webview).getLastLoadedUrl());

		// This home URL answers 404, so nothing is loaded at start. Refresh is then expected to
		// load urls[0] itself.
		MainGroupActivity failed = start("http://xs.novels.example/missing.php?id=4");
		select(failed, Menu.FIRST);
		assertEquals(failed.urls[0], shadowOf(webview(failed)).getLastLoadedUrl());
	}

	@Test
	public void menuShowsAboutWithTheInstalledVersionAndTheExitDialog() {
		checkedDaysAgo(0);
		MainGroupActivity activity = start();
		select(activity, Menu.FIRST + 3);
		// The about text must begin with the installed version name, 1.0 under this test package.
		assertTrue(message(latestDialog("关于我们")).startsWith("窝窝小说当前版本：1.0\n"));
		select(activity, Menu.FIRST + 5);
		assertEquals("确定要退出吗?", message(latestDialog("退出")));
	}

	@Test
	public void updateCheckRunsByItselfOnTheFirstStartAndThreeDaysAfterTheLast() {
		// With no stored check date, the first start counts as never checked: it stores today and
		// queues the check.
		MainGroupActivity activity = start();
		SharedPreferences date = activity.getSharedPreferences("date", Context.MODE_PRIVATE);
		assertEquals(new Date().getDate(), date.getInt("day", 0));
		runBackground();
		assertEquals(UPDATE, message(latestDialog("更新")));
		// The automatic check shows no progress dialog, unlike the check by hand below.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog);
		}

		// Two days since the last check queues nothing, while three days queues the check. The
		// earlier task was drained by runBackground, so the queue starts empty here.
		checkedDaysAgo(2);
		start();
		assertFalse(background.hasQueuedTasks());
		checkedDaysAgo(3);
		start();
		assertTrue(background.hasQueuedTasks());
	}

	@Test
	public void updateCheckByHandShowsTheNewVersionElseNoUpdate() throws IOException {
		checkedDaysAgo(0);
		MainGroupActivity activity = start();
		// FIRST+4 starts the check by hand, which shows a progress dialog until the background
		// work ends.
		select(activity, Menu.FIRST + 4);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		runBackground();
		assertFalse(progress.isShowing());
		assertEquals(UPDATE, message(latestDialog("更新")));
		// When an update is offered, no toast may appear.
		assertEquals(0, ShadowToast.shownToastCount());

		// With the installed versionCode at 2, the check is expected to report no update in a
		// toast. It is then put back to 1 for the steps below.
		PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		installed.versionCode = 2;
		select(activity, Menu.FIRST + 4);
		runBackground();
		assertEquals("暂时无更新", ShadowToast.getTextOfLatestToast());
		installed.versionCode = 1;

		// Moving up.txt aside makes the server answer 404. The finally block restores it even if a
		// step throws, since other tests read the same file. The failed check must show a second
		// toast.
		Path upTxt = Paths.get("stubs/www/www.update-server.example/update/up.txt");
		Path away = upTxt.resolveSibling("up.txt.away");
		Files.move(upTxt, away);
		try {
			select(activity, Menu.FIRST + 4);
			runBackground();
		} finally {
			Files.move(away, upTxt);
		}
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void updateDownloadIsRefusedUnlessSignedLikeTheAppElseInstalled() {
		checkedDaysAgo(0);
		MainGroupActivity activity = start();
		// Where the downloaded update is expected to land, and where it must be gone after a
		// refused download.
		File apk = new File(activity.getFilesDir(), "temp.apk");
		select(activity, Menu.FIRST + 4);
		runBackground();
		// The positive button of the update dialog starts the download, with a progress dialog.
		press(latestDialog("更新"), DialogInterface.BUTTON_POSITIVE);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Runs the download, then just one main-looper task, so the progress message can be seen
		// mid-way before the rest runs.
		background.runAll();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(((TextView) progress.findViewById(android.R.id.message)).getText().toString().startsWith("已下载："));
		idle();
		assertFalse(progress.isShowing());
		// No archive info with matching signatures is set yet, so the download ends in the failure
		// dialog and temp.apk is removed.
		assertEquals("下载更新失败，请检查网络连接是否通畅！", message(latestDialog("更新")));
		assertFalse(apk.exists());

		// Giving the archive and the installed package the same signature lets the second download
		// pass and start an install viewer on the file. 2000 bytes is the served apk's length,
		// which UtilTest also expects.
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = new PackageInfo();
		archive.packageName = activity.getPackageName();
		archive.signatures = new Signature[] { new Signature("0a0b0c") };
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
		shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = archive.signatures;
		select(activity, Menu.FIRST + 4);
		runBackground();
		press(latestDialog("更新"), DialogInterface.BUTTON_POSITIVE);
		runBackground();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(2000, apk.length());
	}
}
