/*
 * Stand-in for TedPermission 2.x (not served by the registries here): the screen that asks Android
 * for the missing permissions, shows the rationale before and the denied message after a denial,
 * and reports the answer to the listener given to TedPermission.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale_message";
    static final String EXTRA_DENIED = "denied_message";
    static final int REQ_PERMISSION = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        if (rationale != null)
            Toast.makeText(this, rationale, Toast.LENGTH_LONG).show();
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQ_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i]);
        }
        PermissionListener listener = TedPermission.pendingListener;
        TedPermission.pendingListener = null;
        finish();

        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            String deniedMessage = getIntent().getStringExtra(EXTRA_DENIED);
            if (deniedMessage != null)
                Toast.makeText(this, deniedMessage, Toast.LENGTH_LONG).show();
            listener.onPermissionDenied(denied);
        }
    }
}
