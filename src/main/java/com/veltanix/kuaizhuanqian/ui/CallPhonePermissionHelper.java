/*
 * Puts a phone call behind the CALL_PHONE runtime permission for SetActivity. callPhone shows the
 * call dialog at once when the permission is granted; otherwise it stores the request and asks the
 * system with request code 3. The activity must pass its permission result to
 * handleCallPermissionResult, which replays the stored request on grant or picks a toast on
 * denial, then clears it. The stored request is static, holds the activity weakly, and only the
 * latest one is kept.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class CallPhonePermissionHelper {
    private static final String[] callPermissions = {
            Manifest.permission.CALL_PHONE
    };
    /**
     * A second callPhone before the result arrives replaces the first request.
     */
    private static GrantableRequest pendingCall;

    static void callPhone(SetActivity activity, String phoneNumber) {
        if (PermissionUtils.hasSelfPermissions(activity, callPermissions)) {
            activity.showDialog(phoneNumber);
        } else {
            pendingCall = new PendingCallAction(activity, phoneNumber);
            ActivityCompat.requestPermissions(activity, callPermissions, 3);
        }
    }

    static void handleCallPermissionResult(SetActivity activity, int requestCode, int[] grantResults) {
        // Results for any other request code leave pendingCall as it is.
        if (requestCode != 3) {
            return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCall != null) {
                pendingCall.grant();
            }
        } else {
            // After a denial, no rationale means the system will not prompt again, so the user is
            // pointed to settings; otherwise a plain denial toast is shown.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, callPermissions)) {
                activity.showCallSettingsToast();
            } else {
                activity.showCallDeniedToast();
            }
        }
        // Cleared after both grant and denial so a later result cannot replay an old number.
        pendingCall = null;
    }

    private static final class PendingCallAction implements GrantableRequest {
        private final WeakReference<SetActivity> activityRef;
        private final String phoneNumber;

        private PendingCallAction(SetActivity activity, String phoneNumber) {
            this.activityRef = new WeakReference<>(activity);
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void grant() {
            // Does nothing if the activity has been garbage-collected since the request.
            SetActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.showDialog(phoneNumber);
        }
    }
}
