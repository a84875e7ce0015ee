/*
 * Handles two Cordova actions from the web page and reports success for both. login stores the
 * user ID from the first argument and starts GpsService, and caiji opens CaijiActivity. Any other
 * action returns false, so Cordova treats it as not handled.
 */
package com.alvania.dyjgt.m;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class YdPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Activity activity = this.cordova.getActivity();
		if ("login".equals(action)) {
			//保存登录用户并开始上报GPS位置
			((YdApplication) activity.getApplication()).setUserid(args.getString(0));
			activity.startService(new Intent(activity, GpsService.class));
		}
		else if ("caiji".equals(action)) {
			activity.startActivity(new Intent(activity, CaijiActivity.class));
		}
		else {
			return false;
		}
		callbackContext.success();
		return true;
	}
}
