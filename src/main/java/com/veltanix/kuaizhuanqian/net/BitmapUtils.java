/*
 * Saves bitmaps as JPEG files and shrinks images in two stages: the file is decoded at a reduced
 * sample size, then re-encoded at falling JPEG quality until the bytes fit in about 100 KB.
 */
package com.veltanix.kuaizhuanqian.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	 public static void saveBitmap(File f, Bitmap bitmap) { 
         FileOutputStream outStream = null; 
         try { 
             outStream = new FileOutputStream(f); 
             // Errors are printed rather than thrown, and the stream is closed in finally whether
             // or not the write succeeded.
             bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream); 
             outStream.flush(); 
         } catch (FileNotFoundException e) { 
             e.printStackTrace(); 
         } catch (IOException e) { 
             e.printStackTrace(); 
         } finally { 
             if (outStream != null) { 
                 try { 
                     outStream.close(); 
                 } catch (IOException e) { 
                     e.printStackTrace(); 
                 } 
             } 
         } 
     } 
	 
	 // 压缩到480*800
	 public  static  Bitmap  decodeSampledBitmap(String path){
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inJustDecodeBounds = true; 
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight; for an
		// unreadable file neither branch below is taken and the sample size stays 1.
		BitmapFactory.decodeFile(path, options); 
		
		options.inJustDecodeBounds = false; 
		int width = options.outWidth; 
		int height = options.outHeight; 
		int inSampleSize = 1; 
		
		// Landscape images are measured by width against 480 and portrait by height against 800:
		// 1920x1080 gives 1920/480 = 4, and 1080x1920 gives 1920/800 = 2.4, truncated to 2.
		if (width >= height && width > 480f) {
			// 源图片的高度和宽度 
		inSampleSize = (int) (options.outWidth / 480f); 
		} else if (width < height && height > 800f) {
			// 源图片的高度和宽度 
			inSampleSize = (int) (options.outHeight / 800f); 
		}
		 
	
		if (inSampleSize <= 0) 
			inSampleSize = 1; 
			options.inSampleSize = inSampleSize; 
			Bitmap bm = BitmapFactory.decodeFile(path, options); 
			// An undecodable file gives no bitmap
			return  bm == null ? null : compressToSize(bm);
	}

	 public static Bitmap compressToSize(Bitmap bm) {
		 //原图片最大只能100KB
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    	int options = 100;
	    	//判断如果图片大于100k,进行压缩
	    	while (baos.toByteArray().length/1024>100 && options > 0) {
	    	baos.reset();//重置baos即让下一次的写入覆盖之前的内容
	    	options -= 10;//图片质量每次减少10
	    	bm.compress(Bitmap.CompressFormat.JPEG, options, baos);//将压缩后的图片保存到baos中
	    	}
	    	ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
	    	// The result is a new bitmap decoded from the last JPEG bytes, with the same pixel
	    	// size; the bitmap passed in is left untouched.
	    	bm = BitmapFactory.decodeStream(isBm, null,null);  
	    	return bm;
	 }
	
}
