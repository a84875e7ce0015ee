/*
 * Holds the signed-in user's ID for the whole process, and it stays null until it is set.
 */
package com.alvania.dyjgt.m;

import android.app.Application;

public class YdApplication extends Application {

	//登录用户的ID，由网页通过 YdPlugin 设置
	private String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
