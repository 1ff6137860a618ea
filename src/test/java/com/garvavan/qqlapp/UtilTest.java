/*
 * Tests Util's static helpers against the local server and Robolectric shadows: a remote file's
 * size, the WiFi check, and the installed app's version read into an AppBean.
 */
package com.garvavan.qqlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

public class UtilTest extends AppTestBase {

	@Test
	public void fileSizeIsTheLengthElseMinusOne() {
		// 2000 is the served apk's length; a URL that answers 404 gives -1.
		assertEquals(2000, Util.getFileSize("http://www.update-server.example/update/qqlapp.apk"));
		assertEquals(-1, Util.getFileSize("http://www.update-server.example/update/missing.apk"));
	}

	@Test
	public void wifiIsActiveOnlyWhenEnabledWithAnAddress() {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// WiFi enabled alone is not enough: the check also needs connection info with an address,
		// and it turns false again once WiFi is disabled.
		wifi.setWifiEnabled(true);
		assertFalse(Util.isWiFiActive(app));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(info);
		assertTrue(Util.isWiFiActive(app));
		wifi.setWifiEnabled(false);
		assertFalse(Util.isWiFiActive(app));
	}

	@Test
	public void appVersionIsReadFromTheInstalledPackageAndDaysAreCounted() {
		AppBean app = Util.getAppVersion(RuntimeEnvironment.getApplication());
		// The fields come from the test package's manifest, with versionCode turned into a string.
		assertEquals("窝窝小说", app.appName);
		assertEquals("com.garvavan.qqlapp", app.packageName);
		assertEquals("1.0", app.versionName);
		assertEquals("1", app.versionCode);
		assertEquals(6, Util.getDays());
	}
}
