/*
 * Handles the external storage read and write permissions for LoadingActivity in two steps.
 * requestStoragePermission goes straight on to scheduleAdvertisement if both permissions are held,
 * and otherwise asks for them with request code 0. onRequestResult must receive the activity's
 * permission callback: only a grant of every requested permission continues, a refusal with no
 * rationale allowed leads to a settings toast, and any other refusal to a denial toast.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermission {
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(LoadingActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            // 如果已经拥有权限，那么直接继续
        	activity.scheduleAdvertisement();
        } else {
            // 权限还没有授予，申请权限
        	ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }
    }

    static void onRequestResult(LoadingActivity activity,
                                int requestCode, int[] grantResults) {
        // Must match the code 0 used in requestPermissions; other codes, such as the camera flow's
        // 1, fall through untouched.
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // 如果用户同意了权限申请，那么直接继续
            	activity.scheduleAdvertisement();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity,
                    storagePermissions)) {
                // 如果被禁止，那么提示跳转至应用设置页面打开权限
            	activity.showSettingsToast();
            } else {
                // 否则仅仅是拒绝
            	activity.showPermissionDeniedToast();
            }
        }
    }
}
