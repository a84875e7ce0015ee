package com.tencent.avsdk.cordova.plugins;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileManager {
	private static final String TAG = "FileManager";
	/**
	 * 获取URL中的文件名
	 * @param url
	 * @return
	 */
	 public static String getFilenameFromUrl(String url) {
	    	String filename=null ;
	    	try {
				URL _url = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) _url.openConnection() ;
		    	String raw = conn.getHeaderField("Content-Disposition");
				Pattern pat = Pattern.compile("(filename=\".*?\")", Pattern.CASE_INSENSITIVE | Pattern.DOTALL); 
				Matcher mat = pat.matcher(raw);
				if(mat.find()) {
					  filename = mat.group(1);
					  filename = filename.split("\"")[1];
				}
		        return filename;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return filename;
			}
	    	
	   }
	
	/**
     * 下载远程文件并保存到指定路径
     * @param urlStr 需要下载的远程文件路径
     * @param savePath 文件下载后保存到本地的路径
     */
    public static File saveUrlDocumentAs(String urlStr, String savePath){  
    	File localFile = null;
    	try {
    		//打开网络连接并创建网络流输入流
        	URL url = new URL(urlStr) ;
        	HttpURLConnection conn = (HttpURLConnection) url.openConnection() ;
        	DataInputStream data = new DataInputStream(conn.getInputStream());  
        	
        	//创建本地文件存储路径
        	File pathFile = new File(savePath.substring(0, savePath.lastIndexOf(File.separator)));
        	if(!pathFile.exists()) {
        		pathFile.mkdirs();
        	}
        	localFile = new File(savePath);
        	//获取网络流输出流，并与本地文件流绑定
        	DataOutputStream local = new DataOutputStream(new FileOutputStream(localFile));  
        	
        	try {
        		//循环读取并写入文件
        		byte[] bytes = new byte[4096];  
        		int count;  
        		while((count = data.read(bytes)) > 0) {  
        			local.write(bytes, 0, count);  
        		}
        	} finally {
        		local.close();
        		data.close();
        	}
    	}
    	catch(Exception e) {
    		Log.e(TAG, e.toString());
    		//下载失败，不返回不完整的文件
    		localFile = null;
    	}
    	
    	return localFile;
	}  
    
    /**
     * 获取内容
     * @param url
     * @return
     */
    public static String getDocumentAtUrl(String url) {
        return getDocumentAtUrl(url, null);
    }
 
    public static String getDocumentAtUrl(String url, String charset) {
        StringBuffer content = new StringBuffer();
        try {
            URL refURL = new URL(url);
            URLConnection urlcon = refURL.openConnection();
            BufferedReader in = null;
            if (charset != null && charset.trim().length() > 0) {
                in = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), charset));
            } else {
                in = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
            }
            String tempCode = "";
            try {
                while ((tempCode = in.readLine()) != null) {
                    content.append(tempCode + "\n");
                }
            } finally {
                in.close();
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
        	Log.e(TAG, e.toString());
        }
        return content.toString();
    }
}
