/*
 * Stand-in for TedPermission 2.x (not served by the registries here): only what this app calls.
 * check() reports a grant at once when every permission is already granted; otherwise
 * TedPermissionActivity asks Android and reports the answer to the listener.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class TedPermission {
    /** The listener of the request in flight, read by TedPermissionActivity. */
    static PermissionListener pendingListener;

    private final Context context;
    private PermissionListener listener;
    private String rationaleMessage;
    private String deniedMessage;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }

        pendingListener = listener;
        Intent intent = new Intent(context, TedPermissionActivity.class);
        intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        intent.putExtra(TedPermissionActivity.EXTRA_RATIONALE, rationaleMessage);
        intent.putExtra(TedPermissionActivity.EXTRA_DENIED, deniedMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
