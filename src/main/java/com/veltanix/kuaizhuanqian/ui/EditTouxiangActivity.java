/*
 * Lets the user crop the image at the path passed as the "path" extra and saves the result as the
 * avatar file. The image goes to ClipImageLayout on start. The confirm button clips it, writes
 * touxiang.jpg under ixiakan/touxiang on external storage, clears the cache entry for
 * touxiang_big.jpg in that folder, and closes the screen.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.net.BitmapUtils;
import com.veltanix.kuaizhuanqian.net.ImageCacheUtil;
import com.veltanix.kuaizhuanqian.touxiangedit.ClipImageLayout;

import java.io.File;

// 裁剪图片
public class EditTouxiangActivity extends Activity {
	private Context context;
	private ClipImageLayout clipLayout;
	private TextView sureButton;
	
	private String imagePath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_touxiang_activity);
		imagePath = getIntent().getStringExtra("path");
		
		initViews();
	}
	
	
	//初始化界面
	public void initViews(){
		context = this;
		clipLayout = (ClipImageLayout)findViewById(R.id.id_clipImageLayout);
		sureButton = (TextView)findViewById(R.id.sure_btn);
		clipLayout.setSrc(imagePath);
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap = clipLayout.clip();
				File file = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/ixiakan/touxiang");
				// The folder is created on the first save so that saveBitmap has somewhere to
				// write.
				if (!file.exists()) {
					file.mkdirs();
				}
				
				// java.io.File resolves the leading slash in the child name inside the folder, not
				// from the root.
				BitmapUtils.saveBitmap(new File(file,"/touxiang.jpg"), bitmap);
				ImageCacheUtil.clearCache(Environment.getExternalStorageDirectory()
						.getPath() + "/ixiakan/touxiang/touxiang_big.jpg");
				finish();
			}
		});
	}
}
