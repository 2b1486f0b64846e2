/*
 * Splash screen that shows the loading layout and asks StoragePermission to request storage access
 * as soon as it is created. The permission results are passed back to StoragePermission.
 * scheduleAdvertisement opens AdvertisementActivity after a 3-second delay and closes this screen.
 * The two toast methods give feedback when access is refused.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.veltanix.ixiakan.R;

public class LoadingActivity extends Activity {
	private Context context;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_activity);
        StoragePermission.requestStoragePermission(this);
    }

	public void scheduleAdvertisement() {
		// The delayed Runnable uses this field, so it is set here and not in onCreate.
		context = this;

		Handler handler = new Handler();
		// After 3000 ms the advertisement screen opens, and finish removes this screen so that
		// Back does not return to it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, AdvertisementActivity.class);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on without checking the request code; StoragePermission receives the
        // code and decides what to do with it.
        StoragePermission.onRequestResult(this, requestCode, grantResults);
    }

    /**
     * Package-private, so other classes in this package can show this message without going
     * through the activity's public API.
     */
    void showPermissionDeniedToast() {
        Toast.makeText(this, "拒绝授权将影响APP使用！", Toast.LENGTH_SHORT).show();
    }

    void showSettingsToast() {
        Toast.makeText(this, "请到设置中放开权限，否则将影响APP使用！", Toast.LENGTH_SHORT).show();
    }

}
