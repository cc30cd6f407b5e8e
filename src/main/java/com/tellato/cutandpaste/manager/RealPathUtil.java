package com.tellato.cutandpaste.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Class Name        : RealPathUtil
 * Description       : uri 가 가리키는 파일의 실제 경로
 */

public class RealPathUtil {

    /**
     * The path of a file:// uri, or the data column of a content:// uri; null when none is known.
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
}
