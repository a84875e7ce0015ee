package com.alvania.dyjgt.m;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Date;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	
	@TargetApi(Build.VERSION_CODES.M)
	public void requestQx(){
		this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.RECORD_AUDIO",
				"android.permission.CAMERA",
				"android.permission.CHANGE_NETWORK_STATE",
				"android.permission.CHANGE_WIFI_STATE",
				"android.permission.ACCESS_NETWORK_STATE",
				"android.permission.ACCESS_WIFI_STATE"
			},REQUEST_CODE_ASK_PERMISSIONS);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
    		requestQx();
    	}
    	super.onCreate(savedInstanceState);
    	
    	new UpdateApp(this, "http://updates.example/app/update.js?package=" + this.getPackageName() + "&t=" + new Date()).checkAndUpdate();
    	
        loadUrl(launchUrl);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        String nfcid = "";
        if(intent.hasExtra("nfcid")) {
        	nfcid = intent.getExtras().getString("nfcid");
        }
        
        if(intent.hasExtra("gps_long")) {
        	String gps_long = intent.getExtras().getString("gps_long");
		    String gps_lat = intent.getExtras().getString("gps_lat");
		    loadUrl(Utils.SITE_URL + "/index.php?g=mobile&m=index&a=collection&nfcid=" + nfcid + "&gps_long=" + gps_long + "&gps_lat=" + gps_lat);
        	
        }
        

    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
}
