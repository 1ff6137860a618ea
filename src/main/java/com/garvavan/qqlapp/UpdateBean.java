/*
 * Serializable holder for a parsed update notice: version, date, download address and change
 * lines, all empty by default.
 */
package com.garvavan.qqlapp;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * -保存版本信息更新
	 */
		public String version ="";//版本
		public String date ="";//发布日期
		public String url ="";//下载地址
		public ArrayList<String> ups = new ArrayList<String>();//更新内容列表
}
