package com.tencent.avsdk.cordova.plugins;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.apache.cordova.CordovaPlugin;

public class UrlFilterPlugin extends CordovaPlugin {

	private static final String TAG = "UrlFilter";
	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
	public boolean onOverrideUrlLoading(String url) {
		Log.i(TAG, url);
        //特殊处理url的返回方式
        if(url.startsWith("http:") || url.startsWith("https:")) {
        	final Context ctx = this.cordova.getActivity().getApplicationContext();
        	String fileName = url.substring(url.lastIndexOf("/") + 1);
        	FileOpenUtil fu = new FileOpenUtil();
    		String fileType = fu.getFileType(ctx, fileName);
    		if(fileType != null && !"".equals(fileType)) {
    	        Toast.makeText(ctx, "正在下载……", Toast.LENGTH_LONG).show();
    	        new ChildThread(ctx, url, fileName).start();
            	return true;
            }
    		else {
    			return false;
    		}
        }
        else if(url.startsWith("tel:")) {
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
        	this.cordova.getActivity().startActivity(intent);
        	return true;
        }
        else {
        	return false;
        }
	}
	
	
	class ChildThread extends Thread {
    	private static final String CHILD_TAG = "ChildThread";
		Context _ctx;
		String _url;
		String _fileName;
		
		public ChildThread(Context ctx, String url, String fileName) {
			_ctx = ctx;
			_url = url;
			_fileName = fileName;
		}
		
		
    	@Override
        public void run() {
    		boolean loop = false; 
    		while(!loop){
    		//do Thread job. 
    	        try {
    	        	FileOpenUtil fu = new FileOpenUtil();
    	        	File file = fu.downloadFile(_ctx, _url);
	        		try {
	        			_ctx.startActivity(fu.getFileIntent(_ctx, file));
	        		}
	        		catch(Exception ex) {
	        			Log.e(TAG, "Got an error message from the child thread - " + ex);
	        			new Handler(Looper.getMainLooper()).post(new Runnable() {
	        				@Override
	        				public void run() {
	        					Toast.makeText(_ctx, "请确认已安装支持此文档的应用", Toast.LENGTH_SHORT).show();
	        				}
	        			});
	        		}
    	        } catch(ActivityNotFoundException e){  
    	    		e.printStackTrace();
   	         
    	        } catch (Exception e) {
    	        	Log.e(TAG, e.toString());
    	        }
    			 loop = true;  
    			 break;
        	} //end of while loop
    	}//end of run method
    }//end of child thread class.

}
