/*
 * Static Android helpers for connectivity checks, toasts, the private "UserInfo" SharedPreferences
 * file, reading a stream into a string, countdown math on "yyyy/MM/dd HH:mm:ss" strings,
 * external-storage and bitmap file handling, version comparison, screen size and bitmap
 * compression. The methods keep no state. They share only the preferences file name and the date
 * pattern, which each method repeats. The two request tasks call isNetworkConnected before a
 * request and readStream on the response body.
 */
package com.veltanix.kuaizhuanqian.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {
	/** 网络连接 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// Returns true as soon as any network reports CONNECTED. A null or empty array falls
			// through to false.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 *            上下文
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network counts here, unlike isNetworkConnected, which scans every
		// network. No active network gives false.
		if (connectivity.getActiveNetworkInfo() != null) {
			return connectivity.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	public static void showToast(Toast toast, Context context, String text) {
		// Reusing a toast the caller holds replaces its text in place, so rapid calls don't queue
		// several toasts. With null, a new toast is made on each call and is not kept.
		if (toast != null) {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		} else {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static String getPrefString(Context context, String key) {

		// getPrefString, getPrefBoolean and clearPrefs all use the private "UserInfo" file. A
		// missing key gives "" here and false in getPrefBoolean.
		SharedPreferences prefs = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	public static boolean getPrefBoolean(Context context, String key) {

		SharedPreferences prefs = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}

	/**
	 * 清空user信息
	 * @param context
	 */
	public static void clearPrefs(Context context){
		SharedPreferences prefs = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the file is already empty when this method returns.
		prefs.edit().clear().commit();
	}

	public static String readStream(InputStream is) {  
	   	  BufferedReader br = new BufferedReader(new InputStreamReader(is));
	   	  StringBuffer holeString = new StringBuffer();
	   	  try {  
	   		  String temp = null;
		      // readLine drops line terminators, so lines are joined with no separator: "a\nb"
		      // becomes "ab". On IOException the text read so far is returned. The stream is not
		      // closed here.
		      while ((temp = br.readLine())!= null) {
		    	    holeString.append(temp);
		       }
	   	  }catch (IOException e) {  
	   		  e.printStackTrace();  
	   	  }  
	     
	   	  return holeString.toString();  
	    }  
	/**
	 * 判断SD卡是否可用
	 * @return true : 可用<br>false : 不可用
	 */
	public static boolean isSdCardMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	/** 根据指定时间,获得剩余时间 */
	public static long[] getRemainingTime(String endTime) throws ParseException{
		long[] remainingTimes = new long[4]; //分别为: 天, 小时, 分钟, 秒
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date nowDate = new Date();  
		Date endDate = df.parse(endTime);
        // Worked example: diff = 90,061,000 ms gives day 1, hour 25-24=1, min 1501-1440-60=1 and s
        // 90061-86400-3600-60=1. A past end time makes diff negative, and because long division
        // truncates toward zero every part comes out zero or negative. The string is parsed in the
        // default time zone, and text that doesn't match the pattern throws ParseException.
        long diff = endDate.getTime() - nowDate.getTime();  
        long day = diff / (24*60*60*1000);  
        long hour = diff / (60*60*1000) - day * 24;  
        long min = ((diff / (60*1000)) - day * 24 * 60 - hour * 60);  
        long s = (diff/1000 - day*24*60*60 - hour*60*60 - min*60);
        remainingTimes[0] = day;
        remainingTimes[1] = hour;
        remainingTimes[2] = min;
        remainingTimes[3] = s;
		return remainingTimes;
	}
	public static boolean isDateBeforeNow(String dateStr) throws ParseException{
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date nowDate = new Date();
		Date date = df.parse(dateStr);
		// Equal times give false; only a strictly earlier date counts as before now.
		if((date.getTime() - nowDate.getTime()) < 0){
			return true;
		}else{
			return false;
		}
	}
	/** 补零  */
	public static String padZero(long time){
		// Pads by string length: 5 gives "05" and 12 gives "12". -5 is already two characters and
		// stays "-5".
		if((time + "").length() == 1){
			return "0" + time;
		}else{
			return time + "";
		}
	}
	/**
	 *  判断文件是否存在
	 */
	public static boolean fileExists(String filePath) {
		 try {  
	            // Any exception while building or checking the File, such as one from a null path,
	            // is reported as not existing.
	            File f = new File(filePath);
	            if (!f.exists()) {  
	                return false;  
	            }  
	        } catch (Exception e) {  
	            return false;  
	        }  
	        return true;  
	}
	/** 存储图片 */
    public static void saveBitmap(File file, Bitmap bitmap, int quality){
          // A null bitmap writes nothing, so no file is created.
          if(bitmap == null) {
                return;
           }
          FileOutputStream bitmapWtriter = null;
          try {
                bitmapWtriter = new FileOutputStream(file);
                // Always writes JPEG, whatever the file name, and passes quality straight to
                // Bitmap.compress. Failures are only printed, and the finally block closes the
                // stream either way.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bitmapWtriter);
                // 刷新此缓冲区的输出流
               bitmapWtriter.flush();
           } catch (FileNotFoundException fe) {
                fe.printStackTrace();
          } catch (IOException ie) {
                ie.printStackTrace();
          }finally{
                 if(bitmapWtriter != null) {
                        try {
                              // 关闭此文件输出流并释放与此流相关联的任何系统资源
                             bitmapWtriter.close();
                       } catch (IOException e) {
                             e.printStackTrace();
                       }
                 }
           }
     }
 public static File getAppDir() throws IOException{
	 	String path = Environment.getExternalStorageDirectory().getPath() + "/ixiakan";
          File appDir = new File(path);
        // Unmounted storage raises IOException, so callers must handle it. Otherwise the
        // directory, with its parents, is created when absent and then returned.
        if(!AppUtils.isSdCardMounted()) {
              throw new IOException("SD卡不可用！");
         }
        if(!appDir.exists()) {
        	appDir.mkdirs();
         }
        return appDir;
   }
	public static String getVersionName(Context context){
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stays "" if the package lookup fails.
		return version;
	}
	/**	
	 * 比较版本, 传入的版本号如：2.2.2 
	 * @return 当且仅当v1 > v2时, 返回 true
	 */
	public static boolean isVersionGreater(String v1, String v2){
		String[] v1Array = v1.split("\\.");
		String[] v2Array = v2.split("\\.");
		// Compares part by part as integers, so "2.10" beats "2.9". Example "2.3.0" vs "2.2.9": 2
		// equals 2, then 3 > 2 gives true. Equal versions give false. Only v1's length drives the
		// loop, so v2 needs at least as many parts or indexing throws. Extra parts of v2 are
		// ignored, so "2.2" vs "2.2.1" gives false. Non-numeric parts throw NumberFormatException.
		for (int i = 0; i < v1Array.length; i++) {
			if(Integer.parseInt(v1Array[i]) > Integer.parseInt(v2Array[i])){
				return true;
			}
			if(Integer.parseInt(v1Array[i]) < Integer.parseInt(v2Array[i])){
				return false;
			}
		}
		return false;
	}
	public static int getScreenWidth(Context activity){
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		// Size in pixels of the default display, read through getWidth and getHeight.
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}
	public static int getScreenHeight(Context activity){
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		return height;
	}
	 /**
	    * 压缩bitmap为可上传的byte数组, 超过上限时改用JPEG逐步降低质量
	    * @param bitmap 位图
	    * @param maxKB  最大字节数
	    */
	   public static byte[] compressBitmap(Bitmap bitmap, int maxKB){
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      // maxKB is compared with the raw byte count of the output. A PNG already within that
	      // limit is returned as PNG.
	      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); //先按png格式无损输出
	      int options = 100;
	      // Trace: each pass compresses at options and then lowers it by 10, so the qualities
	      // tried are 100, 90, and so on down to 20. After the pass at 20, options hits 10 and the
	      // loop stops, returning the 20% JPEG even if it is still over the limit.
	      while(baos.toByteArray().length > maxKB){//循环判断压缩后图片是否大于maxKB,大于继续压缩
	         baos.reset(); //重置baos即清空baos
	         bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
	         options -= 10;//每次都减少10
	         if(options == 10){//最多到20%
	            break;
	         }
	      }
	      return baos.toByteArray();
	   }
}
