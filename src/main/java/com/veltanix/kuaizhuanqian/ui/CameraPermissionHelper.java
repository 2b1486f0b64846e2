/*
 * Puts opening the camera behind the CAMERA permission for PersonalFragment. requestCamera opens
 * it directly when the permission is granted; otherwise it requests the permission with code 2
 * through the fragment. The fragment passes its result to handleCameraPermissionResult, which
 * opens the camera on grant or shows one of two toasts on denial.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

@Deprecated
final class CameraPermissionHelper {
    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    static void requestCamera(PersonalFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.openCamera();
        } else {
            PermissionUtils.requestPermissions(fragment, cameraPermissions, 2);
        }
    }

    static void handleCameraPermissionResult(PersonalFragment fragment, int requestCode, int[] grantResults) {
        // Ignores results for any other request code.
        if (requestCode != 2) {
            return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.openCamera();
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                fragment.showPermissionSettingsToast();
            } else {
                fragment.showCameraDeniedToast();
            }
        }
    }
}
