package com.alvania.dyjgt.m;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GpsServiceListener implements LocationListener {

	private static final String tag = "GPSSERVICELISTENER";

	public int gpsCurrentStatus;
	
	private Context context;
	
	private static final float minAccuracyMeters = 35;
	
	final String urlStr = Utils.SITE_URL + "/index.php?g=Sign&m=Sign&a=track";

	
	public GpsServiceListener(Context _context) {
		context = _context;
	}
	
	public GpsServiceListener() {
	}

	@Override
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			StringBuffer sb = new StringBuffer();
			
			sb.append("经度=").append(loc.getLongitude());
			sb.append("\n纬度=").append(loc.getLatitude());
			sb.append("\n时间=").append(sdf.format(new Date()));

			sendToActivity(String.valueOf(loc.getLongitude()), String.valueOf(loc.getLatitude()));

			Log.v(tag, sb.toString());
			
			//发送 gps到服务器
			try {
				YdApplication yapp = (YdApplication) context.getApplicationContext();
				
				String params = "user_id=" + yapp.getUserid() + "&gps_long=" + loc.getLongitude() + "&gps_lat=" + loc.getLatitude();
				
                HttpUtils.doPostAsyn( urlStr, params, null);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendToActivity(String lon, String lat) {
		Intent sendLocationIntent = new Intent();
		sendLocationIntent.putExtra("long", lon);
		sendLocationIntent.putExtra("lat", lat);
		sendLocationIntent.setAction("NEW LOCATION SENT");
		sendLocationIntent.setPackage(context.getPackageName());
		context.sendBroadcast(sendLocationIntent);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		gpsCurrentStatus = status;
	}
}
