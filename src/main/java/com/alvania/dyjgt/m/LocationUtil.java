package com.alvania.dyjgt.m;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationUtil {
	
	private String provider; 
	private LocationManager locationManager; 
	private Location location; 
	private Context context;


	public void init(Context context) {
		// 获取地理位置管理器 
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		getProvider();
		
		openGPS();
		// 没有可用的位置源
		if (provider == null) {
			return;
		}
		
		// 获取当前的位置信息
		location = locationManager.getLastKnownLocation(provider); 
		updateWithNewLocation(location);
		// 绑定监听，有4个参数
		// 参数1，设备：有GPS_PROVIDER和NETWORK_PROVIDER两种
		// 参数2，位置信息更新周期（单位：毫秒）
		// 参数3，位置变化最小距离（单位：米）
		// 参数4，监听
		locationManager.requestLocationUpdates(provider, GpsService.minTime, GpsService.minDistance, locationListener);
	}

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			updateWithNewLocation(null);
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	private void updateWithNewLocation(Location location) {
		if (location != null) {
			location.getLatitude();// 纬度
			location.getLongitude();// 经度
		}
	}
	
	private void getProvider() {
		// request a list of criteria that determine how the provider is chosen
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// store the best provider in a String variable
		provider = locationManager.getBestProvider(criteria, true);
	}
	
	private void openGPS() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

		} else {

		}

	}

}
