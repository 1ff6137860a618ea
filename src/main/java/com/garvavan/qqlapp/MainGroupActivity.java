/*
 * Hosts a tabbed WebView front end: findViews binds the layout, initData configures the WebView
 * and may start a background update check, and setListener wires the tab and refresh clicks that
 * set index and call showPage. Page progress and offline signals come back through two Handlers
 * that switch between the welcome, fail and web layouts. Menu items and the back key drive
 * refresh, history, about, exit and a manual update check. An update is fetched by
 * CheckUpdateTask, downloaded by UpdateTask, checked by isSignedLikeThisApp and passed to
 * Util.installFile.
 */
package com.garvavan.qqlapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

public class MainGroupActivity extends Activity {
	public static final String HOME_URL = "http://soft.portal.example/v1/?v=10";
	public static final String GAME_URL = "http://soft.portal.example/v1/game";
	public static final String NET_GAME_URL = "http://soft.portal.example/v1/netgame";
	public static final String APP_URL = "http://soft.portal.example/v1/app";
	public static final String NEWS_URL = "http://soft.portal.example/v1/news";
	public static final String SEARCH_URL = "http://soft.portal.example/v1/so";
	
	private RelativeLayout home, game, netgame, app, news;

	private RelativeLayout mainLayout;
	
	private ImageView search;
	private ImageView home_img, game_img, netgame_img, app_img, news_img;
	private LinearLayout search_bg;
	
	private LinearLayout welcomeLayout;
	private LinearLayout failLayout;
	private ProgressBar loadingProgress;
	private TextView refresh;
	
	private WebView webview;

	/**
	 * Indexed by the tab position that ClickListener stores in index: 0 to 4 are home, game,
	 * netgame, app and news, and 5 is search. showPage, the refresh path, the refresh menu item
	 * and initData all read urls[index].
	 */
	String[] urls = new String[] { 
			"http://xs.novels.example/wap.php?action=list&type=top&id=4",
			"http://xs.novels.example/wap.php?action=list&type=top&id=3",
			"http://soft.novels.example/",
			"http://xs.novels.example/wap.php?action=list&type=top&id=2",
			"http://soft.novels.example/",
			"http://soft.novels.example/"
	};
	
	/**
	 * Starts at 0, so the first page loaded by initData is the home entry.
	 */
	private int index = 0;
	
	/**
	 * Cleared by shouldOverrideUrlLoading the first time the WebView loads a link itself.
	 */
	private boolean isFirst = true;

	/**
	 * One listener serves all six tabs and the refresh text; each tab case stores its position in
	 * index before showPage reads it.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home:
				index = 0;
				showPage();
				break;
			case R.id.game:
				index = 1;
				showPage();
				break;
			case R.id.netgame:
				index = 2;
				showPage();
				break;
			case R.id.app:
				index = 3;
				showPage();
				break;
			case R.id.news:
				index = 4;
				showPage();
				break;
				
			case R.id.search:
				index = 5;
				showPage();
				break;
				
			// The status check uses the WebView's current URL, falling back to the tab URL when
			// nothing has loaded yet, but the reload always goes to the tab URL. mainLayout is
			// made visible again here because showPage hides it on failure.
			case R.id.refresh:
				
				String url = webview.getUrl();
				System.out.println("url:" + url);
				url = url == null ? urls[index] : url;
				
				if(Util.validStatusCode(url)) {
					Log.i("test", "refresh-1");
					mainLayout.setVisibility(View.VISIBLE);
					failLayout.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
					webview.loadUrl(urls[index]);
				} else {
					Log.i("test", "refresh-2");
					loadingProgress.setVisibility(View.GONE);
					welcomeLayout.setVisibility(View.GONE);
					failLayout.setVisibility(View.VISIBLE);
				}
				break;

			}
		}
	}
	
	/**
	 * Needs findViews to have run, since every branch touches webview or the layouts. When neither
	 * Util network check passes, nothing is configured and only the delayed offline thread runs.
	 */
	@SuppressLint("NewApi")
	private void initData() {
		
		if (Util.isNetworkAvailable(this) || Util.isWiFiActive(this)) {
			// Holds the date of the last automatic update check as Date fields: years since 1900,
			// a zero-based month and the day of month.
			SharedPreferences sp = getSharedPreferences("date", Context.MODE_PRIVATE);
			int year = sp.getInt("year", 0);
			int month = sp.getInt("month", 0);
			int day = sp.getInt("day", 0);
			Date date1 = new Date();
			int year1 = date1.getYear();
			int month1 = date1.getMonth();
			int day1 = date1.getDate();
			// A stored year of 0 is the getInt default, meaning no check was ever recorded, so the
			// date is saved and a silent check runs at once.
			if(year == 0) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("year", year1);
				editor.putInt("month", month1);
				editor.putInt("day", day1);
				editor.commit();
				new CheckUpdateTask(true).execute();
			} else {
				// Both dates are rebuilt from the same kind of fields, so their difference still
				// counts whole days.
				Date date2 = new GregorianCalendar(year, month, day).getTime();
				Date nowDate = new GregorianCalendar(year1, month1, day1).getTime();
				// Milliseconds are divided by 86,400 and then by 1000, giving days; for example a
				// stored day 10 and today 13 gives 3, which triggers a new silent check and stores
				// today.
				int countDay = (int)((nowDate.getTime() - date2.getTime())/(60*60*24)/1000);
				if(countDay >= 3){//如果大于三天就更新
					sp.edit().putInt("year", year1).putInt("month", month1).putInt("day", day1).commit();
					new CheckUpdateTask(true).execute();
				}
			}
			
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(true);
			
			webview.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);

			webview.getSettings().setGeolocationEnabled(true);
			webview.getSettings().setDomStorageEnabled(true);

			String dir = getApplicationContext().getDir("database",
					Context.MODE_PRIVATE).getPath();
			webview.getSettings().setGeolocationDatabasePath(dir);

			// Every link the page follows goes through shouldOverrideUrlLoading, which returns
			// true so the WebView never navigates on its own.
			WebViewClient wvc = new WebViewClient() {
				
				@SuppressLint("NewApi")
                private void setSettings(WebSettings setting) {
					setting.setJavaScriptEnabled(true);
					
					setting.setBuiltInZoomControls(true);
					setting.setDisplayZoomControls(false);
					setting.setSupportZoom(true);
					setting.setDomStorageEnabled(true);
					setting.setDatabaseEnabled(true);
					setting.setLoadWithOverviewMode(true);
					setting.setUseWideViewPort(true);
					setting.setGeolocationEnabled(true);// 启用地理定位
					setting.setAppCacheEnabled(true);// 设置webview缓存
				};
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					if (url.startsWith("mailto:") || url.startsWith("geo:")
							|| url.startsWith("tel:")) {
						// These schemes are handed to whatever app handles ACTION_VIEW for them
						// instead of being loaded in the page.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);
					} else if (url.indexOf(".3gp") != -1
							|| url.indexOf(".mp4") != -1
							|| url.indexOf(".swf") != -1
							|| url.indexOf(".flv") != -1) {
						// A URL containing any of these media extensions anywhere, not only at the
						// end, is also opened by an outside viewer.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);
					} else {
						// With no connection or a URL that fails Util.validStatusCode, the offline
						// handler swaps to the fail layout and the link is not loaded.
						if(!Util.isNetworkAvailable(MainGroupActivity.this) && !Util.isWiFiActive(MainGroupActivity.this)) {
							offLineHandler.sendEmptyMessage(0);
							Log.i("test", "offline");
						} else if (!Util.validStatusCode(url)){
							offLineHandler.sendEmptyMessage(0);
							Log.i("test", "error code");
						} else {
							if(isFirst){
								isFirst = false;
							}
							
							view.loadUrl(url);
							
						}
						
					}
					// Returning true here is what makes the explicit view.loadUrl above the only
					// way an in-page link gets loaded.
					return true;
				}

				
			};
			webview.setWebViewClient(wvc);

			// Asks the user before granting a page's geolocation request and reports page progress
			// to handler.
			WebChromeClient wcc = new WebChromeClient() {
				
				@Override
				public void onGeolocationPermissionsShowPrompt(final String origin,
						final GeolocationPermissions.Callback callback) {
					
					super.onGeolocationPermissionsShowPrompt(origin, callback);
					DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Grants only when the positive button was pressed; the final false
							// keeps the answer from being remembered for later requests.
							callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(MainGroupActivity.this);
					builder.setTitle("位置");
					builder.setMessage(origin + " 请求使用您的位置");
					builder.setPositiveButton("允许", answer);
					builder.setNegativeButton("拒绝", answer);
					builder.create().show();
				}
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// The percentage travels as msg.what; handler reacts only when it reaches 100.
					Message msg = new Message();
					Log.i("test", "load over");
					msg.what = progress;
					handler.sendMessage(msg);
				}

				 
			};
			webview.setWebChromeClient(wcc);

			webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);

	       webview.setDownloadListener(new MyWebViewDownLoadListener());

	       // The screen size, device model and OS release are appended as query parameters to the
	       // first page request only; later loads use the bare tab URL.
	       DisplayMetrics dm = new DisplayMetrics();  
	       getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取手机分辨率等信息存放到dm里面  
	       int screenWidth = dm.widthPixels; // 获取屏幕分辨率宽度 
	       int screenHeight = dm.heightPixels; // 获取屏幕分辨率高度 
	       
	       // On success the welcome layout stays visible until handler sees progress 100 and hides
	       // it.
	       if(Util.validStatusCode(urls[index])) {
	    	   webview.loadUrl(urls[index] + "&h=" + screenHeight + "&w=" + screenWidth + "&mod=" + Build.MODEL + "&sys=" + Build.VERSION.RELEASE);
	    	   welcomeLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
	       } else {
	    	    loadingProgress.setVisibility(View.GONE);
				welcomeLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
	       }	      
	       
		} else {
			// Waits three seconds on a worker thread before showing the fail layout, so the
			// welcome screen is seen first.
			new OffLineThread().start();
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity tears down its views.
		webview.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		webview.onPause();
		super.onPause();
	}

	/**
	 * Resets every tab background and icon to its unselected drawable, including the search
	 * background.
	 */
	private void clearTabs() {
		home.setBackgroundResource(R.drawable.bottom);
		game.setBackgroundResource(R.drawable.bottom);
		netgame.setBackgroundResource(R.drawable.bottom);
		app.setBackgroundResource(R.drawable.bottom);
		news.setBackgroundResource(R.drawable.bottom);
		
		home_img.setImageResource(R.drawable.home);
		game_img.setImageResource(R.drawable.game);
		netgame_img.setImageResource(R.drawable.netgame);
		app_img.setImageResource(R.drawable.app);
		news_img.setImageResource(R.drawable.news);
		
		search_bg.setBackgroundResource(R.drawable.search_bg);
	}
	
	/**
	 * Finishes the activity only when the positive button is pressed; the negative button just
	 * closes the dialog.
	 */
	private void exit() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出");
		builder.setMessage("确定要退出吗?");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

	/**
	 * Must run after setContentView and before initData and setListener, which use these fields.
	 */
	private void findViews() {
		welcomeLayout = (LinearLayout) findViewById(R.id.welcomeLayout);
		
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		refresh = (TextView) findViewById(R.id.refresh);
		webview = (WebView) findViewById(R.id.webview);

		
		home = (RelativeLayout) findViewById(R.id.home);
		game = (RelativeLayout) findViewById(R.id.game);
		netgame = (RelativeLayout) findViewById(R.id.netgame);
		app = (RelativeLayout) findViewById(R.id.app);
		news = (RelativeLayout) findViewById(R.id.news);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		search = (ImageView) findViewById(R.id.search);
		
		home_img = (ImageView) findViewById(R.id.home_img);
		game_img = (ImageView) findViewById(R.id.game_img);
		netgame_img = (ImageView) findViewById(R.id.netgame_img);
		app_img = (ImageView) findViewById(R.id.app_img);
		news_img = (ImageView) findViewById(R.id.news_img);
		
		search_bg = (LinearLayout) findViewById(R.id.search_bg);

		
	}

	private void setListener() {
		ClickListener clickListener = new ClickListener();
		
		refresh.setOnClickListener(clickListener);
		home.setOnClickListener(clickListener);
		game.setOnClickListener(clickListener);
		netgame.setOnClickListener(clickListener);
		app.setOnClickListener(clickListener);
		news.setOnClickListener(clickListener);
		search.setOnClickListener(clickListener);
		
	}

	/**
	 * Calls clearTabs first so exactly one tab is highlighted; index 5 changes only the search
	 * background, since search has no separate icon to swap.
	 */
	private void setTab(int index) {
		clearTabs();
		switch (index) {
		case 0:
			home.setBackgroundResource(R.drawable.bottom_choose);
			home_img.setImageResource(R.drawable.home_choose);
			break;
		case 1:
			game.setBackgroundResource(R.drawable.bottom_choose);
			game_img.setImageResource(R.drawable.game_choose);
			break;
		case 2:
			netgame.setBackgroundResource(R.drawable.bottom_choose);
			netgame_img.setImageResource(R.drawable.netgame_choose);
			break;
		case 3:
			app.setBackgroundResource(R.drawable.bottom_choose);
			app_img.setImageResource(R.drawable.app_choose);
			break;
		case 4:
			news.setBackgroundResource(R.drawable.bottom_choose);
			news_img.setImageResource(R.drawable.news_choose);
			break;
		case 5: 
			search_bg.setBackgroundResource(R.drawable.search_choose);
			break;
		}
	}

	/**
	 * Loads the page only when Util.isNetworkAvailable is true and the tab URL passes
	 * Util.validStatusCode; the Wi-Fi-only case also falls to the fail layout.
	 */
	private void showPage() {
		clearTabs();
		setTab(index);

		if(!Util.isNetworkAvailable(this) && !Util.isWiFiActive(this)){ 
			failLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		} else if(!Util.validStatusCode(urls[index])){ 
			failLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		} else if(!Util.isNetworkAvailable(this) && Util.isWiFiActive(this)) {
			failLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		} else {
			webview.loadUrl(urls[index]);
		}
		
	}

	/** Handler **/
	Handler offLineHandler = new Handler () {
		// Created with the activity on the main thread, so messages sent from OffLineThread or the
		// WebView client are handled there and may touch views.
		@Override
		public void handleMessage(Message msg) {
			Log.i("test", "offLine Handler");
			loadingProgress.setVisibility(View.GONE);
			welcomeLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		}
	};
    
	/**
	 * Receives onProgressChanged percentages; at 100 it hides the loading, welcome and fail
	 * layouts, leaving the WebView shown.
	 */
	Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			
			if(what == 100){
				Log.i("test", "load over Handler");
				loadingProgress.setVisibility(View.GONE);
				welcomeLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.GONE);
			}
		}
	};
	
	/** Threads **/
	class OffLineThread extends Thread {
		@Override
		public void run() {
			try {
				// An interrupted sleep is ignored, and the offline message is sent either way.
				Thread.sleep(3000);
			} catch (Exception e) {
			}
			offLineHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Accepts a downloaded APK only when its package name equals this app's and its signing
	 * certificates match the installed app's exactly; a parse failure, missing signatures or a
	 * lookup failure all return false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element and in order.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Launcher broadcast action used to request a home-screen shortcut.
	 */
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * Extra asking the launcher not to add a second shortcut with the same name.
	 */
	static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	/** Activity regist **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// A stored 1 marks that the shortcut broadcast was already sent, so it is sent only on the
		// first launch.
		SharedPreferences sp = getSharedPreferences("short_cut", Context.MODE_PRIVATE);
		int shortcut = sp.getInt("short_cut", 0);
		
		if(shortcut == 0) {
			Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);

		    // Intent to start when shortcut is clicked
		    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    // Points the shortcut at this activity by building its full class name from the
		    // package and local class name.
		    shortcutIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + "." + getLocalClassName()));
		    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		

		    // Title of the shortcut item
		    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name2));
		    intent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);

		    // Icon of the shortcut item
		    Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		    // broadcast the intent
		    sendBroadcast(intent);
		    // The flag is saved right after the broadcast, whether or not the launcher acted on
		    // it.
		    SharedPreferences.Editor editor = sp.edit();
		    editor.putInt("short_cut", 1);
		    editor.commit();

		}     
		

		// Order matters: views are bound, then initData uses them, then listeners are attached.
		findViews();
		initData();
		setListener();
		
	}

	/**
	 * Item ids run from Menu.FIRST to Menu.FIRST + 5 and must stay in step with the cases in
	 * onMenuItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "刷新").setIcon(
				R.drawable.menu_refresh);
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "后退").setIcon(
				R.drawable.menu_back);
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "前进").setIcon(
				R.drawable.menu_forward);
		menu.add(Menu.NONE, Menu.FIRST + 3, Menu.FIRST, "关于").setIcon(
				R.drawable.menu_about);
		menu.add(Menu.NONE, Menu.FIRST + 4, Menu.FIRST, "更新").setIcon(
				R.drawable.menu_update);
		menu.add(Menu.NONE, Menu.FIRST + 5, Menu.FIRST, "退出").setIcon(
				R.drawable.menu_exit);
		
		// Installs the inflater factory before the menu views are inflated, so icon items get the
		// custom background.
		setMenuBackground();
		
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and asks to exit only when there is nothing to go
		// back to; the key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack())
				webview.goBack();
			else {
				exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST: {
			String url = webview.getUrl();
			// Reloads the current page, or the tab URL if nothing has loaded yet, with no network
			// check.
			url = url == null ? urls[index] : url;

			webview.loadUrl(url);
			break;
		}
		case Menu.FIRST + 1: {
			if (webview.canGoBack())
				webview.goBack();
			break;
		}
		case Menu.FIRST + 2: {
			if (webview.canGoForward())
				webview.goForward();
			break;
		}
		case Menu.FIRST + 3: {
			String message = "窝窝小说当前版本：" + Util.getAppVersion(MainGroupActivity.this).versionName + "\n官方网站：http://soft.novels.example"
					+ "\nQQ：12345678";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("关于我们");
			builder.setMessage(message);

			builder.setPositiveButton("关闭",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		}
		// Passing false shows the progress dialog and a toast when no update exists.
		case Menu.FIRST + 4: {
			new CheckUpdateTask(false).execute();
			break;
		}
		case Menu.FIRST + 5: {
			exit();
			break;
		}
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		webview.onResume();
	}


	/**
	 * The factory only intercepts the icon menu item view class; returning null for every other
	 * name lets normal inflation proceed.
	 */
	protected void setMenuBackground() {

		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {

					try {

						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						// The background is posted to run after inflation returns, once the item
						// view is fully built.
						new Handler().post(new Runnable() {
							@Override
							public void run() {

								view.setBackgroundResource(R.drawable.menu_bg);
							}
						});
						return view;

					}

					catch (InflateException e) {

					} catch (ClassNotFoundException e) {

					}
				}
				return null;
			}
		});

	}

	/**
	 * Same factory as the no-argument version, but it takes the inflater from the given context,
	 * which must be an Activity.
	 */
	public void setMenuBackground(Context context, Menu menu) {

		((Activity) context).getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {

					try {

						LayoutInflater f = ((Activity) context)
								.getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						new Handler().post(new Runnable() {
							@Override
							public void run() {

								view.setBackgroundResource(R.drawable.menu_bg);
							}
						});
						return view;

					}

					catch (Exception e) {

					}
				}
				return null;
			}
		});
	}
	
	/**
	 * Hands every download URL to an outside ACTION_VIEW handler instead of saving it here.
	 */
	class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long length) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	// 检查更新任务
		class CheckUpdateTask extends
				AsyncTask<Void, Void, UpdateBean> {

			/**
			 * Created only for manual checks, so it stays null when background is true.
			 */
			private ProgressDialog progress;
			/**
			 * When true, the check shows no progress dialog and no toast for a missing update; an
			 * update dialog is still shown when one is found.
			 */
			private boolean background;

			public CheckUpdateTask(boolean background) {
				this.background = background;
			}

			@Override
			protected UpdateBean doInBackground(Void... params) {
				UpdateBean ub = null;
				// Yields null when offline, when the remote version string is empty, or when no
				// newer version exists.
				if (Util.isNetworkAvailable(MainGroupActivity.this) || Util.isWiFiActive(MainGroupActivity.this)) {
					ub = Util.getNewVersion();
					AppBean appBean = Util.getAppVersion(MainGroupActivity.this);
					if (ub.version.equals(""))
						ub = null;
					else {
						// Both versions are compared as floats: an installed 9 against a remote 10
						// keeps the update, while 10 against 10 drops it.
						if (!(Float.parseFloat(appBean.versionCode) < Float.parseFloat(ub.version))) {//不需要更新
							ub = null;
						}
					}
				}
				return ub;
			}

			@Override
			protected void onPostExecute(final UpdateBean result) {
				super.onPostExecute(result);
				
				// Closes the manual progress dialog before any result is shown.
				if (!background && progress != null) {
					progress.dismiss();
					progress = null;
				}
				
				if (result == null || result.equals("")) {
					if (!background) {
						Toast.makeText(MainGroupActivity.this, "暂时无更新", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainGroupActivity.this);
					builder.setTitle("更新");
					// The message lists the version and date, then each change note numbered from
					// 1.
					StringBuffer buffer = new StringBuffer(256);
					buffer.append("最新版本：" + result.version + "\n").append("更新日期：" + result.date);
					ArrayList<String> ups = result.ups;
					int length = ups.size();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							buffer.append("\n" + (i + 1) + ":" + ups.get(i));
						}
					}
					builder.setMessage(buffer.toString());
					builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Starts the download with the URL from the update data once the user
							// agrees.
							new UpdateTask(result.url).execute();
						}
					});
					builder.setNegativeButton("不更新",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					
					builder.create().show();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Manual checks show a spinner dialog until onPostExecute runs.
				if (!background) {
					progress = new ProgressDialog(MainGroupActivity.this);
					progress.setTitle("更新");
					progress.setMessage("检查更新...");
					progress.show();
				}
			}
		}

		
		// 更新软件
		class UpdateTask extends AsyncTask<Void, Integer, File> {
			private ProgressDialog progress;
			private String urlstr;

			public UpdateTask(String urlstr) {
				this.urlstr = urlstr;
			}

			@Override
			protected File doInBackground(Void... params) {
				
				File file = null;
				InputStream in = null;
				OutputStream out = null;
				HttpURLConnection conn = null;
				// Returns null without downloading when neither network check passes.
				if (Util.isNetworkAvailable(MainGroupActivity.this) || Util.isWiFiActive(MainGroupActivity.this)) {
					try {
						URL url = new URL(urlstr);
						// A size of -1 from Util.getFileSize stops the download before any
						// connection is opened.
						long length = Util.getFileSize(urlstr);
						if (length == -1)
							return null;
						conn = (HttpURLConnection) url
								.openConnection();
						// Any older temp.apk is deleted so each download starts from an empty
						// file.
						file = new File(getFilesDir(), "temp.apk");

						if (file.exists()) {
							file.delete();
						}

						file.createNewFile();
						// Made readable by all so the package installer can open it from the app's
						// private files directory.
						file.setReadable(true, false);// 只读共享给安装程序

						in = conn.getInputStream();
						out = new FileOutputStream(file);
						int count = 0;
						byte[] buffer = new byte[1024];
						long c = 0;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
							c += count;
							// Progress is bytes so far divided by one percent of the total; for a
							// 500,000 byte file, 250,000 bytes read reports 50.
							publishProgress((int) (c / (length / 100)));
						}
						out.close();
						in.close();
						conn.disconnect();
						// A file that fails the signature check is deleted and reported as a
						// failed download.
						if (!isSignedLikeThisApp(file)) {
							file.delete();
							file = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						file = null;
					} finally {
						// Closes anything still open after an exception; on success the streams
						// were already closed above.
						try {
							if (out != null) out.close();
							if (in != null) in.close();
						} catch (Exception e) {
						}
						if (conn != null) conn.disconnect();
					}
				}
				return file;
			}

			@Override
			protected void onPostExecute(File result) {
				super.onPostExecute(result);
				// Any null result, whether offline, unknown size, an error or a signature
				// mismatch, shows the same network failure dialog.
				if (result == null) {
					if (progress != null) {
						progress.dismiss();
						progress = null;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(MainGroupActivity.this);
					builder.setTitle("更新");
					builder.setMessage("下载更新失败，请检查网络连接是否通畅！");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					// Only a file that passed isSignedLikeThisApp reaches the installer.
					Util.installFile(result.getPath(), MainGroupActivity.this);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is created before doInBackground starts, so progress updates can
				// change its message.
				progress = new ProgressDialog(MainGroupActivity.this);
				progress.setTitle("更新");
				progress.setMessage("开始下载...");
				progress.show();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				int v = values[0];
				System.out.println(v);
				// Reaching 100 percent closes the dialog instead of updating its text, before
				// onPostExecute installs the file.
				if (v == 100) {
					if (progress != null) {
						progress.dismiss();
						progress = null;
					}
					return;
				}
				progress.setMessage("已下载：" + v + "%");
			}
		}
}
