/*
 * Static helpers for the app's self-update and network checks. getNewVersion downloads a text over
 * HTTP from CHECK_UPDATE_URL and hands it to parseJSON, which fills an UpdateBean; a failed
 * download yields a bean with empty fields. getAppVersion finds this app among installed
 * non-system packages, and installFile asks the system to open a file as an Android package. The
 * remaining methods probe connectivity, a URL's status code or a remote file's length, and no
 * method keeps state between calls.
 */
package com.garvavan.qqlapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	
	public static final String CHECK_UPDATE_URL = "http://www.update-server.example/update/up.txt";
	
	/**
	 * Scans installed packages; the first non-system one whose name matches this app's package,
	 * ignoring case, fills the bean, and if none matches the bean keeps its defaults. The version
	 * code is stored as a decimal string.
	 */
	public  static AppBean getAppVersion(Context mc) {
		AppBean info = new AppBean();
		
		List<PackageInfo> packages = mc.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// Only display the non-system app info
			String appName = packageInfo.applicationInfo.loadLabel(
					mc.getPackageManager()).toString();
			String packageName = packageInfo.packageName;
			String versionName = packageInfo.versionName;
			int versionCode = packageInfo.versionCode;

			// A clear FLAG_SYSTEM bit marks a package not installed as part of the system image;
			// the label above is still loaded for every package before this test.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					) {

				if (packageName.equalsIgnoreCase("com.garvavan.qqlapp")) {

					System.out.println("appName--" + appName);
					System.out.println("packageName--" + packageName);
					System.out.println("versionName--" + versionName);
					System.out.println("versionCode--" + versionCode);
					
					info.appName = appName;
					info.packageName = packageName;
					info.versionName = versionName;
					info.versionCode = versionCode+"";
					
					break;

				}
			}
		}
		return info;
	}
	/**
	 * 安装指定路径的APK文件
	 * @param path
	 * @param mc
	 */
	public static void installFile(String path,Context mc){
		Uri uri = Uri.fromFile(  
		          new File(path)); 


		Intent intent = new Intent(Intent.ACTION_VIEW);  
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mc.startActivity(intent);
	}
	
	
	/**
	 * 判断是否有可用网络
	 * @param ctx
	 * @return
	 */
	public static boolean isNetworkAvailable(Context ctx) {
	
		// Starts true and is cleared only when there is no connectivity service or no available
		// active network.
		boolean bIsNetAvaliable = true;
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			bIsNetAvaliable = false;
		} else {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				bIsNetAvaliable = false;
			}
		}

		return bIsNetAvaliable;
	}
	public static boolean isWiFiActive(Context inContext) {
				WifiManager wifi = (WifiManager) inContext.getSystemService(
						Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				int ipAddress = 0;
				// A null connection info leaves the address at 0, so Wi-Fi counts as active only
				// when it is enabled and has a nonzero IP.
				if (info != null)
					ipAddress = info.getIpAddress();
				if (wifi.isWifiEnabled() && ipAddress != 0) {
				return true;
				}
		return false;

	}
	
	
	/**
	 * 取得网络上最新的版本号
	 * @return
	 */
	public static UpdateBean getNewVersion() {
		// The builder stays empty on a non-200 status or any exception, so parseJSON then returns
		// a bean with its empty defaults.
		StringBuilder builder = new StringBuilder();
		HttpGet httpGet = new HttpGet(CHECK_UPDATE_URL);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				// GBK is used only when the response declares no charset of its own.
				String result = EntityUtils.toString(response.getEntity(),"GBK");
				System.out.println("result:"+result);
				builder.append(result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return parseJSON(builder.toString());
	}
	
	private static UpdateBean parseJSON(String json) {
		
		UpdateBean ub = new UpdateBean();
		// Fields set before a JSONException stay set: for {"ver":"2","up":[{"content":"a"},{}]}
		// version becomes "2" and ups holds "a", then getString throws on the second item.
		if(json!= null&&!json.equals("")){
		
		try {
			JSONObject obj = new JSONObject(json);
			System.out.println(obj.toString());
			// optString gives an empty string for a missing key, so absent keys leave fields empty
			// instead of throwing.
			ub.version=obj.optString("ver");
			ub.date = obj.optString("date");
			ub.url = obj.optString("url");
			
			JSONArray ups =obj.optJSONArray("up");
			
			if(ups!= null){
				int len = ups.length();
				
				if(len > 0 ){
					for(int i=0;i<len;i++){
						JSONObject item = ups.getJSONObject(i);
						
						String content = item.getString("content");
						
						ub.ups.add(content);
						
					}
					
				}
				
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		return ub;
	}
	
	/**
	 * 判断地址对应的http code状态
	 * 
	 * @param url
	 * @return
	 */
	public static boolean validStatusCode(String url) {
		// Stays true unless the code starts with 4 or 5 or an exception occurs, so 302 counts as
		// valid and 404 as invalid.
		boolean res = true;
		try {
			URL obj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
			// 设置 User-Agent
			conn.setRequestProperty("User-Agent", "NetFox");
			// 设置求的超时时间
			conn.setReadTimeout(10000);
			// 设置连接的超时时间
			conn.setConnectTimeout(10000);
			int httpCode = conn.getResponseCode();
			conn.disconnect();
			String httpStatusCode = String.valueOf(httpCode);
			// 如果获取出来的 statusCode 是 4xx 或 5xx,则设置为无效
			if (httpStatusCode.startsWith("4")
					|| httpStatusCode.startsWith("5")) {
				res = false;
			}
		} catch (Exception e) {
			res = false;
		}
		return res;
	}
	/**
	 * 取得远程文件的大小，失败时返回-1
	 * @param path
	 * @return
	 */
	public static long getFileSize(String path) {
		// Returns -1 on a non-200 code, a missing Content-Length header or any exception,
		// including a header value that is not a valid int.
		int size = -1;
		HttpURLConnection conn = null;
		try {
			URL obj = new URL(path);
			conn = (HttpURLConnection) obj.openConnection();
			// 设置 User-Agent
			conn.setRequestProperty("User-Agent", "NetFox");
			int code = conn.getResponseCode();
			
			if(code!=200) return -1;
			// Index 0 holds the status line, which has no key, so the scan starts at 1 and ends at
			// the first null key.
			for (int i = 1; ; i++) {
				String key = conn.getHeaderFieldKey(i);
				if (key == null) break;
				if (key.equalsIgnoreCase("Content-Length")) {
					String value = conn.getHeaderField(key);
					size = Integer.parseInt(value);
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		return size;
	}
	
	
	public static int getDays() {
		
		Calendar fromCal = new GregorianCalendar(2008,7,10);
		
		Calendar toCal = new GregorianCalendar(2008,7,16);
		long dFrom = fromCal.getTime().getTime();
		
		long dTo = toCal.getTime().getTime();
		
		// The millisecond difference is divided by 86,400,000 ms per day and truncated; with the
		// two fixed calendars six days apart in the default time zone this gives 6.
		long result = (dTo - dFrom) / (1000 * 60 * 60 * 24);

		System.out.println("间隔的天数： " + result);
		return (int) result;
	}

}
