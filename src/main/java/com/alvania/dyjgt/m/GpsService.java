package com.alvania.dyjgt.m;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class GpsService extends Service {
	
	private LocationManager locationManager;
	private LocationListener locationListener;
	
	//minTime(最短时间间隔，单位毫秒)
	static final long minTime = 2000;
	//minDistance(最短距离间隔，单位米)
	static final float minDistance = 1; 
	
	String tag = this.toString();

	public GpsService() {
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		//get a location listener to broadcast the location info back to the activities
		locationListener = new GpsServiceListener(getApplicationContext());
		
		//request update on the provider, if a location source is on
		String provider = getProvider();
		if (provider != null) {
			locationManager.requestLocationUpdates(
					provider,
					minTime,
					minDistance,
					locationListener);
		}
		
		Log.v(tag, "GpsService started");
		openGPS();
	}

	private void openGPS() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

		} else {
			Toast.makeText(this, "位置源未设置！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(intent);
		}

	}

	private String getProvider() {
		// request a list of criteria that determine how the provider is chosen
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// return the best available provider
		return locationManager.getBestProvider(criteria, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//stop using GPS
		if(locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		Log.v(tag, "GpsService ended");
	}


}
