package com.tellato.cutandpaste.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

/**
 * Class Name        : UtilManager
 * Description       : 경로, 색상, 로그, 버전 등 공용 유틸리티
 */

public class UtilManager {
    private static UtilManager m_instance;

    public static UtilManager getInstance() {
        if (m_instance == null) {
            m_instance = new UtilManager();
        }

        return m_instance;
    }

    /**
     * The app's photo root on external storage, ending in "/".
     */
    public String getPhotoDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CutAndPaste/";
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId, context.getTheme());
    }

    // 로그는 디버그 빌드에서만 남긴다.
    public static void ELog(String tag, String msg) {
        if (Definition.DEBUG_MODE)
            Log.e(tag, msg);
    }

    public static void DLog(String tag, String msg) {
        if (Definition.DEBUG_MODE)
            Log.d(tag, msg);
    }

    /**
     * The versionName of this app, or "" when the package lookup fails.
     */
    public String getAppVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10.0" comes after "1.9.0". Missing
     * or non-numeric parts count as 0.
     */
    public int compareVersion(String left, String right) {
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            int diff = Integer.compare(versionPart(leftParts, i), versionPart(rightParts, i));
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
