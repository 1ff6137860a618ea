package com.garvavan.qqlapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.WebServer;

/**
 * Starts the app as Android does, under Robolectric and against the stand-in server, prints the screen's
 * state and saves a picture of the window to target/screen.png. Asserts nothing: run it with
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		WebServer.start();
		MainGroupActivity activity = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		for (int id : new int[] { R.id.welcomeLayout, R.id.failLayout, R.id.mainLayout }) {
			boolean shown = activity.findViewById(id).getVisibility() == View.VISIBLE;
			System.out.println(activity.getResources().getResourceEntryName(id) + ": " + (shown ? "shows" : "hidden"));
		}
		WebView webview = (WebView) activity.findViewById(R.id.webview);
		System.out.println("WebView URL: " + shadowOf(webview).getLastLoadedUrl());

		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window picture: target/screen.png");
	}
}
