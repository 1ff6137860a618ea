/*
 * Holds one installed app's name, package name, version name and version code as serializable
 * strings, each empty by default.
 */
package com.garvavan.qqlapp;

import java.io.Serializable;

public class AppBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * -保存本机应用的版本信息
	 */
		public String appName ="";//应用名称
		public String packageName ="";//包名
		public String versionName ="";//版本名称
		public String versionCode ="";//版本号
}
