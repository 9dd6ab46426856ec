/*
 * Gives subclasses a callback for each permission request on top of EasyPermissions.
 * requestPermissions calls onGranted at once when every permission is already held. Otherwise it
 * stores the callback and the permission array under the request code and asks the system. The
 * system result goes to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied,
 * and both look up the stored entries by code. A later request with the same code replaces the
 * earlier entries.
 */
package com.ts.hongmenyan.user.activity;

import android.support.v7.app.AppCompatActivity;

import com.ts.hongmenyan.user.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * onDenied receives the denied list, the requested permissions that were not denied, and
     * whether any denied permission is marked as never-ask-again.
     */
    public interface PermissionCallback {
        void onGranted(List<String> perms);
        void onDenied(List<String> deniedPerms, List<String> grantedPerms, Boolean neverAsked);
    }

    private Map<Integer, PermissionCallback> permissionCallbacks = null;
    private Map<Integer, String[]> requestedPermissions = null;

    protected void requestPermissions(String rationale,
                                       int requestCode, String[] perms,
                                       PermissionCallback callback) {
        // In the immediate path the maps are not touched and no system dialog appears.
        if (EasyPermissions.hasPermissions(this, perms)) {
            callback.onGranted(Arrays.asList(perms));
        } else {
            if (permissionCallbacks == null) {
                permissionCallbacks = new HashMap<>();
            }
            permissionCallbacks.put(requestCode, callback);

            if (requestedPermissions == null) {
                requestedPermissions = new HashMap<>();
            }
            requestedPermissions.put(requestCode, perms);

            EasyPermissions.requestPermissions(this, rationale, requestCode, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Fires only when the granted list is as long as the requested array. For example, 1
        // granted out of 2 requested does nothing here, and the denial path reports that case.
        if (permissionCallbacks != null && permissionCallbacks.containsKey(requestCode) &&
                requestedPermissions != null && requestedPermissions.containsKey(requestCode)
                && requestedPermissions.get(requestCode).length == list.size()) {
            permissionCallbacks.get(requestCode).onGranted(
                    Arrays.asList(requestedPermissions.get(requestCode))
            );
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // list是拒绝了的permission
        if (permissionCallbacks != null && permissionCallbacks.containsKey(requestCode) &&
                requestedPermissions != null && requestedPermissions.containsKey(requestCode)) {

            // Requested minus denied. For example, requested [CAMERA, STORAGE] with STORAGE denied
            // gives [CAMERA].
            List<String> allowList = new ArrayList<>();
            // 获取未被拒绝的permission
            for (String permission: requestedPermissions.get(requestCode)) {
                if (!list.contains(permission)) {
                    allowList.add(permission);
                }
            }

            // neverAsked is true when any denied permission is permanently denied, so the user can
            // only enable it in system settings.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
                permissionCallbacks.get(requestCode).onDenied(list, allowList,true);
            } else {
                permissionCallbacks.get(requestCode).onDenied(list, allowList,false);
            }
        }
    }

    /**
     * Shows the app-settings dialog with fixed string resources; requestCode identifies its
     * result.
     */
    protected void showSettingsRationale(String rationale, int requestCode) {
        new AppSettingsDialog.Builder(this).setRationale(getString(R.string.title_settings_rationale))
                .setTitle(getString(R.string.title_settings_dialog)).setPositiveButton(getString(R.string.setting))
                .setNegativeButton(getString(R.string.cancel)).setRequestCode(requestCode).build().show();
    }
}
