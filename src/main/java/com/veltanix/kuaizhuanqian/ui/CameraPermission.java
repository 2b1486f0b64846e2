/*
 * Handles the camera runtime permission for MainActivity in two steps. requestCameraPermission
 * opens the scanner at once if CAMERA is already held, and otherwise asks for it with request code
 * 1. onRequestResult must receive the activity's permission callback: a grant opens the scanner, a
 * refusal for which no rationale may be shown leads to a settings hint, and any other refusal gets
 * a plain denial toast.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 摄像头权限操作
 */
final class CameraPermission {
    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA};

    static void requestCameraPermission(MainActivity mainActivity) {
        if (PermissionUtils.hasSelfPermissions(mainActivity, cameraPermissions)) {
            // 如果已经拥有权限，那么直接启动拍摄界面
        	mainActivity.openScanner();
        } else {
            // 权限还没有授予，申请权限
        	ActivityCompat.requestPermissions(mainActivity, cameraPermissions, 1);
        }
    }

    static void onRequestResult(MainActivity mainActivity,
                                int requestCode, int[] grantResults) {
        // This must match the code 1 passed to requestPermissions above; results with any other
        // code are ignored here, so other permission flows can share the same callback.
        if (requestCode == 1) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // 如果用户同意了权限申请，那么直接启动拍摄界面
            	mainActivity.openScanner();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(mainActivity, cameraPermissions)) {
                // 如果被禁止，那么提示跳转至应用设置页面打开权限
                mainActivity.showGoToSettingsToast();
            } else {
                // 否则仅仅是拒绝
                mainActivity.showCameraDeniedToast();
            }
        }
    }
}
