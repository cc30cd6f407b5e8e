/*
 * Stand-in for TedPermission 2.x (not served by the registries here): only what this app calls.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
